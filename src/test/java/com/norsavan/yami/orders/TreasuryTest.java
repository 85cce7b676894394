/*
 * Robolectric tests of the treasury area, all run as the seeded user. They cover
 * TreasuryActivity's banner pager, three entry rows and red dot; MyWalletActivity's web page and
 * the JavaScript bridge that changes its action-bar item; and MyCellarActivity's wine list and
 * empty page. opened() pops and checks the next started activity and returns its webview_url.
 */
package com.norsavan.yami.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.yami.R;
import com.norsavan.yami.TestSupport;
import com.norsavan.yami.treasury.MyCellarActivity;
import com.norsavan.yami.treasury.MyWalletActivity;
import com.norsavan.yami.treasury.TreasuryActivity;
import com.norsavan.yami.utils.BaseWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** 宝库：横幅、三行入口和红点；钱包网页与它的桥；酒窖 */
@RunWith(RobolectricTestRunner.class)
public class TreasuryTest {

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.reset();
		Orders.signIn();
	}

	/**
	 * Pops the next started intent, so each call checks a new launch. It returns null when there
	 * is no webview_url, as for the wallet and cellar rows.
	 */
	private static String opened(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i.getStringExtra("webview_url");
	}

	/** 菜单标了第 1 行（酒窖）的红点；横幅来自服务器，点开活动页；三行分别打开钱包、酒窖、会员卡页 */
	@Test
	public void treasuryBannersRowsAndPoint() {
		// point_position 1 marks the cellar row with the red dot.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TreasuryActivity.class).putExtra("point_position", 1);
		TreasuryActivity a = Robolectric.buildActivity(TreasuryActivity.class, intent).setup().get();
		ListView rows = a.findViewById(R.id.my_treasury_listview);
		assertEquals(3, rows.getCount());
		assertEquals(View.INVISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.treasuryPoint).getVisibility());
		assertEquals(View.VISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.treasuryPoint).getVisibility());

		ViewPager pager = a.findViewById(R.id.treasury_viewpager);
		// Waits until the adapter is set and at least one banner page is laid out.
		TestSupport.waitUntil(() -> pager.getAdapter() != null && ((ViewGroup) pager).getChildCount() > 0);
		// 北京：本城的两条加上不分城市的一条
		assertEquals(3, pager.getAdapter().getCount());
		// Jumps without animation to banner 1. The shown page is the child whose left edge equals
		// the pager's scrollX.
		pager.setCurrentItem(1, false);
		TestSupport.idle();
		View shown = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				shown = pager.getChildAt(i);
			}
		}
		shown.performClick();
		// Banner 1 opens the page for cook 1 on the test server.
		assertEquals(TestSupport.server().getBaseUrl() + "page/cook?cookId=1", opened(a, BaseWebViewActivity.class));

		// Row 0 opens the wallet, row 1 the cellar, and row 2 the member card web page.
		shadowOf(rows).performItemClick(0);
		opened(a, MyWalletActivity.class);
		shadowOf(rows).performItemClick(1);
		opened(a, MyCellarActivity.class);
		// Opening the cellar clears its red dot.
		assertEquals(View.INVISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.treasuryPoint).getVisibility());
		shadowOf(rows).performItemClick(2);
		assertEquals(OnlineUtils.URL_OF_CARDLIST + "?userId=1&cityCode=01", opened(a, BaseWebViewActivity.class));
	}

	/** 像网页那样在 WebView 的 JavaBridge 线程上调桥方法，再让主线程处理它交回的事 */
	private static void callOnBridgeThread(Method method, Object stub, Object... args) throws Exception {
		// The single-element array lets the lambda hand a throwable back to the calling thread.
		Throwable[] thrown = new Throwable[1];
		Thread bridge = new Thread(() -> {
			try {
				// invoke wraps an exception from the bridge method in InvocationTargetException,
				// which is then rethrown as an AssertionError.
				method.invoke(stub, args);
			} catch (Throwable e) {
				thrown[0] = e;
			}
		}, "JavaBridge");
		bridge.start();
		// join waits until the call ends, so anything it posted to the main thread is queued
		// before idle() runs it.
		bridge.join();
		if (thrown[0] != null) {
			throw new AssertionError(thrown[0]);
		}
		TestSupport.idle();
	}

	/** 钱包：右上角先是协议；网页的桥换成关闭按钮或文字，各自打开网页给的地址 */
	@Test
	public void walletPageBridge() throws Exception {
		MyWalletActivity a = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		View bar = a.getActionBar().getCustomView();
		bar.findViewById(R.id.actionbar_right_button).performClick();
		// Before the page calls the bridge, the right-hand button opens the wallet agreement.
		assertEquals(OnlineUtils.URL_OF_PLACE_WALLETXY, opened(a, BaseWebViewActivity.class));

		// The page's bridge object is registered under the name stub. setAccessible lets
		// reflection call its method even when the stub's class is not public.
		Object stub = shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("stub");
		Method nav = stub.getClass().getMethod("bridgeShowNavRightInfo", int.class, String.class, String.class, String.class);
		nav.setAccessible(true);
		// Type 0 with a URL keeps the button form, and clicking it now opens that address.
		callOnBridgeThread(nav, stub, 0, null, "http://127.0.0.1/page/close", null);
		bar.findViewById(R.id.actionbar_right_button).performClick();
		assertEquals("http://127.0.0.1/page/close", opened(a, BaseWebViewActivity.class));

		// Type 1 with a title switches to a text item that shows 明细 and opens its own address.
		callOnBridgeThread(nav, stub, 1, "明细", "http://127.0.0.1/page/detail", null);
		TextView title = bar.findViewById(R.id.actionbar_right_title);
		assertEquals("明细", title.getText().toString());
		title.performClick();
		assertEquals("http://127.0.0.1/page/detail", opened(a, BaseWebViewActivity.class));
	}

	/** 酒窖：登录用户的酒；没有酒的用户看到空页 */
	@Test
	public void cellarListsWinesOrNone() {
		MyCellarActivity a = Robolectric.buildActivity(MyCellarActivity.class).setup().get();
		PullToRefreshListView ptr = a.findViewById(R.id.base_pulltorefresh_listview);
		ListView list = ptr.getRefreshableView();
		TestSupport.waitUntil(() -> ptr.getVisibility() == View.VISIBLE);
		// The seeded user has three wines, plus the header row.
		assertEquals(1 + 3, list.getCount());
		assertEquals("宁夏赤霞珠干红 2019", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.wine_item_txt)).getText().toString());

		// User 2 has no wines. The no-data layout shows and the list is hidden.
		ConstantUtils.saveUserId("2");
		MyCellarActivity empty = Robolectric.buildActivity(MyCellarActivity.class).setup().get();
		TestSupport.waitUntil(() -> empty.findViewById(R.id.mycomment_nodata_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.base_pulltorefresh_listview).getVisibility());
	}
}
