/*
 * Tests the search page. A typed word, a category cell and a history row each run a search and
 * open SearchReSultActivity with the found cooks as a serialized list extra. An empty result only
 * shows a message in the progress dialog, then closes it. History is checked for de-duplication,
 * newest-first order, a six-entry cap and being read back by a freshly built SearchActivity.
 */
package com.norsavan.yami.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.yami.R;
import com.norsavan.yami.TestSupport;
import com.norsavan.yami.home.CookerStoreWebViewActivity;
import com.norsavan.yami.search.SearchActivity;
import com.norsavan.yami.search.SearchReSultActivity;
import com.norsavan.yami.search.SearchRequestItem;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.widget.CustomProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.reset();
	}

	private static Intent waitForStart(SearchActivity activity) {
		// A one-element array lets the lambda keep the intent it polled, since a lambda can only
		// capture effectively final locals; each poll consumes one started intent.
		final Intent[] started = new Intent[1];
		TestSupport.waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<SearchRequestItem> results(Intent intent) {
		assertEquals(SearchReSultActivity.class.getName(), intent.getComponent().getClassName());
		// The cast is unchecked because the extra comes back as a plain Serializable.
		return (ArrayList<SearchRequestItem>) intent.getSerializableExtra(ConstantUtils.SEARCH_RESULT);
	}

	private static void type(SearchActivity activity, String word) {
		EditText edit = activity.findViewById(R.id.search_actionbar_edittext);
		edit.setText(word);
		// Fires the keyboard's search action on the field, the path a user takes by pressing
		// search on the keyboard.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** 输入词、分类、历史三种搜索都到结果页，点结果打开厨师页；历史去重、最多六条并保存 */
	@Test
	public void searchByWordCategoryAndHistory() {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();

		type(activity, "王师傅");
		Intent intent = waitForStart(activity);
		ArrayList<SearchRequestItem> found = results(intent);
		assertEquals(1, found.size());
		assertEquals("1", found.get(0).cookId);

		// The results page is built from the same intent, so it lists the cooks passed in the
		// extra.
		SearchReSultActivity result = Robolectric.buildActivity(SearchReSultActivity.class, intent).setup().get();
		ListView list = result.findViewById(R.id.base_listview);
		// getView with a null convertView builds a fresh row, and clicking it runs the row's own
		// click handling rather than the list's item click.
		list.getAdapter().getView(0, null, list).performClick();
		Intent cook = shadowOf(result).getNextStartedActivity();
		assertEquals(CookerStoreWebViewActivity.class.getName(), cook.getComponent().getClassName());
		assertEquals("1", cook.getStringExtra("cookId"));

		// 分类“鲁菜”点两次，历史里只留一条，且排在最前
		GridView grid = activity.findViewById(R.id.search_listview_header_gridview);
		for (int i = 0; i < 2; i++) {
			grid.performItemClick(null, 0, 0);
			found = results(waitForStart(activity));
			assertEquals("1", found.get(0).cookId);
		}
		ListView history = activity.findViewById(R.id.search_listview);
		// The minus 1 drops the header row; one typed word plus the same category twice leaves two
		// entries.
		assertEquals(2, history.getAdapter().getCount() - 1);

		// These five distinct words bring the searches to seven, counting 王师傅 and 鲁菜.
		for (String word : new String[] { "粤菜", "西餐", "北京", "1421", "陈阿姨" }) {
			type(activity, word);
			waitForStart(activity);
		}
		// 第七次搜索挤掉最早的“王师傅”；重开页面读回保存的六条
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		history = again.findViewById(R.id.search_listview);
		// After the header, positions 1 to 6 run newest to oldest: 陈阿姨 was searched last and 鲁菜 is
		// the oldest entry still kept.
		assertEquals(6, history.getAdapter().getCount() - 1);
		TextView first = (TextView) history.getAdapter().getView(1, null, history)
				.findViewById(R.id.seach_listview_item_textView);
		assertEquals("陈阿姨", first.getText().toString());
		assertEquals("鲁菜", ((TextView) history.getAdapter().getView(6, null, history)
				.findViewById(R.id.seach_listview_item_textView)).getText().toString());

		// 点历史第一行（列表头之后）再搜一次
		history.performItemClick(null, 1, 0);
		found = results(waitForStart(again));
		// Searching 陈阿姨 again is expected to return cook 4 first.
		assertEquals("4", found.get(0).cookId);
	}

	/** 没有结果：进度框显示无结果提示，一秒后关闭，不打开结果页 */
	@Test
	public void emptyResultShowsNoResultMessage() {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		type(activity, "火星菜");
		// The search shows its progress dialog synchronously, so it is the latest dialog right
		// after typing.
		final CustomProgress progress = (CustomProgress) ShadowDialog.getLatestDialog();
		final TextView message = progress.findViewById(R.id.message);
		TestSupport.waitUntil(() -> activity.getString(R.string.app_search_noresult_cooker)
				.equals(message.getText().toString()));
		assertTrue(progress.isShowing());
		// Advancing exactly one second lets the delayed dismiss run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(progress.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
