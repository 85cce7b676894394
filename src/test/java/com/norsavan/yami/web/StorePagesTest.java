/*
 * Tests the cook page, the store page and a page that opens a typed address. Each is checked by
 * the URL loaded into its WebView, built from the test server's base URL, and by the activities
 * that page calls start. Callbacks sent back into the page also show up as the last loaded URL, as
 * javascript: calls.
 */
package com.norsavan.yami.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.pay.BasePayItem;
import com.alipay.sdk.pay.GoodsOrderActivity;
import com.norsavan.yami.R;
import com.norsavan.yami.TestSupport;
import com.norsavan.yami.comment.CommentActivity;
import com.norsavan.yami.home.CookerStoreWebViewActivity;
import com.norsavan.yami.home.GiveForQinHuiActivity;
import com.norsavan.yami.home.GoodsStoreWebViewActivity;
import com.norsavan.yami.utils.BaseWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StorePagesTest {

	/**
	 * Base URL of the test server, read again in each setUp; every expected URL is built from it.
	 */
	private String base;

	@Before
	public void setUp() {
		base = TestSupport.server().getBaseUrl();
		TestSupport.reset();
	}

	private static WebView waitForPage(Activity activity) {
		final WebView webView = activity.findViewById(R.id.webview);
		// A page may load its URL only after a request returns, so the helper polls until any URL
		// has been loaded.
		TestSupport.waitUntil(() -> WebPage.lastUrl(webView) != null);
		return webView;
	}

	/** 厨师页：取厨师信息后打开其页面；右上按钮看评论；页面要求登录，登录后把用户告诉页面 */
	@Test
	public void cookPage() {
		ConstantUtils.saveUserId("1");
		// The title extra is empty here, and the bar title comes from the page instead.
		Intent start = new Intent().putExtra("cookId", "1").putExtra("title", "");
		CookerStoreWebViewActivity activity = Robolectric.buildActivity(CookerStoreWebViewActivity.class, start)
				.setup().get();
		WebView webView = waitForPage(activity);
		// The saved user id 1 is carried into the page URL.
		assertEquals(base + "page/cook?cookId=1&userId=1", WebPage.lastUrl(webView));

		// 页面标题显示在标题栏
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "王师傅");
		// Runs the main looper so the title set from the chrome client reaches the action bar.
		TestSupport.idle();
		TextView title = activity.getActionBar().getCustomView().findViewById(R.id.actionbar_title);
		assertEquals("王师傅", title.getText().toString());

		activity.getActionBar().getCustomView().findViewById(R.id.actionbar_right_button).performClick();
		Intent comments = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("1", comments.getStringExtra("cookId"));

		WebPage.call(webView, "bridgePushVC", base + "page/activity?activityId=21", 0, 0);
		// The new page is started from the application context, so its intent is read from the
		// application's shadow, not the activity's.
		Intent pushed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BaseWebViewActivity.class.getName(), pushed.getComponent().getClassName());
		assertEquals(base + "page/activity?activityId=21", pushed.getStringExtra("webview_url"));

		WebPage.call(webView, "bridgeLogin");
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(WXEntryActivity.class.getName(), login.intent.getComponent().getClassName());
		// The phone is saved before the result is handed back, because the callback to the page is
		// built from saved state.
		ConstantUtils.savePhoneNumber("13800000001");
		shadowOf(activity).receiveResult(login.intent, 0, null);
		// loginMessage gets the user id and the saved phone quoted as a string.
		assertEquals("javascript:loginMessage(1,'13800000001')", WebPage.lastUrl(webView));
	}

	/** 商铺页：未登录时页面地址带 userId=-1；页面下单打开商品订单 */
	@Test
	public void storePage() {
		Intent start = new Intent().putExtra("merchantId", "11").putExtra("title", "吾当优品");
		GoodsStoreWebViewActivity activity = Robolectric.buildActivity(GoodsStoreWebViewActivity.class, start)
				.setup().get();
		WebView webView = waitForPage(activity);
		// With no saved user id the URL carries userId=-1.
		assertEquals(base + "page/store?merchantId=11&userId=-1", WebPage.lastUrl(webView));
		TextView title = activity.getActionBar().getCustomView().findViewById(R.id.actionbar_title);
		assertEquals("吾当优品", title.getText().toString());

		// Type 1 starts a goods order; the JSON fields arrive in a BasePayItem passed as a
		// serializable extra.
		WebPage.call(webView, "JsToPay", 1, "{\"title\":\"主厨秘制辣酱\",\"orderPrice\":\"58\",\"menuId\":\"10\"}");
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsOrderActivity.class.getName(), order.getComponent().getClassName());
		BasePayItem item = (BasePayItem) order.getSerializableExtra("pay_json_string");
		assertEquals("10", item.menuId);
		assertEquals("58", item.orderPrice);
	}

	/** 按名字启动的输入页：在网页页面打开输入的地址 */
	@Test
	public void typedAddressOpens() {
		GiveForQinHuiActivity page = Robolectric.buildActivity(GiveForQinHuiActivity.class).setup().get();
		((EditText) page.findViewById(R.id.EditText1)).setText(" " + base + "page/store?merchantId=11 ");
		page.findViewById(R.id.button1).performClick();
		Intent opened = shadowOf(page).getNextStartedActivity();
		BaseWebViewActivity web = Robolectric.buildActivity(BaseWebViewActivity.class, opened).setup().get();
		assertEquals(base + "page/store?merchantId=11", WebPage.lastUrl(web.findViewById(R.id.webview)));
	}
}
