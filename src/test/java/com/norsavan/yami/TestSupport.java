package com.norsavan.yami;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norsavan.yami.server.YamiServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * 测试共用：进程内启动一次服务器替身（空闲端口），并把 yami.server 指向它；
 * 以及等待 Volley 把结果送回主线程。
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
}
