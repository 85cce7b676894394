/*
 * Covers paying for orders. Membership apply screens build an order and pass it to
 * PersonalOrderPayActivity, while H5PayActivity pays an existing order by its number. Each test
 * signs in through Orders.signIn, picks a payment row by position, presses pay and waits for the
 * result. That result is a toast, a confirm dialog found by its title, or a started web page whose
 * URL carries order number, type and user. PayTask.answerPaid is set true in one test and put back
 * to false after each. Further tests send a broadcast from a foreign package, use a decimal total
 * and ask for an order the server cannot find.
 */
package com.norsavan.yami.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.PayTask;
import com.norsavan.yami.R;
import com.norsavan.yami.TestSupport;
import com.norsavan.yami.cooker.VipApply_1421Activity;
import com.norsavan.yami.cooker.VipApply_WKActivity;
import com.norsavan.yami.personalorder.H5PayActivity;
import com.norsavan.yami.personalorder.OrderItem;
import com.norsavan.yami.personalorder.PersonalOrderPayActivity;
import com.norsavan.yami.utils.BaseWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 会员申请与结算：服务器生成订单后付款，未支付弹确认框并查订单状态，已支付打开成功页；网页里的已有订单 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.reset();
		Orders.signIn();
	}

	@After
	public void tearDown() {
		// Keeps the paid answer set by the success test out of every later test.
		PayTask.answerPaid(false);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 正在显示的“请确认支付是否完成”对话框，没有时为 null */
	private static Dialog payDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null comes back when there is no dialog, it is hidden, it has no title view or its title
		// is another text, so this can be polled before the dialog appears.
		TextView title = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.basedialog_title);
		return title != null && title.getText().toString().equals(d.getContext().getString(R.string.yami_pay_successorfailed))
				? d : null;
	}

	/** 申请页等会员价格到了才能付款，付款把会员订单交给结算页 */
	private static Intent apply(Activity a, int payType, int price, String memberId) {
		Button pay = a.findViewById(R.id.vip_apply_payButton);
		// Pay is polled until enabled, which is when the price has arrived; after that the price
		// text and the passed OrderItem's total and member id are checked.
		TestSupport.waitUntil(pay::isEnabled);
		assertEquals(a.getString(R.string.yami_viper_price, price), text(a, R.id.apply_price));
		pay.performClick();
		Intent checkout = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalOrderPayActivity.class.getName(), checkout.getComponent().getClassName());
		assertEquals(payType, checkout.getIntExtra(ConstantUtils.PAY_TYPE, 0));
		OrderItem item = (OrderItem) checkout.getSerializableExtra(ConstantUtils.ORDERITEM);
		assertEquals(String.valueOf(price), item.getTotal());
		assertEquals(memberId, item.getMemberId());
		return checkout;
	}

	/** 1421 会员：支付宝（替身）回答未支付 → 确认框；“已完成支付”查到仍未付 → 再问；“支付遇到问题” → 订单页 */
	@Test
	public void unpaidMembershipAsksAndChecksOrderStatus() {
		VipApply_1421Activity apply = Robolectric.buildActivity(VipApply_1421Activity.class).setup().get();
		assertEquals(Orders.SITE, text(apply, R.id.base_order_foot_site_name));
		PersonalOrderPayActivity pay = Robolectric.buildActivity(PersonalOrderPayActivity.class,
				apply(apply, 4, 1421, "1")).setup().get();
		// With answerPaid false, pressing pay is expected to bring up the confirm dialog.
		pay.findViewById(R.id.pay_layout_payButton).performClick();
		TestSupport.waitUntil(() -> payDialog() != null);

		Dialog first = payDialog();
		first.findViewById(R.id.basedialog_rightTextView).performClick();
		// The order-status check still finds the order unpaid, so a second dialog replaces the
		// first, and an identity comparison tells the two apart.
		TestSupport.waitUntil(() -> payDialog() != null && payDialog() != first);
		assertFalse(first.isShowing());

		// The left button leads to the order-info page for the server's order number 100003, and
		// checkout finishes.
		payDialog().findViewById(R.id.basedialog_leftTextView).performClick();
		Intent page = shadowOf(pay).getNextStartedActivity();
		assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(OnlineUtils.URL_OF_ORDERINFO_BASE + "?orderNum=100003&orderType=4&userId=1",
				page.getStringExtra("webview_url"));
		assertTrue(pay.isFinishing());
	}

	/** 世界厨房会员：微信未安装只提示；测试让支付宝替身回答已支付 → 打开成功页并关闭结算页 */
	@Test
	public void paidMembershipOpensSuccessPage() {
		VipApply_WKActivity apply = Robolectric.buildActivity(VipApply_WKActivity.class).setup().get();
		PersonalOrderPayActivity pay = Robolectric.buildActivity(PersonalOrderPayActivity.class,
				apply(apply, 3, 999, "2")).setup().get();
		ListView rows = pay.findViewById(R.id.base_listview);

		// Row 2 ends in the not-installed toast; row 1 then goes through PayTask, which now
		// answers paid.
		shadowOf(rows).performItemClick(2);
		pay.findViewById(R.id.pay_layout_payButton).performClick();
		TestSupport.waitUntil(() -> pay.getString(R.string.yami_over_wx_noinstall).equals(ShadowToast.getTextOfLatestToast()));

		PayTask.answerPaid(true);
		shadowOf(rows).performItemClick(1);
		pay.findViewById(R.id.pay_layout_payButton).performClick();
		// peek leaves the intent in place so that getNextStartedActivity can take it on the next
		// line.
		TestSupport.waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent success = shadowOf(pay).getNextStartedActivity();
		assertEquals(BaseWebViewActivity.class.getName(), success.getComponent().getClassName());
		assertEquals(TestSupport.server().getBaseUrl() + "page/order?orderNum=100004&orderType=2&userId=1",
				success.getStringExtra("webview_url"));
		assertTrue(pay.isFinishing());
	}

	/** 网页里付已有订单：按订单类型取订单内容；线下支付开线下支付页；支付宝未支付弹确认框 */
	@Test
	public void pageOpensPaymentOfAnExistingOrder() {
		// Pay type 5 with an order number makes the page fetch that order; the header counts and
		// total come from it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5PayActivity.class)
				.putExtra(ConstantUtils.PAY_TYPE, 5).putExtra(ConstantUtils.PAY_ORDERNUMBER, "100002");
		H5PayActivity pay = Robolectric.buildActivity(H5PayActivity.class, intent).setup().get();
		ListView rows = pay.findViewById(R.id.base_listview);
		TestSupport.waitUntil(() -> rows.getAdapter() != null);
		// The extra idle after the adapter appears lets the header views get their text before
		// they are read.
		TestSupport.idle();
		assertEquals("2瓶", ((TextView) rows.findViewById(R.id.base_pay_listview_header_count_txt)).getText().toString());
		assertEquals("408元", ((TextView) rows.findViewById(R.id.base_pay_listview_header_totalPrice)).getText().toString());

		// Row 3 is the offline choice and opens the offline-payment page for the same order
		// number.
		shadowOf(rows).performItemClick(3);
		pay.findViewById(R.id.pay_layout_payButton).performClick();
		Intent offline = shadowOf(pay).getNextStartedActivity();
		assertEquals(OnlineUtils.URL_OF_ORDER_UNDERLINE_PAY + "?orderNum=100002", offline.getStringExtra("webview_url"));

		shadowOf(rows).performItemClick(1);
		pay.findViewById(R.id.pay_layout_payButton).performClick();
		TestSupport.waitUntil(() -> payDialog() != null);
	}

	/** 别的应用发来同名的“支付成功”广播：付款页不理会，不打开成功页也不关闭 */
	@Test
	public void payResultFromAnotherAppIsIgnored() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5PayActivity.class)
				.putExtra(ConstantUtils.PAY_TYPE, 5).putExtra(ConstantUtils.PAY_ORDERNUMBER, "100002");
		H5PayActivity pay = Robolectric.buildActivity(H5PayActivity.class, intent).setup().get();
		ListView rows = pay.findViewById(R.id.base_listview);
		TestSupport.waitUntil(() -> rows.getAdapter() != null);

		// Installing the package in the shadow package manager lets createPackageContext return a
		// context for it, so the broadcast comes from another package with the same action and
		// type extra.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
		Context otherApp = RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0);
		otherApp.sendBroadcast(new Intent(ConstantUtils.WX_PAY_BRO_ACTION).putExtra("wx_brocast_type", 201));
		TestSupport.idle();
		// The pay screen must neither finish nor start a screen because of that broadcast.
		assertFalse(pay.isFinishing());
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	/** 总价带小数（过万）：结算页照常画出付款方式，微信一行提示单日限额 */
	@Test
	public void decimalTotalIsShown() {
		// A hand-built item with a total above 10000 and a two-decimal amount to pay; the header
		// shows the amount to pay, 3600.15, not the total.
		OrderItem item = new OrderItem();
		item.setTotal("12000.50");
		item.setToPayAmount("3600.15");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalOrderPayActivity.class)
				.putExtra(ConstantUtils.PAY_TYPE, 1).putExtra(ConstantUtils.ORDERITEM, item);
		PersonalOrderPayActivity pay = Robolectric.buildActivity(PersonalOrderPayActivity.class, intent).setup().get();
		ListView rows = pay.findViewById(R.id.base_listview);
		assertEquals("3600.15元", ((TextView) rows.findViewById(R.id.pay_list_header_budget)).getText().toString());
		// Child 2 is read from the laid-out list, so at least three rows must be on screen.
		assertEquals("微信官方限定单日支付限额10000元",
				((TextView) rows.getChildAt(2).findViewById(R.id.pay_listitem_subtitle)).getText().toString());
	}

	/** 网页要付的订单服务器查不到（回复里没有订单）：付款页不崩，也不给付款方式 */
	@Test
	public void missingOrderShowsNoPayment() {
		// Clearing the log means only this activity's response line can end the wait, and order
		// 199999 is one the server holds no order for.
		ShadowLog.clear();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5PayActivity.class)
				.putExtra(ConstantUtils.PAY_TYPE, 1).putExtra(ConstantUtils.PAY_ORDERNUMBER, "199999");
		H5PayActivity pay = Robolectric.buildActivity(H5PayActivity.class, intent).setup().get();
		TestSupport.waitUntil(() -> {
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("xxx5");
			return logs.stream().anyMatch(l -> l.msg.startsWith("response = "));
		});
		TestSupport.idle();
		// A null adapter means no payment rows were offered.
		assertNull(((ListView) pay.findViewById(R.id.base_listview)).getAdapter());
	}
}
