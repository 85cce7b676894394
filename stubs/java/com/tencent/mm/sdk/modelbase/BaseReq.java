// 替身：代替微信开放平台 SDK 的请求基类（com.tencent.mm.sdk.modelbase.BaseReq）；本机未安装微信。
package com.tencent.mm.sdk.modelbase;

/**
 * 微信发给应用的请求；本机未安装微信，不会出现。
 */
public abstract class BaseReq {
}
