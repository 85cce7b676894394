/*
 * Hosts a web page inside an activity and lets the page's JavaScript open native screens. onCreate
 * reads the URL from the "webview_url" extra, configures the WebView and starts loading it behind
 * a progress dialog. It then registers JsTojava under the name "injs". Bridge calls arrive off the
 * main thread, so each one posts its work to mHandler, which also ends the progress dialog when it
 * receives load outcomes. Screens started for a result report back through onActivityResult, which
 * calls named page functions through "javascript:" URLs. The Back key walks the page history
 * before leaving the activity.
 */
package com.norsavan.yami.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alipay.sdk.pay.BaseOrderRequestItem;
import com.alipay.sdk.pay.BasePayItem;
import com.alipay.sdk.pay.GoodsOrderActivity;
import com.google.gson.Gson;
import com.norsavan.yami.R;
import com.norsavan.yami.comment.CommentActivity;
import com.norsavan.yami.cooker.VipApply_1421Activity;
import com.norsavan.yami.cooker.VipApply_WKActivity;
import com.norsavan.yami.personal.PersonalInfoItem;
import com.norsavan.yami.personalorder.BaseOrderActivity;
import com.norsavan.yami.personalorder.H5PayActivity;
import com.norsavan.yami.personalorder.PayUtils;
import com.norsavan.yami.personalorder.RepastAdressActivity;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.CustomProgress;
import com.norsavan.yami.wxapi.WXEntryActivity;
import com.norsavan.yami.wxapi.WXEntryActivityUpdateTel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Opens further pages as new instances of itself, so a chain of web screens becomes an ordinary
 * activity back stack.
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "NewApi" })
public class BaseWebViewActivity extends Activity {

	public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";

	private WebView mWebView;
	private TextView mTitleView;
	private TextView mRightTextView;
	private ImageButton mRightButton;
	// Request code for the WeChat login screen. Login data is forwarded to the page only when this
	// code comes back together with result code 0.
	private static final int LOGINREQUEST = 101;

	// When a chooser result arrives with RESULT_OK but no data, this path, if set, becomes the
	// single Uri returned to the page.
	private String mCameraPhotoPath;

	// Has the same value as the chooser's FILECHOOSER_RESULTCODE, so onActivityResult uses this
	// constant to recognise files picked through openFileChooser.
	public static final int INPUT_FILE_REQUEST_CODE = 1;
	private ValueCallback<Uri[]> mFilePathCallback;
	// A pending single-file callback from openFileChooser. While it is non-null, new pick requests
	// are ignored; onActivityResult answers it and clears it.
	private ValueCallback<Uri> mUploadMessage;
	private CustomProgress mProgressDialog;

	private final int TELREQUEST = 102;
	// In onActivityResult this is compared against the result code, not the request code.
	private final int WXENTRYactivityResult = 0;
	private final int SITERESULT = 103;
	private String TAG = "BaseWebViewActivity";
	// The last address index returned by the address screen, -2 until one arrives. It is sent back
	// to that screen as its "position" extra.
	private int mSitePosition = -2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_webview_layout);
		// Here the URL is only logged; initData reads the same extra again to load it.
		String url = getIntent().getStringExtra("webview_url");
		Log.d("xxx5", "url = " + url);
		mWebView = (WebView) findViewById(R.id.webview);
		View view = ConstantUtils.initActionBar(this);
		mTitleView = (TextView) view.findViewById(R.id.actionbar_title);
		mRightButton = (ImageButton) view.findViewById(R.id.actionbar_right_button);
		mRightTextView = (TextView) view.findViewById(R.id.actionbar_right_title);
		// This call must come after mWebView is assigned, because setUpWebViewDefaults sets its
		// plain WebViewClient on the field, not on its parameter. The MyWebViewClient set further
		// down then replaces that client.
		setUpWebViewDefaults(mWebView);
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		}

		// Loading starts here, before the settings, clients and the "injs" bridge below are
		// applied later in this method.
		initData();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MiB cap for the application cache stored in the
		// app's cache directory.
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Replaces the plain client set in setUpWebViewDefaults. It is handed mHandler, and
		// messages 1011 and 1012 on that handler end the loading dialog.
		mWebView.setWebViewClient(new MyWebViewClient(this, mHandler));
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public Bitmap getDefaultVideoPoster() {
				return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.video_poster);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			// The value 1 equals INPUT_FILE_REQUEST_CODE, which is how onActivityResult routes the
			// picked file back to mUploadMessage.
			private static final int FILECHOOSER_RESULTCODE = 1;

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {

				openFileChooser(uploadMsg, "");
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				// Only one pick can run at a time: while an earlier callback is still waiting, the
				// new callback is dropped without being answered.
				if (mUploadMessage != null)
					return;
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				// acceptType is not applied; the chooser offers every file type.
				i.setType("*/*");
				BaseWebViewActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				// The action bar title follows each page's document title.
				mTitleView.setText(title);
			}

		});

		// Page script reaches the JsTojava methods as injs.methodName(...).
		mWebView.addJavascriptInterface(new JsTojava(), "injs");

	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.destroy();
		}
		RequestManager.cancelAll(TAG);
		super.onDestroy();
	}

	// Builds the prefix JPEG_ followed by a yyyyMMdd_HHmmss local timestamp and an underscore.
	// File.createTempFile adds a unique part between that prefix and ".jpg" and creates the empty
	// file in the public Pictures directory. It throws IOException if the file cannot be created.
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File imageFile = File.createTempFile(imageFileName, /* prefix */
		".jpg", /* suffix */
		storageDir /* directory */
		);
		return imageFile;
	}

	/**
	 * Sets up the defaults for the web view: JavaScript, wide viewport and
	 * pinch zoom without the zoom buttons.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setUpWebViewDefaults(WebView webView) {
		WebSettings settings = webView.getSettings();

		// Enable Javascript
		settings.setJavaScriptEnabled(true);

		// Use WideViewport and Zoom out if there is no viewport defined
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		// Enable pinch to zoom without the zoom buttons
		settings.setBuiltInZoomControls(true);

		// The test is strictly greater than HONEYCOMB, so the on-screen zoom buttons are hidden
		// from API 12 onward while pinch zoom stays on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			// Hide the zoom controls for HONEYCOMB+
			settings.setDisplayZoomControls(false);
		}

		// Turns on remote debugging for every WebView in the app process, not only this one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// chromium, enable automatic debugging
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// This targets the field, not the parameter, and onCreate later overwrites it with
		// MyWebViewClient.
		mWebView.setWebViewClient(new WebViewClient());

	}

	// The progress dialog is shown only when a URL is present. Without a "webview_url" extra
	// nothing loads, no dialog appears and the WebView stays blank.
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			String url = intent.getStringExtra("webview_url");
			Log.d(TAG, "mWebView.loadUrl(url).url = " + url);
			if (url != null) {
				mProgressDialog = CustomProgress.getDialog(this, null, true, null);
				mProgressDialog.show();
				mWebView.loadUrl(url);
			}
		}
	}

	// The handler is created while the activity is being constructed on the main thread, so it
	// runs work on the main looper. WebView calls JavaScript interface methods on a background
	// thread, which is why every bridge method posts its UI work here.
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The dialog is dismissed and the view's visibility changed only while the dialog is
			// still showing. A second 1011 or 1012 after dismissal does nothing.
			case 1011:// LOADSUCCESS
				Log.d("xxx5", "mHandler.LOADSUCCESS");
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					if (BaseWebViewActivity.this.mWebView != null) {
						BaseWebViewActivity.this.mWebView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 1012:// LOADFAILED
				Log.d("xxx5", "mHandler.LOADFAILED");
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					if (BaseWebViewActivity.this.mWebView != null) {
						// INVISIBLE hides the failed page but keeps its layout space.
						BaseWebViewActivity.this.mWebView.setVisibility(View.INVISIBLE);
					}
				}
				break;

			default:
				break;
			}

		};
	};

	// Exposed to page script as "injs". Every public method is annotated @JavascriptInterface and
	// only posts a Runnable to mHandler, so the work runs on the main thread after the call
	// returns to the page.
	class JsTojava {

		@JavascriptInterface
		public void bridgePushVC(final String url, int vcType, final int popNum) {
			Log.d(TAG, "bridgePushVC.url = " + url);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// A null url with popNum 1 only closes this screen. Otherwise popNum decides:
					// -1 closes, 0 opens url in a new instance, 1 opens it and then closes this
					// one. For example, "a.html" with popNum 1 starts a new activity and then
					// finishes this one. A null url with popNum 0, or any other popNum, does
					// nothing.
					if (url == null && popNum == 1) {
						BaseWebViewActivity.this.finish();
					} else {
						Intent i = new Intent(BaseWebViewActivity.this, BaseWebViewActivity.class);
						switch (popNum) {
						case -1:// 关闭当前页面
							BaseWebViewActivity.this.finish();
							break;
						case 0:// 打开新页面
							if (url != null) {
								i.putExtra("webview_url", url);
								BaseWebViewActivity.this.startActivity(i);
							}
							break;
						case 1:// 打开新页面并关闭当前页面
							if (url != null) {
								i.putExtra("webview_url", url);
								BaseWebViewActivity.this.startActivity(i);
								BaseWebViewActivity.this.finish();
							}
							break;

						default:
							break;
						}
					}

				}
			});
		};

		/**
		 * @param type
		 *            类型 0、图片 1、文字 2、客服 3、评论
		 * @param title
		 *            文字标题
		 * @param url
		 *            跳转地址
		 * @param tel
		 *            客服
		 * @param msg
		 *            厨师ID
		 */
		@JavascriptInterface
		public void bridgeShowNavRightInfo(final int type, final String title, final String url, final String tel, final String msg) {
			// Views are only made visible here, never hidden, and each call replaces the click
			// listener. A later call with a different type can therefore leave both the right
			// button and the right text showing.
			Log.d(TAG, "bridgeShowNavRightInfo.type = " + type);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					switch (type) {
					case 0:// 图片
						mRightButton.setVisibility(View.VISIBLE);
						mRightButton.setBackgroundResource(R.drawable.yami_xieyi_icon);
						mRightButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(BaseWebViewActivity.this, BaseWebViewActivity.class);
								// Uses the url captured when the bridge call arrived; each click
								// opens it in a fresh instance of this activity.
								intent.putExtra("webview_url", url);
								BaseWebViewActivity.this.startActivity(intent);
							}
						});

						break;
					case 1:// 文字
						mRightTextView.setText(title);
						mRightTextView.setVisibility(View.VISIBLE);
						mRightTextView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(BaseWebViewActivity.this, BaseWebViewActivity.class);
								intent.putExtra("webview_url", url);
								BaseWebViewActivity.this.startActivity(intent);
							}
						});
						break;
					case 2:// 客服icon
						mRightButton.setVisibility(View.VISIBLE);
						mRightButton.setBackgroundResource(R.drawable.contact_kf_icon);
						mRightButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final Dialog dialog = ConstantUtils.showBaseDialog(BaseWebViewActivity.this);
								TextView leftTextView = (TextView) dialog.findViewById(R.id.basedialog_leftTextView);
								TextView rightTextView = (TextView) dialog.findViewById(R.id.basedialog_rightTextView);
								TextView titleTextView = (TextView) dialog.findViewById(R.id.basedialog_title);
								TextView msgTextView = (TextView) dialog.findViewById(R.id.basedialog_msg);
								leftTextView.setText(R.string.i_know);
								rightTextView.setText(R.string.setting_contact);
								titleTextView.setText(R.string.setting_contact);
								msgTextView.setText(R.string.Service_about);

								leftTextView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								rightTextView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();// tel
										// tel is the value captured from the bridge call.
										// ACTION_CALL dials immediately rather than opening the
										// dialer, and it needs the CALL_PHONE permission.
										Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
										startActivity(intent);
									}
								});
							}
						});
						break;
					case 3:// 评论
						mRightButton.setVisibility(View.VISIBLE);
						mRightButton.setBackgroundResource(R.drawable.yami_cook_black);
						mRightButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 跳转到评论列表
								Intent intent = new Intent(BaseWebViewActivity.this, CommentActivity.class);
								// The msg argument travels to the comment list under the key
								// "cookId".
								intent.putExtra("cookId", msg);
								startActivity(intent);
							}
						});
						break;

					default:
						break;
					}
				}
			});
		};

		/**
		 * @param type
		 *            跳转类型: 0、订单 1、商品订单 2、VIP申请(1421) 3、VIP申请(WK)
		 * @param jsonData
		 *            json数据
		 */
		@JavascriptInterface
		public void JsToPay(final int type, final String jsonData) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Gson gson = new Gson();
					// jsonData is parsed before type is checked, so types 2 and 3 parse it even
					// though they do not use it. Malformed JSON makes Gson throw inside this
					// Runnable.
					BasePayItem basePayItem = gson.fromJson(jsonData, BasePayItem.class);
					Bundle bundle = new Bundle();
					switch (type) {
					case 0:
						Log.d("xxx5", "t.c =" + basePayItem.cookerId + " , basePayItem.menuId= " + basePayItem.menuId + ", t .price = " + basePayItem.orderPrice);
						Intent intent = new Intent(BaseWebViewActivity.this, BaseOrderActivity.class);
						// The whole parsed object is passed as a Serializable extra under
						// "pay_json_string"; cases 0 and 1 differ only in the target activity.
						bundle.putSerializable("pay_json_string", basePayItem);
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					case 1:
						Log.d("xxx5", "t.c =" + basePayItem.cookerId + " , basePayItem.menuId= " + basePayItem.menuId + ", t .price = " + basePayItem.orderPrice);
						Intent intent1 = new Intent(BaseWebViewActivity.this, GoodsOrderActivity.class);
						bundle.putSerializable("pay_json_string", basePayItem);
						intent1.putExtras(bundle);
						startActivity(intent1);
						break;
					case 2:
						Intent intent2 = new Intent(BaseWebViewActivity.this, VipApply_1421Activity.class);
						startActivity(intent2);
						break;
					case 3:
						Intent intent3 = new Intent(BaseWebViewActivity.this, VipApply_WKActivity.class);
						startActivity(intent3);
						break;
					default:
						break;
					}
				}
			});
		}

		/**
		 * @param type
		 *            0、支付宝 1、微信
		 * @param jsonData
		 *            json数据
		 * @param method
		 *            回调方法
		 */
		@JavascriptInterface
		public void bridgeJumpToPay(final int type, final String jsonData, final String method) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Gson gson = new Gson();
					BaseOrderRequestItem mBaseOrderRequestItem = gson.fromJson(jsonData, BaseOrderRequestItem.class);
					PayUtils payUtils = new PayUtils(BaseWebViewActivity.this);
					payUtils.setNoDialog(false);
					payUtils.setmBaseOrderRequestItem(mBaseOrderRequestItem);
					// PayUtils is configured before either payment path starts: it gets the parsed
					// order, with dialogs allowed and finishActivity set to false.
					payUtils.finishActivity(false);
					switch (type) {
					case 0:
						payUtils.check();
						break;
					case 1:
						payUtils.wxPay();
						break;
					default:
						break;
					}
					// This runs straight after the payment is started and for every type,
					// including unknown ones. method is spliced in without quotes, so it must be a
					// bare function name; for example "payDone" becomes javascript:payDone().
					mWebView.loadUrl("javascript:" + method + "()");
				}

			});

		}

		@JavascriptInterface
		public void bridgeLogin() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(BaseWebViewActivity.this, WXEntryActivity.class);
					// The result returns in onActivityResult, which passes the user id and phone
					// to the page's loginMessage function.
					startActivityForResult(intent, LOGINREQUEST);
				}
			});
		}

		@JavascriptInterface
		public void bridgeBinding() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(BaseWebViewActivity.this, WXEntryActivityUpdateTel.class);
					// Started with request code 102. onActivityResult's 102 branch reads the "tel"
					// extra and calls loginTel.
					startActivityForResult(intent, TELREQUEST);
				}
			});
		}

		@JavascriptInterface
		public void showContactKF() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ConstantUtils.ContactKF(BaseWebViewActivity.this);
				}
			});

		}

		@JavascriptInterface
		public void ScreenShot() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ConstantUtils.ScrrenShot(BaseWebViewActivity.this);
				}
			});

		}

		@JavascriptInterface
		public void addressManager() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(BaseWebViewActivity.this, RepastAdressActivity.class);
					intent.putExtra("position", mSitePosition);
					// 104 is also the value that onActivityResult matches to forward the chosen
					// address to sendAddress.
					startActivityForResult(intent, 104);
				}
			});

		}

		@JavascriptInterface
		public void showBaseDialog(final String msg, final String methodName) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					final Dialog dialog = ConstantUtils.showBaseDialog(BaseWebViewActivity.this);
					TextView leftTextView = (TextView) dialog.findViewById(R.id.basedialog_leftTextView);
					TextView rightTextView = (TextView) dialog.findViewById(R.id.basedialog_rightTextView);
					TextView titleTextView = (TextView) dialog.findViewById(R.id.basedialog_title);
					TextView msgTextView = (TextView) dialog.findViewById(R.id.basedialog_msg);
					leftTextView.setText(R.string.app_ok);
					rightTextView.setText(R.string.app_cancel);
					titleTextView.setVisibility(View.GONE);
					msgTextView.setText(msg);

					leftTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mWebView != null) {
								Log.d("xxx5", "url = javascript:" + methodName + "()");
								mWebView.loadUrl("javascript:" + methodName + "()");
							}
							dialog.dismiss();
						}
					});
					rightTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

				}
			});

		}

		@JavascriptInterface
		public void showPayActivity(final int type, final String orderNumber) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(BaseWebViewActivity.this, H5PayActivity.class);
					// Passes the type and order number through unchanged under the ConstantUtils
					// keys; nothing comes back to the page.
					intent.putExtra(ConstantUtils.PAY_TYPE, type);
					intent.putExtra(ConstantUtils.PAY_ORDERNUMBER, orderNumber);
					startActivity(intent);
					Log.d("xxx5", "showPayActivity type = " + type);
					Log.d("xxx5", "showPayActivity orderNumber = " + orderNumber);
				}
			});
		}

		@JavascriptInterface
		public void finishActivity() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					BaseWebViewActivity.this.finish();
				}
			});
		}

		@JavascriptInterface
		public void addActivityToList() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "addActivityToList");
					// Hands this activity to the AppData singleton. The two bridges below pass a
					// page-supplied index, or nothing, to the same singleton.
					AppData.getInstance().addActivity(BaseWebViewActivity.this);
				}
			});
		}

		@JavascriptInterface
		public void removeActivityList(final int position) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "removeActivityList");
					AppData.getInstance().removeActivityList(position);
				}
			});
		}

		@JavascriptInterface
		public void cleanAllActivityList() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "cleanAllActivityList");
					AppData.getInstance().cleanAllActivityList();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up
		// to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 转义后放入单引号包围的 JavaScript 字符串
	 */
	private static String escapeJsString(String value) {
		// Null stays null. When concatenated, it then becomes the four characters null between the
		// quotes.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslashes added afterwards for quotes and line
		// breaks are not doubled again. For example, O'Ne\ll becomes O\'Ne\\ll.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * 处理登录、绑定手机号、选择地址及选择文件的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		Log.d(TAG, "onActivityResult.requestCode = " + requestCode);
		Log.d(TAG, "onActivityResult.resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by resultCode. The login branch also checks the request code, while
		// the 102 and 104 branches run whenever a screen returns that result code.
		switch (resultCode) {
		case WXENTRYactivityResult:

			if (requestCode == LOGINREQUEST) {
				String userid = ConstantUtils.getUserId();
				PersonalInfoItem personalInfoItem = ConstantUtils.getPersonalInfoItem();
				Log.d(TAG, "LOGINREQUEST . userid = " + userid + " , tel = " + personalInfoItem.getUserTel());
				Log.d("xxx5", "url =  = javascript:loginMessage(" + userid + "," + personalInfoItem.getUserTel() + ")");
				// The phone defaults to "0" when it is null or empty. Both values are inserted
				// without quotes: user id 42 with no phone gives javascript:loginMessage(42,0).
				String tel = "0";
				if (personalInfoItem.getUserTel() != null && !personalInfoItem.getUserTel().equals("")) {
					tel = personalInfoItem.getUserTel();
				}
				Log.d("xxx5", "tel = " + tel + " , userid = " + userid);
				if (mWebView != null) {
					mWebView.loadUrl("javascript:loginMessage(" + userid + "," + tel + ")");
				}
			}
			break;
		case TELREQUEST:
			String tel = data.getStringExtra("tel");
			Log.d(TAG, "TELREQUEST.tel = " + tel);
			// tel is inserted without quotes, the same way as in loginMessage.
			mWebView.loadUrl("javascript:loginTel(" + tel + ")");
			break;
		case 104:
			// Keeps -2 when the returned intent has no "position" extra.
			mSitePosition = data.getIntExtra("position", -2);
			String site = data.getStringExtra("site");
			String name = data.getStringExtra("name");
			String telString = data.getStringExtra("tel");
			Log.d(TAG, "mSitePosition.onactivity = " + mSitePosition + " , site = " + site);
			if (mWebView != null) {
				// Each value is escaped and wrapped in single quotes. A site of Bob's Cafe is sent
				// as 'Bob\'s Cafe'.
				String url = "javascript:sendAddress('" + escapeJsString(site) + "','" + escapeJsString(name) + "','" + escapeJsString(telString) + "')";
				mWebView.loadUrl(url);
				Log.d("xxx5", "");
			}
			break;
		}

		// 网页选文件（openFileChooser）：把选中的文件交给页面并清掉回调，下次才能再选
		if (requestCode == INPUT_FILE_REQUEST_CODE && mUploadMessage != null) {
			// A cancelled pick or a missing intent answers null, which tells the page that no file
			// was chosen.
			mUploadMessage.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
			mUploadMessage = null;
		}
		if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
			// With RESULT_OK, the intent's data string is used if present. Without an intent,
			// mCameraPhotoPath is used if set; in every other case the result is null.
			Uri[] results = null;

			// Check that the response is a good one
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					// If there is not data, then we may have taken a photo
					if (mCameraPhotoPath != null) {
						results = new Uri[] { Uri.parse(mCameraPhotoPath) };
					}
				} else {
					String dataString = data.getDataString();
					if (dataString != null) {
						results = new Uri[] { Uri.parse(dataString) };
					}
				}
			}

			// The callback is answered once and then cleared, so the page can start a new pick.
			mFilePathCallback.onReceiveValue(results);
			mFilePathCallback = null;
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
