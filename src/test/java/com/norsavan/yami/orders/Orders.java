/*
 * Helpers shared by the order tests: the seeded user's name, phone and address, a sign-in that
 * stores that profile and default address locally through ConstantUtils, and a drag for
 * pull-to-refresh lists.
 */
package com.norsavan.yami.orders;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.norsavan.yami.TestSupport;
import com.norsavan.yami.personal.PersonalInfoItem;
import com.norsavan.yami.utils.ConstantUtils;

import java.time.Duration;

/** 订单测试共用：登录种子用户 1、上下拖动列表 */
final class Orders {

	/**
	 * The tests compare the forms' and lists' text against these values.
	 */
	static final String NAME = "小雅";
	static final String TEL = "13800000001";
	static final String SITE = "北京市朝阳区望京西园";

	private Orders() {
	}

	/** 种子用户 1 已登录，资料和默认地址都在本机 */
	static void signIn() {
		// Stores id 1 with the name and phone, then the default address that order forms show as
		// the site.
		PersonalInfoItem me = new PersonalInfoItem();
		me.setId("1");
		me.setUserName(NAME);
		me.setUserTel(TEL);
		ConstantUtils.savePersonalInfo(me);
		ConstantUtils.saveAdress(SITE);
	}

	/** 等布局和动画走完，手指从 fromY 拖到 toY 再松开 */
	static void drag(View view, float fromY, float toY) {
		// Without this idle, the pull could start on a list that is not yet laid out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.pull(view, fromY, toY);
	}
}
