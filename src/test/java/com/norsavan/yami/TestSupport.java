package com.norsavan.yami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavan.yami.server.YamiServer;

import cn.smssdk.SMSSDK;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 测试共用：进程内启动一次服务器替身（空闲端口），并把 yami.server 指向它；
 * 以及等待 Volley 把结果送回主线程、短信验证码登录。
 */
public final class TestSupport {

	private static YamiServer sServer;

	private TestSupport() {
	}

	public static synchronized YamiServer server() {
		if (sServer == null) {
			try {
				sServer = YamiServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("yami.server", sServer.getBaseUrl());
		}
		return sServer;
	}

	/** 服务器回到种子数据 */
	public static void reset() {
		server().reset();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 反复让主线程处理消息，直到条件成立；10 秒内不成立则失败 */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** 不经过本应用，直接以表单调一次服务器接口，参数成对给出 */
	public static void post(String path, String... kv) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server().getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	/** 手指在视图中线上从 fromY 拖到 toY 再松开 */
	public static void pull(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x,
					fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
		idle();
	}

	/** 填手机号、请求验证码（有确认框就确认），从短信替身的日志取回验证码 */
	public static String requestCode(Activity page, String phone) {
		ShadowLog.clear();
		((EditText) page.findViewById(R.id.et_write_phone)).setText(phone);
		page.findViewById(R.id.phone_sendButton).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		if (confirm != null && confirm.isShowing() && confirm.findViewById(R.id.btn_dialog_ok) != null) {
			assertEquals("+86 " + phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7),
					((TextView) confirm.findViewById(R.id.tv_phone)).getText().toString());
			confirm.findViewById(R.id.btn_dialog_ok).performClick();
		}
		waitUntil(() -> page.findViewById(R.id.btn_next).isEnabled());
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(SMSSDK.TAG);
		Matcher m = Pattern.compile("验证码 (\\d{4})").matcher(logs.get(logs.size() - 1).msg);
		assertTrue(m.find());
		return m.group(1);
	}

	public static void submitCode(Activity page, String code) {
		((EditText) page.findViewById(R.id.number_editText)).setText(code);
		page.findViewById(R.id.btn_next).performClick();
	}

	/** 服务器停下时做 during（其间的请求都得到网络错误），之后在原端口上以种子数据重新启动它 */
	public static synchronized void withoutServer(Runnable during) throws IOException {
		server().stop();
		try {
			during.run();
		} finally {
			sServer = YamiServer.start(URI.create(sServer.getBaseUrl()).getPort());
		}
	}
}
