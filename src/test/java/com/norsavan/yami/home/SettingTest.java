/*
 * Walks through every settings row in one test, as a signed-in user who is past the first run. The
 * first list's contact dialog confirms into a call intent, and its welcome row opens a pager that
 * finishes without opening anything when swiped past its last page. The second list clears the
 * cache with a toast and opens the about dialog. Logout is confirmed, the dialog closes, and after
 * one second login data is cleared and settings finishes.
 */
package com.norsavan.yami.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.yami.R;
import com.norsavan.yami.TestSupport;
import com.norsavan.yami.setting.SettingActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.welcome.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 设置：联系客服、欢迎页、清除缓存、关于、退出登录 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.reset();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsDoWhatTheySay() {
		// This is the same first-run flag StartTest checks; here welcome is expected to finish
		// without starting any screen.
		ConstantUtils.firstLoadSuccess();
		ConstantUtils.saveUserId("1");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list1 = (ListView) setting.findViewById(R.id.setting_listview1);
		ListView list2 = (ListView) setting.findViewById(R.id.setting_listview2);

		shadowOf(list1).performItemClick(0);
		Dialog contact = ShadowDialog.getLatestDialog();
		assertEquals("联系客服", text(contact, R.id.basedialog_title));
		contact.findViewById(R.id.basedialog_rightTextView).performClick();
		Intent call = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		// 欢迎页看到最后一页再滑，回到设置
		shadowOf(list1).performItemClick(1);
		Intent intent = shadowOf(setting).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewPagers);
		// Jumping to the last of the four pages without animation means one swipe is enough to
		// leave.
		pager.setCurrentItem(3, false);
		Touches.swipeLeft(pager);
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());

		shadowOf(list2).performItemClick(0);
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());

		shadowOf(list2).performItemClick(1);
		assertEquals("丫米 版本 1.0", text(ShadowDialog.getLatestDialog(), R.id.about_version));

		// 退出登录：确认后服务器登出，1 秒后清掉登录信息并关闭设置
		setting.findViewById(R.id.setting_button).performClick();
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.basedialog_leftTextView).performClick();
		// Logout goes through the server, so the dialog closing is polled; only after that is the
		// looper moved through the one-second delay.
		TestSupport.waitUntil(() -> !exit.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(ConstantUtils.isLogined());
		assertTrue(setting.isFinishing());
	}
}
