/*
 * Holds the details of one goods order as public fields added to BaseOrderRequestItem. The nested
 * request class wraps one such item as data, together with the reply's success flag and error
 * message text.
 */
package com.norsavan.yami.order;

import com.alipay.sdk.pay.BaseOrderRequestItem;

import java.io.Serializable;

public class GoodsOrderNumItem extends BaseOrderRequestItem {

	public String subjectId;
	public String coverImage;
	public String contactTel;
	public String contactName;
	public String detailUrl;
	public String createTime;
	public String title;
	public String unit;
	public String serviceAddress;
	public String subjectNum;
	public String serviceTel;
	public String subjectType;

	public class GoodsOrderNumItemRequest implements Serializable {
		public String success;
		public String errorMessage;
		public GoodsOrderNumItem data;
	}

}
