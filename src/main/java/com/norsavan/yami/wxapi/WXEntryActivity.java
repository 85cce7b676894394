package com.norsavan.yami.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.norsavan.yami.R;
import com.norsavan.yami.personal.LoginRequest;
import com.norsavan.yami.personal.PersonalInfoItem;
import com.norsavan.yami.personalorder.PersonalOrderActivity;
import com.norsavan.yami.smss.CommonDialog;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.CustomProgress;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录页：手机号 + 短信验证码。验证通过后用手机号登录，取回个人信息保存，
 * 以结果码 0 关闭（网页等待的就是 0）。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/** 网页等待的登录结果码 */
	private static final int WXENTRYactivityResult = 0;
	private static final String TYPE_PHONE = "1";
	private static final String CLIENTANDROID = "Android";
	private static final String COUNTRY = "86";

	private EditText mEditText;
	private EditText mNumberEditText;
	private Button mNextButton;
	private Dialog pd;
	private CustomProgress mLoginDialog;

	/** 短信服务在自己的线程回调，交给 mHandler 回到主线程：what 为事件，arg1 为结果 */
	private EventHandler handler = new EventHandler() {
		public void afterEvent(int event, int result, Object data) {
			mHandler.obtainMessage(event, result, 0, data).sendToTarget();
		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (msg.what == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
				if (msg.arg1 == SMSSDK.RESULT_COMPLETE) {// 己发送验证码
					Toast.makeText(WXEntryActivity.this, R.string.smssdk_virificaition_code_sent, Toast.LENGTH_SHORT).show();
					mNextButton.setBackgroundResource(R.drawable.smssdk_btn_enable2);
					mNextButton.setEnabled(true);
				} else {
					showError((Throwable) msg.obj);
				}
			} else if (msg.what == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
				if (msg.arg1 == SMSSDK.RESULT_COMPLETE) {
					// 验证通过，用验证过的手机号登录
					HashMap<String, Object> phoneMap = (HashMap<String, Object>) msg.obj;
					login((String) phoneMap.get("phone"));
				} else {
					Toast.makeText(WXEntryActivity.this, R.string.smssdk_virificaition_code_wrong, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_tel_layout);
		ConstantUtils.initActionBar(R.string.yamin_login, this);

		mEditText = (EditText) findViewById(R.id.et_write_phone);
		mNumberEditText = (EditText) findViewById(R.id.number_editText);
		mNextButton = (Button) findViewById(R.id.btn_next);
		mNextButton.setEnabled(false);
		SMSSDK.initSDK(this, OnlineUtils.APPKEY, OnlineUtils.APPSECRET);
		SMSSDK.registerEventHandler(handler);

		findViewById(R.id.phone_sendButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = getPhone();
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(WXEntryActivity.this, R.string.smssdk_write_mobile_phone, Toast.LENGTH_SHORT).show();
					return;
				}
				showProgress();
				SMSSDK.getVerificationCode(COUNTRY, phone, null);
			}
		});
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgress();
				SMSSDK.submitVerificationCode(COUNTRY, getPhone(), mNumberEditText.getText().toString().trim());
			}
		});
	}

	/** 去掉输入里的所有空白 */
	private String getPhone() {
		return mEditText.getText().toString().replaceAll("\\s*", "");
	}

	private void showProgress() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		pd = CommonDialog.ProgressDialog(this);
		pd.show();
	}

	/** 短信服务的错误信息是带 detail 的 JSON，读不出时提示网络错误 */
	private void showError(Throwable throwable) {
		try {
			String des = new JSONObject(throwable.getMessage()).optString("detail");
			if (!TextUtils.isEmpty(des)) {
				Toast.makeText(this, des, Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(this, R.string.smssdk_network_error, Toast.LENGTH_SHORT).show();
	}

	private void loginFailed() {
		mLoginDialog.dismiss();
		Toast.makeText(this, R.string.smssdk_network_error, Toast.LENGTH_SHORT).show();
	}

	/** 手机号登录，返回的 data 为用户 id */
	private void login(String phone) {
		mLoginDialog = CustomProgress.getDialog(this, getString(R.string.yami_logining), true, null);
		mLoginDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", TYPE_PHONE);
		params.put("content", phone);
		params.put("clientChannel", CLIENTANDROID);
		GsonRequest<LoginRequest> loginRequest = new GsonRequest<LoginRequest>(OnlineUtils.URL_OF_PERSONAL_LOGIN,
				LoginRequest.class, null, new Response.Listener<LoginRequest>() {
					@Override
					public void onResponse(LoginRequest response) {
						if (response != null && !TextUtils.isEmpty(response.data)) {
							loadPersonalInfo(response.data);
						} else {
							loginFailed();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loginFailed();
					}
				}, params);
		RequestManager.addRequest(loginRequest, AppData.getInstance());
	}

	/** 取回个人信息，和用户 id 一起保存（即登录完成）后关闭登录页 */
	private void loadPersonalInfo(final String userId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		GsonRequest<PersonalInfoItem.PersonalInfoItemRequest> request = new GsonRequest<PersonalInfoItem.PersonalInfoItemRequest>(
				OnlineUtils.URL_OF_PERSONAL_INFO, PersonalInfoItem.PersonalInfoItemRequest.class, null,
				new Response.Listener<PersonalInfoItem.PersonalInfoItemRequest>() {
					@Override
					public void onResponse(PersonalInfoItem.PersonalInfoItemRequest response) {
						if (response != null && response.data != null) {
							ConstantUtils.savePersonalInfo(response.data);
							ConstantUtils.saveUserId(userId);
							// 告诉本应用里打开着的下单页：已登录，重新填联系人
							sendBroadcast(new Intent(PersonalOrderActivity.YAMI_ACTION_LOGIN).setPackage(getPackageName()));
							mLoginDialog.dismiss();
							setResult(WXENTRYactivityResult);
							finish();
						} else {
							loginFailed();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loginFailed();
					}
				}, params);
		RequestManager.addRequest(request, AppData.getInstance());
	}

	@Override
	protected void onDestroy() {
		SMSSDK.unregisterEventHandler(handler);
		super.onDestroy();
	}

	/** 本机未安装微信，不会收到微信的请求和应答 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}
}
