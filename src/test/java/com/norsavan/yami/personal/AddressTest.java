/*
 * Robolectric tests of the address screens against the test server, all run as user 1, whose two
 * seeded addresses the expected values come from. They cover AddressManagerActivity's swipe list,
 * AddAdressActivity for adding and editing, and RepastAdressActivity. An order form opens that
 * picker to choose an address, and it returns the choice with result code 104. Helpers wait until
 * a number of data rows are laid out, read text from on-screen rows, and feed whole touch gestures
 * to the list so the swipe menu handles taps and swipes as it would from a finger.
 */
package com.norsavan.yami.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.norsavan.yami.R;
import com.norsavan.yami.TestSupport;
import com.norsavan.yami.home.Touches;
import com.norsavan.yami.personalorder.RepastAdressActivity;
import com.norsavan.yami.utils.ConstantUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 地址：列表、默认地址、左滑删除、新增、编辑，以及下单时选地址 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.reset();
		// Every test runs as user 1.
		ConstantUtils.saveUserId("1");
	}

	/** 等列表出现 rows 个数据行并全部摆上屏幕 */
	private static void waitRows(ListView list, int rows) {
		// Header and footer views are not counted as data rows. Requiring a child view for every
		// adapter item means all rows are on screen, so text() and touchRow() can use getChildAt.
		TestSupport.waitUntil(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows
				&& list.getChildCount() == list.getAdapter().getCount());
	}

	private static String text(ListView list, int row, int id) {
		// getChildAt counts on-screen children including headers, hence the offset.
		View view = list.getChildAt(list.getHeaderViewsCount() + row);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** 在列表第 row 个数据行上从 fromX 滑到 toX（x 为宽度的比例），两者相同即轻点 */
	private static void touchRow(ListView list, int row, float fromX, float toX) {
		View view = list.getChildAt(list.getHeaderViewsCount() + row);
		// The row's vertical centre. fromX and toX are fractions of the list width.
		float y = view.getTop() + view.getHeight() / 2f;
		// The gesture goes through dispatchTouchEvent rather than performClick, so
		// SwipeMenuListView sees the whole move and decides between tap and swipe itself.
		Touches.drag(list::dispatchTouchEvent, list.getWidth() * fromX, y, list.getWidth() * toX, y);
		TestSupport.idle();
	}

	private static String started(Activity activity) {
		// Throws a NullPointerException if nothing was started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void listMarksDefaultAndSwipeDeletes() {
		AddressManagerActivity manager = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
		SwipeMenuListView list = (SwipeMenuListView) manager.findViewById(R.id.adress_listview);
		waitRows(list, 2);
		// Row 0 is the seeded default. Its site is also the address stored locally as the default.
		assertEquals("小雅", text(list, 0, R.id.adress_username));
		assertEquals("13800000001", text(list, 0, R.id.adress_usertele));
		assertEquals("[默认]", text(list, 0, R.id.adress_userdefault));
		assertEquals("北京市朝阳区望京西园, 邮编：100102", text(list, 0, R.id.adress_user_adress));
		assertEquals("", text(list, 1, R.id.adress_userdefault));
		assertEquals("北京市朝阳区望京西园", ConstantUtils.getAdress());

		// 点一行：带着这条地址去编辑
		touchRow(list, 1, 0.5f, 0.5f);
		// A tap in the middle opens the editor with the tapped address, id 2.
		Intent edit = shadowOf(manager).getNextStartedActivity();
		assertEquals(AddAdressActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("2", ((AddressInfoItem) edit.getSerializableExtra("AdressInfoItem")).getId());

		// 左滑露出删除项，点它删除后列表重新加载
		View deleteItem = ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getChildAt(0);
		// The delete item is laid out but off screen until the row slides.
		assertFalse(deleteItem.getGlobalVisibleRect(new Rect()));
		// Swiping from 85% to 15% of the width reveals the delete item without starting any
		// activity.
		touchRow(list, 1, 0.85f, 0.15f);
		assertTrue(deleteItem.getGlobalVisibleRect(new Rect()));
		assertNull(shadowOf(manager).getNextStartedActivity());
		// A tap at 95% of the width lands on the revealed delete item. The list then reloads with
		// only the default row.
		touchRow(list, 1, 0.95f, 0.95f);
		waitRows(list, 1);
		assertEquals("北京市朝阳区望京西园, 邮编：100102", text(list, 0, R.id.adress_user_adress));

		// The footer button opens the editor with no address passed in, i.e. for adding.
		manager.findViewById(R.id.adress_list_footer_button).performClick();
		Intent add = shadowOf(manager).getNextStartedActivity();
		assertEquals(AddAdressActivity.class.getName(), add.getComponent().getClassName());
		assertNull(add.getSerializableExtra("AdressInfoItem"));
	}

	/**
	 * The postcode goes into the field with id adress_host_edit.
	 */
	private static void fill(AddAdressActivity page, String name, String tel, String zip, String site) {
		((EditText) page.findViewById(R.id.adress_name_edit)).setText(name);
		((EditText) page.findViewById(R.id.adress_tel_edit)).setText(tel);
		((EditText) page.findViewById(R.id.adress_host_edit)).setText(zip);
		((EditText) page.findViewById(R.id.adress_site_edit)).setText(site);
	}

	/**
	 * The action bar's right title is the save action on this page.
	 */
	private static void save(AddAdressActivity page) {
		page.getActionBar().getCustomView().findViewById(R.id.actionbar_right_title).performClick();
	}

	@Test
	public void addRefusesBadPhoneThenAddsAndEdits() {
		AddAdressActivity add = Robolectric.buildActivity(AddAdressActivity.class).setup().get();
		fill(add, "老王", "1391111", "100000", "北京市东城区东四北大街 1 号");
		((CheckBox) add.findViewById(R.id.adress_default_checkbox)).setChecked(true);
		// 1391111 has seven digits, so the page refuses it with a toast and shows no dialog.
		save(add);
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// 没填姓名：服务器不收，页面留着
		((EditText) add.findViewById(R.id.adress_tel_edit)).setText("13911112222");
		((EditText) add.findViewById(R.id.adress_name_edit)).setText("");
		// An empty name gets past the page's own checks, but the server refuses it. The dialog
		// closes and the page stays open.
		save(add);
		TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(add.isFinishing());

		((EditText) add.findViewById(R.id.adress_name_edit)).setText("老王");
		// With a name restored, the save succeeds and the page finishes.
		save(add);
		TestSupport.waitUntil(add::isFinishing);

		ActivityController<AddressManagerActivity> controller = Robolectric.buildActivity(AddressManagerActivity.class).setup();
		SwipeMenuListView list = (SwipeMenuListView) controller.get().findViewById(R.id.adress_listview);
		// The new address is row 2 and now the default. Row 0 loses its mark, and the locally
		// stored default address follows the new one.
		waitRows(list, 3);
		assertEquals("老王", text(list, 2, R.id.adress_username));
		assertEquals("13911112222", text(list, 2, R.id.adress_usertele));
		assertEquals("[默认]", text(list, 2, R.id.adress_userdefault));
		assertEquals("", text(list, 0, R.id.adress_userdefault));
		assertEquals("北京市东城区东四北大街 1 号", ConstantUtils.getAdress());

		// 编辑：表单带出原值，改名并取消默认
		touchRow(list, 2, 0.5f, 0.5f);
		// Starts the editor from the intent that the tap queued.
		AddAdressActivity edit = Robolectric.buildActivity(AddAdressActivity.class,
				shadowOf(controller.get()).getNextStartedActivity()).setup().get();
		assertEquals("老王", ((EditText) edit.findViewById(R.id.adress_name_edit)).getText().toString());
		CheckBox isDefault = (CheckBox) edit.findViewById(R.id.adress_default_checkbox);
		assertTrue(isDefault.isChecked());
		((EditText) edit.findViewById(R.id.adress_name_edit)).setText("王师傅");
		isDefault.setChecked(false);
		save(edit);
		TestSupport.waitUntil(edit::isFinishing);

		// Pause and resume reload the list. The count without the footer stays 3, so the edit
		// changed the address instead of adding one.
		controller.pause().resume();
		TestSupport.waitUntil(() -> "王师傅".equals(text(list, 2, R.id.adress_username)));
		assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("", text(list, 2, R.id.adress_userdefault));
	}

	@Test
	public void pickAddressForOrder() {
		// 订单页传入上次选的位置，不提供“去厨师所在地”
		Intent intent = new Intent().putExtra("position", 1).putExtra("gotocookersite", false);
		// position 1 makes row 1 show the pressed checkbox drawable.
		RepastAdressActivity pick = Robolectric.buildActivity(RepastAdressActivity.class, intent).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.repast_adress_listview);
		waitRows(list, 2);
		// This list has no header, so row indexes match child indexes.
		assertEquals(0, list.getHeaderViewsCount());
		assertEquals("[默认]", text(list, 0, R.id.repast_adres_userdefault));
		View checked = list.getChildAt(1).findViewById(R.id.repast_adress_check);
		assertEquals(R.drawable.yami_checkbox_press, shadowOf(checked.getBackground()).getCreatedFromResId());

		// Tapping row 0 finishes with code 104 and that address's site, name, tel and position 0.
		// The default of -2 tells a missing extra apart from -1.
		list.getChildAt(0).performClick();
		assertTrue(pick.isFinishing());
		assertEquals(104, shadowOf(pick).getResultCode());
		Intent result = shadowOf(pick).getResultIntent();
		assertEquals("北京市朝阳区望京西园", result.getStringExtra("site"));
		assertEquals("小雅", result.getStringExtra("name"));
		assertEquals("13800000001", result.getStringExtra("tel"));
		assertEquals(0, result.getIntExtra("position", -2));

		// 缺省时提供“去厨师所在地”；底部可新增地址，右上角去地址管理
		RepastAdressActivity pick2 = Robolectric.buildActivity(RepastAdressActivity.class).setup().get();
		ListView list2 = (ListView) pick2.findViewById(R.id.repast_adress_listview);
		waitRows(list2, 2);
		// The footer button starts the address editor, and the right title starts address
		// management.
		pick2.findViewById(R.id.adress_list_footer_button).performClick();
		assertEquals(AddAdressActivity.class.getName(), started(pick2));
		pick2.getActionBar().getCustomView().findViewById(R.id.actionbar_right_title).performClick();
		assertEquals(AddressManagerActivity.class.getName(), started(pick2));
		// With the cook-site option offered, row 0 returns 去厨师所在地 with position -1.
		list2.getChildAt(0).performClick();
		assertEquals(104, shadowOf(pick2).getResultCode());
		assertEquals("去厨师所在地", shadowOf(pick2).getResultIntent().getStringExtra("site"));
		assertEquals(-1, shadowOf(pick2).getResultIntent().getIntExtra("position", -2));
	}
}
