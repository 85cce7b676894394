/*
 * Shows a cook's page in a WebView. onCreate reads the cook id from the launching Intent and
 * requests that cook's info, and only when the response arrives does initData load the page URL it
 * carries, wire the action-bar button and register the JavaScript bridge under the name "injs".
 * Through that bridge the page opens order, VIP, login and phone-binding screens; the last two are
 * started for a result. onActivityResult sends those results back into the page as javascript:
 * URLs and escapes each string argument first. A Handler receives page-state messages and toggles
 * the WebView's visibility and the title text.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.BasePayItem;
import com.alipay.sdk.pay.GoodsOrderActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norsavan.yami.R;
import com.norsavan.yami.comment.CommentActivity;
import com.norsavan.yami.cooker.CookerInfoItem;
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

@SuppressLint("JavascriptInterface") public class CookerStoreWebViewActivity extends Activity {
    private WebView mWebView;
    private String mCookerId;
    private String mTitle;
    private TextView mTitleView;
    private CookerInfoItem cookerInfoItem;
    private CustomProgress mProgressDialog;
    
    
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and
     * handleMessage may touch views. initData hands it to ConstantUtils.initWebView.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // page loaded
            case 1011:
                Log.d("xxx5", "mHandler.LOADSUCCESS");
                // mProgressDialog is only created in initData, so a message that arrives before
                // then changes nothing here.
                if (null != mProgressDialog && mProgressDialog.isShowing() && null != mWebView ) {
                    if (!isFinishing()) {
                        mWebView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // page title received
            case 1013:
            	Log.d("xxx5", "mHandler.LOADSUCCESS");
            	if (null != mTitleView) {
            		// msg.obj must hold a String; a null obj leaves the current title in place.
            		if (null != msg.obj) {
            			mTitleView.setText((String) msg.obj);
            		}
            	}
            	break;
            // page load failed
            case 1012:
                Log.d("xxx5", "mHandler.LOADFAILED");
                // INVISIBLE rather than GONE, so the WebView keeps its layout space while hidden.
                if (null != mProgressDialog && mProgressDialog.isShowing() && null != mWebView ) {
                    mWebView.setVisibility(View.INVISIBLE);
                }
                
                break;
            }
        }
        
    };
    
    /**
     * Request code for the login screen; bridgeLogin uses it and onActivityResult matches it.
     */
    private static final int LOGINREQUEST = 101;
    private String TAG = "CookerStoreWebViewActivity";
    private final int TELREQUEST = 102;
    /**
     * Result code that onActivityResult treats as a login reply, but only when the request code is
     * LOGINREQUEST.
     */
    private final int WXENTRYactivityResult = 0;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_webview_layout);
        mWebView = (WebView) findViewById(R.id.webview);
        Intent intent = getIntent();
        if (null != intent) {
            mCookerId = intent.getStringExtra("cookId");
            mTitle = intent.getStringExtra("title");
            mTitleView = (TextView) ConstantUtils.initActionBar(this).findViewById(R.id.actionbar_title);
            loadCookerInfo(mCookerId);
        }
    }
    
    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.destroy();
        }
        // Cancels the requests added under TAG, which includes the cook-info request from
        // loadCookerInfo.
        RequestManager.cancelAll(TAG);
        super.onDestroy();
    }
    
    /**
     * Posts cookId to the cook-info URL, plus userId when one is stored. On success the response's
     * data becomes cookerInfoItem and initData runs. On failure only a toast is shown and the page
     * is never loaded.
     */
    private void loadCookerInfo(String cookerId) {
        String requestUrl = OnlineUtils.URL_OF_COOKER_INFO;
        Map<String, String> params = new HashMap<String, String>();
        // getUserId must return a numeric string, or Integer.valueOf throws NumberFormatException.
        // A value of -1 leaves userId out of the request.
        if(Integer.valueOf(ConstantUtils.getUserId()) != -1) {
        	Log.d("xxx5", "ConstantUtils.getUserId() = "+ConstantUtils.getUserId());
            params.put("userId", ConstantUtils.getUserId());
        }
        params.put("cookId", cookerId);
        GsonRequest<CookerInfoItem.CookerInfoItemRequest> backgroundRequest = new GsonRequest<CookerInfoItem.CookerInfoItemRequest>(requestUrl,
                CookerInfoItem.CookerInfoItemRequest.class, null, new Response.Listener<CookerInfoItem.CookerInfoItemRequest>() {
                    @Override
                    public void onResponse(CookerInfoItem.CookerInfoItemRequest response) {
                        // A null response is dropped silently, so the WebView stays empty.
                        if (response != null) {
                            cookerInfoItem = response.data;
                            initData();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 取不到厨师信息，页面打不开：告诉用户
                        Toast.makeText(CookerStoreWebViewActivity.this, R.string.smssdk_network_error, Toast.LENGTH_SHORT).show();
                    }
                }, params);
        // Tagged with TAG so that onDestroy can cancel it.
        RequestManager.addRequest(backgroundRequest, TAG);
    }
    
    /**
     * Must run after cookerInfoItem is set, because both the page load and the button's click
     * handler read it. The right action-bar button opens CommentActivity for this cook.
     */
    private void initData() {
    	ImageButton imageButton = (ImageButton) getActionBar().getCustomView().findViewById(R.id.actionbar_right_button);
    	
    	imageButton.setBackgroundResource(R.drawable.yami_cook_black);
    	imageButton.setVisibility(View.VISIBLE);
    	imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CookerStoreWebViewActivity.this, CommentActivity.class);
				intent.putExtra("cookId", cookerInfoItem.getCookId());
				CookerStoreWebViewActivity.this.startActivity(intent);
			}
		});
        // The page address comes from the server response, not from the Intent.
        mWebView.loadUrl(cookerInfoItem.getInfoUrl());
        Log.d("xxx5", "cookerInfoItem.getInfoUrl() = " + cookerInfoItem.getInfoUrl());
        // Created after loading starts. The handler's visibility branches only act while this
        // dialog is showing.
        mProgressDialog = CustomProgress.getDialog(this, null, true, null);
        isFinishing();
        // Passes mHandler, whose cases handle messages 1011, 1012 and 1013.
        ConstantUtils.initWebView(mWebView, this, mHandler);
        //add标志到js对象中
        mWebView.addJavascriptInterface(new JsTojava(), "injs");
        
    }
    
    // escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        // A null input gives null back.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                // A Java char is at most 0xFFFF, so each escape is exactly four lower-case hex
                // digits. A surrogate pair becomes two escapes.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
    
    // renders a value as a JavaScript string literal, or null when absent
    private static String toJsLiteral(String value) {
        // Null becomes the bare JavaScript token null, so the page receives null rather than the
        // text "null". Otherwise the value is wrapped in single quotes, so "138" becomes '138'.
        if (value == null) {
            return "null";
        }
        return "'" + escapeJsString(value) + "'";
    }
    
    class JsTojava{
        private Handler mHandler = new Handler();
        //java的方法必须要设置JavascriptInterface这个注解js才能访问java方法
        @JavascriptInterface
        public  void bridgePushVC(String url , int vcType, int popNum){
            // Started through the application context, which is why FLAG_ACTIVITY_NEW_TASK is set.
            // The new screen is given url under "webview_url".
            Intent intent=new Intent(AppData.getInstance(),BaseWebViewActivity.class);
            intent.putExtra("webview_url", url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppData.getInstance().startActivity(intent);
        }
        @JavascriptInterface
        public  void JsToPay(final int type ,final String jsonData){
        	mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    BasePayItem basePayItem = gson.fromJson(jsonData, BasePayItem.class);
                    Bundle bundle = new Bundle();
                    switch (type) {
                    case 0:
                    	Log.d("xxx5", "t.c =" + basePayItem.cookerId + " , basePayItem.menuId= " + basePayItem.menuId + ", t .price = " + basePayItem.orderPrice);
                        Intent intent = new Intent(CookerStoreWebViewActivity.this, BaseOrderActivity.class);
                        // putSerializable needs BasePayItem to be Serializable; the order screen
                        // reads it back under the same key.
                        bundle.putSerializable("pay_json_string", basePayItem);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 1:
                    	Log.d("xxx5", "t.c =" + basePayItem.cookerId + " , basePayItem.menuId= " + basePayItem.menuId + ", t .price = " + basePayItem.orderPrice);

                        Intent intent_goods = new Intent(CookerStoreWebViewActivity.this, GoodsOrderActivity.class);
                        bundle.putSerializable("pay_json_string", basePayItem);
                    	intent_goods.putExtras(bundle);
	                    startActivity(intent_goods);
                        break;
                    case 2:
                    	Intent vipApply_1421Intent = new Intent(CookerStoreWebViewActivity.this, VipApply_1421Activity.class);
                    	startActivity(vipApply_1421Intent);
	                    break;
                    case 3:
                    	Intent vipApplyIntent = new Intent(CookerStoreWebViewActivity.this, VipApply_WKActivity.class);
	                    startActivity(vipApplyIntent);
	                    break;
                    default:
                        break;
                    }
                }
            });  
        }
        @JavascriptInterface
        public void bridgeLogin() {
        	mHandler.post(new Runnable() {
                @Override
                public void run() {
                	Intent intent = new Intent(CookerStoreWebViewActivity.this, WXEntryActivity.class);
                	startActivityForResult(intent, LOGINREQUEST);
                }
            });  

        }
        @JavascriptInterface
        public void bridgeBinding() {
        	mHandler.post(new Runnable() {
                @Override
                public void run() {
                	Intent intent = new Intent(CookerStoreWebViewActivity.this, WXEntryActivityUpdateTel.class);
                	startActivityForResult(intent, TELREQUEST);
                }
            });  

        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history. Only when there is no history left does
        // the default handling run and leave the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mWebView != null) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d(TAG, "onActivityResult.requestCode = "+ requestCode);
    	Log.d(TAG, "onActivityResult.resultCode = "+ resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is on resultCode, not requestCode. Only the login branch also checks the
        // request code.
        switch (resultCode) {
        case WXENTRYactivityResult:
        	if (requestCode == LOGINREQUEST) {
        		String userid = ConstantUtils.getUserId();
        		// The personal info must be non-null here, because its phone is read without a
        		// check.
        		PersonalInfoItem personalInfoItem = ConstantUtils.getPersonalInfoItem();
        		Log.d(TAG,"LOGINREQUEST . userid = " + userid + " , tel = " + personalInfoItem.getUserTel());
        		Log.d("xxx5","url =  = javascript:loginMessage(" + userid +"," + personalInfoItem.getUserTel()+")");
        		String tel = "0";
        		// A null or empty phone is sent as "0".
        		if (personalInfoItem.getUserTel() != null && !personalInfoItem.getUserTel().equals("")) {
        			tel = personalInfoItem.getUserTel();
        		}
        		Log.d("xxx5","tel = " + tel + " , userid = " + userid);
                if (mWebView != null) {
                	// userid goes in unquoted and tel as a quoted literal. For example, user 42
                	// with phone 138 produces javascript:loginMessage(42,'138').
                	mWebView.loadUrl("javascript:loginMessage(" + userid +"," + toJsLiteral(tel) +")");
            	}
        	}
        	break;
        // Taken when the returned result code is 102. data must be non-null, and a missing "tel"
        // reaches loginTel as null.
        case TELREQUEST:
        	String tel = data.getStringExtra("tel");
        	Log.d(TAG,"TELREQUEST.tel = " + tel);
        	mWebView.loadUrl("javascript:loginTel(" + toJsLiteral(tel) + ")");
        	break;
        // address picked
        case 104:
            // A missing "position" extra gives -2, the same value mSitePosition starts with.
            mSitePosition = data.getIntExtra("position", -2);
        	String site = data.getStringExtra("site");
        	String name = data.getStringExtra("name");
        	String telString = data.getStringExtra("tel");
        	Log.d(TAG,"mSitePosition.onactivity = " + mSitePosition + " , site = " + site);
        	if (null != mWebView) {
        		// Each of the three values is escaped and placed inside single quotes, so the
        		// page's sendAddress gets site, name and phone in that order.
        		String url = "javascript:sendAddress('" + escapeJsString(site) + "','" + escapeJsString(name) + "','" + escapeJsString(telString) + "')";
        		mWebView.loadUrl(url);
        	}
        	break;
        }
        
    }
    
    private final int SITERESULT = 103;
    private int mSitePosition = -2;
    
}
