// 替身：代替微信开放平台 SDK 的工厂（com.tencent.mm.sdk.openapi.WXAPIFactory）；本机未安装微信。
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/** 返回的接口代表“未安装微信”：登记应用总是失败 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// Ignores all three arguments, unlike the SDK.
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}
		};
	}
}
