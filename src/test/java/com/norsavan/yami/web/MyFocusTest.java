/*
 * Tests the followed-cooks list for user 2. It loads a first page, reloads after a new follow is
 * posted straight to the server, and opens the cook page for a tapped row. It also checks that
 * pull-up paging does nothing when fewer than a page of rows came back. Every row count adds 1 for
 * the list's header row, so 1 + 2 means two followed cooks.
 */
package com.norsavan.yami.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norsavan.yami.R;
import com.norsavan.yami.TestSupport;
import com.norsavan.yami.home.CookerStoreWebViewActivity;
import com.norsavan.yami.home.MyFocusActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MyFocusTest {

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.reset();
		// User 2 is saved as the signed-in id so the list request is made for that user.
		ConstantUtils.saveUserId("2");
	}

	/** 关注列表：下拉重取第一页，不满一页时上拉不再取；点一行打开厨师页（跳过头部行） */
	@Test
	public void focusListPullsAndOpensCook() throws Exception {
		MyFocusActivity activity = Robolectric.buildActivity(MyFocusActivity.class).setup().get();
		final PullToRefreshListView ptr = activity.findViewById(R.id.base_pulltorefresh_listview);
		final ListView list = ptr.getRefreshableView();
		// The list is only visible and given an adapter after the first load finishes, so both are
		// polled.
		TestSupport.waitUntil(() -> ptr.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		assertEquals(1 + 2, list.getCount());

		TestSupport.post("api/focus/add", "userId", "2", "cookId", "3");
		// Drags from y 100 down to 400, a pull-down gesture that refetches the first page.
		TestSupport.pull(ptr, 100, 400);
		TestSupport.waitUntil(() -> list.getCount() == 1 + 3 && !ptr.isRefreshing());

		// 新关注的排在最前，位置 1 是第一条数据
		list.performItemClick(null, 1, 0);
		Intent cook = shadowOf(activity).getNextStartedActivity();
		assertEquals(CookerStoreWebViewActivity.class.getName(), cook.getComponent().getClassName());
		assertEquals("3", cook.getStringExtra("cookId"));

		// 三条不满一页（10），只能下拉：上拉手势不触发刷新
		TestSupport.pull(ptr, 400, 100);
		// Checked right after the gesture, since a refresh would show as refreshing immediately.
		assertFalse(ptr.isRefreshing());
		assertEquals(1 + 3, list.getCount());
	}
}
