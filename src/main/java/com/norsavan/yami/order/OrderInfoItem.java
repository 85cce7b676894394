/*
 * Describes one row of the user's order list as it arrives in a server reply. OrderListActivity
 * reads it through the getters to fill a list row and to open the order's detail page. The nested
 * request class carries a whole page of these items. Amounts come in two forms: price-like values
 * are kept as strings and compared as text, while paid, unpaid and to-pay values are floats that
 * the list truncates to whole numbers for display.
 */
package com.norsavan.yami.order;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderInfoItem implements Serializable {

	/**
	 * One page of orders: OrderListActivity uses the data list as the adapter's backing list on
	 * the first page and appends it on later pages, so an empty list means no orders or no more
	 * pages.
	 */
	public static class OrderInfoItemRequest implements Serializable{
		public String success;
		public String errorMessage;
		public ArrayList<OrderInfoItem> data;
	}
	
	/**
	 * The list parses this with Integer.valueOf, and the values 2, 4 and 5 change how the count
	 * line of a row is shown, so it must be a numeric string.
	 */
	public String orderType;

	/**
	 * This is parsed to an int and matched against OrderListActivity's state codes; a null or
	 * non-numeric value makes Integer.valueOf throw while the row is drawn.
	 */
	public String status;

	public String orderNum;

	public String menuId;

	public String subjectNum;

	public String unit;

	public String title;

	public String cookName;

	public String lockFlag;

	public String subjectType;

	public String orderId;

	/**
	 * Unlike the other fields this one is private, so other classes reach it only through
	 * getCoverImage, and an empty or null value makes the row show a default picture.
	 */
	private String coverImage;

	public String createTime;

	public String detailUrl;

	/**
	 * The list compares payableAmount with totalPrice as plain strings, so "100" and "100.0" count
	 * as different and trigger the still-to-pay message.
	 */
	public String totalPrice;
	public String payableAmount;
	/**
	 * The list casts these to int, so a value of 79.9 is shown as 79; a value of exactly 0
	 * switches off the paid or to-pay messages.
	 */
	public float payedAmount;
	public float unpayAmount;
	public float toPayAmount;
	public String orderDetailUrl;
	public String personCount;
	public String getOrderDetailUrl() {
		return orderDetailUrl;
	}

	public void setOrderDetailUrl(String orderDetailUrl) {
		this.orderDetailUrl = orderDetailUrl;
	}

	public float getToPayAmount() {
		return toPayAmount;
	}

	public void setToPayAmount(float toPayAmount) {
		this.toPayAmount = toPayAmount;
	}

	/**
	 * Logs the value on every call, and the list row calls it for every order in the paid state.
	 */
	public float getUnpayAmount() {
		Log.d("xxx5", "unpayAmount = " + unpayAmount);
		return unpayAmount;
	}

	public void setUnpayAmount(float unpayAmount) {
		this.unpayAmount = unpayAmount;
	}

	public float getPayedAmount() {
		return payedAmount;
	}

	public void setPayedAmount(float payedAmount) {
		this.payedAmount = payedAmount;
	}

	public String getPayableAmount() {
		return payableAmount;
	}

	public void setPayableAmount(String payableAmount) {
		this.payableAmount = payableAmount;
	}

	public String getPersonCount() {
		return personCount;
	}

	public void setPersonCount(String personCount) {
		this.personCount = personCount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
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

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getSubjectNum() {
		return subjectNum;
	}

	public void setSubjectNum(String subjectNum) {
		this.subjectNum = subjectNum;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCookName() {
		return cookName;
	}

	public void setCookName(String cookName) {
		this.cookName = cookName;
	}

	public String getLockFlag() {
		return lockFlag;
	}

	public void setLockFlag(String lockFlag) {
		this.lockFlag = lockFlag;
	}

	public String getSubjectType() {
		return subjectType;
	}

	public void setSubjectType(String subjectType) {
		this.subjectType = subjectType;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	
}
