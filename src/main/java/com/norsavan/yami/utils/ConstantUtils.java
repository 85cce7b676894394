/*
 * Static helpers shared across the app: named codes for handler messages, payment types,
 * preference file names and keys, plus methods that read and write the logged-in user, address,
 * city, payment-success URL and first-load flag in private SharedPreferences obtained from the
 * AppData singleton. Every write goes through commit(), so it finishes on the calling thread
 * before the method returns. Each dialog helper starts from showBaseDialog, which shows one shared
 * layout, then relabels its four text views and wires its two buttons. Payment checks run from
 * payFailedDialogShow into checkOrderStatus, which asks the server for the order status and either
 * shows the dialog again or opens the order page in BaseWebViewActivity. Logout runs from
 * showExitLoginDialog through a server call to exitLogin.
 */
package com.norsavan.yami.utils;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norsavan.yami.R;
import com.norsavan.yami.order.PayStatusInfoItem;
import com.norsavan.yami.personal.PersonalInfoItem;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.CustomProgress;
import com.norsavan.yami.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members, so callers use it through the class name and all state lives in the
 * preference files, not in instances.
 */
public class ConstantUtils {
	/**
	 * 更新个人信息成功后从对话框向profile传递
	 */
	public static final int UPDATE_NAME = 2014;
	public static final String UPDATE_NAME_RESULT_STRING = "name"; 
	public static final int UPDATE_TEL = 2013;
	public static final String UPDATE_TEL_RESULT_STRING = "tel";
	public static final int UPDATE_SITE = 2015;
	public static final String UPDATE_SITE_RESULT_STRING = "site";
	/*百度定位分享参数*/
	public final static String BAIDU_SECRET_KEY="YOUR_BAIDU_SECRET_KEY";//百度sdk_s
	public final static String BAIDU_API_KEY="YOUR_BAIDU_API_KEY";//百度api
	/**
	 * The SHOW_, PAGINATION_ and HOME_ codes take the values 1 to 9 with no repeats, so one
	 * handler switch can tell them apart; reusing a number would merge two states.
	 */
	public final static int SHOW_LOADING = 1;//进入正在loading状态
	public final static int SHOW_CONTENT = 2;//进入正常加载成功状态
	public final static int SHOW_NETWORK_FAIL = 3;//进入网络错误状态
	public final static int SHOW_NO_CONTENT = 4;//进入没有任何内容状态
	public final static int PAGINATION_SUCCEED = 5;//数据load more成功
	public final static int PAGINATION_FAILED = 6;//数据load more失败
	
	public final static int HOME_DIALOG_DISSMIS = 7;//应用版本更新失败后收回对话框
	public final static int HOME_HAVE_UPDATE= 8;//应用版本有更新
	public final static int HOME_HAVE_CANCLEUPDATE= 9;//应用版本取消更新

	/* 支付类型池 */
	public static final int PAYTYPE_PERSONALORDER = 1;//个人中心订单支付
	/**
	 * The payment type codes run from 1 to 5 with no gaps, starting with the personal-order code
	 * above.
	 */
	public static final int PAYTYPE_GOODS = 2;//商品详情支付
	public static final int PAYTYPE_WK = 3;//给我们品料理支付
	public static final int PAYTYPE_1421 = 4;//1421支付
	public static final int PAYTYPE_BASE = 5;//主页banner中的支付
	
	/*********************************** SHAREPREFERENCES ********************************/
	public static String SHAREPREFERENCE_USERNAME = "YMAI_USERINFO"; //用户信息


	/**
	 * Preference file names are public and not final; assigning a new value at runtime makes every
	 * helper below read and write a different file, and data in the old file can no longer be
	 * reached through this class.
	 */
	public static String SHAREPREFERENCE_CITY = "city";// 城市信息
	public static String SHAREPREFERENCE_ADRESS = "address"; //地址信息
	
	/**
	 * The payment-success URL has a file of its own, so exitLogin, which clears only the user and
	 * address files, leaves it in place.
	 */
	public static String SHAREPREFERENCE_SUCCESS_URL = "pay_success_url"; //支付成功后的url
	public static String SHAREPREFERENCE_SUCCESS_URL_KEY = "pay_success_url_key"; //支付成功后的url key


	/* user info */
	public static String USERID="id";//用户ID key
	/**
	 * These are keys inside the user file; every user field is stored as a String, the counts and
	 * the id included, so callers must parse any numbers themselves.
	 */
	public static String USERNAME = "user_name"; //用户名
	public static String CONCERN_COUNT = "concern_cout"; //收藏数
	public static String COMMENT_COUNT = "comment_cout"; //评论数
	public static String AVATARIMAGE_URL = "vatarimageview_url"; //用户头像
	public static String AVATARIMAGE_TEL = "vatarimageview_tel"; //用户电话

	/**
	 * Boolean key that savePersonalInfo and saveUserId set to true and that exitLogin wipes along
	 * with the rest of the user file.
	 */
	public static  String ISLOGINED= "isLogined";

	public static String ORDERITEM="orderitem";// 订单确认的参数
	// 临时存储
	public static String PAY_TYPE = "pay_type";// 支付的类型
	public static String PAY_ORDERNUMBER = "pay_ordernumber";// 订单的号码
	/*********************************** Action ********************************/
	public final static String LOGIN_ACTION="android.provider.login";


		public static String WELCOME_ACTION="yami.wel.action";
	/** 地址相关 */
	public static String CITYNAME = "cityname";// 城市
	/**
	 * ADDRESSNAME is the key saveAdress and getAdress use in the address file; CITYNAME and CITYID
	 * are keys in the city file.
	 */
	public static String ADDRESSNAME = "sitename";// 区域
	public static String CITYID = "cityId";// 城市
	/** 评论ID --评论传值 */
	public static String COMMENTID = "commentId";

	/** 搜索结果 */
	public static String SEARCH_RESULT = "searchresult";


	/** 微信回调Broadcast Action */
	public static String WX_PAY_BRO_ACTION="com.wx.pay.action";
	/** 支付结果广播的接收权限（签名级，只有本应用持有），别的应用发的同名广播收不到 */
	public static final String WX_PAY_BRO_PERMISSION = "com.norsavan.yami.permission.PAY_RESULT";

	/*******************************logioned bro*********************************/
    /**
     * 
     * @return 用户是否登录
     */
	public static boolean isLogined() {
		// The result comes only from the stored ISLOGINED flag, which is false before any save and
		// again after exitLogin.
		SharedPreferences sp = AppData.getInstance().getSharedPreferences(
				SHAREPREFERENCE_USERNAME, Context.MODE_PRIVATE);
		sp.getString(USERNAME, "");
		return sp.getBoolean(ISLOGINED, false);
	}

	/**
	 * 
	 * 用户退出清空数据
	 */
	public static void exitLogin() {
		// Wipes every key in the user file, the login flag and id included, and then every key in
		// the address file; the city, payment-success URL and first-load files are untouched, so a
		// chosen city survives logout.
		SharedPreferences sp = AppData.getInstance().getSharedPreferences(
				SHAREPREFERENCE_USERNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor sp_editor = sp.edit();
		sp_editor.clear();
		sp_editor.commit();
		
		SharedPreferences sp_adress = AppData.getInstance().getSharedPreferences(
				SHAREPREFERENCE_ADRESS, Context.MODE_PRIVATE);
		SharedPreferences.Editor sp_adress_editor = sp_adress.edit();
		sp_adress_editor.clear();
		sp_adress_editor.commit();
		
	}

	/* 获取个人信息 */
	public static PersonalInfoItem getPersonalInfoItem() {
		// Missing keys come back as empty strings, except the id, which falls back to "0" here,
		// unlike the "-1" fallback in getUserId.
		PersonalInfoItem personalInfoItem = new PersonalInfoItem();
		SharedPreferences sp = AppData.getInstance().getSharedPreferences(
				SHAREPREFERENCE_USERNAME, Context.MODE_PRIVATE);
		String name=sp.getString(USERNAME, "");
		String concerncount=sp.getString(CONCERN_COUNT, "");
		String commentcount=sp.getString(COMMENT_COUNT, "");
		String url=sp.getString(AVATARIMAGE_URL, "");
		String tel=sp.getString(AVATARIMAGE_TEL, "");
		String id = sp.getString(USERID, "0");
		
		personalInfoItem.setId(id);
		personalInfoItem.setUserName(name);
		personalInfoItem.setFocusCount(concerncount);
		personalInfoItem.setCommentCount(commentcount);
		personalInfoItem.setAvatarImage(url);
		personalInfoItem.setUserTel(tel);
		return personalInfoItem;
	}

	/* 更新用户个人信息 */
	public static void savePersonalInfo(PersonalInfoItem personalInfo) {
		// All six fields and the login flag go into one editor, so a single commit stores them
		// together; a null field is passed to putString, which treats a null value as removing
		// that key.
		SharedPreferences sp = AppData.getInstance().getSharedPreferences(
				SHAREPREFERENCE_USERNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor sp_editor = sp.edit();
		sp_editor.putBoolean(ISLOGINED, true);// 用户已经登录完成
     	sp_editor.putString(USERID,personalInfo.getId());
		sp_editor.putString(USERNAME, personalInfo.getUserName());
		sp_editor.putString(CONCERN_COUNT, personalInfo.getFocusCount());
		sp_editor.putString(COMMENT_COUNT, personalInfo.getCommentCount());
		sp_editor.putString(AVATARIMAGE_URL, personalInfo.getAvatarImage());
		sp_editor.putString(AVATARIMAGE_TEL, personalInfo.getUserTel());
		sp_editor.commit();
	}

	/* 保存用户电话 */
	public static void savePhoneNumber(String tel) {
		// Updates only the phone key; the login flag and the other fields keep their stored
		// values.
		SharedPreferences sp = AppData.getInstance().getSharedPreferences(
				SHAREPREFERENCE_USERNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor sp_editor = sp.edit();
		sp_editor.putString(AVATARIMAGE_TEL, tel);
		sp_editor.commit();
	}
	/* 保存用户id */
	public static void saveUserId(String id) {
		// Marks the user as logged in with just an id; the name, counts and avatar keep whatever
		// was stored before, which is empty if nothing was.
		SharedPreferences sp = AppData.getInstance().getSharedPreferences(
				SHAREPREFERENCE_USERNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor sp_editor = sp.edit();
		sp_editor.putBoolean(ISLOGINED, true);// 用户已经登录完成
		sp_editor.putString(USERID, id);
		sp_editor.commit();
	}

	/*******************************save adress*********************************/
	
	/* 保存地址 */
	public static void saveAdress(String name) {
		SharedPreferences sp = AppData.getInstance().getSharedPreferences(
				SHAREPREFERENCE_ADRESS, Context.MODE_PRIVATE);
		SharedPreferences.Editor sp_editor = sp.edit();
		sp_editor.putString(ADDRESSNAME, name);
		sp_editor.commit();
	}
	/* 获取地址 */
	public static String getAdress() {
		// Returns an empty string until saveAdress runs, and again after exitLogin clears the
		// address file.
		SharedPreferences sp = AppData.getInstance().getSharedPreferences(
				SHAREPREFERENCE_ADRESS, Context.MODE_PRIVATE);
		return sp.getString(ADDRESSNAME, "");
	}
	/** 支付相关 */
	/* 保存支付成功后返回的url */
	public static void saveSuccessUrl(String url) {
		// Logs the URL under the same debug tag as getSuccessUrl and getUserId, so filtering on
		// that tag traces a payment round trip.
		Log.d("xxx5", "saveSuccessUrl.url = "+url);
		SharedPreferences sp = AppData.getInstance().getSharedPreferences(
				SHAREPREFERENCE_SUCCESS_URL, Context.MODE_PRIVATE);
		SharedPreferences.Editor sp_editor = sp.edit();
		sp_editor.putString(SHAREPREFERENCE_SUCCESS_URL_KEY, url);
		sp_editor.commit();
	}
	/* 获取支付成功后返回的url */
	public static String getSuccessUrl() {
		SharedPreferences sp = AppData.getInstance().getSharedPreferences(
				SHAREPREFERENCE_SUCCESS_URL, Context.MODE_PRIVATE);
		// Gives an empty string when no URL has been saved yet.
		String id = sp.getString(SHAREPREFERENCE_SUCCESS_URL_KEY, "");
		Log.d("xxx5", "getSuccessUrl.url = "+id);
		return id;
	}
	
	/*******************************city*********************************/
	/* 保存城市信息 */
	public static void saveCityName(String name,String id) {
		// The name and id are committed together, so getCityName and getCityId never see a
		// half-written pair from this method.
		SharedPreferences sp = AppData.getInstance().getSharedPreferences(
				SHAREPREFERENCE_CITY, Context.MODE_PRIVATE);
		SharedPreferences.Editor sp_editor = sp.edit();
		sp_editor.putString(CITYNAME, name);
		sp_editor.putString(CITYID, id);
		sp_editor.commit();
	}
	/* 获取城市名称 */
	public static String getCityName() {
		SharedPreferences sp = AppData.getInstance().getSharedPreferences(
				SHAREPREFERENCE_CITY, Context.MODE_PRIVATE);
		// The default applies until saveCityName runs; exitLogin does not touch the city file, so
		// a saved city stays after logout.
		return sp.getString(CITYNAME, "北京");
	}
	/* 获取城市ID */
	public static String getCityId() {
		SharedPreferences sp = AppData.getInstance().getSharedPreferences(
				SHAREPREFERENCE_CITY, Context.MODE_PRIVATE);
		return sp.getString(CITYID, "01");
	}
	
	/*********************************** first sec load success ********************************/
	/**
	 * 保存第一次load成功重置
	 */
	public static void firstLoadSuccess() {
		// Sets the flag that isSecondLoad reads; no method in this class resets it, and exitLogin
		// clears other files, so once written it stays true.
		SharedPreferences sp = AppData.getInstance().getSharedPreferences(
				"loadFirst_Success", Context.MODE_PRIVATE);
		SharedPreferences.Editor sp_editor = sp.edit();
		sp_editor.putBoolean("second_load", true);
		sp_editor.commit();
	}
	
	/**
	 * 
	 * @return 是否为第二次load 
	 * 
	 */
	public static boolean isSecondLoad() {
		SharedPreferences sp = AppData.getInstance().getSharedPreferences(
				"loadFirst_Success", Context.MODE_PRIVATE);
		return sp.getBoolean("second_load", false);
	}
	
	/*********************************** get/set userId & userName ********************************/
	/**
	 * 获取用户ID
	 * @return
	 */
	public static String getUserId() {
		SharedPreferences sp = AppData.getInstance().getSharedPreferences(
				SHAREPREFERENCE_USERNAME, Context.MODE_PRIVATE);
		// The "-1" fallback marks an absent id; this value is sent as the userId parameter by
		// checkOrderStatus and by the logout request, and it is put into the order page URL.
		String id = sp.getString(USERID, "-1");
		Log.d("xxx5", "getUserId = "+id);
		return id;
	}
	/**
	 * 获取用户名
	 * @return
	 */
	public static String getUserName() {
		SharedPreferences sp = AppData.getInstance().getSharedPreferences(
				SHAREPREFERENCE_USERNAME, Context.MODE_PRIVATE);
		String name = sp.getString(USERNAME, "");
		Log.d("xxx5", "getUserName = "+name);
		return name;
	}
	
	/**
	 * 设置用户名
	 */
	public static void setUserName(String name) {
		// Changes only the name; the login flag is left as stored.
		SharedPreferences sp = AppData.getInstance().getSharedPreferences(
				SHAREPREFERENCE_USERNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor sp_editor = sp.edit();
		sp_editor.putString(USERNAME, name);
		sp_editor.commit();
	}
	
	/*******************************init home actionBar*********************************/
	public static View initActionBar(int titleId,final Activity context){
		
		//初始化actionBar
		ActionBar mActionBar = context.getActionBar();
		// The activity must have a framework action bar; otherwise getActionBar returns null and
		// this call throws a NullPointerException.
		mActionBar.setDisplayHomeAsUpEnabled(false);// 设置是否以浏览的模式和并添加向上的图标
		mActionBar.setDisplayShowHomeEnabled(true);// 设置是否显示应用logo
		mActionBar.setDisplayShowTitleEnabled(true);// 设置是否显示应用的title
		mActionBar.setDisplayShowCustomEnabled(true);
		// setDisplayOptions with a single flag replaces the whole option mask, so this call
		// decides the final display state; any flag meant to stay set must be added to it.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);// 设置显示自定义view
		mActionBar.setCustomView(R.layout.actionbar_main);// 设置自定义view
		// The custom view is inflated from actionbar_main, which must contain actionbar_title and
		// actionbar_back; otherwise findViewById returns null and the calls below throw.
		View view = mActionBar.getCustomView();// 获取自定义view
		
		// ColorDrawable takes an ARGB int, and the alpha byte of 0xffffff is zero, so this
		// background is fully transparent.
		ColorDrawable colorDrawable=new ColorDrawable(0xffffff);
		mActionBar.setBackgroundDrawable(colorDrawable);//初始化actionBar背景
		
		TextView actionBarTitle=(TextView)view.findViewById(R.id.actionbar_title);
		// titleId is looked up as a string resource, so a number that is not a resource id throws
		// Resources.NotFoundException.
		actionBarTitle.setText(titleId);//初始化actionBar标题

		Button mExit = (Button)(view.findViewById(R.id.actionbar_back));
		mExit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The back button finishes the activity instead of navigating up.
				context.finish();
			}
		});
		
		
		return view;
		
	}
	
	/*******************************登陆，退出对话框的展示*********************************/
	/**
	 * 用户未登录登陆对话框
	 */
	public static void showLoginDialog(final Context context) {
		// showBaseDialog has already shown the dialog, so the texts and listeners below are
		// applied to a dialog that is already on screen.
		final Dialog dialog = ConstantUtils.showBaseDialog(context);
		TextView leftTextView = (TextView) dialog
				.findViewById(R.id.basedialog_leftTextView);
		TextView rightTextView = (TextView) dialog
				.findViewById(R.id.basedialog_rightTextView);
		TextView titleTextView = (TextView) dialog
				.findViewById(R.id.basedialog_title);
		TextView msgTextView = (TextView) dialog
				.findViewById(R.id.basedialog_msg);
		rightTextView.setText(R.string.yamin_login);
		leftTextView.setText(R.string.delete_cancel);
		titleTextView.setText(R.string.msg_login);
		msgTextView.setVisibility(View.GONE);
		
		rightTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Dismisses before starting WXEntryActivity, so the dialog is not left open behind
				// the new screen.
				context.startActivity(new Intent(context, WXEntryActivity.class));
			}
		});
		leftTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 联系客服对话框
	 * @param context
	 */
	public static void ContactKF(final Context context) {
		// Uses the same base dialog; the left button only closes it, and the right one places a
		// call to the number in the Service_tel string.
		final Dialog dialog = ConstantUtils.showBaseDialog(context);
		TextView leftTextView = (TextView) dialog
				.findViewById(R.id.basedialog_leftTextView);
		TextView rightTextView = (TextView) dialog
				.findViewById(R.id.basedialog_rightTextView);
		TextView titleTextView = (TextView) dialog
				.findViewById(R.id.basedialog_title);
		TextView msgTextView = (TextView) dialog
				.findViewById(R.id.basedialog_msg);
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
				dialog.dismiss();
				// ACTION_CALL dials at once and needs the CALL_PHONE permission; without it
				// startActivity throws a SecurityException, after the dialog has already been
				// dismissed.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + context.getResources().getString(R.string.Service_tel) ));
				context.startActivity(intent);
			}
		});
	}

	public static int dip2px(Context context, float dpValue) {
		// Rounds half up for positive values: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which
		// casts to 5 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding: 100 px at density 3 gives 33.33 + 0.5 = 33.83,
		// which casts to 33 dp.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 *  确认是成功或失败对话框
	 */
	public static void payFailedDialogShow(final Context context, final String url,final String orderNumber,final String orderType,final String memberId) {
		// A null context returns before any dialog is built; the listeners below cast context to
		// Activity, so a non-null context must be an Activity.
		if (context == null) {
			return;
		}
		final Dialog dialog = ConstantUtils.showBaseDialog(context);
		TextView leftTextView = (TextView) dialog
				.findViewById(R.id.basedialog_leftTextView);
		TextView rightTextView = (TextView) dialog
				.findViewById(R.id.basedialog_rightTextView);
		TextView titleTextView = (TextView) dialog
				.findViewById(R.id.basedialog_title);
		TextView msgTextView = (TextView) dialog
				.findViewById(R.id.basedialog_msg);
		// The left button carries the failed label and the right the success label; choosing
		// success asks the server for the status rather than taking the user's word for it.
		leftTextView.setText(R.string.yami_pay_failed);
		rightTextView.setText(R.string.yami_pay_success);
		titleTextView.setText(R.string.yami_pay_successorfailed);
		msgTextView.setVisibility(View.GONE);
		titleTextView.setText(R.string.yami_pay_successorfailed);

	    leftTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BaseWebViewActivity.class);
				// With orderNumber "A1", orderType "2" and user id "7" this gives the base URL
				// followed by ?orderNum=A1&orderType=2&userId=7; the values go in without URL
				// encoding, so they must not contain & or =.
				String urlString = OnlineUtils.URL_OF_ORDERINFO_BASE+"?"+
						"orderNum"+"="+orderNumber+"&"+
						"orderType"+"="+orderType+"&"+
						"userId"+"="+ConstantUtils.getUserId();

				intent.putExtra("webview_url", urlString);
				context.startActivity(intent);
				// Dismisses before finishing, so the dialog is not attached to an activity that is
				// closing.
				dialog.dismiss();
				((Activity)context).finish();

			}
		});
	    rightTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog stays visible until one of the callbacks in checkOrderStatus
				// dismisses it.
				checkOrderStatus(context, url, orderNumber, orderType, dialog, memberId);
			}
		});
	}
	
	/**
	 * 检查订单的支付状态
	 */
	private static void checkOrderStatus(
			final Context context, 
			final String url, 
			final String orderNumber, 
			final String orderType, 
			final Dialog dialog, final String memberId) {
		// Sends the stored user id, an orderType of "1" and the order number as parameters to the
		// order-status URL.
		String baseUrl = OnlineUtils.URL_OF_ORDER_STATUS;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", ConstantUtils.getUserId());
		params.put("orderType", "1");
		params.put("orderNum", orderNumber);
		
	        // The response is parsed into PayStatusInfoItemRequest; Volley delivers both listeners
	        // on the main thread by default, which is why they can touch the dialog and start
	        // activities.
	        GsonRequest<PayStatusInfoItem.PayStatusInfoItemRequest> backgroundRequest=new GsonRequest<PayStatusInfoItem.PayStatusInfoItemRequest>(
	        		baseUrl, 
	        		PayStatusInfoItem.PayStatusInfoItemRequest.class,
					null,
					new Response.Listener<PayStatusInfoItem.PayStatusInfoItemRequest>() {
						@Override
						public void onResponse(PayStatusInfoItem.PayStatusInfoItemRequest response) {
							if (response != null && response.data != null) {
								// Status 3 shows the success-or-failed dialog again with the same
								// arguments, so the user can check once more; any other status
								// opens the order page and finishes the activity. A null response
								// or one without data only leaves the dialog open.
								if (response.data.getStatus() == 3) {
									// Dismissing first keeps a single dialog on screen, since
									// payFailedDialogShow builds and shows a new one on each call.
									dialog.dismiss();
									payFailedDialogShow(context, url, orderNumber, orderType, memberId);
								} else {
									dialog.dismiss();
									Intent intent = new Intent(context, BaseWebViewActivity.class);
									String urlString = OnlineUtils.URL_OF_ORDERINFO_BASE+"?"+
											"orderNum"+"="+orderNumber+"&"+
											"orderType"+"="+orderType+"&"+
											"userId"+"="+ConstantUtils.getUserId();

									intent.putExtra("webview_url", urlString);
									context.startActivity(intent);
									
									((Activity)context).finish();
								}
							}
						}
					}, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network or parse error only the dialog closes; the activity
							// stays open and no retry is made.
							dialog.dismiss();
						}
					}, 
					params);
			
			RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}

	/**
	 * Same set-up as the resource-id version, but it takes a literal title and keeps the
	 * background set by the theme instead of replacing it.
	 */
	public static View initActionBar(String title,final Activity context){
		
		//初始化actionBar
		ActionBar mActionBar = context.getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);// 设置是否以浏览的模式和并添加向上的图标
		mActionBar.setDisplayShowHomeEnabled(true);// 设置是否显示应用logo
		mActionBar.setDisplayShowTitleEnabled(true);// 设置是否显示应用的title
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);// 设置显示自定义view
		mActionBar.setCustomView(R.layout.actionbar_main);// 设置自定义view
		View view = mActionBar.getCustomView();// 获取自定义view
		
		TextView actionBarTitle=(TextView)view.findViewById(R.id.actionbar_title);
		actionBarTitle.setText(title);//初始化actionBar标题

		Button mExit = (Button)(view.findViewById(R.id.actionbar_back));
		mExit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		
		
		return view;
		
	}
	/**
	 * Variant without a title: actionbar_title keeps whatever text the layout gives it.
	 */
	public static View initActionBar(final Activity context){
		
		//初始化actionBar
		ActionBar mActionBar = context.getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);// 设置是否以浏览的模式和并添加向上的图标
		mActionBar.setDisplayShowHomeEnabled(true);// 设置是否显示应用logo
		mActionBar.setDisplayShowTitleEnabled(true);// 设置是否显示应用的title
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);// 设置显示自定义view
		mActionBar.setCustomView(R.layout.actionbar_main);// 设置自定义view
		View view = mActionBar.getCustomView();// 获取自定义view
		
		Button mExit = (Button)(view.findViewById(R.id.actionbar_back));
		mExit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		return view;
		
	}
	
	
	//init webview
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public static void initWebView(final WebView webView,final Context context, final Handler handler){
		
        // Settings and clients apply to pages loaded after this call, so it must run before the
        // first loadUrl.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The app cache limit is 1024*1024*8 = 8,388,608 bytes, kept under the application's cache
        // directory set below.
        webView.getSettings().setAppCacheMaxSize(1024*1024*8);  
		String appCachePath = context.getApplicationContext().getCacheDir().getAbsolutePath();  
		webView.getSettings().setAppCachePath(appCachePath);  
		webView.getSettings().setAllowFileAccess(true);  
		webView.getSettings().setAppCacheEnabled(true);  
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许js自动打开窗口
        webView.setWebViewClient(new MyWebViewClient(context,handler));
        webView.setWebChromeClient(new WebChromeClient() {
        		@Override
        		public Bitmap getDefaultVideoPoster() {
        		    // Decodes the poster bitmap again on every call; WebView shows it in place of
        		    // a video that has not started.
        		    return BitmapFactory.decodeResource(context.getResources(),
        			    R.drawable.video_poster);
        		}

        		/*
        		 * Callback to provide a custom view for a web page. This is used to
        		 * play full-screen video.
        		 */
        		@Override
        		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        			Log.d("xxx5", "onShowCustomView");
        		}
        		
        		@Override
        		public void onReceivedTitle(WebView view, String title) {
        		    super.onReceivedTitle(view, title);
                    // Each page title goes to the handler as a message with what 1013 and the
                    // title as obj; the handler must be non-null, and 1013 does not clash with the
                    // 1 to 9 codes above.
                    Message msg = handler.obtainMessage();
                    msg.what = 1013;
                    msg.obj = title;
                    handler.sendMessage(msg);
        		}
        		      		
        });
	}
	
	/**
	 * 更改个人信息-->显示退出登录对话框
	 */
	public static void showExitLoginDialog(
			final Context context) {
		
		// Here the left button confirms and the right one cancels, the reverse of the button order
		// in showLoginDialog.
		final Dialog dialog = ConstantUtils.showBaseDialog(context);
		TextView leftTextView = (TextView) dialog
				.findViewById(R.id.basedialog_leftTextView);
		TextView rightTextView = (TextView) dialog
				.findViewById(R.id.basedialog_rightTextView);
		TextView titleTextView = (TextView) dialog
				.findViewById(R.id.basedialog_title);
		TextView msgTextView = (TextView) dialog
				.findViewById(R.id.basedialog_msg);
		leftTextView.setText(R.string.delete_OK);
		rightTextView.setText(R.string.delete_cancel);
        msgTextView.setVisibility(View.GONE);
		titleTextView.setText(R.string.make_sure_login);
		leftTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		
				final CustomProgress mProgressDialog = CustomProgress.getDialog(context,
						null,
						true, null);
				mProgressDialog.show();
				
	            String url =OnlineUtils.URL_OF_PERSONAL_LOGOUT;
	            Log.d("TAG","url = "+url);
	    		 Map<String, String> params = new HashMap<String, String>();
	    		 // The server is told which user is logging out through the stored id; local data
	    		 // is cleared only after it answers.
	    		 params.put("userId",ConstantUtils.getUserId());
	    		 GsonRequest<BaseRequest> backgroundRequest=new GsonRequest<BaseRequest>(url, 
	    				 	BaseRequest.class,
	    				 	null,
				            new Response.Listener<BaseRequest>() {
	                            @Override
	                            public void onResponse(BaseRequest response) {
	                            	// A null response leaves both dialogs open and the user still
	                            	// logged in locally.
	                            	if(response!=null){
	                            		if(dialog !=null && dialog.isShowing()){
	    									dialog.dismiss();
	    								}
	                            		
	                                    if(mProgressDialog != null){
	                                    	mProgressDialog.setSuccess(R.drawable.yami_ok_icon, R.string.yami_logout_success);
	                                    }
	                                    // 1s后清空登录信息并关闭页面
	                                    new Handler().postDelayed(new Runnable() {
	                                    
	                                    	@Override
	                                    	public void run() {
	                            
	                                    		// After the 1000 ms delay the preferences are
	                                    		// cleared before the activity finishes, so the next
	                                    		// screen already sees isLogined as false; the cast
	                                    		// needs an Activity context.
	                                    		ConstantUtils.exitLogin();
	                                    		((Activity)context).finish();
	                                    	}
	                                    }, 1000);
	                            	}
	                            }
	                        }, new Response.ErrorListener() {
	                            @Override
	                            public void onErrorResponse(VolleyError error) {
	                                // On error only the progress dialog closes; the confirm dialog
	                                // stays open for another try, and no local data is cleared.
	                                mProgressDialog.dismiss();
	                            }
	                        },
	                        params);
	                        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
            
			}
			
		});
		rightTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public static void ScrrenShot(Activity activity) {
		// Captures the window's decor view, which covers the whole activity window, through
		// GlobalScreenshot.
		GlobalScreenshot screenshot = new GlobalScreenshot(activity);
		screenshot.takeScreenshot(activity.getWindow().getDecorView(),
				new Runnable() {			
					@Override
					public void run() {
					}
				}, true, true);	
	}
	
	/**
	 *  创建通用对话框
	 */
	public static Dialog showBaseDialog(Context context) {
		// The dialog is already showing when it is returned, so callers only fill in texts and
		// listeners; the context must be able to host a window, as an Activity can.
		Dialog dialog = new Dialog(context, R.style.iphone_progress_dialog);
		dialog.setContentView(R.layout.basedialog_layout);
		dialog.show();
		return dialog;
	}
	/**
	 * 手机号正则
	 * @param phoneNumber
	 * @return
	 */
	 public static boolean isPhoneNumberValid(String phoneNumber) {
	        boolean isValid = false;
	        // Both patterns take 11 digits with an optional parenthesised first group and optional
	        // dash or space separators: this one splits them 3-3-5, as in "(138)123-45678", and
	        // the next one 3-4-4, as in "138 1234 5678".
	        String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
	        String expression2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";

	        CharSequence inputStr = phoneNumber;
	        /*
	         * 创建Pattern。
	         */
	        Pattern pattern = Pattern.compile(expression);
	        /*
	         * 将Pattern 以参数传入Matcher作Regular expression
	         */
	        Matcher matcher = pattern.matcher(inputStr);
	        /*
	         * 创建Pattern2
	         */
	        Pattern pattern2 = Pattern.compile(expression2);
	        /*
	         * 将Pattern2 以参数传入Matcher2作Regular expression
	         */
	        Matcher matcher2 = pattern2.matcher(inputStr);
	        // Either split counts as valid; a null phoneNumber makes pattern.matcher throw a
	        // NullPointerException before this check is reached.
	        if(matcher.matches()||matcher2.matches()){
	            isValid = true;
	        }
	        return isValid;
	    }

}
