// 替身：代替微信开放平台 SDK 的应答基类（com.tencent.mm.sdk.modelbase.BaseResp）；本机未安装微信。
package com.tencent.mm.sdk.modelbase;

/**
 * 微信给应用的应答；本机未安装微信，不会出现。
 */
public abstract class BaseResp {
}
