/*
 * Shows a payment screen for one order: a list header with the buyer's name, phone, site and
 * total, then three selectable payment options and a pay button that starts the chosen one. The
 * order arrives as a serializable extra, and its BaseOrderRequestItem is shared by the header, the
 * PayUtils helper, the offline-pay URL and the result receiver. The row click handler keeps the
 * PayItem flags and mCurrentPosition in step. A receiver registered in onCreate and removed in
 * onDestroy handles WX payment result broadcasts by opening a success page or a failure dialog.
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
import java.util.Iterator;

public class Vip1421PayActivity extends Activity{
	private ArrayList<PayItem> mPayList = new ArrayList<Vip1421PayActivity.PayItem>(); 
	private MyListAdapter mAdapter;
	private ListView mListView;
	private Intent mIntent;
	private OrderItem mOrderItem;
	private BaseOrderRequestItem mBaseOrderRequestItem;
	private View mHeadView;
	private TextView mNameTextView;
	private TextView mTelTextView;
	private TextView mSiteTextView;
	private TextView mTotalTextView;
	private Button mPayButton;
	/**
	 * Index into mPayList, not the ListView position. It defaults to 0, which matches the first
	 * option being created already checked.
	 */
	private int mCurrentPosition;
	PayUtils payUtils;
	private MessageReceiver mMessageReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConstantUtils.initActionBar(R.string.yami_order_pay, this);
		setContentView(R.layout.base_listview_layout);
		mIntent = getIntent();
		if(mIntent != null){
			// The extra is a precondition: the next line dereferences mOrderItem without a null
			// check.
			mOrderItem = (OrderItem) mIntent.getSerializableExtra(ConstantUtils.ORDERITEM);
			mBaseOrderRequestItem = mOrderItem.getBaseOrderRequestItem();
		}
		// initView must run first because initData writes into the header text views and sets the
		// adapter on the mListView that initView looks up.
		initView();
		initData();
		payUtils = new PayUtils(this);
		// PayUtils gets the same request item the header shows, so check() and wxPay() act on this
		// order.
		payUtils.setmBaseOrderRequestItem(mBaseOrderRequestItem);
		registerMessageReceiver();
	}

	/**
	 * 注册消息接受器MessageReceiver，用来接收微信支付结果的广播
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only changes delivery order when the broadcast is sent as an ordered broadcast.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(ConstantUtils.WX_PAY_BRO_ACTION);
		// From API 33 a runtime receiver must declare its export state, and here it stays private
		// to the app. Older versions instead accept only senders holding WX_PAY_BRO_PERMISSION.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, filter, ConstantUtils.WX_PAY_BRO_PERMISSION, null);
		}
	}
	
	public void unRegisterMessageReceiver(){
		if(mMessageReceiver != null){
			unregisterReceiver(mMessageReceiver);
		}
	}
	
	@Override
	protected void onDestroy() {
		unRegisterMessageReceiver();
		super.onDestroy();
	}
	
	/**
	 * 填充view中的数据
	 */
	private void initData(){
		if(mOrderItem != null){
			mNameTextView.setText(mOrderItem.getNickname());
			mTelTextView.setText(mOrderItem.getTel());
			mSiteTextView.setText(mOrderItem.getSite());
			// Builds "(" + total label + price + unit label + ")". For example, a price of 99
			// shows the total label and 99 followed by the unit, all in parentheses.
			mTotalTextView.setText("("+getString(R.string.yami_order_total)+mBaseOrderRequestItem.getTotalPrice() + getString(R.string.yami_order_yuan)+")");
		}
		PayItem mPayItem_ZFB, mPayItem_WX, mPayItem_Underline;
		// Only the first option starts checked, which agrees with the default mCurrentPosition of
		// 0. The order of the adds below fixes the indexes 0, 1 and 2 that the pay button switches
		// on.
		mPayItem_ZFB = new PayItem(R.drawable.pay_ali, getString(R.string.yami_order_zfb_title), getString(R.string.yami_order_zfb_subtitle), true);
		mPayItem_WX = new PayItem(R.drawable.pay_wx, getString(R.string.yami_order_wx_title), getString(R.string.yami_order_wx_subtitle), false);
		mPayItem_Underline = new PayItem(R.drawable.pay_underline, getString(R.string.yami_order_underline_title), getString(R.string.yami_order_underline_subtitle), false);
		mPayList.add(mPayItem_ZFB);
		mPayList.add(mPayItem_WX);
		mPayList.add(mPayItem_Underline);
		// The adapter copies the references, so it holds the same PayItem objects as mPayList.
		mAdapter = new MyListAdapter(this, mPayList);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * 初始化各个view控件
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.base_listview);
		mHeadView = LayoutInflater.from(this).inflate(R.layout.vip_1421_pay_listview_header, null);
		// The header takes ListView position 0, shifting every option down by one, and the click
		// handler undoes that shift.
		mListView.addHeaderView(mHeadView);
		mNameTextView = (TextView) mHeadView.findViewById(R.id.base_pay_listview_header_name_txt);
		mTelTextView = (TextView) mHeadView.findViewById(R.id.base_pay_listview_header_tel_txt);
		mSiteTextView = (TextView) mHeadView.findViewById(R.id.base_pay_listview_header_site_txt);
		mTotalTextView = (TextView) mHeadView.findViewById(R.id.base_pay_listview_header_totalPrice);
		mPayButton = (Button) findViewById(R.id.pay_layout_payButton);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position 0 is the header, not an option. Tapping the second option gives
				// position 2, so pos is 1 and the pay button then runs wxPay.
				if(position == 0){
					return;
				}
				int pos = position - 1;
				Log.d("xxx5", "pos = " + pos);
				mCurrentPosition = pos;
				// Every flag is cleared before one is set, so exactly one option shows as checked.
				Iterator<PayItem>it = mPayList.iterator();
				while(it.hasNext()){
					it.next().isChecked = false;
				}
				mPayList.get(pos).isChecked = true;
				// Reloading the adapter's list and notifying it redraws the rows with the new
				// check images.
				mAdapter.setDataList(mPayList);
				mAdapter.notifyDataSetChanged();
			}
		});
		mPayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cases follow the order the options were added in initData, and any other
				// value does nothing.
				switch (mCurrentPosition) {
				case 0:
					payUtils.check();
					break;
				case 1:
					payUtils.wxPay();
					break;

				case 2:
					Intent intent = new Intent(Vip1421PayActivity.this, BaseWebViewActivity.class);
					String orderUrl = null;
					// An order number of 123 yields the base URL followed by ?orderNum=123, which
					// is passed to the web view under the webview_url key.
					orderUrl = OnlineUtils.URL_OF_ORDER_UNDERLINE_PAY + "?"+ "orderNum" + "="
							+ mBaseOrderRequestItem.getOrderNum();
					intent.putExtra("webview_url", orderUrl);
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{   
		public ImageView checkImageView;   
		public ImageView typeImageView;   
		public TextView titleTextView;
		public TextView subtitleTextView;
		}
	
	/**
	 * One payment option row: an icon resource, a title, a subtitle and whether it is the selected
	 * option.
	 */
	class PayItem{
		int payTypeImaId;
		String title;
		String subTitle;
		boolean isChecked;
		
		public PayItem(int payTypeImaId, String title, String subtitle, boolean isChecked){
			this.payTypeImaId = payTypeImaId;
			this.title = title;
			this.subTitle = subtitle;
			this.isChecked = isChecked;
		}
	}
	
	class MyListAdapter extends BaseAdapter{ 

		private LayoutInflater inflater; 
		
		/**
		 * This list is always non-null, so the null checks below never skip the clear. It holds
		 * the same PayItem references as the activity's list.
		 */
		private ArrayList<PayItem> mPayItems = new ArrayList<Vip1421PayActivity.PayItem>();
		public MyListAdapter(Context context, ArrayList<PayItem> payItems){
			inflater = LayoutInflater.from(context);
			if(mPayItems != null){
				mPayItems.clear();
			}
			mPayItems.addAll(payItems);
		}
		
		public void setDataList(ArrayList<PayItem> payItems){
			if(mPayItems != null){
				mPayItems.clear();
			}
			mPayItems.addAll(payItems);
		}
		
		@Override 
		public int getCount() { 
			return mPayItems.size();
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
			ViewHolder holder = null;
			// A null convertView means a fresh row must be inflated and given a holder; otherwise
			// the recycled row already carries one in its tag.
			if (convertView == null) { 
				convertView = inflater.inflate(R.layout.pay_layout_listview_item, parent, false);  
				holder = new ViewHolder();
				holder.checkImageView = (ImageView) convertView.findViewById(R.id.pay_listitem_check);   
				holder.typeImageView = (ImageView) convertView.findViewById(R.id.pay_listitem_type);   
				holder.titleTextView = (TextView) convertView.findViewById(R.id.pay_listitem_title);   
				holder.subtitleTextView = (TextView) convertView.findViewById(R.id.pay_listitem_subtitle);   
				convertView.setTag(holder); 
			}else { 
				holder = (ViewHolder) convertView.getTag();
				} 
			
			PayItem singlePay = mPayItems.get(position);
			// Both branches set the image because a recycled row may still show the previous
			// item's state.
			if(singlePay.isChecked){
				holder.checkImageView.setBackgroundResource(R.drawable.yami_checkbox_press);
			}else{
				holder.checkImageView.setBackgroundResource(R.drawable.yami_checkbox_nomal);
			}
			
			holder.typeImageView.setBackgroundResource(singlePay.payTypeImaId);   
			holder.titleTextView.setText(singlePay.title);
			
			holder.subtitleTextView.setText(singlePay.subTitle);
			
			return convertView; 
		}
		
		
	}
	
	public class MessageReceiver extends BroadcastReceiver {
		/**
		 * 收到广播后，判断广播内容是否为WX_PAY_BRO_ACTION,如果不是，直接返回，只处理WX_PAY_BRO_ACTION的广播
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!ConstantUtils.WX_PAY_BRO_ACTION.equals(intent.getAction())) {
				return;
			}
			// 处理mBaseOrderRequestItem为空的情况
			if (mBaseOrderRequestItem == null) {
				return;
			}
			// A missing extra reads as 0, which matches neither branch, so the broadcast is
			// ignored.
			int type = intent.getIntExtra("wx_brocast_type", 0);
			if (type == 201) {// 充值成功
				Intent intent2 = new Intent(Vip1421PayActivity.this, BaseWebViewActivity.class);
				// Without a success URL the web view still opens, only lacking the webview_url
				// extra.
				if(mBaseOrderRequestItem.getSuccessUrl() == null){
					Log.d("xxx5", "mBaseOrderRequestItem.getSuccessUrl() == null");
				}else{
					intent2.putExtra("webview_url", mBaseOrderRequestItem.getSuccessUrl());
				}
				startActivity(intent2);
				// Finishing removes this pay screen once the success page has been started.
				Vip1421PayActivity.this.finish();
			} else if (type == 202) {// 充值失败
				// On failure the activity stays open with the selection unchanged, and the dialog
				// receives the order number, the order type and the member id.
				ConstantUtils.payFailedDialogShow(Vip1421PayActivity.this, null, mBaseOrderRequestItem.getOrderNum(), mBaseOrderRequestItem.getOrderType(), mOrderItem.getMemberId());
			}

		}
	}
}
