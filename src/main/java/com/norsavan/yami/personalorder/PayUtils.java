/*
 * Pays an order made by the server through Alipay and reports the outcome. Callers set the order,
 * and optionally the title and the flags, before calling check(). check builds a key=value order
 * string, runs PayTask.pay on a worker thread, and posts the outcome to the main thread. There,
 * payResult broadcasts it, may show a dialog and may finish the activity. wxPay only registers the
 * app with WeChat and shows a toast when that fails.
 */
package com.norsavan.yami.personalorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.android.app.PayTask;
import com.alipay.sdk.pay.BaseOrderRequestItem;
import com.norsavan.yami.R;
import com.norsavan.yami.utils.ConstantUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 支付：按服务器生成的订单（订单号、金额）调起支付宝或微信，
 * 结果以广播 ConstantUtils.WX_PAY_BRO_ACTION 发出，wx_brocast_type 201 成功，202 失败
 */
public class PayUtils {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final int PAY_SUCCESS = 201; // 广播里的 wx_brocast_type
	private static final int PAY_FAILED = 202;

	private Activity mActivity;
	private BaseOrderRequestItem mBaseOrderRequestItem;
	private String mPayMsg; // 订单标题
	// 默认由支付页的广播接收者提示结果；网页支付没有接收者，设为false时这里弹出结果
	private boolean mNoDialog = true;
	// 支付成功后是否关闭当前页面
	private boolean mFinishActivity = true;
	/**
	 * Bound to the main looper, so results reach the UI thread whichever thread built this object.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public PayUtils(Activity activity) {
		mActivity = activity;
	}

	public void setmBaseOrderRequestItem(BaseOrderRequestItem baseOrderRequestItem) {
		mBaseOrderRequestItem = baseOrderRequestItem;
	}

	public void setPayMsg(String payMsg) {
		mPayMsg = payMsg;
	}

	public void setNoDialog(boolean noDialog) {
		mNoDialog = noDialog;
	}

	public void finishActivity(boolean finish) {
		mFinishActivity = finish;
	}

	/**
	 * 支付宝支付，支付在子线程里进行，结果回到主线程
	 */
	public void check() {
		// Built on the calling thread before the worker starts, so a missing order throws here
		// rather than inside the worker.
		final String orderInfo = getOrderInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(mActivity).pay(orderInfo);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only an exact match with RESULT_PAID counts as success. Any other
						// result, including null, is a failure.
						payResult(PayTask.RESULT_PAID.equals(result));
					}
				});
			}
		}).start();
	}

	/**
	 * 微信支付，本机没有微信时提示用户，不发出支付请求
	 */
	public void wxPay() {
		IWXAPI api = WXAPIFactory.createWXAPI(mActivity, APP_ID, false);
		// 登记不上说明本机没有微信
		if (!api.registerApp(APP_ID)) {
			Toast.makeText(mActivity, R.string.yami_over_wx_noinstall,
					Toast.LENGTH_SHORT).show();
		}
	}

	// 订单信息：订单号、标题、金额、通知地址
	private String getOrderInfo() {
		// Falls back to the app name when no title was set.
		String subject = mPayMsg != null ? mPayMsg : mActivity
				.getString(R.string.app_name);
		return "out_trade_no=" + mBaseOrderRequestItem.getOrderNum()
				+ "&subject=" + subject + "&total_fee=" + getPayAmount()
				+ "&notify_url=" + mBaseOrderRequestItem.getAlipayNotifyUrl();
	}

	// 要付的金额：本次支付金额，没有时依次取应付、未付、总价
	private String getPayAmount() {
		String[] amounts = { mBaseOrderRequestItem.getToPayAmount(),
				mBaseOrderRequestItem.getPayableAmount(),
				mBaseOrderRequestItem.getUnpayAmount(),
				mBaseOrderRequestItem.getTotalPrice() };
		// The first value that is neither null nor empty wins. For example, a to-pay amount of ""
		// and a payable amount of "88" give "88". If all four are empty, the result is null.
		for (String amount : amounts) {
			if (amount != null && !amount.equals("")) {
				return amount;
			}
		}
		return null;
	}

	private void payResult(boolean paid) {
		Intent intent = new Intent(ConstantUtils.WX_PAY_BRO_ACTION);
		// setPackage limits the broadcast to receivers in this app.
		intent.setPackage(mActivity.getPackageName());
		intent.putExtra("wx_brocast_type", paid ? PAY_SUCCESS : PAY_FAILED);
		mActivity.sendBroadcast(intent);
		if (!mNoDialog) {
			new AlertDialog.Builder(mActivity)
					.setMessage(paid ? R.string.yami_pay_success
							: R.string.yami_pay_failed)
					.setPositiveButton(R.string.i_know, null).show();
		}
		// A failed payment never closes the screen, whatever the flag says.
		if (paid && mFinishActivity) {
			mActivity.finish();
		}
	}
}
