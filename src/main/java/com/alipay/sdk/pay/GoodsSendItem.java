package com.alipay.sdk.pay;

import java.io.Serializable;

/**
 * 配送方式（URL_OF_GOODS_SEND 返回的一项）
 */
public class GoodsSendItem implements Serializable {
	/**
	 * A negative value is a flag, not a fee, so don't add it to a total.
	 */
	public int amount; // 运费：0 免运费，-1 货到付款
	public String desc; // 说明

	public int getAmount() {
		return amount;
	}

	public String getDesc() {
		return desc;
	}
}
