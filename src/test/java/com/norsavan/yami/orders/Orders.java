package com.norsavan.yami.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norsavan.yami.TestSupport;
import com.norsavan.yami.personal.PersonalInfoItem;
import com.norsavan.yami.utils.ConstantUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** 订单测试共用：登录种子用户 1、直接调服务器、上下拖动列表 */
final class Orders {

	static final String NAME = "小雅";
	static final String TEL = "13800000001";
	static final String SITE = "北京市朝阳区望京西园";

	private Orders() {
	}

	/** 种子用户 1 已登录，资料和默认地址都在本机 */
	static void signIn() {
		PersonalInfoItem me = new PersonalInfoItem();
		me.setId("1");
		me.setUserName(NAME);
		me.setUserTel(TEL);
		ConstantUtils.savePersonalInfo(me);
		ConstantUtils.saveAdress(SITE);
	}

	/** 在别处（不经过本应用）调一次服务器接口，参数成对给出 */
	static void post(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	/** 等布局和动画走完，手指从 fromY 拖到 toY 再松开 */
	static void drag(View view, float fromY, float toY) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x,
					fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
		TestSupport.idle();
	}
}
