/*
 * Robolectric tests drive the three order forms (private dinner, cook menu and goods) against the
 * test server that TestSupport starts. They check the amounts each form shows and the OrderItem it
 * hands to PersonalOrderPayActivity. Each test signs the seeded user in through Orders, builds an
 * activity, waits for the server's deposit ratio and balance replies, then clicks views and
 * compares text. The shared helpers read TextViews, tap the people counter, start a form with a
 * serialized BasePayItem and pop the checkout intent. Two tests hold the server object's monitor
 * so the form is used before those replies land.
 */
package com.norsavan.yami.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.pay.BasePayItem;
import com.alipay.sdk.pay.GoodsOrderActivity;
import com.alipay.sdk.pay.GoodsSendActivity;
import com.norsavan.yami.R;
import com.norsavan.yami.TestSupport;
import com.norsavan.yami.personalorder.BaseOrderActivity;
import com.norsavan.yami.personalorder.OrderItem;
import com.norsavan.yami.personalorder.OrderNickNameEditerActivity;
import com.norsavan.yami.personalorder.PersonalOrderActivity;
import com.norsavan.yami.personalorder.PersonalOrderPayActivity;
import com.norsavan.yami.personalorder.RemarkActivity;
import com.norsavan.yami.utils.BaseWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.widget.AddAndSubView;
import com.norsavan.yami.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** 下单页：私人定制、厨师菜单、商品，以及联系人、其他要求、主题、时间这些帮手 */
@RunWith(RobolectricTestRunner.class)
public class OrderFormTest {

	/**
	 * Runs before each test. The expected amounts and order numbers below assume the state that
	 * TestSupport.reset leaves.
	 */
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.reset();
	}

	/**
	 * If the id is not a TextView, the cast throws. If no view has that id, the lookup yields null
	 * and the call throws a NullPointerException. Either way a wrong id fails the test at once.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Dialog overload, used here to read the login prompt's title.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** 加减控件的 [-] 是第 0 个子视图，[+] 是第 2 个 */
	private static void tapCount(Activity a, int child) {
		((AddAndSubView) a.findViewById(R.id.personalorder_people_count)).getChildAt(child).performClick();
	}

	/**
	 * setup() runs create, start, resume and visible in turn. The item goes in under the
	 * pay_json_string key, which is how these tests hand a menu or goods item to a form.
	 */
	private static <T extends Activity> T start(Class<T> c, BasePayItem item) {
		Bundle b = new Bundle();
		b.putSerializable("pay_json_string", item);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtras(b);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * This consumes the next started intent, so a second call sees the one after it. The pay type
	 * extra defaults to 0, so a missing extra fails against each type expected here (1, 2 and 5).
	 */
	private static OrderItem checkout(Activity a, int payType) {
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalOrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(payType, pay.getIntExtra(ConstantUtils.PAY_TYPE, 0));
		return (OrderItem) pay.getSerializableExtra(ConstantUtils.ORDERITEM);
	}

	/** 私人定制：定金比例和余额来自服务器，人数、人均、余额开关、全额改变金额，支付带着订单去结算 */
	@Test
	public void privateDinnerGoesToCheckout() {
		// Signs in with a profile and address, so the form opens with contact and site already
		// filled.
		Orders.signIn();
		PersonalOrderActivity a = Robolectric.buildActivity(PersonalOrderActivity.class).setup().get();
		// The form's default service time is two days ahead at 18:00. Calendar months start at 0,
		// hence the +1, and neither month nor day is zero-padded.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 2);
		String time = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-"
				+ day.get(Calendar.DAY_OF_MONTH) + " 18:00";
		assertEquals(time, text(a, R.id.personalorder_time_name));
		assertEquals(Orders.SITE, text(a, R.id.personalorder_site_name));
		// 种子：定金比例 0.3，余额 200；6 人 × 680
		TestSupport.waitUntil(() -> text(a, R.id.personalorder_pay_price).equals("1224")
				&& text(a, R.id.wallet_textview).contains("200"));
		// The totals come from 6 × 680 = 4080, and the deposit is 0.3 × 4080 = 1224.
		assertEquals("合计：4080", text(a, R.id.personalorder_total));

		// Child 2 is [+], which raises the count to 7. The third average-price button sets 1180
		// per head, so 7 × 1180 = 8260 and 0.3 × 8260 = 2478.
		tapCount(a, 2);
		a.findViewById(R.id.personalorder_average_button3).performClick();
		assertEquals("合计：8260", text(a, R.id.personalorder_total));
		assertEquals("2478", text(a, R.id.personalorder_pay_price));

		// Turning the balance on takes 200 off: 8260 − 200 = 8060, and the deposit becomes 0.3 ×
		// 8060 = 2418. The one-second idle lets any delayed update run before the asserts.
		a.findViewById(R.id.wallet_checkbox).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("合计：8060", text(a, R.id.personalorder_total));
		assertEquals("2418", text(a, R.id.personalorder_pay_price));

		// Row 0 of the payment-amount dialog switches from the deposit to the full 8060.
		a.findViewById(R.id.personalorder_paylayout2).performClick();
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(0);
		assertEquals("8060", text(a, R.id.personalorder_pay_price));

		a.findViewById(R.id.personalorder_payButton).performClick();
		// Pay type 1 is the private-dinner checkout. The OrderItem carries the form's contact,
		// site and time, together with the count, the per-head price, the chosen amounts and the
		// balance used.
		OrderItem item = checkout(a, 1);
		assertEquals(Orders.NAME, item.getNickname());
		assertEquals(Orders.TEL, item.getTel());
		assertEquals(Orders.SITE, item.getSite());
		assertEquals(time, item.getTime());
		assertEquals("7", item.getPeopleCount());
		assertEquals("1180", item.getExpectAvgPrice());
		assertEquals("8060", item.getTotal());
		assertEquals("8060", item.getToPayAmount());
		assertEquals("200", item.getUserAccountBalance());
	}

	/** 支付按钮拒绝：缺信息、服务时间不到 24 小时以后、已退出登录 */
	@Test
	public void payButtonRefusals() {
		// Signs in by id, name and phone only, with no address saved, so the first pay tap is
		// refused for missing information.
		ConstantUtils.saveUserId("1");
		ConstantUtils.setUserName(Orders.NAME);
		ConstantUtils.savePhoneNumber(Orders.TEL);
		PersonalOrderActivity a = Robolectric.buildActivity(PersonalOrderActivity.class).setup().get();
		TestSupport.waitUntil(() -> text(a, R.id.wallet_textview).contains("200"));
		View pay = a.findViewById(R.id.personalorder_payButton);
		pay.performClick();
		assertEquals(a.getString(R.string.yami_please_write_all_message), ShadowToast.getTextOfLatestToast());

		// 有了地址，在登录页登录后表单重读资料
		ConstantUtils.saveAdress(Orders.SITE);
		// Logging in again through the WXEntryActivity code flow makes the open form reload the
		// profile, which is how it picks up the address just saved. The login controller is
		// destroyed once the site shows.
		ActivityController<WXEntryActivity> login = Robolectric.buildActivity(WXEntryActivity.class).setup();
		TestSupport.submitCode(login.get(), TestSupport.requestCode(login.get(), Orders.TEL));
		TestSupport.waitUntil(() -> Orders.SITE.equals(text(a, R.id.personalorder_site_name)));
		login.destroy();

		// Sets yesterday in the date picker. Only the first 10 characters of the shown time, the
		// date, are compared.
		a.findViewById(R.id.personalorder_time_layout).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		((DatePicker) picker.findViewById(R.id.np_date)).updateDate(yesterday.get(Calendar.YEAR),
				yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertTrue(text(a, R.id.personalorder_time_name).startsWith(
				PersonalOrderActivity.getStringDate(yesterday.getTimeInMillis()).substring(0, 10)));
		// A time in the past falls inside the 24-hour lead, so pay is refused with that message.
		pay.performClick();
		assertEquals(a.getString(R.string.yami_order_time_24_atlast), ShadowToast.getTextOfLatestToast());

		// After logging out, pay shows the login dialog instead of starting checkout.
		ConstantUtils.exitLogin();
		pay.performClick();
		assertEquals(a.getString(R.string.msg_login), text(ShadowDialog.getLatestDialog(), R.id.basedialog_title));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** 联系人、其他要求各自的编辑页把输入带回表单；主题从列表里选 */
	@Test
	public void formHelpersFillTheForm() {
		Orders.signIn();
		PersonalOrderActivity a = Robolectric.buildActivity(PersonalOrderActivity.class).setup().get();

		// The contact field starts the nickname editor for a result. The test runs that editor
		// itself and hands its result back with receiveResult.
		a.findViewById(R.id.personalorder_nickname_layout).performClick();
		IntentForResult name = shadowOf(a).getNextStartedActivityForResult();
		OrderNickNameEditerActivity editor = Robolectric.buildActivity(OrderNickNameEditerActivity.class, name.intent)
				.setup().get();
		EditText nameEdit = editor.findViewById(R.id.tel_edit);
		assertEquals(Orders.NAME, nameEdit.getText().toString());
		// The surrounding spaces are trimmed, so the form shows 王先生.
		nameEdit.setText(" 王先生 ");
		editor.getActionBar().getCustomView().findViewById(R.id.actionbar_right_title).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(a).receiveResult(name.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("王先生", text(a, R.id.personalorder_nickname_name));

		// The remark editor follows the same start-for-result and hand-back steps as the nickname
		// editor.
		a.findViewById(R.id.personalorder_other_layout).performClick();
		IntentForResult other = shadowOf(a).getNextStartedActivityForResult();
		RemarkActivity remark = Robolectric.buildActivity(RemarkActivity.class, other.intent).setup().get();
		((EditText) remark.findViewById(R.id.remark_edit)).setText("不吃辣");
		remark.getActionBar().getCustomView().findViewById(R.id.actionbar_right_title).performClick();
		shadowOf(a).receiveResult(other.intent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
		assertEquals("不吃辣", text(a, R.id.personalorder_other_name));

		// Row 1 of the theme dialog's list is the friends theme.
		a.findViewById(R.id.personalorder_theme_layout).performClick();
		Dialog theme = ShadowDialog.getLatestDialog();
		shadowOf((ListView) theme.findViewById(R.id.personal_order_type_listview)).performItemClick(1);
		assertEquals(a.getString(R.string.yami_theme_friends), text(a, R.id.personalorder_theme_name));
	}

	/** 厨师菜单：按菜单价计价，少于 6 人按 6 人；结算选线下支付，先在服务器下单再开线下支付页 */
	@Test
	public void cookMenuIsPricedFromTheMenuAndPaidOffline() {
		Orders.signIn();
		BasePayItem menu = new BasePayItem();
		menu.setTitle("鲁味家宴");
		// At 680 per head with the default six people, the total is 6 × 680 = 4080 and the deposit
		// is 1224.
		menu.setOrderPrice("680");
		menu.setMenuId("101");
		menu.setCookerId("1");
		BaseOrderActivity a = start(BaseOrderActivity.class, menu);
		TestSupport.waitUntil(() -> text(a, R.id.personalorder_pay_price).equals("1224")
				&& text(a, R.id.wallet_textview).contains("200"));
		assertEquals("合计：4080", text(a, R.id.personalorder_total));
		// Child 0 is [-]. Going below six shows the no-six message, and the total still counts six
		// people: 4080.
		tapCount(a, 0);
		assertEquals(a.getString(R.string.personalorder_no_six), text(a, R.id.personalorder_total_msg));
		assertEquals("合计：4080", text(a, R.id.personalorder_total));

		a.findViewById(R.id.personalorder_payButton).performClick();
		// Peek leaves the intent queued so checkout() can still pop it, while this reference is
		// kept to build the pay page.
		Intent payIntent = shadowOf(a).peekNextStartedActivity();
		// Pay type 5 is the cook-menu checkout. The people count stays 6 even though the counter
		// was tapped down.
		OrderItem item = checkout(a, 5);
		assertEquals("1", item.getCookerId());
		assertEquals("101", item.getMenuId());
		assertEquals("6", item.getPeopleCount());
		assertEquals("1224", item.getToPayAmount());

		PersonalOrderPayActivity pay = Robolectric.buildActivity(PersonalOrderPayActivity.class, payIntent).setup().get();
		ListView rows = pay.findViewById(R.id.base_listview);
		assertEquals("1224元", ((TextView) rows.findViewById(R.id.pay_list_header_budget)).getText().toString());
		// Row 3 of the pay page's list is the offline option. Paying places the order on the
		// server first, then opens the offline-pay web page with the returned order number 100003.
		shadowOf(rows).performItemClick(3);
		pay.findViewById(R.id.pay_layout_payButton).performClick();
		// Waits because the web page only starts after the server's reply.
		TestSupport.waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent web = shadowOf(pay).getNextStartedActivity();
		assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(OnlineUtils.URL_OF_ORDER_UNDERLINE_PAY + "?orderNum=100003", web.getStringExtra("webview_url"));
	}

	/** 商品：服务器给价格；选配送方式（运费加进应付，改数量不丢运费；货到付款不加）；支付带数量和运费 */
	@Test
	public void goodsOrderAddsFreight() {
		Orders.signIn();
		BasePayItem wine = new BasePayItem();
		wine.setTitle("宁夏赤霞珠干红");
		wine.setMenuId("12");
		// The goods item has only a title and menu id. The ￥198 price comes from the server, and
		// the content view is checked for visibility as the sign that the reply has arrived.
		GoodsOrderActivity a = start(GoodsOrderActivity.class, wine);
		TestSupport.waitUntil(() -> a.findViewById(R.id.goods_order_content).getVisibility() == View.VISIBLE);
		assertEquals("宁夏赤霞珠干红", text(a, R.id.goods_name));
		assertEquals("￥198/瓶", text(a, R.id.goods_price));
		assertEquals(Orders.SITE, text(a, R.id.personalorder_site_name));

		a.findViewById(R.id.personalorder_send_layout).performClick();
		IntentForResult send = shadowOf(a).getNextStartedActivityForResult();
		// The delivery picker is run by hand. Its list fills from the server with three rows, and
		// tapping row 1 finishes it with freight 12, so pay is 198 + 12 = 210.
		GoodsSendActivity ways = Robolectric.buildActivity(GoodsSendActivity.class, send.intent).setup().get();
		ListView rows = ways.findViewById(R.id.base_listview);
		TestSupport.waitUntil(() -> rows.getAdapter() != null);
		assertEquals(3, rows.getCount());
		shadowOf(rows).performItemClick(1);
		assertTrue(ways.isFinishing());
		shadowOf(a).receiveResult(send.intent, shadowOf(ways).getResultCode(), shadowOf(ways).getResultIntent());
		assertEquals("12", text(a, R.id.personalorder_send_name));
		assertEquals("￥ 210", text(a, R.id.personalorder_pay_price));

		// [+] makes two bottles: the goods total is 2 × 198 = 396 and pay is 396 + 12 = 408, so
		// the freight survives a count change.
		tapCount(a, 2);
		assertEquals("合计：396", text(a, R.id.goods_total));
		assertEquals("￥ 408", text(a, R.id.personalorder_pay_price));

		// A result with price -1 and position 2 selects cash on delivery. No freight is added, pay
		// falls back to 396, and the order carries freight -1.
		shadowOf(a).receiveResult(send.intent, 1011, new Intent().putExtra("price", -1).putExtra("position", 2));
		assertEquals(a.getString(R.string.yami_goods_pay_arrvied), text(a, R.id.personalorder_send_name));
		assertEquals("￥ 396", text(a, R.id.personalorder_pay_price));

		a.findViewById(R.id.personalorder_payButton).performClick();
		// Pay type 2 is the goods checkout, carrying the bottle count 2.
		OrderItem item = checkout(a, 2);
		assertEquals("12", item.getMenuId());
		assertEquals("2", item.getGoodsNum());
		assertEquals("-1", item.getFreightAmount());
		assertEquals("396", item.getTotal());
	}

	/** 让主线程处理约一秒的消息，等还在路上的回复（比例、余额）到齐 */
	private static void settle() throws InterruptedException {
		// Real 20 ms sleeps let replies arrive from other threads, 50 × 20 ms ≈ 1 s in all. Each
		// round idles the main looper so the delivered callbacks run.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			TestSupport.idle();
		}
	}

	private static void tapWallet(Activity a) {
		// Each call toggles the checkbox, so callers track whether the balance ends up on or off.
		a.findViewById(R.id.wallet_checkbox).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void payInFull(Activity a) {
		// Row 0 of the payment-amount dialog is the full payment.
		a.findViewById(R.id.personalorder_paylayout2).performClick();
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(0);
	}

	/** 余额没到时开了开关、到了再关：合计不多出余额；选全额后从别的页回来，应付仍是全额 */
	@Test
	public void walletAndFullPayKeepTheirAmounts() throws Exception {
		Orders.signIn();
		// 先热身：占住服务器的时间要短于 Volley 的超时，第一次画界面太慢
		Robolectric.buildActivity(PersonalOrderActivity.class).setup();
		// This form goes only as far as postCreate. Its resume and first wallet tap happen inside
		// the synchronized block below.
		ActivityController<PersonalOrderActivity> c = Robolectric.buildActivity(PersonalOrderActivity.class)
				.create().start().postCreate(null);
		// 服务器被占住时回复都在路上
		synchronized (TestSupport.server()) {
			c.resume().visible();
			tapWallet(c.get());
		}
		PersonalOrderActivity a = c.get();
		// With no balance known, the tap took nothing off, and the total stays 6 × 680 = 4080.
		assertEquals("合计：4080", text(a, R.id.personalorder_total));
		TestSupport.waitUntil(() -> text(a, R.id.personalorder_pay_price).equals("1224")
				&& text(a, R.id.wallet_textview).contains("200"));
		// The checkbox is already on, so this tap turns it off. The total must not rise to 4280 by
		// adding back a balance that was never taken.
		tapWallet(a);
		assertEquals("合计：4080", text(a, R.id.personalorder_total));

		payInFull(a);
		// Pausing and resuming, as when returning from another page, must keep the full 4080, and
		// late replies draining in settle() must not change it either.
		c.pause().resume();
		assertEquals("4080", text(a, R.id.personalorder_pay_price));
		settle();
		assertEquals("4080", text(a, R.id.personalorder_pay_price));
	}

	/** 厨师菜单：余额没到就付款、关开关不多加余额、余额比合计多时合计为 0；选全额后回来仍是全额 */
	@Test
	public void cookMenuWalletBeforeAndAfterBalance() throws Exception {
		Orders.signIn();
		BasePayItem menu = new BasePayItem();
		// A price of 30 with the default six people gives a total of 180 and a deposit of 0.3 ×
		// 180 = 54.
		menu.setOrderPrice("30");
		menu.setMenuId("101");
		menu.setCookerId("1");
		Bundle b = new Bundle();
		b.putSerializable("pay_json_string", menu);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BaseOrderActivity.class).putExtras(b);
		// Warm-up with the same intent, for the same reason as in the previous test.
		Robolectric.buildActivity(BaseOrderActivity.class, i).setup();
		ActivityController<BaseOrderActivity> c = Robolectric.buildActivity(BaseOrderActivity.class, i)
				.create().start().postCreate(null);
		// Inside the lock the balance is still unknown. Checkout therefore sends total 180 with
		// balance used 0, even though the wallet is on.
		synchronized (TestSupport.server()) {
			c.resume().visible();
			tapWallet(c.get());
			c.get().findViewById(R.id.personalorder_payButton).performClick();
			OrderItem item = checkout(c.get(), 5);
			assertEquals("180", item.getTotal());
			assertEquals("0", item.getUserAccountBalance());
		}
		BaseOrderActivity a = c.get();
		TestSupport.waitUntil(() -> text(a, R.id.personalorder_pay_price).equals("54")
				&& text(a, R.id.wallet_textview).contains("200"));
		// The first tap turns the wallet off: 180. The second turns it on with a balance of 200,
		// more than 180, so total and pay stop at 0. The third turns it off again before full
		// payment is chosen.
		tapWallet(a);
		assertEquals("合计：180", text(a, R.id.personalorder_total));
		tapWallet(a);
		assertEquals("合计：0", text(a, R.id.personalorder_total));
		assertEquals("0", text(a, R.id.personalorder_pay_price));
		tapWallet(a);

		payInFull(a);
		c.pause().resume();
		// After pause and resume, full payment shows the whole 180 and keeps it once pending
		// replies settle.
		assertEquals("180", text(a, R.id.personalorder_pay_price));
		settle();
		assertEquals("180", text(a, R.id.personalorder_pay_price));
	}
}
