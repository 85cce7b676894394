/*
 * Main screen: a sliding-menu activity with CookerViewpagerFragment as content and
 * LeftSlidingMenuFragment as the left menu. onCreate builds the menu and content, reads the
 * location once, registers the IWXAPI app id, registers a broadcast receiver and starts the push
 * service. The menu fragment and MyHomeDialog are both given mHandler. Through it the menu can
 * toggle a marker on the content fragment, and the loading dialog is dismissed on message 7.
 * onDestroy unregisters the receiver before the superclass teardown.
 */
package com.norsavan.yami.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norsavan.yami.R;
import com.norsavan.yami.personal.PersonalInfoItem;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.MyLocationManager;

import java.util.HashMap;

@SuppressLint("NewApi")
public class HomeAcitivity extends SlidingFragmentActivity implements
		View.OnClickListener {

	/**
	 * Copied once in initView and not refreshed afterwards.
	 */
	private double latitude;
	private double longitude;

	private String userIdString = "userId";
	private String longitudeString = "longitude";
	private String latitudeString = "latitude";
	private String start = "start";
	private String count = "count";
	private String cookIdString = "cookId";

	private LocationManager manager;

	/**
	 * Replaced by switchContent; handler messages 8 and 9 act on whichever fragment is current.
	 */
	private CookerViewpagerFragment mContent;

	protected SlidingMenu mSlidingMenu;

	/**
	 * Shown at the end of initSlidingMenu and dismissed when message 7 arrives.
	 */
	Dialog mPersonalOrderDialog;

	/**
	 * Passed to both createWXAPI and registerApp.
	 */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	private SharedPreferences sp;

	private String LOGINBYTEL = "login_tel";

	private final int TELREQUEST = 102;
	/**
	 * Compared against resultCode in onActivityResult, as is TELREQUEST.
	 */
	private final int WXENTRYactivityResult = 0;

	private MessageReceiver mMessageReceiver;
	/**
	 * The receiver ignores broadcasts with any other action.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.baidupush.mybrocast";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public static boolean isForeground = false;
	/**
	 * Shared by the left menu fragment and MyHomeDialog; each case acts on mContent or
	 * mPersonalOrderDialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// show the point
			case 8:
				mContent.setPointVisiable();
				break;
			// hide the point
			case 9:
				mContent.setPointInvisiable();

				break;
			// location obtained
			case 2000:
				// msg.obj must be a HashMap; any other type throws ClassCastException. Either way
				// this case only logs.
				if (((HashMap<String, Object>) msg.obj).containsKey("xy")) {
					Log.d("xxx5","success");
				}
				break;
			// home fragment finished loading
			case 7:
				// The animation is reapplied before dismissing, so the close uses the
				// loading-dialog style.
				if (mPersonalOrderDialog != null
						&& mPersonalOrderDialog.isShowing()) {
					mPersonalOrderDialog.getWindow().setWindowAnimations(
							R.style.loading_dialog_animal_style);
					mPersonalOrderDialog.dismiss();
				}
				
				break;
			}
		};
	};
	private MyLocationManager.YamiLocaltion mLocaltion;

	/**
	 * High priority places this receiver early among ordered-broadcast receivers for the action.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public void unRegisterMessageReceiver() {
		// The null check lets this run even if registration never happened.
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
		}
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only logs the "message" extra; title and extras are not read.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String s = "message : " + messge + "\n";
				new Gson();
				Log.d("xxx5", "showMsg = " + s);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Menu and content fragments are set up before setContentView, and initView only after it.
		initSlidingMenu();

		setContentView(R.layout.activity_main);
		initView();

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		// 将该app注册到微信
		api.registerApp(APP_ID);

		
		registerMessageReceiver();
		
		// Login type 0 with the push API key, using the application context.
		PushManager.startWork(getApplicationContext(),
				0, "YOUR_BAIDU_PUSH_API_KEY");

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("xxx5", "onResume ");
	}
	
	
	
	@Override
	protected void onDestroy() {
		unRegisterMessageReceiver();
		super.onDestroy();
	}

	private void initView() {
		// One-shot read; a location that arrives later does not update these fields.
		mLocaltion = MyLocationManager.getLoacaltion(this);
		latitude = mLocaltion.latitude;
		longitude = mLocaltion.longitude;
	}

	private void initSlidingMenu() {
		mContent = new CookerViewpagerFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();
		setBehindContentView(R.layout.main_left_layout);
		getActionBar().hide();

		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		LeftSlidingMenuFragment mFrag = new LeftSlidingMenuFragment();
		mFragementTransaction.replace(R.id.main_left_fragment, mFrag);
		mFragementTransaction.commit();

		// Lets the menu fragment send messages 8 and 9 to show or hide the marker on mContent.
		mFrag.setmPointHandler(mHandler);

		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		// 设置触摸屏幕的模式
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setBehindScrollScale(0.0f);
		// 280dp converted to pixels, for example 560px at density 2.0.
		mSlidingMenu.setBehindWidth(dip2px(this, 280));

		// The dialog gets mHandler, so message 7 sent through it closes the dialog.
		mPersonalOrderDialog = new MyHomeDialog(this,
				R.style.dialog_full_Transparent, mHandler);
		mPersonalOrderDialog.getWindow().setWindowAnimations(
				R.style.loading_dialog_animal_style);
		mPersonalOrderDialog.show();

	}

	// dip2pix
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.33 gives
		// 13.3 + 0.5 = 13.8, which becomes 13.
		return (int) (dpValue * scale + 0.5f);
	}

	public SlidingMenu getMySlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			mSlidingMenu.showMenu(true);
			break;
		}
	}

	/**
	 * Opens the menu without animation; the null check covers calls before initSlidingMenu.
	 */
	public void disShowSlidMenu() {
		if (mSlidingMenu != null) {
			mSlidingMenu.showMenu(false);
		}
	}

	/**
	 * Swaps the content fragment, then slides the menu closed so the new content is visible.
	 */
	public void switchContent(CookerViewpagerFragment fragment) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();

		getSlidingMenu().showContent();
	}

	/**
	 * Branches on resultCode, and each branch only logs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("xxx5", "onActivityResult.requestCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case WXENTRYactivityResult:
			String userid = ConstantUtils.getUserId();
			// Assumed non-null, since getUserTel is called on it directly.
			PersonalInfoItem personalInfoItem = ConstantUtils.getPersonalInfoItem();
			Log.d("xxx5", "LOGINREQUEST . userid = " + userid + " , tel = "
					+ personalInfoItem.getUserTel());
			break;

		case TELREQUEST:
			// data is dereferenced without a check.
			String tel = data.getStringExtra("tel");
			Log.d("xxx5", "TELREQUEST.tel = " + tel);
			break;
		// address picked
		case 104:
			int mSitePosition = data.getIntExtra("position", -2);
			String site = data.getStringExtra("site");
			Log.d("xxx5", "mSitePosition.onactivity = " + mSitePosition
					+ " , site = " + site);

			break;
		}
	}

}
