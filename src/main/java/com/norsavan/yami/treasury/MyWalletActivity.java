/*
 * Shows a wallet web page in a WebView, loaded by POSTing the current user id, and lets that page
 * change the action bar. onCreate first sets up the action bar, then configures the WebView, its
 * title tracking and the JavaScript bridge, and only then posts the request. initActionBar binds
 * the right-hand button and text view. The page calls bridgeShowNavRightInfo through the bridge;
 * that call is passed to the main thread via mHandler and points the button or text at a URL
 * opened in BaseWebViewActivity. The back key steps through the WebView history before leaving the
 * screen.
 */
package com.norsavan.yami.treasury;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsavan.yami.R;
import com.norsavan.yami.utils.BaseWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;

import org.apache.http.util.EncodingUtils;

/**
 * <pre>
 * Description : 我的钱包
 * </pre>
 */
@SuppressLint("SetJavaScriptEnabled")
public class MyWalletActivity extends Activity {

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the activity, which is the main thread; JsToJava posts Runnables here to touch
     * views on that thread, and handleMessage has no work of its own.
     */
    private Handler    mHandler = new Handler() {
                                    public void handleMessage(Message msg){
                                        
                                    }
                                };
    private WebView    mWebView;
    /**
     * Set in initActionBar; the bridge callbacks dereference this and mRightTextView, so they must
     * be bound before the page can load.
     */
    private ImageButton mRightButton;
    private TextView   mRightTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_webview_layout);
        // Runs before the page request below, so the right-hand views exist by the time any script
        // can call the bridge.
        initActionBar();

        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each title the page reports replaces the text of the action bar's title view, so
                // the heading follows the page as it navigates.
                TextView actionBarTitle = (TextView) getActionBar().getCustomView().findViewById(R.id.actionbar_title);
                actionBarTitle.setText(title);
            }
        });
        // Page scripts reach JsToJava under the name "stub"; only its @JavascriptInterface methods
        // are callable from them.
        mWebView.addJavascriptInterface(new JsToJava(), "stub");
        // The body is form-encoded by plain concatenation, for example an id of 42 gives
        // "userId=42".
        String postData = "userId="+ConstantUtils.getUserId();
        // postUrl sends these UTF-8 bytes as the POST body of the initial load.
        mWebView.postUrl(OnlineUtils.URL_OF_WALLET, EncodingUtils.getBytes(postData, "utf-8"));
        
    }

    private void initActionBar() {
        ConstantUtils.initActionBar(R.string.my_wallet, this);
        mRightButton = (ImageButton) getActionBar().getCustomView().findViewById(R.id.actionbar_right_button);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setBackgroundResource(R.drawable.yami_xieyi_icon);
        mRightTextView = (TextView) getActionBar().getCustomView().findViewById(R.id.actionbar_right_title);
        // Default click opens the URL_OF_PLACE_WALLETXY page in BaseWebViewActivity through the
        // "webview_url" extra; a mode 0 bridge call replaces this listener.
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWalletActivity.this, BaseWebViewActivity.class);
                intent.putExtra("webview_url", OnlineUtils.URL_OF_PLACE_WALLETXY);
                startActivity(intent);
            }
        });
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every link inside this WebView instead of handing it to
            // another app.
            return false;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history; only when there is none does the default handling
        // close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class JsToJava {
        @JavascriptInterface
        public void bridgeShowNavRightInfo(final int showMod, final String title, final String url,String telno) {
            // 网页在 JavaBridge 线程上调用，改视图要回到主线程
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Mode 0 swaps the button icon and points its click at url; mode 1 sets the
                    // text view to title and points its click at url; any other value changes
                    // nothing.
                    switch (showMod) {
                    case 0:
                        mRightButton.setBackgroundResource(R.drawable.img_cancel);
                        mRightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MyWalletActivity.this, BaseWebViewActivity.class);
                                intent.putExtra("webview_url", url);
                                startActivity(intent);
                            }
                        });
                        break;
                    // Mode 1 leaves the button's listener as it was, so the button keeps opening
                    // whatever it opened before.
                    case 1:
                        mRightTextView.setText(title);
                        mRightTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MyWalletActivity.this, BaseWebViewActivity.class);
                                intent.putExtra("webview_url", url);
                                startActivity(intent);
                            }
                        });
                        break;
                    }
                }
            });
        }
    }
}
