/*
 * Holds one personal order's details on top of BaseOrderRequestItem: contact and service data,
 * person count, service time, a nested location, and several URLs for related order pages. The
 * nested request class wraps one such item as data, together with the success flag and error
 * message.
 */
package com.norsavan.yami.order;

import com.alipay.sdk.pay.BaseOrderRequestItem;

import java.io.Serializable;

public class PersonalOrderNumItem extends BaseOrderRequestItem {

	public String createTime;
	public LocationItem location;
	public String contactTel;
	public String serviceTel;
	public String serviceAddress;
	public String personCount;
	public String orderGiftUrl;
	public String orderTableUrl;
	public String orderPlaceUrl;
	public String orderWineUrl;
	public String contactName;
	public String serviceTime;
	public String title;
	public String lockFlag;
	public String wineOrderStatus;
	public String useAccountBalance;

	/**
	 * Longitude and latitude are kept as strings, exactly as they are received.
	 */
	class LocationItem {
		public String address;
		public String addressName;
		public String longitude;
		public String latitude;
	}

	public class PersonalOrderNumItemRequest implements Serializable {
		public String success;
		public String errorMessage;
		public PersonalOrderNumItem data;
	}

}
