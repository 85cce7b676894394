/*
 * Holds one V1421 order's details on top of BaseOrderRequestItem: member number and type name,
 * contact data, deadline and a nested location. The nested request class wraps one such item as
 * data, together with the success flag and error message.
 */
package com.norsavan.yami.order;

import com.alipay.sdk.pay.BaseOrderRequestItem;

import java.io.Serializable;

public class V1421OrderNumItem extends BaseOrderRequestItem {

	public String memberNo;
	public String createTime;
	public String partActivityTimes;
	public LocationItem location;
	public String memberTypeName;
	public String serviceTel;
	public String title;
	public String deadline;
	public String contactTel;
	public String contactName;
	public String contactAddress;
	
	/**
	 * Has the same fields as PersonalOrderNumItem's LocationItem but is a separate class.
	 */
	class LocationItem {
		public String address;
		public String addressName;
		public String longitude;
		public String latitude;
	}
	
	public class V1421OrderNumItemRequest implements Serializable {
		public String success;
		public String errorMessage;
		public V1421OrderNumItem data;
	}
	
}
