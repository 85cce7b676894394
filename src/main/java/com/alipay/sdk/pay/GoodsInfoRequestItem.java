/*
 * Holds one product's price, unit, name and image address as public strings; GoodsInfoRequest
 * wraps one of them as data, with the reply's success flag and error message.
 */
package com.alipay.sdk.pay;

import java.io.Serializable;

/**
 * 商品详情（URL_OF_GOODS_INFO 返回的 data）
 */
public class GoodsInfoRequestItem implements Serializable {
	public String price; // 单价，整数
	public String unit; // 单位
	public String name;
	public String image; // 图片地址

	public String getPrice() {
		return price;
	}

	public String getUnit() {
		return unit;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public static class GoodsInfoRequest implements Serializable {
		public String success;
		public String errorMessage;
		public GoodsInfoRequestItem data;
	}
}
