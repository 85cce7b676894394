/*
 * Tests BaseWebViewActivity and the injs bridge as a loaded page would drive it. This covers the
 * loading dialog on success and error, action bar buttons and dialogs set by the page, and login,
 * phone binding and address picks fed back as javascript: URLs. It also covers order and payment
 * routing, screenshots, a page list shared between activities, outside links and the file chooser.
 * Bridge calls are made either directly with WebPage.call, or with WebPage.play given a page's
 * server HTML and a text such as bridgeShowNavRightInfo(0 that names the call in it. What goes
 * back into the page is read as the WebView's last loaded URL.
 */
package com.norsavan.yami.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.pay.BasePayItem;
import com.alipay.sdk.pay.GoodsOrderActivity;
import com.norsavan.yami.R;
import com.norsavan.yami.TestSupport;
import com.norsavan.yami.comment.CommentActivity;
import com.norsavan.yami.cooker.VipApply_1421Activity;
import com.norsavan.yami.cooker.VipApply_WKActivity;
import com.norsavan.yami.personalorder.BaseOrderActivity;
import com.norsavan.yami.personalorder.H5PayActivity;
import com.norsavan.yami.personalorder.RepastAdressActivity;
import com.norsavan.yami.utils.BaseWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.wxapi.WXEntryActivity;
import com.norsavan.yami.wxapi.WXEntryActivityUpdateTel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 通用网页页面（BaseWebViewActivity）与页面调用的 injs 桥 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

	/**
	 * base is the server root; url is the activity page most tests open.
	 */
	private String base, url;

	@Before
	public void setUp() {
		base = TestSupport.server().getBaseUrl();
		url = base + "page/activity?activityId=21";
		TestSupport.reset();
	}

	/** 用户 1 新下一张待支付的世界厨房会员订单（100003），回它的订单页 */
	private String pendingOrderPage() throws IOException {
		// The order is created on the server first so the page returned below describes a real
		// pending order.
		TestSupport.post("api/order/wk", "userId", "1", "memberId", "2", "contactName", "小雅", "contactTel", "13800000001");
		return WebPage.get(base + "page/order?orderNum=100003&orderType=2&userId=1");
	}

	private BaseWebViewActivity open(String pageUrl) {
		// Each call builds a separate activity, so a test can hold several pages at once.
		return Robolectric.buildActivity(BaseWebViewActivity.class, new Intent().putExtra("webview_url", pageUrl))
				.setup().get();
	}

	private static WebView webView(BaseWebViewActivity activity) {
		return activity.findViewById(R.id.webview);
	}

	private static View bar(BaseWebViewActivity activity, int id) {
		return activity.getActionBar().getCustomView().findViewById(id);
	}

	private static String started(BaseWebViewActivity activity) {
		// Consumes the next started intent, so callers assert the started activities one by one,
		// in order.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** 加载框随页面加载完成或失败关闭；标题来自页面；右上角按钮与对话框按页面要求出现 */
	@Test
	public void pageLoadNavButtonsAndDialogs() throws IOException {
		BaseWebViewActivity activity = open(url);
		WebView webView = webView(activity);
		assertEquals(url, WebPage.lastUrl(webView));
		// The loading dialog is already showing as the page starts.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		TestSupport.idle();
		assertFalse(progress.isShowing());
		assertEquals(View.VISIBLE, webView.getVisibility());

		BaseWebViewActivity failed = open(url + "0");
		// A load error on a second page must close the dialog and hide that page's WebView rather
		// than show a broken page.
		shadowOf(webView(failed)).getWebViewClient().onReceivedError(webView(failed), -2, "net error", url + "0");
		TestSupport.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.INVISIBLE, webView(failed).getVisibility());

		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "1421 俱乐部招募会员");
		assertEquals("1421 俱乐部招募会员", ((TextView) bar(activity, R.id.actionbar_title)).getText().toString());

		// 3 评论：右上按钮打开该厨师的评论
		WebPage.call(webView, "bridgeShowNavRightInfo", 3, null, null, null, "3");
		bar(activity, R.id.actionbar_right_button).performClick();
		Intent comments = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("3", comments.getStringExtra("cookId"));

		// 0 图片：厨师页的协议图标打开服务协议
		WebPage.play(webView, WebPage.get(base + "page/cook?cookId=1"), "bridgeShowNavRightInfo(0");
		bar(activity, R.id.actionbar_right_button).performClick();
		assertEquals(base + "page/agreement/personal", shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));

		// 1 文字：活动页的“会员协议”打开该会员的协议
		WebPage.play(webView, WebPage.get(url), "bridgeShowNavRightInfo(1");
		TextView right = (TextView) bar(activity, R.id.actionbar_right_title);
		assertEquals("会员协议", right.getText().toString());
		right.performClick();
		assertEquals(base + "page/agreement/1421", shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));

		// 2 客服：对话框里“联系客服”拨页面给的号码
		WebPage.call(webView, "bridgeShowNavRightInfo", 2, null, null, "4000000001", null);
		bar(activity, R.id.actionbar_right_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.basedialog_rightTextView).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000001", call.getDataString());

		String order = pendingOrderPage();
		// The order page's contact call dials the app's own service number, not one from the page.
		WebPage.play(webView, order, "showContactKF");
		ShadowDialog.getLatestDialog().findViewById(R.id.basedialog_rightTextView).performClick();
		assertEquals("tel:" + activity.getString(R.string.Service_tel),
				shadowOf(activity).getNextStartedActivity().getDataString());

		// 订单页的“取消订单”确认框：确定回调页面的 cancelOrder()，它请服务器撤销订单
		WebPage.play(webView, order, "showBaseDialog");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定取消订单？", ((TextView) dialog.findViewById(R.id.basedialog_msg)).getText().toString());
		dialog.findViewById(R.id.basedialog_leftTextView).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("javascript:cancelOrder()", WebPage.lastUrl(webView));
		// Pulls the cancel endpoint out of the order page's cancelOrder script, the path after
		// base inside ask('…'), and posts it as the page itself would.
		Matcher cancel = Pattern.compile("function cancelOrder\\(\\)\\{ask\\('" + Pattern.quote(base) + "([^']+)'").matcher(order);
		assertTrue(cancel.find());
		TestSupport.post(cancel.group(1));
		assertTrue(WebPage.get(base + "api/order/status?orderNum=100003").contains("\"status\":7"));
	}

	/** 登录、绑定手机、选地址：回来后把结果交给页面的回调 */
	@Test
	public void loginBindingAndAddressGoBackToPage() throws IOException {
		BaseWebViewActivity activity = open(url);
		WebView webView = webView(activity);
		String cook = WebPage.get(base + "page/cook?cookId=1&userId=1");

		WebPage.call(webView, "bridgeLogin");
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(WXEntryActivity.class.getName(), login.intent.getComponent().getClassName());
		ConstantUtils.saveUserId("2");
		// Result code 0 with user 2 saved makes the page get loginMessage(2,0); no phone has been
		// saved in this test, unlike the store pages test.
		shadowOf(activity).receiveResult(login.intent, 0, null);
		assertEquals("javascript:loginMessage(2,0)", WebPage.lastUrl(webView));

		WebPage.play(webView, cook, "bridgeBinding");
		ShadowActivity.IntentForResult binding = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(WXEntryActivityUpdateTel.class.getName(), binding.intent.getComponent().getClassName());
		// Result 102 with a tel extra passes the number to loginTel without quotes.
		shadowOf(activity).receiveResult(binding.intent, 102, new Intent().putExtra("tel", "13900000000"));
		assertEquals("javascript:loginTel(13900000000)", WebPage.lastUrl(webView));

		WebPage.play(webView, cook, "addressManager");
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RepastAdressActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The first pick passes position -2; after a pick, the returned position is sent next
		// time.
		assertEquals(-2, pick.intent.getIntExtra("position", 0));
		shadowOf(activity).receiveResult(pick.intent, 104, new Intent().putExtra("position", 1)
				.putExtra("site", "北京市海淀区中关村大街 27 号 8 层").putExtra("name", "老周's").putExtra("tel", "13800000002"));
		// The single quote in the name is escaped with a backslash so the javascript: string
		// literal stays intact.
		assertEquals("javascript:sendAddress('北京市海淀区中关村大街 27 号 8 层','老周\\'s','13800000002')",
				WebPage.lastUrl(webView));
		// 再选时带上次选中的位置
		WebPage.play(webView, cook, "addressManager");
		assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("position", 0));
	}

	/** 页面要求的跳转：各类下单、支付页、开新页或关闭本页、页面栈、截屏 */
	@Test
	public void routesPageStackAndScreenshot() throws IOException {
		BaseWebViewActivity activity = open(url);
		WebView webView = webView(activity);

		// Types 0 to 3 start BaseOrderActivity, GoodsOrderActivity, VipApply_1421Activity and
		// VipApply_WKActivity in turn; only type 0's extra is inspected.
		WebPage.call(webView, "JsToPay", 0, "{\"title\":\"鲁味家宴\",\"orderPrice\":\"680\",\"menuId\":\"101\",\"cookerId\":\"1\"}");
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(BaseOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("101", ((BasePayItem) order.getSerializableExtra("pay_json_string")).menuId);
		WebPage.call(webView, "JsToPay", 1, "{\"menuId\":\"10\"}");
		assertEquals(GoodsOrderActivity.class.getName(), started(activity));
		WebPage.call(webView, "JsToPay", 2, "{}");
		assertEquals(VipApply_1421Activity.class.getName(), started(activity));
		WebPage.call(webView, "JsToPay", 3, "{}");
		assertEquals(VipApply_WKActivity.class.getName(), started(activity));

		// Pay type and order number are passed on under the ConstantUtils extra keys.
		WebPage.call(webView, "showPayActivity", 1, "100001");
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(H5PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(1, pay.getIntExtra(ConstantUtils.PAY_TYPE, 0));
		assertEquals("100001", pay.getStringExtra(ConstantUtils.PAY_ORDERNUMBER));

		// 订单页的“支付宝”：页面的回调立即执行；支付替身答未付，弹出失败提示
		WebPage.play(webView, pendingOrderPage(), "bridgeJumpToPay(0");
		// payBack is loaded into the page before the payment answer is known.
		assertEquals("javascript:payBack()", WebPage.lastUrl(webView));
		// Polls until the latest dialog is a showing AlertDialog, skipping any other dialog shown
		// meanwhile.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		assertEquals(activity.getString(R.string.yami_pay_failed),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(activity.isFinishing());

		// 截屏存成 PNG
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
		WebPage.play(webView, WebPage.get(base + "page/cook?cookId=1"), "ScreenShot");
		File[] shots = dir.listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".png") && shots[0].length() > 0);

		// 0 开新页，本页留着；1 开新页并关闭本页
		WebPage.call(webView, "bridgePushVC", url + "&step=2", 0, 0);
		assertEquals(url + "&step=2", shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));
		assertFalse(activity.isFinishing());
		WebPage.call(webView, "bridgePushVC", url + "&step=3", 0, 1);
		assertEquals(url + "&step=3", shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));
		assertTrue(activity.isFinishing());

		// 页面栈：线下支付页载入时关掉先前登记的那页、登记自己；“我已转账”清空，“返回”关闭本页
		String offlineUrl = base + "page/offlinepay?orderNum=100003", offline = WebPage.get(offlineUrl);
		// All three pages share one page list: the second page's removeActivityList finishes the
		// first.
		BaseWebViewActivity first = open(offlineUrl), second = open(offlineUrl), third = open(offlineUrl);
		// Each page removes the page registered before it, then registers itself, so after the
		// loop only the second is registered.
		for (BaseWebViewActivity page : new BaseWebViewActivity[] { first, second }) {
			WebPage.play(webView(page), offline, "removeActivityList");
			WebPage.play(webView(page), offline, "addActivityToList");
		}
		assertTrue(first.isFinishing());
		assertFalse(second.isFinishing());
		WebPage.play(webView(second), offline, "cleanAllActivityList");
		assertTrue(second.isFinishing());
		// The third page never registered, and finishActivity closes the page that calls it.
		WebPage.play(webView(third), offline, "finishActivity");
		assertTrue(third.isFinishing());
	}

	/** 页面里的链接：本站的在本页打开，别的网站交给系统浏览器，不在带 injs 的页面里打开 */
	@Test
	public void outsideLinksGoToBrowser() {
		BaseWebViewActivity activity = open(url);
		WebView webView = webView(activity);
		// false lets the WebView load the same-site link itself; true means the app took it and
		// started a browser intent.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base + "page/cook?cookId=1"));
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.example.com/news.html"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/news.html", browser.getDataString());
	}

	/** 页面选文件：选中的文件交给页面，之后还能再选 */
	@Test
	public void fileChooserHandsPickedFileToPage() throws ReflectiveOperationException {
		BaseWebViewActivity activity = open(url);
		WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
		// Called by reflection with the (ValueCallback, String) signature on the client's own
		// class; setAccessible lets invoke reach a public method declared on a non-public class.
		Method choose = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
		choose.setAccessible(true);
		List<Uri> picked = new ArrayList<Uri>();
		// The page's callback is a method reference that records every Uri handed back.
		ValueCallback<Uri> page = picked::add;
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// Two rounds show that a second choose also delivers its file to the page.
		for (int i = 0; i < 2; i++) {
			choose.invoke(chrome, page, "image/*");
			ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
			shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
			assertEquals(i + 1, picked.size());
			assertEquals(photo, picked.get(i));
		}
	}
}
