/*
 * Checks the launch route. LoadingActivity starts nothing at first, and after 600 ms on the main
 * looper it finishes and starts WelcomeActivity on a first run, or HomeAcitivity once
 * firstLoadSuccess has been recorded. On a first run the four welcome pages are swiped through in
 * turn. A swipe past the last page finishes welcome, sets the second-load flag and opens home.
 */
package com.norsavan.yami.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.norsavan.yami.R;
import com.norsavan.yami.TestSupport;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.welcome.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** 启动：第一次经欢迎页进首页，以后直接进首页 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.reset();
	}

	/** 启动页 600 毫秒后打开的页面，启动页随之关闭 */
	private Intent launch() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Checked before idling, so the test proves the delay and not only the target screen.
		assertNull(shadowOf(loading).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(loading.isFinishing());
		return shadowOf(loading).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsWelcomePagesThenHome() {
		Intent intent = launch();
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewPagers);
		assertEquals(4, pager.getAdapter().getCount());
		// Pages 1 to 3 take one swipe each, and welcome must stay open on all of them.
		for (int page = 1; page < 4; page++) {
			Touches.swipeLeft(pager);
			// Idling lets the page change settle before getCurrentItem is read.
			TestSupport.idle();
			assertEquals(page, pager.getCurrentItem());
			assertFalse(welcome.isFinishing());
		}
		// 最后一页上再向左滑即离开
		Touches.swipeLeft(pager);
		TestSupport.idle();
		assertTrue(welcome.isFinishing());
		assertTrue(ConstantUtils.isSecondLoad());
		assertEquals(HomeAcitivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterRunGoesStraightHome() {
		ConstantUtils.firstLoadSuccess();
		assertEquals(HomeAcitivity.class.getName(), launch().getComponent().getClassName());
	}
}
