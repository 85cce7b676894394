/*
 * Reads the device's cached position into a small latitude/longitude holder, trying GPS before
 * network. When a position is found and HandlerUtils holds a handler, it also posts message 2000
 * whose obj is a HashMap holding the same holder under "xy".
 */
package com.norsavan.yami.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Message;

import java.util.HashMap;

/**
 * 用系统LocationManager取最近一次的位置，没有位置时经纬度为0
 */
public class MyLocationManager {

	public static class YamiLocaltion {
		public double latitude;
		public double longitude;
	}

	public static YamiLocaltion getLoacaltion(Context context) {
		YamiLocaltion localtion = new YamiLocaltion();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			// 先取GPS，没有再取网络定位
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// Network is asked only when GPS has no cached fix. An exception thrown by the GPS
			// call skips the network lookup as well.
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// 没有定位权限
		} catch (IllegalArgumentException e) {
			// 设备没有该定位方式
		}
		if (location != null) {
			localtion.latitude = location.getLatitude();
			localtion.longitude = location.getLongitude();
			// 通知定位成功
			if (HandlerUtils.mNotificationHandler != null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("xy", localtion);
				// The message is handled later on the handler's thread, while the same holder
				// object is returned to the caller at once.
				Message msg = HandlerUtils.mNotificationHandler.obtainMessage(2000, map);
				msg.sendToTarget();
			}
		}
		return localtion;
	}
}
