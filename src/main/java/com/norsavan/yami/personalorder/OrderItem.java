/*
 * Carries an order's contact, time, place, cook, menu, counts and money between screens as one
 * Serializable object. Most fields have both a getter and a setter. budget and remark can only be
 * set, while the payable, unpaid and paid amounts and the server order can only be read. Every
 * amount and count is a string, so callers must parse them before doing sums.
 */
package com.norsavan.yami.personalorder;

import com.alipay.sdk.pay.BaseOrderRequestItem;

import java.io.Serializable;

/**
 * 下单页交给支付页的订单内容（ConstantUtils.ORDERITEM），所有金额、数量都是字符串
 */
public class OrderItem implements Serializable {
	private String budget; // 预算
	private String nickname; // 联系人
	private String time; // 服务时间
	private String site; // 地址
	private String tel; // 电话
	private String remark; // 其他要求
	private String cookerId;
	private String menuId; // 菜单id，商品订单里是商品id
	/**
	 * People count, per-head price, total, amount to pay and balance are separate strings, and
	 * nothing in this class derives one from another or keeps them consistent.
	 */
	private String peopleCount; // 人数
	private String total; // 总价
	private String toPayAmount; // 需要支付的金额
	private String userAccountBalance; // 用户余额
	private String expectAvgPrice; // 人均
	private String goodsNum; // 商品数量
	private String freightAmount; // 运费
	private String typeCount; // 份数
	private String title;
	private String memberId; // 会员id
	private String payableAmount; // 应付金额
	private String unpayAmount; // 未付金额
	private String payedAmount; // 已付金额
	/**
	 * This object must itself be Serializable, or writing the OrderItem into an Intent fails with
	 * NotSerializableException.
	 */
	private BaseOrderRequestItem baseOrderRequestItem; // 服务器生成的订单

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCookerId() {
		return cookerId;
	}

	public void setCookerId(String cookerId) {
		this.cookerId = cookerId;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getPeopleCount() {
		return peopleCount;
	}

	public void setPeopleCount(String peopleCount) {
		this.peopleCount = peopleCount;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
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

	/**
	 * Values are returned exactly as stored, with no formatting and no default.
	 */
	public String getExpectAvgPrice() {
		return expectAvgPrice;
	}

	public void setExpectAvgPrice(String expectAvgPrice) {
		this.expectAvgPrice = expectAvgPrice;
	}

	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	public String getFreightAmount() {
		return freightAmount;
	}

	public void setFreightAmount(String freightAmount) {
		this.freightAmount = freightAmount;
	}

	public String getTypeCount() {
		return typeCount;
	}

	public void setTypeCount(String typeCount) {
		this.typeCount = typeCount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	/**
	 * PayUtils reads its to-pay, payable and unpaid amounts from BaseOrderRequestItem, not from
	 * these fields.
	 */
	public String getPayableAmount() {
		return payableAmount;
	}

	public String getUnpayAmount() {
		return unpayAmount;
	}

	public String getPayedAmount() {
		return payedAmount;
	}

	/**
	 * If this is handed to PayUtils, it must be non-null before check(), which reads it without a
	 * check.
	 */
	public BaseOrderRequestItem getBaseOrderRequestItem() {
		return baseOrderRequestItem;
	}
}
