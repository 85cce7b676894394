/*
 * Serializable description of the item being paid for, carried between activities as an Intent
 * extra; the order screen reads its menu id, cooker id and title.
 */
package com.alipay.sdk.pay;

import java.io.Serializable;

public class BasePayItem implements Serializable {
	public String title;
	public String orderPrice;
	public String menuId;
	public String cookerId;
	public String typeString;
	public String picUrl;
	
	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getTypeString() {
		return typeString;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * This pair sits alongside getOrderPrice and setOrderPrice, and both pairs read and write the
	 * same orderPrice field, so either name works.
	 */
	public String getOrderPirce() {
		return orderPrice;
	}

	public void setOrderPirce(String orderPirce) {
		this.orderPrice = orderPirce;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getCookerId() {
		return cookerId;
	}

	public void setCookerId(String cookerId) {
		this.cookerId = cookerId;
	}

}
