/*
 * Fetches store info for the merchant id passed in the launching intent, then loads the returned
 * page URL into a WebView. It exposes a JsTojava bridge named injs so page scripts can open pages,
 * start order or membership screens, and request login or phone binding. Screens started for a
 * result report back through onActivityResult, which pushes the outcome into the page by calling
 * loginMessage, loginTel or sendAddress through javascript: URLs. Page load and title events
 * arrive as messages on the activity's handler, which toggles WebView visibility and sets the
 * action bar title.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.BasePayItem;
import com.alipay.sdk.pay.GoodsOrderActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norsavan.yami.R;
import com.norsavan.yami.cooker.StoreInfoItem;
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
// 需要在每个可访问到JS接口方法的方法前注释上@JavascriptInterface
public class ActivityStoreWebViewActivity extends Activity
{
	/**
	 * Used both as the request code for phone binding and as a result code matched in
	 * onActivityResult.
	 */
	private final int TELREQUEST = 102;
	private final int WXENTRYactivityResult = 0;
	private WebView mWebView;
	private TextView mTitleView;
	private StoreInfoItem mStoreInfoItem;
	private String mCookerId;
	private String mTitle;
	private CustomProgress mProgressDialog;
	private final int SITERESULT = 103;
	/**
	 * -2 is the starting value and also the fallback when an address result carries no position.
	 */
	private int mSitePosition = -2;
	private String TAG = ActivityStoreWebViewActivity.class.getSimpleName();
	private static final int LOGINREQUEST = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_webview_layout);

		mWebView = (WebView) findViewById(R.id.webview);
		Intent intent = getIntent();
		if (intent != null)
		{
			// This id is later sent as the merchantId parameter of the store info request.
			mCookerId = intent.getStringExtra("activityId");
			mTitle = intent.getStringExtra("title");
			View actionBarView = ConstantUtils.initActionBar(mTitle, this);
			mTitleView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
			loadStoreInfo(mCookerId);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult.requestCode = " + requestCode);
		Log.d(TAG, "onActivityResult.resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		// Dispatches on the result code the child screen returned, not the request code; only the
		// 0 branch also checks which request it answers.
		switch (resultCode)
		{
		case WXENTRYactivityResult:
			if (requestCode == LOGINREQUEST)
			{
				String userid = ConstantUtils.getUserId();
				PersonalInfoItem item = ConstantUtils.getPersonalInfoItem();
				Log.d(TAG, "LOGINREQUEST . userid = " + userid + " , tel = " + item.getUserTel());
				Log.d("xxx5", "url =  = " + "javascript:loginMessage(" + userid + "," + item.getUserTel() + ")");
				// An empty or missing phone number is sent as "0". With userid 25 this yields
				// javascript:loginMessage(25,'0'): the id goes in unquoted as a number, the phone
				// quoted as a string.
				String tel = "0";
				if (item.getUserTel() != null && !item.getUserTel().equals(""))
				{
					tel = item.getUserTel();
				}
				Log.d("xxx5", "tel = " + tel + " , userid = " + userid);
				if (mWebView != null)
				{
					mWebView.loadUrl("javascript:loginMessage(" + userid + ",\'" + escapeJsString(tel) + "\')");
				}
			}
			break;

		case TELREQUEST:
			String telString = data.getStringExtra("tel");
			Log.d(TAG, "TELREQUEST.tel = " + telString);
			mWebView.loadUrl("javascript:loginTel(\'" + escapeJsString(telString) + "\')");
			break;

		// address picked
		case 104:
			mSitePosition = data.getIntExtra("position", -2);
			String site = data.getStringExtra("site");
			String name = data.getStringExtra("name");
			telString = data.getStringExtra("tel");
			Log.d(TAG, "mSitePosition.onactivity = " + mSitePosition + " , site = " + site);
			if (mWebView != null)
			{
				String url = "javascript:sendAddress(\'" + escapeJsString(site) + "\',\'" + escapeJsString(name)
						+ "\',\'" + escapeJsString(telString) + "\')";
				mWebView.loadUrl(url);
				Log.d("xxx5", "");
			}
			break;

		default:
		}
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJsString(String value)
	{
		if (value == null)
		{
			return null;
		}
		// Backslashes are doubled first, so the backslashes added by the later replacements are
		// not doubled again. For example, a'b becomes a\'b and 50% becomes 50\x25. A null value is
		// returned as is and becomes the text null when concatenated into the quotes.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029").replace("%", "\\x25");
	}

	private void loadStoreInfo(String cookerId)
	{
		String url = OnlineUtils.URL_OF_STORE_INFO;
		Map<String, String> params = new HashMap<String, String>();
		// The userId parameter is added only when the stored id is not -1; the id string must
		// parse as an integer here.
		if (Integer.valueOf(ConstantUtils.getUserId()) != -1)
		{
			params.put("userId", ConstantUtils.getUserId());
		}
		params.put("merchantId", cookerId);
		GsonRequest<StoreInfoItem.StoreInfoItemItemRequest> backgroundRequest = new GsonRequest<StoreInfoItem.StoreInfoItemItemRequest>(
			url, StoreInfoItem.StoreInfoItemItemRequest.class, null,
			new Response.Listener<StoreInfoItem.StoreInfoItemItemRequest>()
			{
				@Override
				public void onResponse(StoreInfoItem.StoreInfoItemItemRequest response)
				{
					// Only a non-null response leads to initData, so the page URL is never loaded
					// before mStoreInfoItem is set; a network error shows a toast instead.
					if (response != null)
					{
						mStoreInfoItem = response.data;
						initData();
					}
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// 取不到商铺信息，页面打不开：告诉用户
					Toast.makeText(ActivityStoreWebViewActivity.this, R.string.smssdk_network_error, Toast.LENGTH_SHORT).show();
				}
			}, params);
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}

	private void initData()
	{
		mWebView.loadUrl(mStoreInfoItem.getInfoUrl());
		Log.d("xxx5", "mStoreInfoItem.getInfoUrl() = " + mStoreInfoItem.getInfoUrl());
		mProgressDialog = CustomProgress.getDialog(this, null, true, null);
		// Hands the activity's mHandler to ConstantUtils along with the WebView; the bridge is
		// then registered under the name injs that page scripts call.
		ConstantUtils.initWebView(mWebView, this, mHandler);
		mWebView.addJavascriptInterface(new JsTojava(), "injs");
	}

	/**
	 * Bridge object whose annotated methods page scripts call; every method except bridgePushVC
	 * posts its work through the handler below before starting an activity.
	 */
	class JsTojava
	{
		@SuppressLint("HandlerLeak")
		private Handler mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{

			};
		};

		@JavascriptInterface
		public void bridgePushVC(String url, int needLogin, int animation)
		{
			// Starts straight from the calling thread using the application context, which is why
			// FLAG_ACTIVITY_NEW_TASK is set.
			Intent intent = new Intent(AppData.getInstance(), BaseWebViewActivity.class);
			intent.putExtra("webview_url", url);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppData.getInstance().startActivity(intent);
		}

		@JavascriptInterface
		public void JsToPay(final int type, final String jsonData)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// The JSON is parsed for every type, but only types 0 and 1 pass the
					// BasePayItem on, as a Serializable extra under pay_json_string. Types 2 and 3
					// open membership apply screens without data, and any other type does nothing.
					Gson mGson = new Gson();
					BasePayItem basePayItem = mGson.fromJson(jsonData, BasePayItem.class);
					Intent intent;
					Bundle bundle = new Bundle();
					switch (type)
					{
					case 0:
						Log.d("xxx5", "t.c =" + basePayItem.cookerId + " , basePayItem.menuId= " + basePayItem.menuId
								+ ", t .price = " + basePayItem.orderPrice);
						intent = new Intent(ActivityStoreWebViewActivity.this, BaseOrderActivity.class);
						bundle.putSerializable("pay_json_string", basePayItem);
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					case 1:
						Log.d("xxx5", "t.c =" + basePayItem.cookerId + " , basePayItem.menuId= " + basePayItem.menuId
								+ ", t .price = " + basePayItem.orderPrice);
						intent = new Intent(ActivityStoreWebViewActivity.this, GoodsOrderActivity.class);
						bundle.putSerializable("pay_json_string", basePayItem);
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					case 2:
						intent = new Intent(ActivityStoreWebViewActivity.this, VipApply_1421Activity.class);
						startActivity(intent);
						break;
					case 3:
						intent = new Intent(ActivityStoreWebViewActivity.this, VipApply_WKActivity.class);
						startActivity(intent);
						break;
					}
				}
			});
		}

		@JavascriptInterface
		public void bridgeLogin()
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Intent intent = new Intent(ActivityStoreWebViewActivity.this, WXEntryActivity.class);
					// The result comes back through onActivityResult, where the 0 result branch
					// checks for this request code.
					startActivityForResult(intent, LOGINREQUEST);
				}
			});
		}

		@JavascriptInterface
		public void bridgeBinding()
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Intent intent = new Intent(ActivityStoreWebViewActivity.this, WXEntryActivityUpdateTel.class);
					// The outcome is handled in onActivityResult, which picks the tel branch when
					// the returned result code equals TELREQUEST.
					startActivityForResult(intent, TELREQUEST);
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first steps through the WebView's own history and leaves the activity only when
		// there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack())
		{
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// page loaded
			case 1011:
				Log.d("xxx5", "mHandler.LOADSUCCESS");
				// Visibility changes only while the progress dialog is showing; once it is
				// dismissed, load events leave the WebView as it is.
				if (mProgressDialog != null && mProgressDialog.isShowing())
				{
					if (mWebView != null)
					{
						mWebView.setVisibility(View.VISIBLE);
					}
				}
				break;

			// page load failed
			case 1012:
				Log.d("xxx5", "mHandler.LOADFAILED");
				if (mProgressDialog != null && mProgressDialog.isShowing())
				{
					if (mWebView != null)
					{
						mWebView.setVisibility(View.INVISIBLE);
					}
				}
				break;

			// page title received
			case 1013:
				Log.d("xxx5", "mHandler.LOADSUCCESS");
				// The page title arrives as a String in msg.obj; a null object leaves the current
				// title.
				if (mTitleView!=null && msg.obj!=null)
				{				
					mTitleView.setText((String) msg.obj);
				}
				break;
			}
		};
	};
}
