/*
 * 替身：支付宝客户端的支付接口（计费服务）。
 * 本程序不接入真实的支付宝，这里不联网、不扣款：pay() 一律回答“未支付”；
 * 只有测试自己调用 answerPaid(true) 后才回答“已支付”。
 */
package com.alipay.android.app;

import android.app.Activity;

public class PayTask {
	/** 支付结果：已支付 */
	public static final String RESULT_PAID = "9000";
	/** 支付结果：未支付（用户取消或没有完成） */
	public static final String RESULT_UNPAID = "6001";

	private static volatile boolean sAnswerPaid = false;

	/**
	 * The activity is ignored here, unlike the real task.
	 */
	public PayTask(Activity activity) {
	}

	/** 按订单信息付款，返回支付结果；耗时操作，不要在主线程调用 */
	public String pay(String orderInfo) {
		return sAnswerPaid ? RESULT_PAID : RESULT_UNPAID;
	}

	/** 只给测试用：让之后的 pay() 回答已支付（true）或未支付（false） */
	public static void answerPaid(boolean paid) {
		sAnswerPaid = paid;
	}
}
