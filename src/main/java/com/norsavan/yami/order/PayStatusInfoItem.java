/*
 * Carries an order's payment state: the total price, the payable amount and the paid, unpaid and
 * to-pay amounts, all as strings, with the status as an int. It uses the same field names as
 * OrderInfoItem. The nested request class wraps one such item as data, together with the success
 * flag and error message.
 */
package com.norsavan.yami.order;

import java.io.Serializable;

public class PayStatusInfoItem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the class fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	
	public String unpayAmount;
	
	public String payableAmount;
	
	/**
	 * Here the status is an int, while OrderInfoItem keeps its status as a string.
	 */
	public int status;
	
	public String toPayAmount;
	
	public String payedAmount;
	
	public String totalPrice;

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getToPayAmount() {
		return toPayAmount;
	}

	public void setToPayAmount(String toPayAmount) {
		this.toPayAmount = toPayAmount;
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

	/**
	 * A static nested class, so it can be created without an enclosing PayStatusInfoItem instance.
	 */
	public static class PayStatusInfoItemRequest implements Serializable{

		public String success;
		public String errorMessage;
		public PayStatusInfoItem data;
		
	}
	
}
