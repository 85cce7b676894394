/*
 * Robolectric tests of OrderListActivity, the signed-in user's order list served in pages by the
 * test server. They cover row contents and status colours, loading more by pulling up, refreshing
 * by pulling down, and retrying after the server was down. They also cover opening an order's
 * detail web page and the empty page for a user with no orders. Orders are added by posting to
 * api/order/goods before the list loads, and list positions count the pull-to-refresh header as
 * row 0.
 */
package com.norsavan.yami.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.yami.R;
import com.norsavan.yami.TestSupport;
import com.norsavan.yami.order.OrderListActivity;
import com.norsavan.yami.utils.BaseWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 我的订单：分页、每行的内容和状态、点开详情；没有订单时的空页 */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

	/**
	 * Runs before each test. The order numbers and counts below assume the state that
	 * TestSupport.reset leaves.
	 */
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.reset();
	}

	/** 列表第 position 行（0 是下拉头）里 id 的文字 */
	private static TextView cell(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter instead of reading on-screen children, so rows
		// below the visible area can be checked too.
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	/** 12 张订单：第一页 10 张，上拉取到另外 2 张，下拉回到第一页；点一行打开订单详情 */
	@Test
	public void ordersPageAndOpenDetail() throws Exception {
		Orders.signIn();
		// Ten new goods orders plus the user's two seeded ones make twelve. The first page shows
		// ten of them and the next page the remaining two.
		for (int n = 0; n < 10; n++) {
			TestSupport.post("api/order/goods", "userId", "1", "goodsId", "10", "goodsNum", "1", "contactName", Orders.NAME,
					"contactTel", Orders.TEL, "contactAddress", Orders.SITE, "freightAmount", "0");
		}
		OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		PullToRefreshListView ptr = a.findViewById(R.id.order_listview);
		ListView list = ptr.getRefreshableView();
		TestSupport.waitUntil(() -> ptr.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		// The header plus the first page of ten.
		assertEquals(1 + 10, list.getCount());
		// 最新的在前：刚下的商品单，待支付
		assertEquals("主厨秘制辣酱", cell(list, 1, R.id.orderlist_item_cookname).getText().toString());
		// One bottle at 58.
		assertEquals("总价：￥58", cell(list, 1, R.id.orderlist_item_orderprice).getText().toString());
		assertEquals("共1瓶", cell(list, 1, R.id.orderlist_item_order_peoplecount).getText().toString());
		TextView state = cell(list, 1, R.id.orderlist_item_order_des);
		assertEquals(a.getString(R.string.yami_orderlist_no_pay), state.getText().toString());
		// An unpaid order is drawn in the order_list_vailed colour.
		assertEquals(a.getResources().getColor(R.color.order_list_vailed), state.getCurrentTextColor());

		// Selecting the last row puts the list at its bottom. Dragging the finger up from 400 to
		// 100 then loads the next page.
		list.setSelection(list.getCount() - 1);
		Orders.drag(ptr, 400, 100);
		TestSupport.waitUntil(() -> list.getCount() == 1 + 12 && !ptr.isRefreshing());
		// Rows 11 and 12 are the two older seeded orders: a two-bottle order that was sent, and a
		// completed six-person private dinner shown in the other colour.
		assertEquals("共2瓶", cell(list, 11, R.id.orderlist_item_order_peoplecount).getText().toString());
		assertEquals(a.getString(R.string.yami_orderlist_Sendded), cell(list, 11, R.id.orderlist_item_order_des).getText().toString());
		assertEquals("私人定制家宴", cell(list, 12, R.id.orderlist_item_cookname).getText().toString());
		assertEquals("6人", cell(list, 12, R.id.orderlist_item_order_peoplecount).getText().toString());
		state = cell(list, 12, R.id.orderlist_item_order_des);
		assertEquals(a.getString(R.string.yami_orderlist_Compelete), state.getText().toString());
		assertEquals(a.getResources().getColor(R.color.order_list_unvailed), state.getCurrentTextColor());

		// The detail URL carries the order number, order type 1 and the user id.
		list.performItemClick(null, 12, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(BaseWebViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(OnlineUtils.URL_OF_ORDERINFO_BASE + "?orderNum=100001&orderType=1&userId=1",
				detail.getStringExtra("webview_url"));

		// 滚回最上面（连同不可选的下拉头）
		for (int i = 0; i < 20 && list.getFirstVisiblePosition() > 0; i++) {
			// Moves half a list height per step, for at most 20 steps, until position 0 is first
			// visible; the pull-down is made from the top.
			list.scrollListBy(-list.getHeight() / 2);
		}
		// Dragging down from the top refreshes, and the list drops back to the first page of ten.
		Orders.drag(ptr, 100, 400);
		TestSupport.waitUntil(() -> list.getCount() == 1 + 10 && !ptr.isRefreshing());
	}

	/** 给用户 1 下 n 张商品单 */
	private static void placeOrders(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			TestSupport.post("api/order/goods", "userId", "1", "goodsId", "10", "goodsNum", "1", "contactName", Orders.NAME,
					"contactTel", Orders.TEL, "contactAddress", Orders.SITE, "freightAmount", "0");
		}
	}

	/** 断网时首次加载失败：列表露出来可下拉重试；上拉失败后再上拉，取的仍是没取到的那一页 */
	@Test
	public void failedLoadsCanBeRetried() throws Exception {
		Orders.signIn();
		// The controller is built outside the lambda so the same activity is used once the server
		// is back.
		ActivityController<OrderListActivity> c = Robolectric.buildActivity(OrderListActivity.class);
		// The first load fails while the server is down. The list must still become visible with
		// the loading bar hidden, so a pull-down can retry.
		TestSupport.whileServerDown(() -> {
			c.setup();
			TestSupport.waitUntil(() -> c.get().findViewById(R.id.order_listview).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, c.get().findViewById(R.id.base_loading_bar).getVisibility());
		});
		PullToRefreshListView ptr = c.get().findViewById(R.id.order_listview);
		ListView list = ptr.getRefreshableView();
		// Orders placed once the server is back give the retry a full first page.
		placeOrders(10);
		Orders.drag(ptr, 100, 400);
		TestSupport.waitUntil(() -> list.getCount() == 1 + 10 && !ptr.isRefreshing());

		list.setSelection(list.getCount() - 1);
		// With the server down the pull-up fails, so the wait only lasts until refreshing stops.
		TestSupport.whileServerDown(() -> {
			Orders.drag(ptr, 400, 100);
			TestSupport.waitUntil(() -> !ptr.isRefreshing());
		});
		// 重启后的服务器上同样是 12 张：第二页的 2 张
		placeOrders(10);
		// The next pull-up must fetch the same second page, the two remaining orders, reaching 1 +
		// 12. Had the failed attempt advanced the page, those rows would be skipped.
		Orders.drag(ptr, 400, 100);
		TestSupport.waitUntil(() -> list.getCount() == 1 + 12 && !ptr.isRefreshing());
	}

	/** 没有订单的用户看到空页 */
	@Test
	public void emptyOrderList() {
		// User 2 has no orders. The no-data layout shows, while both the list and the loading bar
		// are hidden.
		ConstantUtils.saveUserId("2");
		OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		TestSupport.waitUntil(() -> a.findViewById(R.id.mycomment_nodata_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.order_listview).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.base_loading_bar).getVisibility());
	}
}
