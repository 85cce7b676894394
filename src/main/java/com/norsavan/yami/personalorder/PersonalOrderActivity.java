/*
 * Runs the personal custom-order form: it collects contact, time, address, theme and remark
 * through dialogs and sub-activities, and keeps a running price from people count times a
 * per-person tier. An optional wallet balance can be taken off the total, and the amount due now
 * is either a deposit (total times a server ratio) or the whole total. mTotalPrice, mYuPrice,
 * mUsedBalance, PAYSTATUS and mOrderRatio are shared by every listener, so each change recomputes
 * them together and redraws. onResume reloads the balance and then the ratio. The pay button
 * checks the fields, login and a 24-hour lead time before building an OrderItem for
 * PersonalOrderPayActivity.
 */
package com.norsavan.yami.personalorder;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.BaseOrderRequestItem;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.norsavan.yami.R;
import com.norsavan.yami.datedialog.DateTimePickerDialog;
import com.norsavan.yami.datedialog.DateTimePickerDialog.OnDateTimeSetListener;
import com.norsavan.yami.personal.PersonalInfoItem;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.BaseWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.AddAndSubView;
import com.norsavan.yami.widget.AddAndSubView.OnNumChangeListener;
import com.norsavan.yami.widget.CustomProgress;
import com.norsavan.yami.widget.UISwitchButton;
import com.norsavan.yami.wxapi.WXEntryConfirmTelActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * All form and price state lives in instance fields. Click, animation and Volley callbacks all
 * update it on the main thread, so the fields are read and written without locking.
 */
public class PersonalOrderActivity extends Activity {
	private ActionBar mActionBar;
	private View mPersonalorder_nickname_layout;
	private TextView mPersonalorder_nickname_TextView;
	private View mPersonalorder_other_layout;
	private View mPersonalorder_tel_layout;
	private View mPersonalorder_theme_layout;
	private View mPersonalorder_time_layout;
	private View mPersonalorder_site_layout;
	private View mPersonalorder_total_layout;

	private TextView mPersonalorder_other_name;
	private TextView mPersonalorder_tel_name;
	private TextView mPersonalorder_theme_name;
	private TextView mpersonalorder_time_name;
	private TextView mpersonalorder_site_name;
	private TextView mpersonalorder_Total_price;
	private TextView mBalanceTextView;
	private View mOrderMsgView;

	private UISwitchButton mBalanceChecxBox;

	private AddAndSubView mPeopleCountView;
	// 支付
	private Button mPersonalorder_payButton; // 支付

	private Calendar mDataPickCalendar;

	/**
	 * Set once the count reaches 21 and cleared when it falls back to 20 or below, so the over-20
	 * dialog appears once per crossing rather than on every further increment.
	 */
	private boolean mBMore20;

	/**
	 * Request codes that onActivityResult switches on to decide which field a returned intent
	 * fills.
	 */
	static final int REQUEST_NAME = 101;
	static final int REQUEST_PETTY = 102;
	static final int REQUEST_TEL = 103;
	public static final int REQUEST_SITE = 104;

	private Button mPerLeftButton, mPerCenterButton, mPerRightButton; // 人均
																		// 三个档次
	private int mCurrentPeopleCount = 6;
	/**
	 * Broadcast action that MyBroadcastReceiver listens for to refill the form after login.
	 */
	public static final String YAMI_ACTION_LOGIN = "com.yami.login";

	/**
	 * Field initializers run in order, so this reads the 6 set just above: 6 × 680 = 4080. Later
	 * it holds the total after any balance deduction.
	 */
	private int mTotalPrice = mCurrentPeopleCount * 680;
	private int mLeftPrise = 480;
	private int mCenterPrise = 680;
	private int mRightPrise = 1180;

	/**
	 * Starts on the center tier, matching the 680 used for the initial total.
	 */
	private int mCurrentPrise = mCenterPrise; // 默认人均680. 单位元
	
	/**
	 * PAYSTATUS takes one of these two values: 1 means the whole total is due now, 2 means only
	 * the deposit.
	 */
	private final int PAYTOTALPRICE = 1;
	private final int PAYTOTALYUPRICE = 2;
	
	/**
	 * Labels for the payment-type list, filled by the MyAdapter constructor each time that dialog
	 * opens.
	 */
	private String[] dialogData;
	private int PAYSTATUS = PAYTOTALYUPRICE;
	// 支付相关
	private LayoutInflater mInflater;
	private View mPriceLayout;

	/**
	 * Amount due now. It is always derived from mTotalPrice: either the whole total or the total
	 * times mOrderRatio, truncated to int.
	 */
	private int mYuPrice;
	private TextView mYuPayTextView;

	BalanceItem mBalanceItem = new BalanceItem(); // 余额
	private int mUsedBalance; // 合计里已扣掉的余额
	/**
	 * Deposit fraction used until loadRatio() returns a server value. With the defaults the
	 * deposit is (int)(4080 × 0.5) = 2040.
	 */
	private float mOrderRatio = 0.5f; // 默认预付款50%

	private CustomProgress mProgressDialog;

	private OrderItem mOrderItem;
	
	private MyBroadcastReceiver receiver;

	private final int bootomStatus_up = 1;
	private final int bootomStatus_down = 2;
	private int bootomStatus = bootomStatus_up;

	/**
	 * Last address position returned by the address screen. It starts at -2, the same default
	 * onActivityResult uses when a result carries no position.
	 */
	private int mSitePosition = -2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalorder_layout);
		ConstantUtils.initActionBar(R.string.personal_order, this);
		initActionBar();
		initView();
		initData();
		initClik();
		// Placeholder balance shown until the first balance response arrives.
		mBalanceTextView
				.setText(getString(R.string.personal_wallet_balance, "0"));
		mInflater = LayoutInflater.from(PersonalOrderActivity.this);
		
        // Registered for the lifetime of the activity so a login finished elsewhere refills the
        // form through initData.
        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(YAMI_ACTION_LOGIN);
        registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadBalance();
	}
	
    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate. Leaving it registered after destroy would leak
        // the receiver.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

	/**
	 * Requests the wallet balance for the current user id. A successful response replaces
	 * mBalanceItem and redraws the balance label only; the totals are not recalculated here, even
	 * if the balance switch is on. Errors are ignored, so the previous mBalanceItem stays. The
	 * ratio request starts right after, without waiting for this one.
	 */
	private void loadBalance() {
		String url = OnlineUtils.URL_OF_BALANCE;

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", ConstantUtils.getUserId());

		GsonRequest<BalanceItem.BalanceRequest> backgroundRequest = new GsonRequest<BalanceItem.BalanceRequest>(
				url, BalanceItem.BalanceRequest.class, null,
				new Listener<BalanceItem.BalanceRequest>() {

					@Override
					public void onResponse(BalanceItem.BalanceRequest response) {
						// A response without data keeps the previous balance object, so
						// availableBalance stays null until a real value arrives.
						if (response != null && response.data != null) {
							mBalanceItem = response.data;
							if (mBalanceTextView != null) {
								mBalanceTextView.setText(getString(
										R.string.personal_wallet_balance,
										mBalanceItem.availableBalance));
							}

						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, params);
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
		// Shows the amount due at once (deposit from the current ratio, or the full total when
		// full payment is chosen), so the field is not empty while the ratio request is in
		// flight. loadRatio() then recomputes it.
		mYuPrice = PAYSTATUS == PAYTOTALYUPRICE ? (int) (mTotalPrice * mOrderRatio) : mTotalPrice;
		mYuPayTextView.setText(String.valueOf(mYuPrice));
		loadRatio();

	}

	/**
	 * Fetches the deposit ratio for the user. Both the success path and the error path redraw the
	 * amount due, so the displayed deposit always follows whichever ratio is current.
	 */
	private void loadRatio() {
		String url = OnlineUtils.URL_OF_ORDERRATIO;

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", ConstantUtils.getUserId());
		GsonRequest<OrderRatio> backgroundRequest = new GsonRequest<OrderRatio>(
				url, OrderRatio.class, null, new Listener<OrderRatio>() {

					@Override
					public void onResponse(OrderRatio response) {
						if (response != null && response.data != null
								&& response.data.orderRatio != null) {
							// The server sends the ratio as a string. It must parse as a float, or
							// Float.valueOf throws inside the listener. A ratio of 0.3 on 4080
							// gives (int)1224.0 = 1224. Full payment keeps the whole total.
							mOrderRatio = Float.valueOf(response.data.orderRatio);
							mYuPrice = PAYSTATUS == PAYTOTALYUPRICE ? (int) (mTotalPrice * mOrderRatio) : mTotalPrice;
							mYuPayTextView.setText(String.valueOf(mYuPrice));
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the last known ratio (initially 0.5) is kept and the
						// amount due is redrawn with it.
						mYuPrice = PAYSTATUS == PAYTOTALYUPRICE ? (int) (mTotalPrice * mOrderRatio) : mTotalPrice;
						mYuPayTextView.setText(String.valueOf(mYuPrice));
					}
				}, params);
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}

	/**
	 * Only draws the two numbers; callers must already have computed them. The total label is the
	 * resource string with the number appended, e.g. the prefix followed by 4080.
	 */
	private void refreshPrice(int yuprice, int totalprice) {
		mpersonalorder_Total_price.setText(getString(R.string.yami_order_total)
				+ totalprice);
		mYuPayTextView.setText(String.valueOf(yuprice));
	}

	/**
	 * Runs from onCreate and again on each login broadcast. Every run resets the service time to
	 * two days ahead at 18:00, discarding any picked time, and re-reads phone, address and
	 * nickname from stored user data.
	 */
	private void initData() {
		PersonalInfoItem personalInfoItem = ConstantUtils.getPersonalInfoItem();

		mDataPickCalendar = Calendar.getInstance();
		// 默认两天后：年月日都从移动后的日期读，"18:00" 只在文字里
		mDataPickCalendar.add(Calendar.DATE, 2);

		// Reading the fields after the two-day add makes month and year rollovers come out right,
		// e.g. two days after the 30th of a 31-day month gives the 1st of the next month.
		int mYear = mDataPickCalendar.get(Calendar.YEAR);
		int mMonth = mDataPickCalendar.get(Calendar.MONTH);
		int mDay = mDataPickCalendar.get(Calendar.DAY_OF_MONTH);
		// mDataPickCalendar is what the 24-hour check on payment compares against. It stays in use
		// until the picker replaces it, and holds the shown default time.
		mDataPickCalendar.set(mYear, mMonth, mDay, 18, 0, 0);

		// Calendar.MONTH is zero-based, hence +1, so month index 0 shows as 1. This default text
		// has no zero padding or seconds, unlike the picker's yyyy-MM-dd HH:mm:ss format, and
		// goToPay sends whichever text is shown.
		mpersonalorder_time_name.setText(mYear + "-" + (mMonth + 1) + "-"
				+ mDay + " " + "18:00");
		mPersonalorder_tel_name.setText(personalInfoItem.getUserTel());
		mpersonalorder_site_name.setText(ConstantUtils.getAdress());
		mpersonalorder_Total_price.setText(getString(R.string.yami_order_total)
				+ mTotalPrice);
		mPersonalorder_nickname_TextView.setText(ConstantUtils.getUserName());
		mPeopleCountView.setNum(mCurrentPeopleCount);
		// Fires on each add or subtract. It recomputes the total from scratch and routes it
		// through refreshPrice() so a switched-on balance is deducted again.
		mPeopleCountView.setOnNumChangeListener(new OnNumChangeListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onNumChange(View view, int num) {
				// Below 6 the widget may still show the smaller number, but the price keeps
				// counting 6 people: at 5, the total is 6 × 680 = 4080.
				mCurrentPeopleCount = num;
				// 小于6时提示6人
				if (mCurrentPeopleCount < 6) {

					mOrderMsgView.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.personalorder_total_msg))
							.setText(R.string.personalorder_no_six);
					mCurrentPeopleCount = 6;

				} else {
					mOrderMsgView.setVisibility(View.INVISIBLE);
				}
				// Only exactly 21 opens the dialog, and only when mBMore20 is still clear, so
				// stepping 21 → 22 → 21 shows it once.
				if (num == 21) {
					if (!mBMore20) {
						// The shared dialog layout provides the four text ids looked up below; the
						// left one only dismisses, the right one calls service.
						final Dialog dialog = ConstantUtils
								.showBaseDialog(PersonalOrderActivity.this);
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
						titleTextView.setText(R.string.personalorder_more_20_title);
						msgTextView.setText(R.string.Service_about);

						leftTextView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						rightTextView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// ACTION_CALL places the call directly instead of opening the
								// dialer, which needs the CALL_PHONE permission.
								Intent intent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:" + getResources().getString(R.string.Service_tel)));
                    			startActivity(intent);
							}
						});

					}
					mBMore20 = true;
				}

				// 大于20人提示
				if (num > 20) {

					mOrderMsgView.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.personalorder_total_msg))
							.setText(R.string.personalorder_more_20);

				} else {
					// Dropping to 20 or fewer re-arms the over-20 dialog for the next time 21 is
					// reached.
					mBMore20 = false;
				}

				// Example: 7 people on the 680 tier gives 4760 before any balance is taken off in
				// refreshPrice().
				mTotalPrice = mCurrentPeopleCount * mCurrentPrise;
				refreshPrice();
			}
		});

		((TextView) findViewById(R.id.personalorder_yami_treaty))
				.setText("  支付即视为同意  《私人定制服务协议》");
		// The switch starts off so the first total carries no balance deduction; initClik attaches
		// its listener only after this first run.
		mBalanceChecxBox.setChecked(false);

		findViewById(R.id.personalorder_yami_treaty).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PersonalOrderActivity.this,
								BaseWebViewActivity.class);
						intent.putExtra("webview_url",
								OnlineUtils.URL_OF_PLACE_PERSONALTXY);
						startActivity(intent);
					}
				});

		// Opens a full-width sheet at the bottom of the screen to choose between paying the whole
		// total and paying the deposit.
		mPriceLayout.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(PersonalOrderActivity.this,
						R.style.wallpaper_dialog);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(R.layout.popup);
				Window dialogWindow = dialog.getWindow();

				dialogWindow.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画

				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);// 设置位置
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

				int width = wm.getDefaultDisplay().getWidth();
				wm.getDefaultDisplay().getHeight();
				lp.width = width;
				dialogWindow.setAttributes(lp);

				ListView listView = (ListView) dialog
						.findViewById(R.id.listview);

				// A new adapter per opening means its two price rows use the total and ratio as
				// they are at that moment.
				MyAdapter adapter = new MyAdapter();
				listView.setAdapter(adapter);
				dialog.show();

				listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

							// Positions follow the order of dialogData: 0 is the whole total, 1 is
							// the deposit.
							switch (position) {
							case 0:
								// Full payment: the amount due equals the total, e.g. 4080.
								mYuPrice = mTotalPrice;
								PAYSTATUS = PAYTOTALPRICE;
								mYuPayTextView.setText(String.valueOf(mYuPrice));
								((TextView) findViewById(R.id.personalorder_pay_type)).setText(R.string.order_list_need_allpay);
								mYuPayTextView.setText(String.valueOf(mYuPrice));
								dialog.dismiss();
								break;
							case 1:
								PAYSTATUS = PAYTOTALYUPRICE;
								// The int cast truncates: 4760 × 0.33 = 1570.8 becomes 1570.
								mYuPrice = (int) (mTotalPrice * mOrderRatio);
								mYuPayTextView.setText(String.valueOf(mYuPrice));
								((TextView) findViewById(R.id.personalorder_pay_type)).setText(R.string.order_list_need_yupay2);
								dialog.dismiss();
								break;

							default:
								break;
							}
						}
				});
			}
		});
	}

	// 以下全部是定义view 控件
	private void initView() {

		// Only looks up views and sets the switch off; no listeners are attached here.
		mPersonalorder_nickname_layout = findViewById(R.id.personalorder_nickname_layout);
		mPersonalorder_nickname_TextView = (TextView) findViewById(R.id.personalorder_nickname_name);
		mPersonalorder_other_layout = findViewById(R.id.personalorder_other_layout);
		mPersonalorder_other_name = (TextView) findViewById(R.id.personalorder_other_name);
		mPersonalorder_tel_layout = findViewById(R.id.personalorder_tel_layout);
		mPersonalorder_tel_name = (TextView) findViewById(R.id.personalorder_tel_name);
		mPersonalorder_theme_layout = findViewById(R.id.personalorder_theme_layout);
		mPersonalorder_time_layout = findViewById(R.id.personalorder_time_layout);
		mPersonalorder_site_layout = findViewById(R.id.personalorder_site_layout);
		mPersonalorder_total_layout = findViewById(R.id.personalorder_total_layout);

		mPersonalorder_theme_name = (TextView) findViewById(R.id.personalorder_theme_name);
		mpersonalorder_time_name = (TextView) findViewById(R.id.personalorder_time_name);
		mpersonalorder_site_name = (TextView) findViewById(R.id.personalorder_site_name);
		mpersonalorder_Total_price = (TextView) findViewById(R.id.personalorder_total);
		mBalanceTextView = (TextView) findViewById(R.id.wallet_textview);
		mBalanceChecxBox = (UISwitchButton) findViewById(R.id.wallet_checkbox);
		mBalanceChecxBox.setChecked(false);

		// Same id as the TextView that the count listener writes its 6-person and over-20 messages
		// into, so showing this view shows that message.
		mOrderMsgView = findViewById(R.id.personalorder_total_msg);

		mPeopleCountView = (AddAndSubView) findViewById(R.id.personalorder_people_count);

		mPersonalorder_payButton = (Button) findViewById(R.id.personalorder_payButton);
		mPerLeftButton = (Button) findViewById(R.id.personalorder_average_button1);
		mPerCenterButton = (Button) findViewById(R.id.personalorder_average_button2);
		mPerRightButton = (Button) findViewById(R.id.personalorder_average_button3);
		// 支付
		mPriceLayout = findViewById(R.id.personalorder_paylayout2);

		mYuPayTextView = (TextView) findViewById(R.id.personalorder_pay_price);
	}

	// 以下查看点击添加事件
	private void initClik() {

		// 余额
		mBalanceChecxBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							final boolean isChecked) {
						// The switch stays disabled through the animation and for 500 ms after it
						// ends, so the next toggle cannot start while this one's price change is
						// still pending.
						mBalanceChecxBox.setEnabled(false);

						final Animation testAnim = AnimationUtils
								.loadAnimation(PersonalOrderActivity.this,
										R.anim.swichbutton_animal);

						mPersonalorder_total_layout.startAnimation(testAnim);
						testAnim.setInterpolator(new AccelerateInterpolator());
						testAnim.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// The price change is applied when the animation ends, not at the
								// moment of the toggle, using the isChecked value captured then.
								if (isChecked) {
									if (mBalanceItem != null
											&& mBalanceItem.availableBalance != null) {

										// Switching on subtracts the balance (at most the whole
										// total) and remembers it; switching off adds back only
										// what was subtracted.
										mUsedBalance = Math.min(Integer
												.valueOf(mBalanceItem.availableBalance), mTotalPrice);
										// availableBalance must be a plain integer string, since
										// Integer.valueOf throws on other text. Example: balance
										// 500 on 4080 leaves 3580 with a 1790 deposit at 0.5;
										// balance 5000 leaves 0 and 0.
										mTotalPrice = mTotalPrice - mUsedBalance;
										if (PAYSTATUS == PAYTOTALYUPRICE) {
											mYuPrice = (int) (mTotalPrice * mOrderRatio);
										} else {
											mYuPrice = mTotalPrice;
										}
										refreshPrice(mYuPrice, mTotalPrice);

									}
								} else {
									if (mBalanceItem != null
											&& mBalanceItem.availableBalance != null) {
										// Adds back exactly what was taken, e.g. 3580 + 500 =
										// 4080, then clears it so a second switch-off cannot add
										// it twice.
										mTotalPrice = mTotalPrice + mUsedBalance;
										mUsedBalance = 0;

										if (PAYSTATUS == PAYTOTALYUPRICE) {
											mYuPrice = (int) (mTotalPrice * mOrderRatio);
										} else {
											mYuPrice = mTotalPrice;
										}
										refreshPrice(mYuPrice, mTotalPrice);
									}

								}
								// Re-enables the switch half a second after the price has been
								// redrawn.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										mBalanceChecxBox.setEnabled(true);
									}
								}, 500);
							}
						});

					}
				});

		// 昵称
		mPersonalorder_nickname_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nickname, remark, phone and address editing each need a login first; otherwise
				// the login dialog is shown and no screen is opened.
				if (!ConstantUtils.isLogined()) {
					ConstantUtils.showLoginDialog(PersonalOrderActivity.this);
				} else {
					Intent intent = new Intent();
					intent.setClass(PersonalOrderActivity.this,
							OrderNickNameEditerActivity.class);
					// The edited name comes back through onActivityResult under REQUEST_NAME as
					// the "name" extra.
					startActivityForResult(intent, REQUEST_NAME);
				}

			}
		});
		// 点击其他要求
		mPersonalorder_other_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!ConstantUtils.isLogined()) {
					ConstantUtils.showLoginDialog(PersonalOrderActivity.this);
				} else {
					Intent intent = new Intent();
					intent.setClass(PersonalOrderActivity.this,
							RemarkActivity.class);
					startActivityForResult(intent, REQUEST_PETTY);
				}
			}
		});

		// 电话
		mPersonalorder_tel_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ConstantUtils.isLogined()) {
					ConstantUtils.showLoginDialog(PersonalOrderActivity.this);
				} else {
					Intent intent = new Intent(PersonalOrderActivity.this,
							WXEntryConfirmTelActivity.class);
					startActivityForResult(intent, REQUEST_TEL);
				}

			}
		});

		// 主题
		mPersonalorder_theme_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				// The content view is set after show(), because AlertDialog installs its own
				// layout when first shown and would replace an earlier one. The width is then set
				// to half the screen width.
				final Dialog dialog = new AlertDialog.Builder(
						PersonalOrderActivity.this).create();
				dialog.setTitle(R.string.yami_theme);
				dialog.show();
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				dialog.getWindow().setContentView(
						getLayoutInflater().inflate(
								R.layout.personal_order_type_list_layout, null));
				LayoutParams params = dialog.getWindow().getAttributes();
				WindowManager m = getWindowManager();
				Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
				params.width = (int) (d.getWidth() * 0.5); // 设置dialog宽度为屏幕的0.5
				dialog.getWindow().setAttributes(params);

				// The chosen label is only written to the theme text view; goToPay does not read
				// it.
				final String[] data = {
						getString(R.string.yami_theme_brith),
						getString(R.string.yami_theme_friends),
						getString(R.string.yami_theme_family),
						getString(R.string.yami_theme_work),
						getString(R.string.yami_theme_other) };

				ListView listView = (ListView) dialog
						.findViewById(R.id.personal_order_type_listview);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						PersonalOrderActivity.this,
						android.R.layout.simple_expandable_list_item_1);
				// Items are added in array order, so a list position indexes data directly in the
				// click handler.
				for (int i = 0; i < data.length; i++) {

					final String string = data[i];
					adapter.add(string);
				}
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mPersonalorder_theme_name.setText(data[position]);
						dialog.dismiss();
					}
				});
			}
		});

		// 地址
		mPersonalorder_site_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!ConstantUtils.isLogined()) {
					ConstantUtils.showLoginDialog(PersonalOrderActivity.this);
				} else {
					Intent intent = new Intent(PersonalOrderActivity.this,
							RepastAdressActivity.class);
					// Passes the last returned position so the address screen receives it; it
					// stays -2 until one comes back.
					intent.putExtra("position", mSitePosition);
					Log.d("xxx5", "mSitePosition.personal = " + mSitePosition);
					startActivityForResult(intent, REQUEST_SITE);

				}
			}
		});

		// 时间
		mPersonalorder_time_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatapicker();
			}
		});

		// 支付
		mPersonalorder_payButton.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				// Nickname, time, address and phone must be non-blank after trimming; remark and
				// theme may be empty.
				if (mPersonalorder_nickname_TextView.getText().toString()
						.trim().equals("")
						|| mpersonalorder_time_name.getText().toString().trim()
								.equals("")
						|| mpersonalorder_site_name.getText().toString().trim()
								.equals("")
						|| mPersonalorder_tel_name.getText().toString().trim()
								.equals("")) {
					Toast.makeText(PersonalOrderActivity.this,
							R.string.yami_please_write_all_message, 1000)
							.show();
				} else {
					try {
						// 获取当前系统时间
						Calendar mCurrentData = Calendar
								.getInstance();

						// Formatting and re-parsing both times through this pattern drops
						// milliseconds, so the two instants are compared at whole-second
						// precision.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String yymmdd = simpleDateFormat.format(mCurrentData
								.getTime());
						Date date_start = simpleDateFormat.parse(yymmdd);

						// 获取选择的时间
						String yymmddend = simpleDateFormat
								.format(mDataPickCalendar.getTime());
						Date date_end = simpleDateFormat.parse(yymmddend);

							// Login is checked only after both dates parse; without a login no
							// payment screen opens.
							if (!ConstantUtils.isLogined()) {
								ConstantUtils.showLoginDialog(PersonalOrderActivity.this);
							}else{
								// The service time must be at least 86,400,000 ms after now. The
								// default of two days ahead at 18:00 always passes: even just
								// before midnight it is about 42 hours away.
								if ( getTimeCount(date_start, date_end) < 24*60*60*1000) {
									Toast.makeText(PersonalOrderActivity.this, R.string.yami_order_time_24_atlast, 500).show();
								}else{
									goToPay();
								}
							}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}

		});

		// 人均价格档次
		mPerLeftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tier button highlights itself, clears the other two and reprices: 6 × 480 =
				// 2880 on the left, 6 × 1180 = 7080 on the right.
				mPerLeftButton
						.setBackgroundResource(R.drawable.pay_check_box_select);
				mPerCenterButton
						.setBackgroundResource(R.drawable.pay_check_box_normal);
				mPerRightButton
						.setBackgroundResource(R.drawable.pay_check_box_normal);
				// Keeps the 6-person minimum that the count listener also enforces before
				// multiplying.
				if (mCurrentPeopleCount < 6) {
					mCurrentPeopleCount = 6;
				}
				mCurrentPrise = mLeftPrise;
				mTotalPrice = mCurrentPeopleCount * mCurrentPrise;
				refreshPrice();
			}
		});

		mPerCenterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mPerCenterButton
						.setBackgroundResource(R.drawable.pay_check_box_select);
				mPerRightButton
						.setBackgroundResource(R.drawable.pay_check_box_normal);
				mPerLeftButton
						.setBackgroundResource(R.drawable.pay_check_box_normal);

				if (mCurrentPeopleCount < 6) {
					mCurrentPeopleCount = 6;
				}

				mCurrentPrise = mCenterPrise;
				mTotalPrice = mCurrentPeopleCount * mCurrentPrise;
				refreshPrice();
			}
		});

		mPerRightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mPerRightButton
						.setBackgroundResource(R.drawable.pay_check_box_select);
				mPerCenterButton
						.setBackgroundResource(R.drawable.pay_check_box_normal);
				mPerLeftButton
						.setBackgroundResource(R.drawable.pay_check_box_normal);

				if (mCurrentPeopleCount < 6) {
					mCurrentPeopleCount = 6;
				}

				mCurrentPrise = mRightPrise;
				mTotalPrice = mCurrentPeopleCount * mCurrentPrise;
				refreshPrice();
			}
		});
	}

	/**
	 * Callers must first set mTotalPrice to count × tier before any deduction. This method then
	 * subtracts the balance afresh and stores it in mUsedBalance, so a later switch-off adds back
	 * the right amount. Example: 7 × 680 = 4760 with balance 500 gives 4260 and a 2130 deposit at
	 * 0.5.
	 */
	private void refreshPrice() {
		mUsedBalance = 0;
		if (mBalanceChecxBox.isChecked() && mBalanceItem != null
				&& mBalanceItem.availableBalance != null) {
			// 余额最多抵扣到 0
			mUsedBalance = Math.min(Integer.valueOf(mBalanceItem.availableBalance), mTotalPrice);
			mTotalPrice = mTotalPrice - mUsedBalance;
		}

		if (PAYSTATUS == PAYTOTALYUPRICE) {
			mYuPrice = (int) (mTotalPrice * mOrderRatio);
		} else {
			mYuPrice = mTotalPrice;
		}
		refreshPrice(mYuPrice, mTotalPrice);
	}

	/**
	 * Copies the shown texts and current numbers into a new OrderItem. The total is the one after
	 * any balance deduction, and the amount due is the current deposit or full amount. Budget is
	 * always "2000". The item goes to PersonalOrderPayActivity with pay type 1.
	 */
	private void goToPay() {
		mOrderItem = new OrderItem();
		mOrderItem.setBudget("2000");
		mOrderItem.setNickname(mPersonalorder_nickname_TextView.getText()
				.toString().trim());
		mOrderItem.setTime(mpersonalorder_time_name.getText().toString().trim());
		mOrderItem.setSite(mpersonalorder_site_name.getText().toString().trim());
		mOrderItem
				.setTel(mPersonalorder_tel_name.getText().toString().trim());
		mOrderItem.setRemark(mPersonalorder_other_name.getText().toString()
				.trim());
		mOrderItem.setTotal(String.valueOf(mTotalPrice));
		mOrderItem.setPeopleCount(String.valueOf(mCurrentPeopleCount));
		mOrderItem.setExpectAvgPrice(String.valueOf(mCurrentPrise));
		mOrderItem.setToPayAmount(String.valueOf(mYuPrice));
		// The available balance is sent whether or not the balance switch is on; "0" while it has
		// not loaded, as nothing was subtracted then.
		mOrderItem.setUserAccountBalance(mBalanceItem.availableBalance != null ? mBalanceItem.availableBalance : "0");

		Intent intent = new Intent(PersonalOrderActivity.this,
					PersonalOrderPayActivity.class);
		intent.putExtra(ConstantUtils.PAY_TYPE, 1);
			intent.putExtra(ConstantUtils.ORDERITEM, mOrderItem);
			startActivity(intent);
	}

	private void getOrderNumBer() {
		String url = OnlineUtils.URL_OF_PLACE_QUICK_ORIDER;

		Map<String, String> params = new HashMap<String, String>();

		params.put("userId", ConstantUtils.getUserId());
		params.put("contactName",
				mPersonalorder_nickname_TextView.getText().toString().trim());
		params.put("contactTel", mPersonalorder_tel_name.getText().toString()
				.trim());
		params.put("orderType", String.valueOf(5));
		params.put("personCount", String.valueOf(mCurrentPeopleCount));
		params.put("serviceAddress", mpersonalorder_site_name.getText()
				.toString().trim());
		params.put("serviceTime", mpersonalorder_time_name.getText().toString()
				.trim());
		params.put("totalPrice", String.valueOf(mTotalPrice));
		params.put("expectAvgPrice", String.valueOf(mCurrentPrise));
		params.put("toPayAmount", String.valueOf(mYuPrice));


		if (mBalanceChecxBox.isChecked() && mBalanceItem != null
				&& mBalanceItem.availableBalance != null) {

			params.put("userAccountBalance", mBalanceItem.availableBalance);
		}

		mProgressDialog.show();

		GsonRequest<BaseOrderRequestItem.BaseOrderRequest> backgroundRequest = new GsonRequest<BaseOrderRequestItem.BaseOrderRequest>(
				url, BaseOrderRequestItem.BaseOrderRequest.class, null,
				new Listener<BaseOrderRequestItem.BaseOrderRequest>() {

					@Override
					public void onResponse(
							BaseOrderRequestItem.BaseOrderRequest response) {

						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						if (response != null) {
							if (response.success == 0
									|| response.success == 1) {
								BaseOrderRequestItem orderItem = response.data;
							} else {
								Toast.makeText(PersonalOrderActivity.this,
										response.errorMessage, 1000).show();
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Toast.makeText(PersonalOrderActivity.this,
								"获取订单失败，请检查网络", 500).show();
					}
				}, params);
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}

	/**
	 * The picker opens at the current time. The chosen Calendar replaces mDataPickCalendar, so the
	 * 24-hour check uses it, and the text switches to the yyyy-MM-dd HH:mm:ss format.
	 */
	private void showDatapicker() {
		DateTimePickerDialog dialog = new DateTimePickerDialog(this,
				System.currentTimeMillis());
		dialog.setOnDateTimeSetListener(new OnDateTimeSetListener() {

			@Override
			public void OnDateTimeSet(AlertDialog dialog, Calendar date) {
				mDataPickCalendar = date;
				mpersonalorder_time_name.setText(getStringDate(date
						.getTimeInMillis()));
			}
		});
		dialog.show();
	}

	/**
	 * Returns end minus start in milliseconds as a float; it is negative when the end is earlier.
	 * Passing through the two Calendars leaves both instants unchanged.
	 */
	public static float getTimeCount(Date startDate, Date endDate) {
		Calendar fromCalendar = Calendar.getInstance();
		fromCalendar.setTime(startDate);
		Calendar toCalendar = Calendar.getInstance();
		toCalendar.setTime(endDate);
		return toCalendar.getTime().getTime() - fromCalendar.getTime().getTime();
	}

	/**
	 * DateFormat.format(Object) accepts a Number and treats it as epoch milliseconds, so the boxed
	 * Long is formatted directly.
	 */
	public static String getStringDate(Long date) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return formatter.format(date);
	}

	// 点击后的返回处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked: any returned intent with data updates its field. A missing
		// extra yields null, which TextView shows as empty, so the pay button's blank check then
		// blocks payment.
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("xxx5", "requestCode = " + requestCode + " , resultCode = "
				+ resultCode);

		switch (requestCode) {
		case REQUEST_NAME:
			if (mPersonalorder_nickname_TextView != null && data != null) {
				mPersonalorder_nickname_TextView.setText(data
						.getStringExtra("name"));
			}
			break;
		case REQUEST_PETTY:
			if (mPersonalorder_other_name != null && data != null) {
				mPersonalorder_other_name.setText(data
						.getStringExtra("text"));
			}
			break;
		case REQUEST_TEL:
			if (mPersonalorder_tel_name != null && data != null) {

				// The phone extra is read again on the next line to fill the text.
				data.getStringExtra("tel");
				mPersonalorder_tel_name.setText(data.getStringExtra("tel"));
			}

			break;
		case REQUEST_SITE:
			if (mpersonalorder_site_name != null && data != null) {

				// A result without a position resets mSitePosition to -2, the same value it starts
				// with.
				mSitePosition = data.getIntExtra("position", -2);
				Log.d("xxx5", "mSitePosition.onactivity = " + mSitePosition);
				mpersonalorder_site_name.setText(data.getStringExtra("site"));
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Depends on the custom action bar view that ConstantUtils.initActionBar installs just before
	 * this in onCreate. It shows the right-hand button, which opens customer-service contact.
	 */
	private void initActionBar() {
		mActionBar = getActionBar();

		ImageButton mRightButton = (ImageButton) mActionBar.getCustomView()
				.findViewById(R.id.actionbar_right_button);
		mRightButton.setVisibility(View.VISIBLE);

		mRightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ConstantUtils.ContactKF(PersonalOrderActivity.this);
			}
		});
	}

	/**
	 * Two-row list for the payment-type sheet. Rows are inflated fresh on every getView without
	 * reusing convertView, and their prices are computed at draw time from mTotalPrice and
	 * mOrderRatio.
	 */
	class MyAdapter extends BaseAdapter {

		public MyAdapter() {
			// Fills the outer dialogData, which getCount, getView and the click positions all
			// depend on: index 0 is the total, index 1 is the deposit.
			dialogData = new String[] {getString(R.string.yami_order_total2),getString(R.string.order_list_need_yupay2)};
		}
		@Override
		public int getCount() {

			return dialogData.length;
		}

		@Override
		public Object getItem(int position) {
			// The click handler works from the position alone, so no item objects are returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = mInflater.inflate(R.layout.popup_listview_item, parent,
					false);
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(dialogData[position]);

			TextView price = (TextView) view.findViewById(R.id.price);

			switch (position) {
			case 0:
				price.setText(String.valueOf(mTotalPrice));
				break;
			case 1:
				// Same truncating formula as the deposit branch, so the row shows the amount that
				// choosing it will set, e.g. 2040 for 4080 at 0.5.
				price.setText(String.valueOf((int) (mTotalPrice * mOrderRatio)));
				break;
			default:
				break;
			}

			return view;
		}
	}

	/**
	 * Response shape filled by Gson; the field names must match the JSON keys. The balance arrives
	 * as a string and is parsed with Integer.valueOf wherever it is used in arithmetic.
	 */
	class BalanceItem {
		public String userId;
		// 余额
		public String availableBalance;

		class BalanceRequest {
			public BalanceItem data;
			public String success;
			public String errorMessage;

		}
	}

	/**
	 * Ratio response wrapper: the ratio sits under data.orderRatio as a string, and loadRatio
	 * parses it with Float.valueOf.
	 */
	class OrderRatio {
		public String success;
		public String errorMessage;
		public RatioItem data;

		class RatioItem {
			public String orderRatio;
		}
	}

	/**
	 * The filter registered in onCreate holds only the login action, but the action is still
	 * compared before initData runs again.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(YAMI_ACTION_LOGIN)) {
                initData();
            }
        }
    }
}
