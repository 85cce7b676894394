/*
 * Holds one package-visible Handler that MyLocationManager posts location results to. Setting a
 * new one replaces the old, and null stops the notifications.
 */
package com.norsavan.yami.utils;

import android.os.Handler;

/**
 * 保存接收通知的Handler，定位成功后由MyLocationManager发送2000消息
 */
public class HandlerUtils {

	static Handler mNotificationHandler;

	public static void setNotificationHandler(Handler handler) {
		mNotificationHandler = handler;
	}
}
