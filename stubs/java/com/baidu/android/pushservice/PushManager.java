// 替身：代替百度推送 SDK 的 PushManager。推送服务没有重建，这里只记日志。
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

	/**
	 * Unlike the real SDK, apiKey is unused.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Log.d("PushManager", "推送服务未接入，startWork 只记日志, loginType = " + loginType);
	}
}
