/*
 * Shows one merchant's store page in a WebView and connects the page's JavaScript to native
 * screens. onCreate reads the merchant id and title from the launching intent, and loadStoreInfo
 * fetches the store details over Volley. On a non-null response, initData loads the store URL with
 * the user id appended and exposes JsTojava to the page as "injs". Three of the four bridge
 * methods post their work to a Handler before starting the login, phone-binding, order or VIP
 * screens. Those screens report back through onActivityResult, which calls JavaScript functions in
 * the page with escaped string arguments.
 */
package com.norsavan.yami.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.pay.BasePayItem;
import com.alipay.sdk.pay.GoodsOrderActivity;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norsavan.yami.R;
import com.norsavan.yami.cooker.StoreInfoItem;
import com.norsavan.yami.cooker.StoreInfoItem.StoreInfoItemItemRequest;
import com.norsavan.yami.cooker.VipApply_1421Activity;
import com.norsavan.yami.cooker.VipApply_WKActivity;
import com.norsavan.yami.personal.PersonalInfoItem;
import com.norsavan.yami.personalorder.BaseOrderActivity;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.BaseWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.CustomProgress;
import com.norsavan.yami.wxapi.WXEntryActivity;
import com.norsavan.yami.wxapi.WXEntryActivityUpdateTel;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("JavascriptInterface")
public class GoodsStoreWebViewActivity extends Activity {

	/**
	 * Made visible when the load-success message arrives and invisible on the load-failure
	 * message.
	 */
	private WebView mWebView;
	
	private String TAG = "GoodsStoreWebViewActivity";
	
	/**
	 * Value of the "merchantId" intent extra, sent as the merchantId parameter of the store-info
	 * request.
	 */
	private String mCookerId;
	
	private String mTitle;
	
	/**
	 * Stays null until the store-info response arrives; initData reads it, so initData must not
	 * run before that.
	 */
	private StoreInfoItem mStoreInfoItem;
	
	/**
	 * Assigned only in initData; the handler checks for null because load messages may be handled
	 * before or without it.
	 */
	private CustomProgress mProgressDialog;
	
	/**
	 * Request code for the login screen; onActivityResult only acts on it inside the branch for
	 * result code 0.
	 */
	private static final int LOGINREQUEST = 101;
	/**
	 * Used both as the request code for the phone-binding screen and as a result-code label in
	 * onActivityResult.
	 */
	private final int TELREQUEST = 102;
	/**
	 * Result code 0 selects the login branch of onActivityResult.
	 */
	private final int WXENTRYactivityResult = 0;
	private final int SITERESULT = 103;
	
	/**
	 * Handed to ConstantUtils.initWebView in initData. what 1011 shows the WebView and 1012 hides
	 * it, and all other codes are ignored.
	 */
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// page loaded
			case 1011:
				Log.d("xxx5", "mHandler.LOADSUCCESS");
				// The visibility change happens only while the progress dialog is showing.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					if (mWebView != null) {
						mWebView.setVisibility(View.VISIBLE);
					}
				}
				
				break;

			// page failed to load
			case 1012:
				Log.d("xxx5", "mHandler.LOADFAILED");
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					if (mWebView != null) {
						mWebView.setVisibility(View.INVISIBLE);
					}
				}
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_webview_layout);
		
		mWebView = (WebView) findViewById(R.id.webview);
		
		// With no intent, neither the title nor the store info is set, and the page stays empty.
		Intent intent = getIntent();
		if (intent != null) {
			mCookerId = intent.getStringExtra("merchantId");
			mTitle = intent.getStringExtra("title");
			
			ConstantUtils.initActionBar(mTitle,this);
			loadStoreInfo(mCookerId);
			
		}
	}
	
	
	private void loadStoreInfo (String merchantId) {
		String requestUrl = OnlineUtils.URL_OF_STORE_INFO;
		Map<String, String> params = new HashMap<String, String>();
		// The id is parsed as an int, and -1 means no user, so the userId parameter is left out; a
		// non-numeric id would make Integer.valueOf throw NumberFormatException.
		if (Integer.valueOf(ConstantUtils.getUserId()) != -1) {
			params.put("userId", ConstantUtils.getUserId());
		}

		params.put("merchantId", merchantId);
		// The reply is parsed into StoreInfoItemItemRequest, and only its data field is kept.
		GsonRequest<StoreInfoItemItemRequest> backgroundRequest = new GsonRequest<StoreInfoItemItemRequest>(
				requestUrl, StoreInfoItemItemRequest.class, null,
				new Listener<StoreInfoItemItemRequest>() {

					@Override
					public void onResponse(StoreInfoItemItemRequest response) {
						// A null response is ignored, so nothing is loaded and the progress dialog
						// is never created.
						if (response != null) {
							mStoreInfoItem = response.data;
							initData();
						}
					}
				}, new ErrorListener() {

					// On failure a toast is shown and the request is not retried.
					@Override
					public void onErrorResponse(VolleyError error) {
						// 取不到商铺信息，页面打不开：告诉用户
						Toast.makeText(GoodsStoreWebViewActivity.this, R.string.smssdk_network_error, Toast.LENGTH_SHORT).show();
					}
				}, params);
		// Queued with the application context, so the request does not hold this activity.
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}
	
	/**
	 * Needs mStoreInfoItem to be set; it is called only from the store-info response listener.
	 */
	@SuppressLint("JavascriptInterface")
	@SuppressWarnings("static-access")
	private void initData () {
		// The "&" join expects the info URL to carry a query already: "…?id=5" with user id "42"
		// becomes "…?id=5&userId=42".
		String url  = mStoreInfoItem.getInfoUrl() + "&" + "userId" +  "=" +ConstantUtils.getUserId();
		mWebView.loadUrl(url);
		Log.d("xxx5","mStoreInfoItem.getInfoUrl() = "+mStoreInfoItem.getInfoUrl());
		// The static-access warning is suppressed because getDialog is called through the field,
		// which is still null on first use.
		mProgressDialog = mProgressDialog.getDialog(this, null, true, null);
		ConstantUtils.initWebView(mWebView,this,mHandler);
		// The page reaches the JsTojava methods as window.injs.
		mWebView.addJavascriptInterface(new JsTojava(), "injs");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnva = false;
		// Back first walks the WebView's history, and returning true keeps the activity open; only
		// when there is no history does the default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			returnva = true;
		} else {
			returnva = super.onKeyDown(keyCode, event);
		}
		
		return returnva;
	}
	
	
	class JsTojava {
				
		/**
		 * Ignores messages and is used only for post(), so the runnables run on the thread that
		 * created JsTojava. That thread is the main thread, because initData runs from Volley's
		 * response callback.
		 */
		private Handler mHandler = new Handler() {
			
			public void handleMessage(Message msg) {
				switch (msg.what) {
				default:
					break;
				}
			};
		};
		
		
		@JavascriptInterface
		public void bridgePushVC (String url,int vcType,int popNum) {
			Intent intent = new Intent(AppData.getInstance(),BaseWebViewActivity.class);
			intent.putExtra("webview_url", url);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppData.getInstance().startActivity(intent);
		}

		
		@JavascriptInterface
		public void JsToPay (final int type , final String jsonData) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					Gson gson = new Gson();
					// jsonData is parsed before the switch, even for types 2 and 3, which never
					// use it.
					BasePayItem basePayItem = gson.fromJson(jsonData, BasePayItem.class);
					
					Bundle bundle = new Bundle();
					
					switch (type) {
					case 0:
						Log.d("xxx5","t.c =" + basePayItem.cookerId + " , "+ "basePayItem.menuId= "+basePayItem.menuId + ", t .price = " + basePayItem.orderPrice);
						Intent intent = new Intent(GoodsStoreWebViewActivity.this,BaseOrderActivity.class);
						bundle.putSerializable("pay_json_string", basePayItem);
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					case 1:
						Log.d("xxx5","t.c =" + basePayItem.cookerId + " , "+ "basePayItem.menuId= "+basePayItem.menuId + ", t .price = " + basePayItem.orderPrice);
						Intent intent1 = new Intent(GoodsStoreWebViewActivity.this,GoodsOrderActivity.class);
						bundle.putSerializable("pay_json_string", basePayItem);
						intent1.putExtras(bundle);
						startActivity(intent1);
						break;
					case 2:
						Intent intent2 = new Intent(GoodsStoreWebViewActivity.this,VipApply_1421Activity.class);
						startActivity(intent2);
						break;
					case 3:
						Intent intent3 = new Intent(GoodsStoreWebViewActivity.this,VipApply_WKActivity.class);
						startActivity(intent3);
						break;
					default:
						break;
					}
				}
			});
		
		}
		
		
		@JavascriptInterface
		public void bridgeLogin () {
		
			mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent(GoodsStoreWebViewActivity.this,WXEntryActivity.class);
						startActivityForResult(intent, LOGINREQUEST);
					}
				});
		}
		
		@JavascriptInterface
		public void bridgeBinding () {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent(GoodsStoreWebViewActivity.this,WXEntryActivityUpdateTel.class);
					startActivityForResult(intent, TELREQUEST);
				}
			});
		}
	}
	
	
	/**
	 * Branches on resultCode, not requestCode. Result 0 plus LOGINREQUEST calls loginMessage,
	 * result 102 calls loginTel, and result 104 calls sendAddress.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult.requestCode = "+ requestCode);
		Log.d(TAG, "onActivityResult.resultCode = "+ resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case WXENTRYactivityResult:
			if (requestCode == LOGINREQUEST) {
				String userid = ConstantUtils.getUserId();
				PersonalInfoItem personalInfoItem = ConstantUtils.getPersonalInfoItem();
				Log.d(TAG, "LOGINREQUEST . userid = "+userid + " , tel = "+personalInfoItem.getUserTel());
				// This unquoted form is only logged; the call actually loaded below quotes and
				// escapes the phone number.
				String url = "javascript:loginMessage(" +userid+","+ personalInfoItem.getUserTel() +")";
				Log.d("xxx5", "url =  = " + url);
				// A null or empty phone number is sent as '0', so user 42 with no phone gives
				// loginMessage(42,'0').
				String tel = "0";
				if (personalInfoItem.getUserTel() != null && !personalInfoItem.getUserTel().equals("")) {
					tel = personalInfoItem.getUserTel();
				}
				Log.d("xxx5","tel = " + tel + " , userid = " + userid );
				if (mWebView != null ) {
					// userid goes in without quotes, so the page receives it as a number.
					mWebView.loadUrl("javascript:loginMessage(" +userid+",'"+escapeJsString(tel)+"')");
				}
			}
			break;

		case TELREQUEST:
			// data is dereferenced without a check, so this branch expects the returning screen to
			// supply an intent.
			String tel = data.getStringExtra("tel");
			Log.d(TAG, "TELREQUEST.tel = "+tel);
			mWebView.loadUrl("javascript:loginTel('" +escapeJsString(tel)+"')");
			break;
		// address picked
		case 104:
			// -2 is kept when "position" is missing.
			mSitePosition = data.getIntExtra("position", -2);
			String site = data.getStringExtra("site");
			String name = data.getStringExtra("name");
			String telString = data.getStringExtra("tel");
			Log.d(TAG, "mSitePosition.onactivity = "+ mSitePosition + " , site = " + site);
			if (mWebView != null ) {
				// Each value is escaped for single quotes, so "O'Hare" is sent as 'O\'Hare'. A
				// null value arrives as the text 'null'.
				String url = "javascript:sendAddress('"+ escapeJsString(site)+"','"+ escapeJsString(name) +"','"+ escapeJsString(telString)+"')";
				mWebView.loadUrl(url);
				Log.d("xxx5", "");
			}
			break;
		}
	}
	
	// escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJsString(String value) {
		// This is the word null, not a JavaScript null, because callers wrap the result in quotes.
		if (value == null) {
			return "null";
		}
		// Backslashes are doubled first so the backslashes added later are not doubled again. For
		// example, a'b becomes a\'b and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * Last "position" from result 104, with -2 meaning none received.
	 */
	private int mSitePosition = -2;
	
	
	

}
