// 替身：代替微信开放平台 SDK 的接口（com.tencent.mm.sdk.openapi.IWXAPI）；本机未安装微信。
package com.tencent.mm.sdk.openapi;

/**
 * Only registerApp is declared; the SDK interface declares many more methods.
 */
public interface IWXAPI {

	/** 向微信登记应用；微信未安装时返回 false */
	boolean registerApp(String appId);
}
