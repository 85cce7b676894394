// 替身：代替微信开放平台 SDK 的回调接口（com.tencent.mm.sdk.openapi.IWXAPIEventHandler）；本机未安装微信。
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
