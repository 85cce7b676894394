/*
 * Exercises the home activity, which setUp builds once per test. The tests cover the item pager
 * and what each page opens, the banner dialog that shows at start and again after a downward drag,
 * and reloading when the city changes, has no data or meets a down server. Loads arrive
 * asynchronously, so results are awaited with TestSupport.waitUntil rather than asserted at once.
 * Each expected launch is taken with getNextStartedActivity before the next tap, so intents from
 * different taps do not mix.
 */
package com.norsavan.yami.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.finddreams.bannerview.ViewFlow;
import com.norsavan.yami.R;
import com.norsavan.yami.TestSupport;
import com.norsavan.yami.personalorder.PersonalOrderActivity;
import com.norsavan.yami.search.SearchActivity;
import com.norsavan.yami.utils.BaseWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** 首页翻页与首页横幅对话框 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Kept so that tests can pause and resume this same activity after changing the saved city,
	 * which makes it load again.
	 */
	private ActivityController<HomeAcitivity> mController;
	private HomeAcitivity mHome;
	private ViewPager mPager;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.reset();
		mController = Robolectric.buildActivity(HomeAcitivity.class).setup();
		mHome = mController.get();
		mPager = (ViewPager) mHome.findViewById(R.id.cooker_viewpager);
	}

	private Set<String> shownNames() {
		Set<String> names = new HashSet<String>();
		// Only the pages the ViewPager has laid out around the current item are its children, not
		// every adapter item, and equal names collapse in the set.
		for (int i = 0; i < mPager.getChildCount(); i++) {
			names.add(((TextView) mPager.getChildAt(i).findViewById(R.id.cooker_viewpageritem_cookername)).getText().toString());
		}
		return names;
	}

	private Intent tapPage(int position) {
		// Selects the page and taps the pager's centre; the result is the intent of the launched
		// screen, or null if the tap started nothing.
		mPager.setCurrentItem(position);
		Touches.tap(mPager);
		return shadowOf(mHome).getNextStartedActivity();
	}

	@Test
	public void pagerShowsCityItemsAndOpensTheirPages() {
		// 北京：厨师 1、商家 11、活动 21、厨师 2、厨师 3
		TestSupport.waitUntil(() -> mPager.getAdapter() != null && mPager.getAdapter().getCount() == 5
				&& shownNames().contains("王师傅") && shownNames().contains("吾当优品")
				&& ((CookerViewpagerAdapter) mPager.getAdapter()).getInfoItem(2) != null);
		Set<String> counts = new HashSet<String>();
		// Collected over every laid-out page so the check holds whichever page carries the served
		// count.
		for (int i = 0; i < mPager.getChildCount(); i++) {
			counts.add(((TextView) mPager.getChildAt(i).findViewById(R.id.cooker_viewpageritem_cooker_servicePeopleCount)).getText()
					.toString());
		}
		assertTrue(counts.contains("已服务412人"));

		// Each item type opens its own screen with its own extra: a cook gets cookId, a merchant
		// gets merchantId, and an activity gets a web view URL ending in its id.
		Intent cook = tapPage(0);
		assertEquals(CookerStoreWebViewActivity.class.getName(), cook.getComponent().getClassName());
		assertEquals("1", cook.getStringExtra("cookId"));
		Intent store = tapPage(1);
		assertEquals(GoodsStoreWebViewActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("11", store.getStringExtra("merchantId"));
		Intent activity = tapPage(2);
		assertEquals(BaseWebViewActivity.class.getName(), activity.getComponent().getClassName());
		assertTrue(activity.getStringExtra("webview_url").endsWith("page/activity?activityId=21"));

		// 换成广州（只有一页）后重新载入：点的是显示着的第一页
		ConstantUtils.saveCityName("广州", "03");
		mController.pause().resume();
		TestSupport.waitUntil(() -> mPager.getAdapter().getCount() == 1
				&& ((CookerViewpagerAdapter) mPager.getAdapter()).getInfoItem(0) != null);
		Touches.tap(mPager);
		assertEquals("5", shadowOf(mHome).getNextStartedActivity().getStringExtra("cookId"));

		// 左上角打开侧边菜单，右上角打开搜索
		View menu = mHome.findViewById(R.id.main_left_fragment);
		assertFalse(menu.isShown());
		mHome.findViewById(R.id.cooker_viewpager_TopLeft).performClick();
		// The looper is advanced 300 ms so that anything the click posted with a delay up to that
		// has run before isShown is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(menu.isShown());
		mHome.findViewById(R.id.cooker_viewpager_TopRight).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
	}

	/** 横幅中正对着的那一页 */
	private View shownBanner(ViewFlow flow) {
		// The banner in view is the child whose left edge equals the flow's scrollX; for example,
		// with a width of 720 and scrollX 720 it is the child at left 720. Mid-scroll nothing
		// lines up and the helper throws.
		for (int i = 0; i < flow.getChildCount(); i++) {
			if (flow.getChildAt(i).getLeft() == flow.getScrollX()) {
				return flow.getChildAt(i);
			}
		}
		throw new AssertionError("no banner shown");
	}

	@Test
	public void bannersFlowAndOpenTheirPages() {
		// No touch is made first: the dialog must already be showing straight after setUp.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyHomeDialog && dialog.isShowing());
		ViewFlow flow = (ViewFlow) dialog.findViewById(R.id.viewflow);
		// Both children and a nonzero width are needed, because shownBanner compares left edges
		// with scrollX and all of these are 0 before layout.
		TestSupport.waitUntil(() -> flow.getChildCount() > 0 && flow.getWidth() > 0);

		// 先是北京的第一个横幅，4.5 秒后自己换到第二个
		shownBanner(flow).performClick();
		assertTrue(shadowOf(mHome).getNextStartedActivity().getStringExtra("webview_url").endsWith("page/activity?activityId=21"));
		// Idling 5000 ms, just past the 4.5 s step, lets the flow advance once, so the second
		// banner is the one at scrollX.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		shownBanner(flow).performClick();
		Intent banner = shadowOf(mHome).getNextStartedActivity();
		assertEquals(BaseWebViewActivity.class.getName(), banner.getComponent().getClassName());
		assertTrue(banner.getStringExtra("webview_url").endsWith("page/cook?cookId=1"));

		// 私人订制打开订单页，对话框留着；发现厨师关掉对话框
		dialog.findViewById(R.id.home_dialog_personalorder_layout).performClick();
		assertEquals(PersonalOrderActivity.class.getName(), shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.home_dialog_findcooker_layout).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(dialog.isShowing());

		// 在首页上向下拖再打开，向上滑关掉
		float down = 80 * mHome.getResources().getDisplayMetrics().density;
		Touches.drag(mPager::dispatchTouchEvent, mPager.getWidth() / 2f, 20, mPager.getWidth() / 2f, 20 + down);
		Dialog again = ShadowDialog.getLatestDialog();
		// The drag must show a new dialog instance, not reopen the one closed above.
		assertNotSame(dialog, again);
		assertTrue(again instanceof MyHomeDialog && again.isShowing());
		// The upward swipe from y 400 to y 100 goes to the dialog's own onTouchEvent, not to the
		// pager.
		Touches.drag(again::onTouchEvent, 100, 400, 100, 100);
		TestSupport.idle();
		assertFalse(again.isShowing());
	}

	/** 服务器没有条目也没有横幅的城市：翻页清空，点它、拉出横幅对话框都不出错 */
	@Test
	public void cityWithoutItemsShowsNothing() throws InterruptedException {
		// Waiting for the first city's five items first means the zero count below comes from the
		// reload, not from an adapter that has not filled yet.
		TestSupport.waitUntil(() -> mPager.getAdapter() != null && mPager.getAdapter().getCount() == 5);
		ConstantUtils.saveCityName("杭州", "09");
		mController.pause().resume();
		TestSupport.waitUntil(() -> mPager.getAdapter().getCount() == 0);
		// Tapping an empty pager must start nothing.
		Touches.tap(mPager);
		assertNull(shadowOf(mHome).getNextStartedActivity());

		float down = 80 * mHome.getResources().getDisplayMetrics().density;
		Touches.drag(mPager::dispatchTouchEvent, mPager.getWidth() / 2f, 20, mPager.getWidth() / 2f, 20 + down);
		Dialog banners = ShadowDialog.getLatestDialog();
		assertTrue(banners instanceof MyHomeDialog && banners.isShowing());
		// 等横幅的回答送到（本机服务器，一秒足够）
		for (int i = 0; i < 50; i++) {
			TestSupport.idle();
			Thread.sleep(20);
		}
		assertEquals(0, ((ViewFlow) banners.findViewById(R.id.viewflow)).getChildCount());
	}

	/** 换城市时连不上服务器：回到首页时重新载入 */
	@Test
	public void failedLoadReloadsOnReturn() {
		TestSupport.waitUntil(() -> mPager.getAdapter() != null && mPager.getAdapter().getCount() == 5);
		ConstantUtils.saveCityName("上海", "02");
		// Inside the block the reload is awaited through its error log line under tag xxx5. The
		// pager must still hold the earlier five items, and only the pause and resume after the
		// block loads the three for city 02.
		TestSupport.whileServerDown(() -> {
			// Clearing the log first keeps an older error line from ending the wait.
			ShadowLog.clear();
			mController.pause().resume();
			TestSupport.waitUntil(() -> ShadowLog.getLogsForTag("xxx5").stream()
					.anyMatch(l -> l.msg.startsWith("loadCookerList .error")));
		});
		assertEquals(5, mPager.getAdapter().getCount());
		mController.pause().resume();
		TestSupport.waitUntil(() -> mPager.getAdapter().getCount() == 3);
	}
}
