package com.norsavan.yami.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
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

/** 通用网页页面（BaseWebViewActivity）与页面调用的 injs 桥 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

	private String url;

	@Before
	public void setUp() {
		url = TestSupport.server().getBaseUrl() + "page/activity?activityId=21";
		TestSupport.reset();
	}

	private BaseWebViewActivity open(String pageUrl) {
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
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** 加载框随页面加载完成或失败关闭；标题来自页面；右上角按钮与对话框按页面要求出现 */
	@Test
	public void pageLoadNavButtonsAndDialogs() {
		BaseWebViewActivity activity = open(url);
		WebView webView = webView(activity);
		assertEquals(url, WebPage.lastUrl(webView));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		TestSupport.idle();
		assertFalse(progress.isShowing());
		assertEquals(View.VISIBLE, webView.getVisibility());

		BaseWebViewActivity failed = open(url + "0");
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

		// 1 文字：右上文字打开另一页
		WebPage.call(webView, "bridgeShowNavRightInfo", 1, "会员须知", url + "&part=rule", null, null);
		TextView right = (TextView) bar(activity, R.id.actionbar_right_title);
		assertEquals("会员须知", right.getText().toString());
		right.performClick();
		assertEquals(url + "&part=rule", shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));

		// 2 客服：对话框里“联系客服”拨页面给的号码
		WebPage.call(webView, "bridgeShowNavRightInfo", 2, null, null, "4000000001", null);
		bar(activity, R.id.actionbar_right_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.basedialog_rightTextView).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000001", call.getDataString());

		WebPage.call(webView, "showContactKF");
		ShadowDialog.getLatestDialog().findViewById(R.id.basedialog_rightTextView).performClick();
		assertEquals("tel:" + activity.getString(R.string.Service_tel),
				shadowOf(activity).getNextStartedActivity().getDataString());

		// 页面的确认框：确定回调页面给的方法，取消只关闭
		WebPage.call(webView, "showBaseDialog", "确定取消订单？", "cancelOrder");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定取消订单？", ((TextView) dialog.findViewById(R.id.basedialog_msg)).getText().toString());
		dialog.findViewById(R.id.basedialog_leftTextView).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("javascript:cancelOrder()", WebPage.lastUrl(webView));
	}

	/** 登录、绑定手机、选地址：回来后把结果交给页面的回调 */
	@Test
	public void loginBindingAndAddressGoBackToPage() {
		BaseWebViewActivity activity = open(url);
		WebView webView = webView(activity);

		WebPage.call(webView, "bridgeLogin");
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(WXEntryActivity.class.getName(), login.intent.getComponent().getClassName());
		ConstantUtils.saveUserId("2");
		shadowOf(activity).receiveResult(login.intent, 0, null);
		assertEquals("javascript:loginMessage(2,0)", WebPage.lastUrl(webView));

		WebPage.call(webView, "bridgeBinding");
		ShadowActivity.IntentForResult binding = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(WXEntryActivityUpdateTel.class.getName(), binding.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(binding.intent, 102, new Intent().putExtra("tel", "13900000000"));
		assertEquals("javascript:loginTel(13900000000)", WebPage.lastUrl(webView));

		WebPage.call(webView, "addressManager");
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RepastAdressActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(-2, pick.intent.getIntExtra("position", 0));
		shadowOf(activity).receiveResult(pick.intent, 104, new Intent().putExtra("position", 1)
				.putExtra("site", "北京市海淀区中关村大街 27 号 8 层").putExtra("name", "老周's").putExtra("tel", "13800000002"));
		assertEquals("javascript:sendAddress('北京市海淀区中关村大街 27 号 8 层','老周\\'s','13800000002')",
				WebPage.lastUrl(webView));
		// 再选时带上次选中的位置
		WebPage.call(webView, "addressManager");
		assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("position", 0));
	}

	/** 页面要求的跳转：各类下单、支付页、开新页或关闭本页、页面栈、截屏 */
	@Test
	public void routesPageStackAndScreenshot() {
		BaseWebViewActivity activity = open(url);
		WebView webView = webView(activity);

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

		WebPage.call(webView, "showPayActivity", 1, "100001");
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(H5PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(1, pay.getIntExtra(ConstantUtils.PAY_TYPE, 0));
		assertEquals("100001", pay.getStringExtra(ConstantUtils.PAY_ORDERNUMBER));

		// 页面发起支付宝支付：页面的回调立即执行；支付替身答未付，弹出失败提示
		WebPage.call(webView, "bridgeJumpToPay", 0, "{\"orderNum\":\"100003\",\"toPayAmount\":\"680\"}", "payBack");
		assertEquals("javascript:payBack()", WebPage.lastUrl(webView));
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		assertEquals(activity.getString(R.string.yami_pay_failed),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(activity.isFinishing());

		// 截屏存成 PNG
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
		WebPage.call(webView, "ScreenShot");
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

		// 页面栈：记下两页，移出第一页，再清空
		BaseWebViewActivity first = open(url), second = open(url);
		WebPage.call(webView(first), "addActivityToList");
		WebPage.call(webView(second), "addActivityToList");
		WebPage.call(webView(second), "removeActivityList", 0);
		assertTrue(first.isFinishing());
		assertFalse(second.isFinishing());
		WebPage.call(webView(second), "cleanAllActivityList");
		assertTrue(second.isFinishing());
	}
}
