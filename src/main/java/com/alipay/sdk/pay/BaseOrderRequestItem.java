/*
 * Serializable data holder for one order: its identifiers, type, status, the payable, paid, unpaid
 * and to-pay amounts, total price, and the notify and success URLs, each kept as a String with a
 * plain getter and setter. The nested BaseOrderRequest wraps one item with an integer success flag
 * and an error message, the same envelope shape as the GoodsInfoRequest response parsed by the
 * activity in this package.
 */
package com.alipay.sdk.pay;

import java.io.Serializable;

public class BaseOrderRequestItem implements Serializable {

	public String menuId;
	public String member;
	/**
	 * All amount fields are Strings, so no numeric format, currency or rounding is checked here;
	 * callers must parse them before doing arithmetic.
	 */
	public String toPayAmount;
	public String orderType;
	public String unpayAmount;
	public String payableAmount;
	public String status;
	public String orderNum;
	/**
	 * Two separate notify URLs are stored side by side; nothing in this class chooses between
	 * them.
	 */
	public String wechatNotifyUrl;
	public String alipayNotifyUrl;
	public String orderId;
	public String successUrl;
	public String payedAmount;
	public String totalPrice;
	
	public BaseOrderRequestItem() {
		super();
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public String getToPayAmount() {
		return toPayAmount;
	}

	public void setToPayAmount(String toPayAmount) {
		this.toPayAmount = toPayAmount;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getUnpayAmount() {
		return unpayAmount;
	}

	public void setUnpayAmount(String unpayAmount) {
		this.unpayAmount = unpayAmount;
	}

	public String getPayableAmount() {
		return payableAmount;
	}

	public void setPayableAmount(String payableAmount) {
		this.payableAmount = payableAmount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getWechatNotifyUrl() {
		return wechatNotifyUrl;
	}

	public void setWechatNotifyUrl(String wechatNotifyUrl) {
		this.wechatNotifyUrl = wechatNotifyUrl;
	}

	public String getAlipayNotifyUrl() {
		return alipayNotifyUrl;
	}

	public void setAlipayNotifyUrl(String alipayNotifyUrl) {
		this.alipayNotifyUrl = alipayNotifyUrl;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getSuccessUrl() {
		return successUrl;
	}

	public void setSuccessUrl(String successUrl) {
		this.successUrl = successUrl;
	}

	/**
	 * Response envelope: success is an int rather than a boolean, and data is a plain reference
	 * that stays null unless the parsed response fills it, so readers must test both before using
	 * the item.
	 */
	public static class BaseOrderRequest implements Serializable {

		public int success;
		public String errorMessage;
		public BaseOrderRequestItem data;
	}

	public String getPayedAmount() {
		return payedAmount;
	}

	public void setPayedAmount(String payedAmount) {
		this.payedAmount = payedAmount;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
}
