/*
 * Shows a payment screen for one order and starts the payment the user picks. onCreate reads an
 * OrderItem from the launching intent, fills a header with the buyer's name, phone, site, item
 * count and total, then lists three payment options. A row tap records the chosen index in
 * mCurrentPosition and moves the single checkmark. The pay button dispatches on that index to
 * PayUtils or to a web page for offline payment. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, reacts to WeChat pay results by showing a failure dialog or opening a
 * success page and closing.
 */
package com.alipay.sdk.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.yami.R;
import com.norsavan.yami.personalorder.OrderItem;
import com.norsavan.yami.personalorder.PayUtils;
import com.norsavan.yami.utils.BaseWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;

import java.util.ArrayList;

public class GoodsPayActivity extends Activity {
	private ListView mListView;
	private Intent mIntent;
	private OrderItem mOrderItem;
	private BaseOrderRequestItem mBaseOrderRequestItem;
	private View mHeadView;
	private TextView mNameTextView;
	private TextView mTelTextView;
	private TextView mSiteTextView;
	private TextView mTypeCountTextView;
	private TextView mTotalTextView;
	/**
	 * Options are appended in the order Alipay, WeChat, offline, so a list index is also the case
	 * number used by the pay button's switch.
	 */
	private ArrayList<PayItem> mPayList = new ArrayList<GoodsPayActivity.PayItem>();
	private MyListAdapter mAdapter;
	private Button mPayButton;
	/**
	 * Starts at 0, which agrees with the first option being created already checked, so paying
	 * without tapping a row uses Alipay.
	 */
	private int mCurrentPosition;
	PayUtils payUtils;
	private MessageReceiver mMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConstantUtils.initActionBar(R.string.yami_order_pay, this);
		setContentView(R.layout.base_listview_layout);

		// The launching intent must carry an OrderItem under ConstantUtils.ORDERITEM; both the
		// header and the request item come from it.
		mIntent = getIntent();
		if (mIntent != null) {
			mOrderItem = (OrderItem) mIntent
					.getSerializableExtra(ConstantUtils.ORDERITEM);
			mBaseOrderRequestItem = mOrderItem.getBaseOrderRequestItem();
		}
		initView();
		initData();
		// PayUtils gets the request item here, before the button can be pressed, so its payment
		// calls have the order to work on.
		payUtils = new PayUtils(GoodsPayActivity.this);
		payUtils.setmBaseOrderRequestItem(mBaseOrderRequestItem);

		registerMessageReceiver();
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(ConstantUtils.WX_PAY_BRO_ACTION);
		// From API 33 the receiver is registered as not exported; older versions instead require
		// senders to hold the app's pay-broadcast permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMessageReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, filter, ConstantUtils.WX_PAY_BRO_PERMISSION, null);
		}
	}

	public void unRegisterMessageReceiver() {
		if (mMessageReceiver != null)
			unregisterReceiver(mMessageReceiver);
	}

	@Override
	protected void onDestroy() {
		// The receiver is released before super.onDestroy so it cannot deliver to a destroyed
		// activity.
		unRegisterMessageReceiver();
		super.onDestroy();
	}

	private void initData() {
		if (mOrderItem != null) {
			mNameTextView.setText(mOrderItem.getNickname());
			mTelTextView.setText(mOrderItem.getTel());
			mSiteTextView.setText(mOrderItem.getSite());
			// The total is wrapped in parentheses, e.g. payable amount 12.5 gives "(" + total
			// label + "12.5" + yuan label + ")".
			mTotalTextView.setText("("
					+ getString(R.string.yami_order_total)
					+ mBaseOrderRequestItem.getPayableAmount()
					+ getString(R.string.yami_order_yuan) + ")");
		}

		PayItem payItem1 = new PayItem(R.drawable.pay_ali,
				getString(R.string.yami_order_zfb_title),
				getString(R.string.yami_order_zfb_subtitle), true);
		PayItem payItem2 = new PayItem(R.drawable.pay_wx,
				getString(R.string.yami_order_wx_title),
				getString(R.string.yami_order_wx_subtitle), false);
		PayItem payItem3 = new PayItem(R.drawable.pay_underline,
				getString(R.string.yami_order_underline_title),
				getString(R.string.yami_order_underline_subtitle), false);
		mPayList.add(payItem1);
		mPayList.add(payItem2);
		mPayList.add(payItem3);

		// The adapter reads mPayList directly, so later changes to the list show after
		// notifyDataSetChanged.
		mAdapter = new MyListAdapter(this, mPayList);
		mListView.setAdapter(mAdapter);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.base_listview);
		mHeadView = LayoutInflater.from(this).inflate(
				R.layout.goods_pay_listview_header, null);
		// Adding the header makes it list position 0, which shifts every option row down by one in
		// click callbacks.
		mListView.addHeaderView(mHeadView);
		mNameTextView = (TextView) mHeadView
				.findViewById(R.id.base_pay_listview_header_name_txt);
		mTelTextView = (TextView) mHeadView
				.findViewById(R.id.base_pay_listview_header_tel_txt);
		mSiteTextView = (TextView) mHeadView
				.findViewById(R.id.base_pay_listview_header_site_txt);
		mTotalTextView = (TextView) mHeadView
				.findViewById(R.id.base_pay_listview_header_totalPrice);
		mTypeCountTextView = (TextView) mHeadView
				.findViewById(R.id.base_pay_listview_header_count_txt);
		// Shows the order's type count followed by the count unit string.
		mTypeCountTextView.setText(mOrderItem.getTypeCount()
				+ getString(R.string.order_fen));
		mPayButton = (Button) findViewById(R.id.pay_layout_payButton);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if (position == 0) {
					return;
				}
				// Converts the list position to an index into mPayList, e.g. tapping the second
				// option row gives position 2 and index 1 (WeChat).
				int pos = position - 1;
				Log.d("xxx5", "pos = " + pos);
				mCurrentPosition = pos;
				// Clearing every item before checking one keeps exactly one option marked.
				for (PayItem item : mPayList) {
					item.isChecked = false;
				}
				mPayList.get(pos).isChecked = true;
				mAdapter.notifyDataSetChanged();
			}
		});
		mPayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The order title is passed as the payment message before any branch runs.
				payUtils.setPayMsg(mOrderItem.getTitle());
				switch (mCurrentPosition) {
				case 0:// zhifubao
					payUtils.check();
					break;

				case 1:// weixin
					payUtils.wxPay();
					break;
				case 2:// underline
					Intent intent = new Intent(GoodsPayActivity.this,
							BaseWebViewActivity.class);
					// For an order number "A1" the page opened is URL_OF_ORDER_UNDERLINE_PAY
					// followed by "?orderNum=A1", passed under the "webview_url" extra.
					String url = OnlineUtils.URL_OF_ORDER_UNDERLINE_PAY
							+ "?orderNum=" + mBaseOrderRequestItem.getOrderNum();
					intent.putExtra("webview_url", url);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Renders the option rows from the activity's mPayList; the list passed to the constructor is
	 * not stored.
	 */
	class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyListAdapter(Context context, ArrayList<PayItem> list) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mPayList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;

			// A recycled row reuses its ViewHolder from the tag instead of looking up its child
			// views again.
			if (convertView == null) {
				view = inflater.inflate(R.layout.pay_layout_listview_item,
						parent, false);

				holder = new ViewHolder();
				holder.checkImageView = (ImageView) view
						.findViewById(R.id.pay_listitem_check);
				holder.typeImageView = (ImageView) view
						.findViewById(R.id.pay_listitem_type);
				holder.titleTextView = (TextView) view
						.findViewById(R.id.pay_listitem_title);
				holder.subtitleTextView = (TextView) view
						.findViewById(R.id.pay_listitem_subtitle);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			PayItem item = mPayList.get(position);
			// The checkbox image reflects isChecked, so after a tap and notifyDataSetChanged only
			// the selected row shows the pressed image.
			if (item.isChecked) {
				holder.checkImageView
						.setBackgroundResource(R.drawable.yami_checkbox_press);
			} else {
				holder.checkImageView
						.setBackgroundResource(R.drawable.yami_checkbox_nomal);
			}
			holder.typeImageView.setBackgroundResource(item.payTypeImaId);
			holder.titleTextView.setText(item.title);
			holder.subtitleTextView.setText(item.subTitle);
			return view;
		}
	}

	class ViewHolder {
		public ImageView checkImageView;
		public ImageView typeImageView;
		public TextView titleTextView;
		public TextView subtitleTextView;
	}

	/**
	 * One payment option row: an icon resource, title, subtitle and whether it is the current
	 * choice.
	 */
	class PayItem {
		int payTypeImaId;
		String title;
		String subTitle;
		boolean isChecked;

		public PayItem(int payTypeImaId, String title, String subTitle,
				boolean isChecked) {
			super();
			this.payTypeImaId = payTypeImaId;
			this.title = title;
			this.subTitle = subTitle;
			this.isChecked = isChecked;
		}

	}

	/**
	 * Handles the WeChat pay result broadcast, and only while a request item exists.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConstantUtils.WX_PAY_BRO_ACTION.equals(intent.getAction())
					&& mBaseOrderRequestItem != null) {
				// The result type defaults to 0 when missing, and any value other than 201 or 202
				// is ignored.
				int type = intent.getIntExtra("wx_brocast_type", 0);
				if (type == 202) {
					ConstantUtils
							.payFailedDialogShow(GoodsPayActivity.this, null,
									mBaseOrderRequestItem.getOrderNum(),
									mBaseOrderRequestItem.getOrderType(),
									mOrderItem.getMemberId());
				} else if (type == 201) {
					Intent intentToSuccess = new Intent(GoodsPayActivity.this,
							BaseWebViewActivity.class);
					// If the order has no success URL the web page activity is still started, just
					// without the "webview_url" extra.
					if (mBaseOrderRequestItem.getSuccessUrl() == null) {
						Log.d("xxx5",
								"mBaseOrderRequestItem.getSuccessUrl() == null");
					} else {
						intentToSuccess.putExtra("webview_url",
								mBaseOrderRequestItem.getSuccessUrl());
					}
					startActivity(intentToSuccess);
					// Closing the payment screen after a success keeps the user from paying the
					// same order again from it.
					finish();
				}
			}
		}
	}
}
