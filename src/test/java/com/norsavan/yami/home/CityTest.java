/*
 * Exercises the city switch from start to finish. A signed-in home screen first loads five pager
 * items. The side menu's fourth row then opens the city list, and picking its second row saves
 * city id 02 and finishes the list. A pause and resume of the same home controller then reloads
 * the pager with three items and relabels the menu's city button. The pager reference taken before
 * the switch is the one checked after it.
 */
package com.norsavan.yami.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.yami.R;
import com.norsavan.yami.TestSupport;
import com.norsavan.yami.utils.ConstantUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 城市：从侧边菜单选城市，保存后首页按新城市重新载入 */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.reset();
	}

	@Test
	public void choosingCityReloadsHome() {
		ConstantUtils.saveUserId("1");
		ActivityController<HomeAcitivity> controller = Robolectric.buildActivity(HomeAcitivity.class).setup();
		HomeAcitivity home = controller.get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.cooker_viewpager);
		// The pager fills asynchronously, so the test polls until the adapter exists and reports
		// five items before it touches the menu.
		TestSupport.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);

		shadowOf((ListView) home.findViewById(R.id.slidememu_listview)).performItemClick(3);
		Intent intent = shadowOf(home).getNextStartedActivity();
		// Robolectric only records the launch, so the captured intent is handed to buildActivity
		// and the list receives whatever extras home put in it.
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, intent).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.base_listview);
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// 当前城市北京打勾
		View beijing = list.getAdapter().getView(0, null, list);
		assertEquals("北京", ((TextView) beijing.findViewById(R.id.citylist_item_name)).getText().toString());
		assertEquals(View.VISIBLE, beijing.findViewById(R.id.citylist_item_img).getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.citylist_item_img).getVisibility());

		shadowOf(list).performItemClick(1);
		assertTrue(cities.isFinishing());
		assertEquals("02", ConstantUtils.getCityId());

		// 回到首页：上海的三页，菜单上的城市也换了
		controller.pause().resume();
		TestSupport.waitUntil(() -> pager.getAdapter().getCount() == 3);
		assertEquals("上海", ((TextView) home.findViewById(R.id.slide_grade_button)).getText().toString());
	}
}
