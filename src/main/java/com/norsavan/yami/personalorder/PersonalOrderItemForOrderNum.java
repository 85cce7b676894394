/*
 * Holds one order's display details as plain strings: contact name and phone, order type, head
 * count, service place and time, and several amounts. Implementing Serializable lets an instance
 * travel as an Intent or Bundle extra.
 */
package com.norsavan.yami.personalorder;

import java.io.Serializable;

public class PersonalOrderItemForOrderNum implements Serializable {
	/**
	 * The fields are public and also reachable through the getters and setters, so both routes
	 * read and write the same value. Nothing is validated or defaulted, so any field never set
	 * stays null.
	 */
	public String url;
	public String nickname;
	public String tel;
	public String orderType;
	public String personCount;
	public String serviceAddress;
	public String serviceTime;
	/**
	 * Amounts are stored as text exactly as given; this class does no numeric parsing, rounding or
	 * formatting.
	 */
	public String totalPrice;
	public String expectAvgPrice;
	public String toPayAmount;
	public String userAccountBalance;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public String getPersonCount() {
		return personCount;
	}
	public void setPersonCount(String personCount) {
		this.personCount = personCount;
	}
	public String getServiceAddress() {
		return serviceAddress;
	}
	public void setServiceAddress(String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}
	public String getServiceTime() {
		return serviceTime;
	}
	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	public String getExpectAvgPrice() {
		return expectAvgPrice;
	}
	public void setExpectAvgPrice(String expectAvgPrice) {
		this.expectAvgPrice = expectAvgPrice;
	}
	public String getToPayAmount() {
		return toPayAmount;
	}
	public void setToPayAmount(String toPayAmount) {
		this.toPayAmount = toPayAmount;
	}
	public String getUserAccountBalance() {
		return userAccountBalance;
	}
	public void setUserAccountBalance(String userAccountBalance) {
		this.userAccountBalance = userAccountBalance;
	}
	
	

}
