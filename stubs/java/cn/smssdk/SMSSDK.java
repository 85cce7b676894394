// 替身：代替短信验证码服务 SDK（cn.smssdk.SMSSDK），本地运行，不发真实短信。
// 获取验证码时生成 4 位验证码并写入日志（标签 SMSSDK），测试从日志读取；提交时核对。
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	public static final String TAG = "SMSSDK";

	private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<EventHandler>();
	/** 国家码+手机号 -> 最近一次发出的验证码 */
	private static final Map<String, String> sCodes = new HashMap<String, String>();
	private static final Random sRandom = new Random();

	/** 本地替身不需要应用凭据 */
	public static void initSDK(Context context, String appkey, String appSecrect) {
	}

	/** 同一个回调只登记一次 */
	public static void registerEventHandler(EventHandler handler) {
		if (!sHandlers.contains(handler)) {
			sHandlers.add(handler);
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		sHandlers.remove(handler);
	}

	public static void unregisterAllEventHandler() {
		sHandlers.clear();
	}

	/** 给手机号发验证码；号码不是 11 位数字时回调失败，异常信息是带 detail 的 JSON */
	public static void getVerificationCode(String country, String phone, OnSendMessageHandler listener) {
		// The real SDK has the SMS service check the number and send the code; here only exactly
		// 11 digits pass, for any country code, and nothing is sent.
		if (phone == null || !phone.matches("\\d{11}")) {
			answer(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("{\"status\":603,\"detail\":\"请填写正确的手机号码\"}"));
			return;
		}
		String code = String.format("%04d", sRandom.nextInt(10000));
		synchronized (sCodes) {
			sCodes.put(country + phone, code);
		}
		Log.i(TAG, "+" + country + " " + phone + " 验证码 " + code);
		answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
	}

	/** 核对验证码：正确时回调 {country, phone}，错误时回调异常 */
	public static void submitVerificationCode(String country, String phone, String code) {
		String sent;
		synchronized (sCodes) {
			sent = sCodes.get(country + phone);
		}
		if (sent != null && sent.equals(code)) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("{\"status\":468,\"detail\":\"验证码错误\"}"));
		}
	}

	/** 在短信服务自己的线程里通知所有已登记的回调 */
	private static void answer(final int event, final int result, final Object data) {
		new Thread(new Runnable() {
			public void run() {
				for (EventHandler handler : sHandlers) {
					handler.afterEvent(event, result, data);
				}
			}
		}, TAG).start();
	}
}
