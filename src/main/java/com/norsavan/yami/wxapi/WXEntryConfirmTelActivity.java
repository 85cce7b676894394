/*
 * Binds a new phone number to the current user after SMS verification. The send button checks the
 * typed number, shows a confirmation dialog and asks SMSSDK for a code. The SDK reports back
 * through the registered EventHandler, whose results are forwarded to Handlers so the views change
 * on the main thread. A successful send starts a 60-second countdown that swaps the send button
 * for timer text. Submitting the code with the next button leads, on success, to a server request
 * that stores the number and returns it to the caller as the activity result.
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
import android.view.View.OnClickListener;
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

public class WXEntryConfirmTelActivity extends Activity {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Number of one-second ticks before the send button comes back; also the value time is reset
	 * to.
	 */
	private static final int RETRY_INTERVAL = 60;

	private EditText mEditText;
	private Button mNextButton;
	private Button mSendPhoneButton;
	private TextView mTimeTextView;
	private EditText mNumberEditText;
	/**
	 * Seconds left in the current countdown; only countDown's runnable decrements it, and it is
	 * reset on each successful send and when the countdown reaches zero.
	 */
	private int time = RETRY_INTERVAL;
	
	private OnSendMessageHandler osmHandler;
	private EventHandler callback;
	
	/**
	 * Message code mHandler uses for the result of a get-verification-code request.
	 */
	public final int SENDMSGEND = 101;
	
	private TextView mWXButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_tel_layout);
        ConstantUtils.initActionBar(R.string.yami_tel,this);
        
        mEditText = (EditText) findViewById(R.id.et_write_phone);
		mNextButton = (Button) findViewById(R.id.btn_next);
		// Stays disabled until the first get-code result reaches mHandler, whether that send
		// succeeded or failed.
		mNextButton.setEnabled(false);
		mNumberEditText = (EditText) findViewById(R.id.number_editText);
		mTimeTextView = (TextView) findViewById(R.id.time_textview);
		mSendPhoneButton = (Button) findViewById(R.id.phone_sendButton);
		
		// The SDK must be initialised before the handler is registered and before either button
		// can request or submit a code.
		SMSSDK.initSDK(this, OnlineUtils.APPKEY, OnlineUtils.APPSECRET);
		 // Routes only the two code events: submit results go to afterSubmit and get results go to
		 // afterGet; every other event is ignored.
		 handler = new EventHandler(){
				public void afterEvent(int event, int result, Object data) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						// verification code submitted, result tells whether it matched
						afterSubmit(result, data);
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						afterGet(result, data);
					}
				}
			};
		SMSSDK.registerEventHandler(handler);		
		mTimeTextView.setEnabled(false);
		
		mTimeTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		mNextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Removes all whitespace, so a number typed as "138 1234 5678" is submitted as
				// "13812345678".
				String phone = mEditText.getText().toString().trim().replaceAll(
	                    "\\s*", "");
	            
				// The country code is fixed to 86; an empty verification code only shows the prompt.
				String code = "86";
				String verificationCode = mNumberEditText.getText().toString().trim();
				
				if (!TextUtils.isEmpty(verificationCode)) {
					// Any progress dialog still showing is dismissed first so only one is on
					// screen; afterSubmit dismisses this one when the SDK answers.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					pd = CommonDialog
							.ProgressDialog(WXEntryConfirmTelActivity.this);
					if (pd != null) {
						pd.show();
					}

					SMSSDK.submitVerificationCode(code, phone, verificationCode);
				} else {
					// SDK string resources are looked up by name; a result of zero or less means
					// the name was not found, and then no toast is shown.
					int resId = cn.smssdk.framework.utils.R.getStringRes(WXEntryConfirmTelActivity.this,
							"smssdk_write_identify_code");
					if (resId > 0) {
						Toast.makeText(WXEntryConfirmTelActivity.this, resId, 
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		
		mSendPhoneButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = mEditText.getText().toString().trim().replaceAll(
	                    "\\s*", "");
	            
				// Same fixed country code; checkPhoneNum strips a leading "+" if one is present.
				String code = "86";
				checkPhoneNum(phone, code);	
			}
		});
    }
    
    /**
     * Runs on the SDK's callback thread; it packs the result code into arg1 and the payload into
     * obj and posts them to mHandler, so view changes happen on the thread that created mHandler.
     */
    private void afterGet(int result, Object data) {
		// 获取验证码成功之后， 会在这里回调，注意result的值，如果等于这个SMSSDK.RESULT_COMPLETE则表示获取成功
		Message msg = mHandler.obtainMessage();
		msg.arg1 = result;
		msg.what = SENDMSGEND;
		msg.obj = data;
		mHandler.sendMessage(msg);
	}

	/**
	 * Schedules a runnable on mHandler that runs once a second and re-posts itself until time
	 * reaches zero. Starting from 60, the text shows 59, 58 … 1 on successive ticks; on the 60th
	 * tick it shows the not-received message, resets time to 60, hides the timer and shows the
	 * send button again.
	 */
	private void countDown() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				time--;
				if (time == 0) {
					int resId = cn.smssdk.framework.utils.R.getStringRes(WXEntryConfirmTelActivity.this,
							"smssdk_unreceive_identify_code");
					if (resId > 0) {
						String unReceive = getString(resId, time);
						mTimeTextView.setText(Html.fromHtml(unReceive));
					}
					mTimeTextView.setEnabled(true);
					time = RETRY_INTERVAL;
					mTimeTextView.setVisibility(View.GONE);
					mSendPhoneButton.setVisibility(View.VISIBLE);
				} else {
					int resId = cn.smssdk.framework.utils.R.getStringRes(WXEntryConfirmTelActivity.this,
							"smssdk_receive_msg2");
					if (resId > 0) {
						String unReceive = getString(resId, time);
						mTimeTextView.setText(Html.fromHtml(unReceive));
					}
					mTimeTextView.setEnabled(false);
					// Re-posting this same runnable keeps the chain alive; it ends only through
					// the zero branch.
					mHandler.postDelayed(this, 1000);
				}
			}
		}, 1000);
	}
	
	/**
	 * Created without an explicit Looper, so it is bound to the thread that constructs the
	 * activity, the main thread, and handleMessage may touch views.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SENDMSGEND:
					// The next button is enabled on any get-code result, so a code can be
					// submitted even after a failed send.
					if (mNextButton != null) {
						mNextButton
								.setBackgroundResource(R.drawable.smssdk_btn_enable2);
						mNextButton.setEnabled(true);
					}
					int result = msg.arg1;
					Object data = msg.obj;
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// A successful send hides the send button behind the timer text until
					// countDown brings it back.
					if (result == SMSSDK.RESULT_COMPLETE) {
						int resId = cn.smssdk.framework.utils.R.getStringRes(WXEntryConfirmTelActivity.this,
								"smssdk_virificaition_code_sent");
						if (resId > 0) {
							Toast.makeText(WXEntryConfirmTelActivity.this, resId,
									Toast.LENGTH_SHORT).show();
						}
						resId = cn.smssdk.framework.utils.R.getStringRes(WXEntryConfirmTelActivity.this,
								"smssdk_receive_msg2");
						if (resId > 0) {
			    			String unReceive = getString(resId, time);
			    			mTimeTextView.setText(Html.fromHtml(unReceive));
			    		}
						time = RETRY_INTERVAL;
			    		mTimeTextView.setVisibility(View.VISIBLE);
			    		mSendPhoneButton.setVisibility(View.GONE);
						countDown();
					} else {
						((Throwable) data).printStackTrace();
						// On failure obj holds the SDK's Throwable. Its message is parsed as JSON,
						// and a non-empty "detail" field is shown and ends handling. A message
						// that is not JSON throws into the catch and falls through to the generic
						// network-error toast.
						Throwable throwable = (Throwable) data;
						try {
							JSONObject object = new JSONObject(throwable.getMessage());
							String des = object.optString("detail");
							if (!TextUtils.isEmpty(des)) {
								Toast.makeText(WXEntryConfirmTelActivity.this, des, Toast.LENGTH_SHORT).show();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						int resId = cn.smssdk.framework.utils.R.getStringRes(WXEntryConfirmTelActivity.this,
								"smssdk_network_error");
						if (resId > 0) {
							Toast.makeText(WXEntryConfirmTelActivity.this, resId,
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
			}
		}
	};

	/**
	 * Sent by afterSubmit when the SDK rejects the submitted code; handled on the main thread by
	 * mMessageHandler.
	 */
	private final int MSG_WRONG = 521;
	Handler mMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
          switch(msg.what) {
          	case MSG_WRONG:
          		Toast.makeText(WXEntryConfirmTelActivity.this, R.string.smssdk_virificaition_code_wrong,
          				Toast.LENGTH_SHORT).show();
          		break;
          }
        }
    };
    /**
     * result is the SDK result code. Only on success is the phone number taken from the returned
     * map and sent to the server. A wrong code is reported through mMessageHandler because this
     * runs on the SDK's thread.
     */
    private void afterSubmit(int result, Object data) {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		// On success data is cast to a map and only its "phone" entry is used; that number, not
		// the text field's content, is sent to the server.
		if (result == SMSSDK.RESULT_COMPLETE) {
			// 提交验证码成功，更新绑定的手机号
			HashMap<String, Object> map = (HashMap<String, Object>) data;
			String phone = (String) map.get("phone");
			updateTelNum(phone);
		} else {
			((Throwable) data).printStackTrace();
			mMessageHandler.sendEmptyMessage(MSG_WRONG);
		}
	}
    
    // default handler that only reports errors; replaced in onCreate
    EventHandler handler = new EventHandler() {
		public void afterEvent(int event, int result, Object data) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			// Failures are reported except a get-code request the user interrupted; successful
			// events do nothing here.
			if (result != SMSSDK.RESULT_COMPLETE
					&& !(event == SMSSDK.EVENT_GET_VERIFICATION_CODE && data instanceof UserInterruptException)) {
				try {
					((Throwable) data).printStackTrace();
					Throwable throwable = (Throwable) data;
					JSONObject object = new JSONObject(throwable.getMessage());
					String des = object.optString("detail");
					if (!TextUtils.isEmpty(des)) {
						Toast.makeText(WXEntryConfirmTelActivity.this, des, Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				int resId = cn.smssdk.framework.utils.R.getStringRes(WXEntryConfirmTelActivity.this,
						"smssdk_network_error");
				if (resId > 0) {
					Toast.makeText(WXEntryConfirmTelActivity.this, resId,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Result code passed to setResult once the number is saved; the intent carries the number
	 * under "tel".
	 */
	private final int TELREQUEST = 102;

    /**
     * Posts userId and phoneNo to the update URL through the shared Volley queue; the listener
     * runs once the reply is parsed into a CookerListItemRequest.
     */
    private void updateTelNum(final String phone) {
        String requestUrl = OnlineUtils.URL_OF_UPDATE_TEL;
        Map<String , String> params = new HashMap<String,String>();
        params.put("userId", ConstantUtils.getUserId());
        params.put("phoneNo", phone);
        GsonRequest<CookerListItem.CookerListItemRequest> backgroundRequest = new GsonRequest<CookerListItem.CookerListItemRequest>(
                requestUrl, CookerListItem.CookerListItemRequest.class, null,
                new Response.Listener<CookerListItem.CookerListItemRequest>() {
                    @Override
                    public void onResponse(CookerListItem.CookerListItemRequest response) {
                        Log.d("xxx5","loadCookerList .response = "+response);
                        // A null response does nothing and leaves the activity open. A success
                        // value of 3040 shows the yami_tel_beused message and also keeps it open;
                        // any other value saves the number locally, returns it to the caller and
                        // closes the activity.
                        if(response!=null){
                        	if(response.success == 3040){
                        		Toast.makeText(WXEntryConfirmTelActivity.this, R.string.yami_tel_beused, Toast.LENGTH_SHORT).show();
                        	}else{
                        		ConstantUtils.savePhoneNumber(phone);
                        		Intent intent = new Intent();
                        		intent.putExtra("tel", phone);
                        		setResult(TELREQUEST, intent);
                        		finish();
                        	}
                        }
                        
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("xxx5", "loadCookerList .error = " + error.toString());
                        Toast.makeText(WXEntryConfirmTelActivity.this, R.string.smssdk_network_error, Toast.LENGTH_SHORT).show();
                    }
                }, params);

        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    @Override
	protected void onDestroy() {
    	// Unregistering here, before super.onDestroy, keeps SDK callbacks from reaching a
    	// destroyed activity.
    	SMSSDK.unregisterEventHandler(handler);
		super.onDestroy();
	}

	public void checkPhoneNum(String phone, String code) {

		// "+86" becomes "86"; the fixed "86" from the send button passes unchanged.
		if (code.startsWith("+")) {
			code = code.substring(1);
		}

		// Only emptiness is checked here; any non-empty text goes on to the confirmation dialog.
		if (TextUtils.isEmpty(phone)) {
			int resId = cn.smssdk.framework.utils.R.getStringRes(this, "smssdk_write_mobile_phone");
			if (resId > 0) {
				Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
			}
			return;
		}

		 showDialog(phone, code);
	}

	/**
	 * Matches an 11-character number: "13" plus any digit, "15" plus a digit other than 4, or "18"
	 * plus a character from [0,5-9], then eight digits. For example "13812345678" matches and
	 * "15412345678" does not. matches() is evaluated twice, once for the log line and once for the
	 * return value.
	 */
	public static boolean isMobileNum(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches() + "---");
		return m.matches();
	}

	/**
	 * Paired with the unregister in onPause, so SDK results that arrive while the activity is
	 * paused are not delivered here.
	 */
	protected void onResume() {
		super.onResume();		
		if(handler != null){
			SMSSDK.registerEventHandler(handler);
		}
	}
	
	protected void onPause() {
    	super.onPause();

    	SMSSDK.unregisterEventHandler(handler);
	}
	/**
	 * Handler passed to getVerificationCode by the dialog's OK button; it stays null unless set
	 * here.
	 */
	public void setOnSendMessageHandler(OnSendMessageHandler h) {
		osmHandler = h;
	}

	public void setRegisterCallback(EventHandler callback) {
		this.callback = callback;
	}
	
	/**
	 * Inserts a space every four digits counted from the end. For "13812345678", reversing gives
	 * "87654321831"; spaces go in at 4 and 9, giving "8765 4321 831", and reversing back yields
	 * "138 1234 5678". The loop bound uses the original length, and the step of 5 allows for each
	 * inserted space.
	 */
	private String splitPhoneNum(String phone) {
		StringBuilder builder = new StringBuilder(phone);
		builder.reverse();
		for (int i = 4, len = builder.length(); i < len; i += 5) {
			builder.insert(i, ' ');
		}
		builder.reverse();
		return builder.toString();
	}

	/** 显示确认发送验证码的dialog */
	public void showDialog(final String phone, final String code) {
		// The SDK style lookup only decides whether the dialog is built; the dialog itself uses
		// the app's iphone_progress_dialog style.
		int resId = cn.smssdk.framework.utils.R.getStyleRes(this, "CommonDialog");
		if (resId > 0) {
			// With code "86" and phone "13812345678" this shows "+86 138 1234 5678".
			final String phoneNum = "+" + code + " " + splitPhoneNum(phone);
			final Dialog dialog = new Dialog(this, R.style.iphone_progress_dialog);
			
			resId = cn.smssdk.framework.utils.R.getLayoutRes(this, "smssdk_send_msg_dialog");
			if (resId > 0) {
				dialog.setContentView(resId);
				resId = cn.smssdk.framework.utils.R.getIdRes(this, "tv_phone");
				TextView tv = (TextView) dialog.findViewById(resId);
				tv.setText(phoneNum);
				resId = cn.smssdk.framework.utils.R.getIdRes(this, "tv_dialog_hint");
				tv = (TextView) dialog.findViewById(resId);
				
				resId = cn.smssdk.framework.utils.R.getStringRes(this, "smssdk_make_sure_mobile_detail");
				if (resId > 0) {
					String text = getString(resId);
					tv.setText(Html.fromHtml(text));
				}
				
				resId = cn.smssdk.framework.utils.R.getIdRes(this, "btn_dialog_ok");
				if (resId > 0) {
					Button btn = (Button) dialog.findViewById(resId); 
					btn.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							// Replaces the confirmation with a progress dialog; mHandler dismisses
							// it when afterGet reports the result.
							dialog.dismiss();
							
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							pd = CommonDialog
									.ProgressDialog(WXEntryConfirmTelActivity.this);
							if (pd != null) {
								pd.show();
							}
							Log.e("verification phone ==>>",phone);
							// The trim has no effect here because the send button has already
							// removed all whitespace from the number.
							SMSSDK.getVerificationCode(code, phone.trim(), osmHandler);
						}
					});
				}
				
				resId = cn.smssdk.framework.utils.R.getIdRes(this, "btn_dialog_cancel");
				if (resId > 0) {
					Button btn = (Button) dialog.findViewById(resId); 
					btn.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				// Touching outside or pressing Cancel closes the dialog without requesting a code.
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}
	} 
	
	/**
	 * Progress dialog shared by the send and submit flows; each new one is created after
	 * dismissing the previous one, and the SDK result paths dismiss it.
	 */
	private Dialog pd;
}
