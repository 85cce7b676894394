/*
 * Checks the side menu of the home activity in two states. Signed out, the header shows the
 * no-login text and bare labels. A row that needs an account opens a login prompt instead of a
 * screen, and both that prompt and the avatar lead to WXEntryActivity. Signed in as user 1, the
 * profile, the counts and the red points come from seeded server data. Each of the five rows
 * starts its own screen, and the treasury row passes point_position 0.
 */
package com.norsavan.yami.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.yami.R;
import com.norsavan.yami.TestSupport;
import com.norsavan.yami.order.OrderListActivity;
import com.norsavan.yami.personalorder.PersonalOrderActivity;
import com.norsavan.yami.setting.SettingActivity;
import com.norsavan.yami.treasury.TreasuryActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 侧边菜单：未登录时提示登录，登录后显示资料、红点和各行入口 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.reset();
	}

	private static String text(HomeAcitivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private static String started(HomeAcitivity home) {
		// Takes the next started intent; if nothing was started it throws a NullPointerException,
		// which fails the test.
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void signedOutAsksForLogin() {
		HomeAcitivity home = Robolectric.buildActivity(HomeAcitivity.class).setup().get();
		assertEquals(home.getString(R.string.ymai_nologin), text(home, R.id.slide_nickNameTextView));
		assertEquals("关注", text(home, R.id.slidemenu_care_textview));
		assertEquals("评论", text(home, R.id.slidemenu_comment_textview));
		assertEquals("北京", text(home, R.id.slide_grade_button));

		ListView list = (ListView) home.findViewById(R.id.slidememu_listview);
		assertEquals(5, list.getAdapter().getCount());
		// Row 1 needs a login: nothing is started, and the latest dialog must be the login prompt.
		shadowOf(list).performItemClick(1);
		assertNull(shadowOf(home).getNextStartedActivity());
		Dialog login = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.msg_login), ((TextView) login.findViewById(R.id.basedialog_title)).getText().toString());
		// The prompt's right button leads to WXEntryActivity, the same screen the avatar opens
		// below.
		login.findViewById(R.id.basedialog_rightTextView).performClick();
		assertEquals(WXEntryActivity.class.getName(), started(home));

		home.findViewById(R.id.headImageView).performClick();
		assertEquals(WXEntryActivity.class.getName(), started(home));
	}

	@Test
	public void signedInShowsProfileRedPointsAndRows() {
		ConstantUtils.saveUserId("1");
		HomeAcitivity home = Robolectric.buildActivity(HomeAcitivity.class).setup().get();
		// Profile fields load asynchronously, so the nickname is polled before the counts are
		// read.
		TestSupport.waitUntil(() -> "小雅".equals(text(home, R.id.slide_nickNameTextView)));
		assertEquals("1关注", text(home, R.id.slidemenu_care_textview));
		assertEquals("1评论", text(home, R.id.slidemenu_comment_textview));

		// 种子数据：关注的厨师有新评论、我的评论有新回复、账户有新消息
		ListView list = (ListView) home.findViewById(R.id.slidememu_listview);
		// The comment point is polled separately because the red points may arrive after the
		// profile text.
		TestSupport.waitUntil(() -> home.findViewById(R.id.left_comment_point).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, home.findViewById(R.id.left_foucus_point).getVisibility());
		// The home-screen red point sits in the pager's parent, and menu rows reuse the same id,
		// so the lookup starts from that parent.
		View homePoint = ((View) home.findViewById(R.id.cooker_viewpager).getParent()).findViewById(R.id.left_red_point);
		assertEquals(View.VISIBLE, homePoint.getVisibility());
		// A null convertView makes getView build a fresh row, so its visibility reflects the
		// adapter's current data rather than a recycled view.
		View treasuryRow = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, treasuryRow.findViewById(R.id.left_red_point).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.left_red_point).getVisibility());

		shadowOf(list).performItemClick(0);
		assertEquals(PersonalOrderActivity.class.getName(), started(home));
		shadowOf(list).performItemClick(1);
		assertEquals(OrderListActivity.class.getName(), started(home));
		shadowOf(list).performItemClick(2);
		Intent treasury = shadowOf(home).getNextStartedActivity();
		assertEquals(TreasuryActivity.class.getName(), treasury.getComponent().getClassName());
		// A default of -1 makes a missing extra fail the comparison with 0.
		assertEquals(0, treasury.getIntExtra("point_position", -1));
		shadowOf(list).performItemClick(3);
		assertEquals(CityListActivity.class.getName(), started(home));
		shadowOf(list).performItemClick(4);
		assertEquals(SettingActivity.class.getName(), started(home));
	}
}
