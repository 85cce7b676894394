/*
 * Lets a signed-in user change their phone number by proving ownership with an SMS code from
 * SMSSDK and then saving the number on the server. The send button checks the typed number and
 * shows a confirm dialog, and confirming asks the SDK to send a code. The SDK's event handler
 * routes each send result through mHandler, which enables the next button and runs a 60-second
 * resend countdown on the shared time field. The next button submits the code, and a verified
 * submit posts userId and phoneNo with Volley. A server reply hands the number back to the caller
 * and closes the screen, except for the number-in-use code. The pd field holds the one progress
 * dialog shared by the send and submit steps.
 */
package com.norsavan.yami.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.UserInterruptException;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.norsavan.yami.R;
import com.norsavan.yami.cooker.CookerListItem;
import com.norsavan.yami.smss.CommonDialog;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WXEntryActivityUpdateTel extends Activity implements IWXAPIEventHandler {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private TextView mWXButton;
	private EditText mEditText;
	private Button mNextButton;
	private Dialog pd;
	private EditText mNumberEditText;
	/**
	 * Number of one-second countdown ticks before the send button comes back.
	 */
	private static final int RETRY_INTERVAL = 60;
	/**
	 * Seconds left in the current countdown; it is set back to RETRY_INTERVAL when a send succeeds
	 * and when the countdown reaches zero.
	 */
	private int time = RETRY_INTERVAL;
	private TextView mTimeTextView;
	private Button mSendPhoneButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_tel_layout);
		ConstantUtils.initActionBar(R.string.yami_tel, this);

		mEditText = (EditText) findViewById(R.id.et_write_phone);
		mNextButton = (Button) findViewById(R.id.btn_next);
		// The next button stays disabled until mHandler gets the result of a send request, whether
		// that request succeeded or failed.
		mNextButton.setEnabled(false);

		mNumberEditText = (EditText) findViewById(R.id.number_editText);
		mTimeTextView = (TextView) findViewById(R.id.time_textview);
		mSendPhoneButton = (Button) findViewById(R.id.phone_sendButton);
		// The SDK must be initialised before the event handler below is registered with it.
		SMSSDK.initSDK(this, OnlineUtils.APPKEY,
				OnlineUtils.APPSECRET);
		// Sends submit-code results to afterSubmit and send-code results to afterGet; any other
		// event is ignored.
		handler = new EventHandler() {
			public void afterEvent(int event, int result, Object data) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码
					afterSubmit(result, data);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码
					afterGet(result, data);
				}
			}
		};
		SMSSDK.registerEventHandler(handler);
		// The countdown text is disabled while ticking, and its click listener does nothing.
		mTimeTextView.setEnabled(false);
		mTimeTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		mNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trims the number and removes all whitespace, so "123 4567 8901" becomes
				// "12345678901".
				String phone = mEditText.getText().toString().trim()
						.replaceAll("\\s*", "");
				// The country code is fixed to 86, without a plus sign.
				String code = "86";
				String verificationCode = mNumberEditText.getText().toString()
						.trim();
				// An empty code shows the SDK's hint string, looked up by name; a resource id of 0
				// or less means it was not found, so no toast is shown.
				if (!TextUtils.isEmpty(verificationCode)) {
					// Closes any earlier progress dialog first so pd always refers to the one
					// shown; afterSubmit dismisses it.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					pd = CommonDialog.ProgressDialog(
							WXEntryActivityUpdateTel.this);
					if (pd != null) {
						pd.show();
					}
					SMSSDK.submitVerificationCode(code, phone, verificationCode);
				} else {
					int resId = cn.smssdk.framework.utils.R.getStringRes(
							WXEntryActivityUpdateTel.this, "smssdk_write_identify_code");
					if (resId > 0) {
						Toast.makeText(WXEntryActivityUpdateTel.this, resId, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		mSendPhoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = mEditText.getText().toString().trim()
						.replaceAll("\\s*", "");
				final String code = "86";
				checkPhoneNum(phone, code);
			}
		});

	}

	/**
	 * Wraps the send result and its data in a SENDMSGEND message so all UI changes happen in
	 * mHandler.
	 */
	private void afterGet(int result, Object data) {
		Message msg = mHandler.obtainMessage();
		msg.arg1 = result;
		msg.what = SENDMSGEND;
		msg.obj = data;
		mHandler.sendMessage(msg);
	}

	/**
	 * Passed to getVerificationCode; it stays null unless setOnSendMessageHandler is called.
	 */
	private OnSendMessageHandler osmHandler;

	public void setOnSendMessageHandler(OnSendMessageHandler h) {
		osmHandler = h;
	}

	public final int SENDMSGEND = 101;
	/**
	 * Handles SENDMSGEND messages and also runs the countdown Runnables posted by countDown.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENDMSGEND:

				if (mNextButton != null) {

					mNextButton.setBackgroundResource(R.drawable.smssdk_btn_enable2);
					mNextButton.setEnabled(true);
				}
				int result = msg.arg1;
				Object data = msg.obj;
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// On success the timer text is filled from time, which already equals
				// RETRY_INTERVAL after any finished countdown, and then the countdown starts.
				if (result == SMSSDK.RESULT_COMPLETE) {// 己发送验证码
					int resId = cn.smssdk.framework.utils.R.getStringRes(
							WXEntryActivityUpdateTel.this, "smssdk_virificaition_code_sent");
					if (resId > 0) {
						Toast.makeText(WXEntryActivityUpdateTel.this, resId, Toast.LENGTH_SHORT).show();
					}
					resId = cn.smssdk.framework.utils.R.getStringRes(WXEntryActivityUpdateTel.this,
							"smssdk_receive_msg2");
					if (resId > 0) {
						String unReceive = WXEntryActivityUpdateTel.this.getString(resId, time);
						mTimeTextView.setText(Html.fromHtml(unReceive));
					}
					time = RETRY_INTERVAL;
					mTimeTextView.setVisibility(View.VISIBLE);
					// Hides the send button so no new code can be requested while the countdown
					// runs.
					mSendPhoneButton.setVisibility(View.GONE);
					countDown();
				} else {
					((Throwable) data).printStackTrace();
					// On failure, data is a Throwable whose message may be JSON with a "detail"
					// field. A non-empty detail is shown and the handler returns; a parse error or
					// a missing detail falls through to the generic network-error toast.
					Throwable throwable = (Throwable) data;
					try {
						JSONObject object = new JSONObject(throwable.getMessage());
						String des = object.optString("detail");
						if (!TextUtils.isEmpty(des)) {
							Toast.makeText(WXEntryActivityUpdateTel.this, des, Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					int resId = cn.smssdk.framework.utils.R.getStringRes(WXEntryActivityUpdateTel.this,
							"smssdk_network_error");
					if (resId > 0) {
						Toast.makeText(WXEntryActivityUpdateTel.this, resId, Toast.LENGTH_SHORT).show();
					}

				}
				break;

			}
		}

	};

	/**
	 * Posts a Runnable that reposts itself every 1000 ms and lowers time by one on each tick.
	 * Starting from 60, the first tick shows 59, and the sixtieth tick reaches 0. At 0 it resets
	 * time, swaps the timer text back for the send button and returns without reposting, which
	 * ends the loop.
	 */
	private void countDown() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				time--;
				if (time == 0) {
					int resId = cn.smssdk.framework.utils.R.getStringRes(WXEntryActivityUpdateTel.this,
							"smssdk_unreceive_identify_code");
					if (resId > 0) {
						String unReceive = WXEntryActivityUpdateTel.this.getString(resId, time);
						mTimeTextView.setText(Html.fromHtml(unReceive));
					}
					mTimeTextView.setEnabled(true);
					time = RETRY_INTERVAL;
					mTimeTextView.setVisibility(View.GONE);
					mSendPhoneButton.setVisibility(View.VISIBLE);
					return;
				} else {
					int resId = cn.smssdk.framework.utils.R.getStringRes(WXEntryActivityUpdateTel.this,
							"smssdk_receive_msg2");
					if (resId > 0) {
						String unReceive = WXEntryActivityUpdateTel.this.getString(resId, time);
						mTimeTextView.setText(Html.fromHtml(unReceive));
					}
					mTimeTextView.setEnabled(false);
				}
				mHandler.postDelayed(this, 1000);
			}
		}, 1000);
	}

	/** 验证码错误时的提示 */
	private final int MSG_WRONG = 521;
	/**
	 * Shows the wrong-code toast for MSG_WRONG and ignores any other message.
	 */
	Handler mMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_WRONG:
				android.widget.Toast.makeText(WXEntryActivityUpdateTel.this,
						R.string.smssdk_virificaition_code_wrong,
						android.widget.Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * On success, the SDK's data is a map whose "phone" entry is the verified number, and that
	 * number is what gets saved. On failure, the wrong-code toast is sent through mMessageHandler.
	 */
	private void afterSubmit(int result, Object data) {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		if (result == SMSSDK.RESULT_COMPLETE) {
			HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
			String phone = (String) phoneMap.get("phone");
			updateTelNum(phone);

		} else {
			((Throwable) data).printStackTrace();
			/** 短信提交回调失败，回到主线程提示用户 ,这里一般是验证码不正确 */
			mMessageHandler.sendEmptyMessage(MSG_WRONG);
		}

	}

	/**
	 * Sends the user id and the new number to the update URL. The reply is parsed by GsonRequest
	 * into a CookerListItemRequest and queued through RequestManager with the application
	 * instance. A Volley error shows the network-error toast and leaves the screen open.
	 */
	private void updateTelNum(final String phone) {
		// 连接服务器更新手机号，成功后返回结果
		String requestUrl = OnlineUtils.URL_OF_UPDATE_TEL;
		Map<String, String> params = new HashMap<String, String>();
		// 要加入身份id
		params.put("userId", ConstantUtils.getUserId());
		params.put("phoneNo", phone);

		GsonRequest<CookerListItem.CookerListItemRequest> backgroundRequest = new GsonRequest<CookerListItem.CookerListItemRequest>(
				requestUrl, CookerListItem.CookerListItemRequest.class, null,
				new Response.Listener<CookerListItem.CookerListItemRequest>() {

					@Override
					public void onResponse(CookerListItem.CookerListItemRequest response) {
						Log.d("xxx5", "loadCookerList .response = " + response);
						if (response != null) {
							// A success value of 3040 only shows the "number in use" message and
							// keeps this screen open. Any other value returns the new number under
							// "tel" with result code TELREQUEST (102) and closes the activity. A null
							// response does nothing.
							if (response.success == 3040) {
								android.widget.Toast.makeText(WXEntryActivityUpdateTel.this,
										R.string.yami_tel_beused,
										android.widget.Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent();
								intent.putExtra("tel", phone);
								setResult(TELREQUEST, intent);
								WXEntryActivityUpdateTel.this.finish();
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("xxx5", "loadCookerList .error = " + error.toString());
						Toast.makeText(WXEntryActivityUpdateTel.this, R.string.smssdk_network_error, Toast.LENGTH_SHORT).show();
					}
				}, params);
		RequestManager.addRequest(backgroundRequest,
				AppData.getInstance());
	}

	// 待用时候使用
	private EventHandler callback;

	// 待用时候使用
	public void setRegisterCallback(EventHandler handler) {
		callback = handler;
	}

	/**
	 * The WeChat request and response callbacks are empty.
	 */
	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp arg0) {
	}

	// Replaced in onCreate
	EventHandler handler = new EventHandler() {
		public void afterEvent(int event, int result, Object data) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (result != SMSSDK.RESULT_COMPLETE
					&& !(event == SMSSDK.EVENT_GET_VERIFICATION_CODE && data != null
							&& data instanceof UserInterruptException)) {
				try {
					((Throwable) data).printStackTrace();
					Throwable throwable = (Throwable) data;
					JSONObject object = new JSONObject(throwable.getMessage());
					String des = object.optString("detail");
					if (!TextUtils.isEmpty(des)) {
						Toast.makeText(WXEntryActivityUpdateTel.this, des, Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				int resId = cn.smssdk.framework.utils.R.getStringRes(WXEntryActivityUpdateTel.this,
						"smssdk_network_error");
				if (resId > 0) {
					Toast.makeText(WXEntryActivityUpdateTel.this, resId, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Result code given to setResult when the update succeeds.
	 */
	private final int TELREQUEST = 102;

	@Override
	protected void onDestroy() {
		// Removes the SDK event handler before the activity is destroyed.
		SMSSDK.unregisterEventHandler(handler);
		super.onDestroy();
	}

	// 验证号码
	public void checkPhoneNum(String phone, String code) {
		if (code.startsWith("+")) {
			code = code.substring(1);
		}
		if (TextUtils.isEmpty(phone)) {
			int resId = cn.smssdk.framework.utils.R.getStringRes(this, "smssdk_write_mobile_phone");
			if (resId > 0) {
				Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
			}
		} else {
			showDialog(phone, code);
		}
	}

	/**
	 * For example, 13912345678 matches: "13", then any digit, then eight more digits. 15412345678
	 * does not match, because 4 is excluded after 15.
	 */
	public static boolean isMobileNum(String phone) {
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(phone);
		System.out.println(m.matches() + "---");
		return m.matches();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers the same handler again whenever the screen comes back; onPause removes it.
		if (handler != null) {
			SMSSDK.registerEventHandler(handler);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SMSSDK.unregisterEventHandler(handler);
	}

	// 每四位数字插入一个空格拆分手机号码
	private String splitPhoneNum(String phone) {
		StringBuilder builder = new StringBuilder(phone);
		builder.reverse();
		for (int i = 4, len = builder.length(); i < len; i += 5) {
			builder.insert(i, ' ');
		}
		builder.reverse();
		return builder.toString();
	}

	// 弹出dialog
	public void showDialog(final String phone, final String code) {
		// Nothing is shown unless the SDK's CommonDialog style is found. Each layout, view and
		// string after that is looked up by name, and any part whose id is 0 or less is skipped.
		int resId = cn.smssdk.framework.utils.R.getStyleRes(this, "CommonDialog");
		if (resId > 0) {
			// For example, "+86 123 4567 8901".
			String phoneNum = "+" + code + " " + splitPhoneNum(phone);

			final Dialog dialog = new Dialog(this,
					R.style.iphone_progress_dialog);
			resId = cn.smssdk.framework.utils.R.getLayoutRes(this, "smssdk_send_msg_dialog");
			if (resId > 0) {
				dialog.setContentView(resId);
				resId = cn.smssdk.framework.utils.R.getIdRes(this, "tv_phone");
				TextView tvPhone = (TextView) dialog.findViewById(resId);
				tvPhone.setText(phoneNum);
				resId = cn.smssdk.framework.utils.R.getIdRes(this, "tv_dialog_hint");
				TextView tv = (TextView) dialog.findViewById(resId);
				resId = cn.smssdk.framework.utils.R.getStringRes(
						this, "smssdk_make_sure_mobile_detail");
				if (resId > 0) {
					String text = getString(resId);
					tv.setText(Html.fromHtml(text));
				}

				resId = cn.smssdk.framework.utils.R.getIdRes(this, "btn_dialog_ok");
				if (resId > 0) {
					Button btnOk = (Button) dialog.findViewById(resId);
					btnOk.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							pd = CommonDialog.ProgressDialog(
									WXEntryActivityUpdateTel.this);
							if (pd != null) {
								pd.show();
							}
							Log.e("verification phone ==>>", phone);
							// The send result comes back through the SDK event handler to
							// afterGet; osmHandler may be null here.
							SMSSDK.getVerificationCode(code, phone.trim(), osmHandler);
						}
					});
				}
				resId = cn.smssdk.framework.utils.R.getIdRes(this, "btn_dialog_cancel");
				if (resId > 0) {
					Button btnCancel = (Button) dialog.findViewById(resId);
					btnCancel.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Cancel only closes the dialog, and no code is requested.
							dialog.dismiss();
						}
					});
				}

				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}
	}
}
