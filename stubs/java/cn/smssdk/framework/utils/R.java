// 替身：代替短信验证码服务 SDK 的资源查找工具（cn.smssdk.framework.utils.R），按名字查应用自己的资源。
package cn.smssdk.framework.utils;

import android.content.Context;

/**
 * 按名字在应用包里查资源编号，查不到返回 0。
 */
public class R {

	public static int getStringRes(Context context, String name) {
		return getRes(context, "string", name);
	}

	public static int getStyleRes(Context context, String name) {
		return getRes(context, "style", name);
	}

	public static int getLayoutRes(Context context, String name) {
		return getRes(context, "layout", name);
	}

	public static int getIdRes(Context context, String name) {
		return getRes(context, "id", name);
	}

	private static int getRes(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
