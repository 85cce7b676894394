/*
 * Collects the details of a personal catering booking and works out what the customer pays before
 * sending them to the payment screen. The per-person price comes from the BasePayItem in the
 * launching intent, and the total is that price times the party size, which starts at 6. Two
 * optional steps can change the total: the wallet-balance switch subtracts the loaded balance, and
 * the pay-type popup chooses between paying the full total or a deposit of total × ratio. The
 * ratio is 0.5 until the server sends one. Shared fields carry the current total, the amount due,
 * the used balance, the pay mode and the ratio. Each price action recomputes from these fields, so
 * the call order matters: initView, then initClik and initData in onCreate, then loadBalance on
 * every resume. The pay button checks that the text fields are filled and that the booking is at
 * least 24 hours ahead, then passes everything on as an OrderItem.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.BasePayItem;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.norsavan.yami.R;
import com.norsavan.yami.datedialog.DateTimePickerDialog;
import com.norsavan.yami.datedialog.DateTimePickerDialog.OnDateTimeSetListener;
import com.norsavan.yami.personal.PersonalInfoItem;
import com.norsavan.yami.personalorder.PersonalOrderActivity.BalanceItem;
import com.norsavan.yami.personalorder.PersonalOrderActivity.BalanceItem.BalanceRequest;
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

public class BaseOrderActivity extends Activity {
	/**
	 * Read from the activity's action bar in initActionBar; its custom view must already hold the
	 * right-hand button.
	 */
	private ActionBar mActionBar;
	private View mPersonalorder_site_layout;
	/**
	 * Minimum and starting party size; the people counter is clamped so this never goes below 6.
	 */
	private int mCurrentPeopleCount = 6;
	private AddAndSubView mPeopleCountView;
	private LayoutInflater mInflater;
	/**
	 * The two labels of the pay-type popup, filled by the MyAdapter constructor; index 0 is the
	 * full total and index 1 is the deposit.
	 */
	private String[] dialogData;
	private View mPriceLayout;
	private Button mPersonalorder_payButton;
	private Intent mIntent;
	/**
	 * Unused at class level; goToPay builds its own local OrderItem of the same name.
	 */
	private OrderItem mOrderItem;
	/**
	 * Request codes that onActivityResult uses to tell which editor screen is returning.
	 */
	final static int REQUEST_NAME = 101;
	final static int REQUEST_PETTY = 102;
	final static int REQUEST_TEL = 103;
	final static int REQUEST_SITE = 104;

	private MyBroadcastReceiver receiver;

	private CustomProgress mProgressDialog;
	/**
	 * Amount after any balance deduction, recomputed as people × per-person price whenever the
	 * party size changes.
	 */
	private int mTotalPrice;

	private TextView mYuPayTextView;

	private TextView mBalanceTextView;

	private UISwitchButton mBalanceChecxBox;

	private int minute;
	private int hourOfDay;
	private Calendar mDataPickCalendar;
	/**
	 * Set when the count reaches 21 and cleared when it drops to 20 or below, so the over-20
	 * dialog appears once per crossing.
	 */
	private boolean mBMore20;
	private View mOrderMsgView;

	/**
	 * Backs the pay-type popup. The price column is derived from the current total and ratio each
	 * time a row is drawn, so it always shows live numbers.
	 */
	class MyAdapter extends BaseAdapter {

		public MyAdapter() {

			// mInflater, used in getView, is assigned in loadBalance; the adapter is only created
			// from the price-layout click set up there, so it is already set.
			dialogData = new String[] {
					BaseOrderActivity.this.getString(R.string.yami_order_total2),
					BaseOrderActivity.this.getString(R.string.order_list_need_yupay2) };
		}

		@Override
		public int getCount() {
			return dialogData.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused; the list has
			// only two rows.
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
				// Deposit row: with a total of 600 and a ratio of 0.5 this shows (int) 300.0 =
				// 300; fractions are truncated, not rounded.
				price.setText(String.valueOf((int) (mTotalPrice * mOrderRatio)));
				break;

			default:
				break;
			}
			return view;
		}
	}

	/**
	 * Gson model of the ratio response; only data.orderRatio is read, as a decimal string parsed
	 * with Float.valueOf.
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
	 * Pay modes: 1 means the whole total is due now, and 2 means only the deposit share is due.
	 * The screen starts in deposit mode.
	 */
	private final int PAYTOTALPRICE = 1;
	private final int PAYTOTALYUPRICE = 2;
	private int PAYSTATUS = PAYTOTALYUPRICE;

	/**
	 * Fraction of the total charged in deposit mode; it is replaced when the ratio request returns
	 * a value.
	 */
	private float mOrderRatio = 0.5f;

	private TextView mPersonalorder_nickname_TextView;

	private View mPersonalorder_total_layout;

	private TextView mPersonalorder_other_name;

	private View mPersonalorder_tel_layout;

	private TextView mPersonalorder_tel_name;

	private View mPersonalorder_other_layout;

	private View mPersonalorder_nickname_layout;

	private View mPersonalorder_time_layout;

	private TextView mpersonalorder_site_name;

	private TextView mpersonalorder_Total_price;

	private TextView mpersonalorder_time_name;

	/**
	 * Last address index returned by RepastAdressActivity, and -2 until one is returned; it is
	 * sent back to that screen so it can show the previous choice.
	 */
	private int mSitePosition = -2;

	/**
	 * Per-person price parsed from the intent's BasePayItem.
	 */
	private int mCurrentPrise;

	/**
	 * Wallet data from the balance request; it stays null until a response with data arrives, and
	 * every balance deduction is skipped while it is null.
	 */
	BalanceItem mBalanceItem;

	private int mUsedBalance; // amount of balance taken off the total

	/**
	 * Amount due now: the deposit share or the full total, depending on the pay mode.
	 */
	private int mYuPrice;

	BasePayItem mBasePayItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.base_order_layout);
		ConstantUtils.initActionBar(R.string.personal_order, this);
		mIntent = getIntent();
		if (mIntent != null) {
			// The launching intent must carry extras with a serializable BasePayItem under this
			// key, and its order price must be an integer string, or this line and the next one
			// throw.
			mBasePayItem = (BasePayItem) mIntent.getExtras().getSerializable("pay_json_string");
			mCurrentPrise = Integer.valueOf(mBasePayItem.getOrderPirce());
			// Initial total for the default 6 people, e.g. a price of 100 gives 600.
			mTotalPrice = mCurrentPeopleCount * mCurrentPrise;
		}
		// The progress dialog is created here but not shown anywhere in this class.
		mProgressDialog = CustomProgress.getDialog(this, null, true, null);
		this.initActionBar();
		// Views must be looked up before initClik and initData, because both attach listeners to
		// these fields and write into them.
		initView();
		initClik();
		initData();
		// Placeholder balance text until the balance request in onResume answers.
		mBalanceTextView.setText(getString(
				R.string.personal_wallet_balance, "0"));
		// reload the order data after a login
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.yami.login");
		// Paired with the unregisterReceiver in onDestroy; a login broadcast re-runs initData so
		// the name, phone and address are refilled.
		registerReceiver(receiver, filter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the balance and the ratio are fetched again after
		// the user comes back from editors or payment.
		loadBalance();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Fetches the wallet balance, shows the amount due from the current mode and ratio, starts the
	 * ratio request, and sets up the pay-type popup on the price row. Because it runs from
	 * onResume, the popup listener is replaced each time rather than added twice.
	 */
	private void loadBalance() {
		String  requestUrl=OnlineUtils.URL_OF_BALANCE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", ConstantUtils.getUserId());
		GsonRequest<BalanceRequest> backgroundRequest = new GsonRequest<BalanceItem.BalanceRequest>(
				requestUrl, BalanceRequest.class, null,
				new Listener<BalanceRequest>() {

					@Override
					public void onResponse(BalanceRequest response) {
						// A null response or null data leaves the previous balance in place;
						// errors are ignored in the same way.
						if (response != null && response.data != null) {
							mBalanceItem = response.data;
							if (mBalanceTextView != null) {
								mBalanceTextView
										.setText(getString(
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
		RequestManager.addRequest(backgroundRequest,
				AppData.getInstance());
		// The amount due is shown at once: the deposit with the current ratio (0.5 until the
		// server replies), or the full total when full payment is chosen. loadRatio then
		// replaces it when the ratio request returns.
		mYuPrice = PAYSTATUS == PAYTOTALYUPRICE ? (int) (mTotalPrice * mOrderRatio) : mTotalPrice;
		mYuPayTextView.setText(String.valueOf(mYuPrice));
		loadRatio();
		// Needed by MyAdapter.getView; it is assigned before any popup can be opened.
		mInflater = LayoutInflater.from(this);
		mPriceLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a fresh bottom-sheet style dialog on every tap, with the two pay-type
				// rows.
				final Dialog dialog = new Dialog(BaseOrderActivity.this,
						R.style.wallpaper_dialog);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(R.layout.popup);
				Window dialogWindow = dialog.getWindow();
				dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// show the choice list at the bottom, full width
				dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				WindowManager wm = (WindowManager) BaseOrderActivity.this
						.getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();
				// Full screen width, so the sheet spans the bottom edge.
				lp.width = width;

				dialogWindow.setAttributes(lp);
				ListView listView = (ListView) dialog
						.findViewById(R.id.listview);
				final MyAdapter adapter = new MyAdapter();
				listView.setAdapter(adapter);
				dialog.show();

				listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Each row switches the pay mode, which later recomputations in
						// refreshPrice and loadRatio follow.
						switch (position) {
						case 0:
							// Full payment: the amount due equals the total, which is already net
							// of any used balance.
							mYuPrice = mTotalPrice;
							PAYSTATUS = PAYTOTALPRICE;
							mYuPayTextView
									.setText(String.valueOf(mYuPrice));
							((TextView) findViewById(R.id.personalorder_pay_type))
									.setText(R.string.order_list_need_allpay);
							mYuPayTextView
							.setText(String.valueOf(mYuPrice));
							dialog.dismiss();
							break;
						case 1:
							// Deposit: e.g. a total of 350 at ratio 0.5 gives (int) 175.0 = 175.
							mYuPrice = (int) (mTotalPrice * mOrderRatio);
							PAYSTATUS = PAYTOTALYUPRICE;
							mYuPayTextView
									.setText(String.valueOf(mYuPrice));
							((TextView) findViewById(R.id.personalorder_pay_type))
									.setText(R.string.order_list_need_yupay2);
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

	/**
	 * Asks the server for the deposit ratio for this user and redraws the amount due. On success
	 * the new ratio takes effect; on failure the old one is reused.
	 */
	private void loadRatio() {
		String  requestUrl=OnlineUtils.URL_OF_ORDERRATIO;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", ConstantUtils.getUserId());
		GsonRequest<OrderRatio> backgroundRequest = new GsonRequest<OrderRatio>(
				requestUrl, OrderRatio.class, null, new Listener<OrderRatio>() {

					@Override
					public void onResponse(OrderRatio response) {
						if (response != null && response.data != null
								&& response.data.orderRatio != null) {
							// For example, "0.4" with a total of 600 in deposit mode gives a
							// deposit of (int) 240.0 = 240.
							mOrderRatio = Float
									.valueOf(response.data.orderRatio);
							mYuPrice = PAYSTATUS == PAYTOTALYUPRICE ? (int) (mTotalPrice * mOrderRatio) : mTotalPrice;
							mYuPayTextView
									.setText(String.valueOf(mYuPrice));
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a failed request the last known ratio is kept, and the amount due is
						// redrawn from it.
						mYuPrice = PAYSTATUS == PAYTOTALYUPRICE ? (int) (mTotalPrice * mOrderRatio) : mTotalPrice;
						mYuPayTextView.setText(String.valueOf(mYuPrice));
					}
				}, params);
		RequestManager.addRequest(backgroundRequest,
				AppData.getInstance());
	}

	/**
	 * Caches every view that the price logic and the listeners use; each id must exist in
	 * base_order_layout.
	 */
	private void initView() {
		mPersonalorder_nickname_layout = findViewById(R.id.personalorder_nickname_layout);
		mPersonalorder_nickname_TextView = (TextView) findViewById(R.id.personalorder_nickname_name);
		mPersonalorder_other_layout = findViewById(R.id.personalorder_other_layout);
		mPersonalorder_other_name = (TextView) findViewById(R.id.personalorder_other_name);
		mPersonalorder_tel_layout = findViewById(R.id.personalorder_tel_layout);
		mPersonalorder_tel_name = (TextView) findViewById(R.id.personalorder_tel_name);
		mPersonalorder_time_layout = findViewById(R.id.personalorder_time_layout);
		mPersonalorder_site_layout = findViewById(R.id.personalorder_site_layout);
		mOrderMsgView = findViewById(R.id.personalorder_total_msg);

		mpersonalorder_time_name = (TextView) findViewById(R.id.personalorder_time_name);
		mpersonalorder_site_name = (TextView) findViewById(R.id.personalorder_site_name);
		mpersonalorder_Total_price = (TextView) findViewById(R.id.personalorder_total);
		mPriceLayout = findViewById(R.id.personalorder_paylayout2);
		mYuPayTextView = (TextView) findViewById(R.id.personalorder_pay_price);
		mPersonalorder_payButton = (Button) findViewById(R.id.personalorder_payButton);
		mPersonalorder_total_layout = findViewById(R.id.personalorder_total_layout);

		mBalanceTextView = (TextView) findViewById(R.id.wallet_textview);
		mBalanceChecxBox = (UISwitchButton) findViewById(R.id.wallet_checkbox);
		((TextView) findViewById(R.id.personalorder_yami_treaty))
				.setText("  支付即视为同意  《私人定制服务协议》");
		// The agreement line opens BaseWebViewActivity with the service-agreement address.
		findViewById(R.id.personalorder_yami_treaty).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseOrderActivity.this, BaseWebViewActivity.class);
				intent.putExtra("webview_url", OnlineUtils.URL_OF_PLACE_PERSONALTXY);
				startActivity(intent);
			}
		});
	}

	/**
	 * Fills the form with defaults: the date two days ahead at 18:00, the user's phone, address
	 * and name, the current total, the balance switch off and the people counter at 6. It also
	 * registers the counter listener. It runs again after a login broadcast.
	 */
	private void initData() {
		PersonalInfoItem personalInfoItem = ConstantUtils
				.getPersonalInfoItem();
		

		mDataPickCalendar = Calendar.getInstance();

		// default booking date is two days from now
		mDataPickCalendar.add(Calendar.DATE, 2);

		// Calendar.MONTH is zero-based, so the display adds 1; for example, index 2 prints as 3.
		// The date parts are not zero-padded.
		int mYear = mDataPickCalendar.get(Calendar.YEAR);
		int mMonth = mDataPickCalendar.get(Calendar.MONTH);
		int mDay = mDataPickCalendar.get(Calendar.DAY_OF_MONTH);

		// Seconds are zeroed, so the stored booking time is exactly 18:00:00 on that day.
		mDataPickCalendar.set(mYear, mMonth, mDay, 18, 0, 0);
		mpersonalorder_time_name.setText(new StringBuilder(mYear + "")
				.append("-").append(mMonth + 1).append("-").append(mDay)
				.append(" ").append("18:00"));
		// getPersonalInfoItem must return non-null here, or the call throws.
		mPersonalorder_tel_name.setText(personalInfoItem.getUserTel());
		mpersonalorder_site_name.setText(ConstantUtils.getAdress());
		mPersonalorder_nickname_TextView.setText(ConstantUtils.getUserName());
		mpersonalorder_Total_price.setText(new StringBuilder(getString(
				R.string.yami_order_total)).append(mTotalPrice).toString());
		// If the switch was on, turning it off fires its listener, which adds the used balance
		// back once the animation ends.
		mBalanceChecxBox.setChecked(false);
		mPeopleCountView = (AddAndSubView) findViewById(R.id.personalorder_people_count);
		// Resets the counter to match the field, including when this runs again after login.
		mPeopleCountView.setNum(mCurrentPeopleCount);
		mPeopleCountView.setOnNumChangeListener(new OnNumChangeListener() {
			@Override
			public void onNumChange(View view, int num) {
				// The counter's own value is not changed back; only the field used for pricing is
				// clamped. For example, num 5 shows the "no less than six" message and still
				// prices 6 people.
				mCurrentPeopleCount = num;

				if(mCurrentPeopleCount<6)
				{
					mOrderMsgView.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.personalorder_total_msg))
					.setText(R.string.personalorder_no_six);
					mCurrentPeopleCount=6;
				}
				else
				{
					mOrderMsgView.setVisibility(View.INVISIBLE);
				}
				
				// The dialog is triggered only on the exact step to 21; a jump straight past it
				// would skip it, but the over-20 message below still shows.
				if (num == 21) {
					if (!mBMore20) { // warn only once when passing 20 people
						final Dialog dialog = ConstantUtils
								.showBaseDialog(BaseOrderActivity.this);
						final TextView left = (TextView) dialog
								.findViewById(R.id.basedialog_leftTextView);
						final TextView right = (TextView) dialog
								.findViewById(R.id.basedialog_rightTextView);
						final TextView title = (TextView) dialog
								.findViewById(R.id.basedialog_title);
						final TextView msg = (TextView) dialog
								.findViewById(R.id.basedialog_msg);
						left.setText(R.string.i_know);
						right.setText(R.string.setting_contact);
						title.setText(R.string.personalorder_more_20_title);
						msg.setText(R.string.Service_about);
						left.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						right.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// ACTION_CALL dials the service number from resources directly,
								// which requires the phone-call permission.
								Intent intent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:"
												+ BaseOrderActivity.this
														.getResources()
														.getString(
																R.string.Service_tel)));
								startActivity(intent);
							}
						});
					}
					mBMore20 = true;
				}
				// Above 20 people the message row shows the over-20 notice; at 6 to 20 it is
				// hidden by the branch above.
				if (num > 20) {
					mOrderMsgView.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.personalorder_total_msg))
							.setText(R.string.personalorder_more_20);
				} else {
					mBMore20 = false;
				}
				// The total is rebuilt from scratch, which discards any earlier balance deduction,
				// so refreshPrice deducts again if the switch is on.
				mTotalPrice = mCurrentPeopleCount * mCurrentPrise;
				refreshPrice();
			}
		});
	}

	/**
	 * Recomputes the amount due after the total has been rebuilt. For example, a total of 600 with
	 * a loaded balance of "250" and the switch on uses 250, leaving 350, and the deposit at 0.5 is
	 * 175.
	 */
	private void refreshPrice() {
		// Cleared first so that turning the switch off later adds back only what this pass
		// subtracted.
		mUsedBalance = 0;
		if (mBalanceChecxBox.isChecked()) {
			if (mBalanceItem != null && mBalanceItem.availableBalance != null) {
				// The wallet balance is subtracted only when it has been loaded. Before the
				// balance response arrives, the total stays undeducted. It takes the total down
				// to 0 at most.
				mUsedBalance = Math.min(Integer.valueOf(mBalanceItem.availableBalance), mTotalPrice);
				mTotalPrice = mTotalPrice - mUsedBalance;
			}
		}
		if (PAYSTATUS == PAYTOTALYUPRICE) {
			mYuPrice = (int) (mTotalPrice * mOrderRatio);
		} else {
			mYuPrice = mTotalPrice;
		}
		refreshPrice(mYuPrice, mTotalPrice);
	}

	/**
	 * Only updates the two price labels; it changes no state.
	 */
	private void refreshPrice(int yuprice, int totalprice) {
		mpersonalorder_Total_price.setText(new StringBuilder(getString(
				R.string.yami_order_total)).append(totalprice).toString());
		mYuPayTextView.setText(String.valueOf(yuprice));
	}

	private void initClik() {
		mBalanceChecxBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							final boolean isChecked) {
						// The switch is locked until the animation ends, so a second toggle cannot
						// run before the first deduction or refund is applied.
						mBalanceChecxBox.setEnabled(false);
						Animation testAnim = AnimationUtils.loadAnimation(BaseOrderActivity.this,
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
								// Turning the switch on subtracts the loaded balance (at most the
								// whole total) and remembers it, and turning it off adds back
								// only what was subtracted.
								if (isChecked) {
									if (mBalanceItem != null
											&& mBalanceItem.availableBalance != null) {
										mUsedBalance = Math.min(Integer
												.valueOf(mBalanceItem.availableBalance), mTotalPrice);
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
										// Adds back exactly the amount recorded when the switch
										// was turned on, then clears it; e.g. 350 + 250 returns
										// the total to 600.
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
								mBalanceChecxBox.setEnabled(true);
							}
						});

					}
				});

		// Each editable row is login-gated: when logged out it shows the login dialog, and when
		// logged in it opens its editor for a result under its own request code.
		mPersonalorder_nickname_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ConstantUtils.isLogined()) {
					ConstantUtils.showLoginDialog(BaseOrderActivity.this);

				} else {
					Intent intent = new Intent();
					intent.setClass(BaseOrderActivity.this,
							OrderNickNameEditerActivity.class);
					startActivityForResult(intent, REQUEST_NAME);
				}
			}
		});
		mPersonalorder_other_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ConstantUtils.isLogined()) {
					ConstantUtils.showLoginDialog(BaseOrderActivity.this);

				} else {
					Intent intent = new Intent();
					intent.setClass(BaseOrderActivity.this, RemarkActivity.class);
					startActivityForResult(intent, REQUEST_PETTY);
				}
			}
		});
		mPersonalorder_tel_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ConstantUtils.isLogined()) {
					ConstantUtils.showLoginDialog(BaseOrderActivity.this);

				} else {

					startActivityForResult(new Intent(BaseOrderActivity.this,
							WXEntryConfirmTelActivity.class), REQUEST_TEL);
				}
			}
		});
		mPersonalorder_site_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ConstantUtils.isLogined()) {
					ConstantUtils.showLoginDialog(BaseOrderActivity.this);

				} else {
					Intent intent = new Intent(BaseOrderActivity.this,
							RepastAdressActivity.class);
					// Passes the last chosen index (-2 if none) so the address list can preselect
					// it.
					intent.putExtra("position", mSitePosition);
					startActivityForResult(intent, REQUEST_SITE);
				}
			}
		});
		mPersonalorder_time_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showDatapicker();

			}
		});

		mPersonalorder_payButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// All four shown fields must be non-blank after trimming; the remark is optional.
				if ((!mPersonalorder_nickname_TextView.getText().toString()
						.trim().equals(""))
						&& (!mpersonalorder_time_name.getText().toString()
								.trim().equals(""))
						&& (!mpersonalorder_site_name.getText().toString()
								.trim().equals(""))
						&& (!mPersonalorder_tel_name.getText().toString()
								.trim().equals(""))) {
					try {  
						   Calendar mCurrentData = Calendar.getInstance();
			               // The format-then-parse round trip drops milliseconds from both times,
			               // so the comparison is made in whole seconds.
			               SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			               String yymmdd = simpleDateFormat.format(mCurrentData.getTime());
			               Date date_start = simpleDateFormat.parse(yymmdd); 
			               String yymmddend = simpleDateFormat.format(mDataPickCalendar.getTime());
			               Date date_end = simpleDateFormat.parse(yymmddend); 
					
					if (!ConstantUtils.isLogined()) {
						ConstantUtils.showLoginDialog(BaseOrderActivity.this);
					}else if (getTimeCount(date_start,date_end) < 24 * 60 * 60 * 1000)// the booking must be at least 24 hours ahead
					{
						Toast.makeText(BaseOrderActivity.this,
								R.string.yami_order_time_24_atlast,
								500).show();
					} else {
						goToPay();
					}}catch (ParseException e) {  
			               e.printStackTrace();  
			            }  
				} else {
					Toast.makeText(BaseOrderActivity.this,
							R.string.yami_please_write_all_message, 1000)
							.show();
				}
			}
		});

	}

	 /**
	  * Returns endDate minus startDate in milliseconds as a float; the value is negative when the
	  * end is earlier.
	  */
	 public static float getTimeCount(Date startDate, Date endDate){
	        Calendar fromCalendar = Calendar.getInstance();
	        fromCalendar.setTime(startDate);
	        Calendar toCalendar = Calendar.getInstance();
	        toCalendar.setTime(endDate);
	        return toCalendar.getTime().getTime() - fromCalendar.getTime().getTime();
	}
	
	/**
	 * Opens the date-time picker starting at the current time; the chosen Calendar replaces the
	 * booking time used by the 24-hour check.
	 */
	private void showDatapicker() {

		DateTimePickerDialog dialog = new DateTimePickerDialog(this,
				System.currentTimeMillis());
		dialog.setOnDateTimeSetListener(new OnDateTimeSetListener() {

			@Override
			public void OnDateTimeSet(AlertDialog dialog, Calendar date) {

				mDataPickCalendar = date;
				// The picker's choice is displayed with seconds, in a different text format from
				// the default that initData sets.
				mpersonalorder_time_name.setText(getStringDate(date
						.getTimeInMillis()));

			}
		});
		dialog.show();
	}

	/**
	 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the default time zone.
	 */
	public static String getStringDate(Long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(date);
	}

	/**
	 * Copies the displayed form text and the current price state into a new OrderItem and opens
	 * PersonalOrderPayActivity with it and pay type 5.
	 */
	private void goToPay() {
		OrderItem mOrderItem = new OrderItem();
		mOrderItem.setBudget("2000");
		mOrderItem.setNickname(mPersonalorder_nickname_TextView.getText()
				.toString().trim());
		mOrderItem.setTime(mpersonalorder_time_name.getText().toString().trim());
		mOrderItem.setSite(mpersonalorder_site_name.getText().toString().trim());
		mOrderItem.setTel(mPersonalorder_tel_name.getText().toString().trim());
		mOrderItem.setRemark(mPersonalorder_other_name.getText().toString()
				.trim());
		mOrderItem.setCookerId(mBasePayItem.getCookerId());
		mOrderItem.setMenuId(mBasePayItem.getMenuId());
		mOrderItem.setPeopleCount(String.valueOf(mCurrentPeopleCount));
		// The total sent is net of any used balance, and the amount sent for payment follows the
		// selected pay mode.
		mOrderItem.setTotal(String.valueOf(mTotalPrice));
		mOrderItem.setToPayAmount(String.valueOf(mYuPrice));
		// This reads the balance response; "0" while it has not arrived, as nothing was
		// subtracted then.
		mOrderItem.setUserAccountBalance(mBalanceItem != null ? mBalanceItem.availableBalance : "0");

		Intent intent = new Intent(this, PersonalOrderPayActivity.class);
		intent.putExtra(ConstantUtils.ORDERITEM, mOrderItem);
		intent.putExtra(ConstantUtils.PAY_TYPE, 5);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch updates its field only when the editor returned data; a back press with no
		// data leaves the field unchanged.
		switch (requestCode) {
		case REQUEST_NAME:

			if (mPersonalorder_nickname_TextView != null && data != null) {
				mPersonalorder_nickname_TextView.setText(data
						.getStringExtra("name"));
			}

			break;

		case REQUEST_PETTY:
			if (mPersonalorder_other_name != null && data != null) {

				mPersonalorder_other_name.setText(data.getStringExtra("text"));
			}

			break;

		case REQUEST_TEL:

			if (mPersonalorder_tel_name != null && data != null) {
				data.getStringExtra("tel");
				mPersonalorder_tel_name.setText(data.getStringExtra("tel"));

			}

			break;

		case REQUEST_SITE:

			if (mpersonalorder_site_name != null && data != null) {
				// Falls back to -2 when the picker returned no index, which is the same as having
				// no choice.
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
	 * Shows the right-hand action bar button and makes it open the customer-service contact.
	 */
	private void initActionBar() {
		mActionBar = this.getActionBar();
		final View vv = mActionBar.getCustomView();
		final ImageButton mActionBarTelImageButton = (ImageButton) vv
				.findViewById(R.id.actionbar_right_button);
		mActionBarTelImageButton.setVisibility(View.VISIBLE);
		mActionBarTelImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ConstantUtils.ContactKF(BaseOrderActivity.this);
			}
		});
	}

	/**
	 * Listens for the login broadcast registered in onCreate and re-runs initData, so details that
	 * needed a login fill in without reopening the screen.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.yami.login")) {
				initData();
			}

		}

	}
}
