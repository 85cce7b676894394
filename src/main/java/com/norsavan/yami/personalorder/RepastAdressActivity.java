/*
 * Lets the user pick where a meal is served, either the cook's own place through an optional list
 * header or one of their saved addresses, and returns the choice with result code 104. onCreate
 * reads the caller's current selection and header flag. onResume refetches the address list over
 * Volley each time the screen shows. The inner adapter draws each row and attaches the click
 * handler that builds the result, and both header and rows compare against the shared
 * mSitePosition to set their check marks.
 */
package com.norsavan.yami.personalorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norsavan.yami.R;
import com.norsavan.yami.personal.AddAdressActivity;
import com.norsavan.yami.personal.AddressInfoItem;
import com.norsavan.yami.personal.AddressManagerActivity;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RepastAdressActivity extends Activity {
	private ListView mListView;
	private ArrayList<AddressInfoItem> mList;
	private LayoutInflater mInflater;
	private AdressAdapter mAdapter;
	private View footView;
	private View headView;
	/**
	 * Selection passed in by the caller: -1 means the cook's site header, 0 and up index the
	 * address list, and the default -2 matches neither, so nothing is checked.
	 */
	private int mSitePosition=-2;
	/**
	 * When true, the header offering the cook's site is added to the list; a caller passing false
	 * in "gotocookersite" hides it.
	 */
	private boolean mGoToCookerSite=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repast_adress_layout);
		View actionBar = ConstantUtils.initActionBar(R.string.yami_eat_site, this);
		TextView title = (TextView) actionBar.findViewById(R.id.actionbar_right_title);
		title.setText(R.string.personal_adress_addadress_manager);
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(RepastAdressActivity.this, AddressManagerActivity.class));

			}
		});

		if (getIntent() != null) {
			mSitePosition=getIntent().getIntExtra("position", -2);
			mGoToCookerSite=getIntent().getBooleanExtra("gotocookersite", true);
		}
		Log.d("xxx5", "mSitePosition.oncreat= "+mSitePosition);

		mListView = (ListView) findViewById(R.id.repast_adress_listview);
		mInflater = LayoutInflater.from(this);
		footView = mInflater.inflate(R.layout.adress_list_footer, null);
		headView = mInflater.inflate(R.layout.repast_adress_listview_header, null);
		if (mGoToCookerSite) {
			mListView.addHeaderView(headView);
		}
		mListView.addFooterView(footView);
		Button addButton=(Button)footView.findViewById(R.id.adress_list_footer_button);
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RepastAdressActivity.this, AddAdressActivity.class));
				
			}
		});
		
		
		ImageView headCheckImageView=(ImageView)headView.findViewById(R.id.repast_adress_check);
		// The header is inflated even when it is not added, so this check-mark setup runs either
		// way; only -1 shows it as checked.
		if (mSitePosition==-1) {
			headCheckImageView.setBackgroundResource(R.drawable.yami_checkbox_press);
		} else {
			headCheckImageView.setBackgroundResource(R.drawable.yami_checkbox_nomal);
		}
		headView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//选择去厨师所在地，位置为 -1
				Intent intent=new Intent();
				intent.putExtra("site", getString(R.string.yami_goto_cook_site));
				// A position of -1 tells the caller the cook's site was chosen; this result
				// carries the site label but no name or tel extras.
				intent.putExtra("position", -1);
				setResult(104, intent);
				finish();				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		String userId = ConstantUtils.getUserId();
		// Loading here rather than in onCreate refetches the list after returning from the add or
		// manage screens, so new or edited addresses appear.
		loadAdressList(userId);
		
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	// 请求获取地址数据
	private void loadAdressList(String userId) {
		String requestURL = OnlineUtils.URL_OF_ADRESS_LIST;
		Log.d("xxx5", "url = " + requestURL);

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		// Sends the user id as a parameter; Gson parses the reply into AdressInfoItemRequest,
		// whose data list feeds a fresh adapter.
		GsonRequest<AddressInfoItem.AdressInfoItemRequest> mGsonRequest = new GsonRequest<AddressInfoItem.AdressInfoItemRequest>(requestURL, AddressInfoItem.AdressInfoItemRequest.class, null, new Response.Listener<AddressInfoItem.AdressInfoItemRequest>() {

			@Override
			public void onResponse(AddressInfoItem.AdressInfoItemRequest response) {
				if (response != null) {
					mList = new ArrayList<AddressInfoItem>();
					// response.data replaces the list created on the line above, and the adapter
					// reads its rows from mList.
					mList = response.data;
					mAdapter = new AdressAdapter(RepastAdressActivity.this, mList);
					mListView.setAdapter(mAdapter);
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}, params);
		RequestManager.addRequest(mGsonRequest, AppData.getInstance());

	}

	class AdressAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<AddressInfoItem> list;

		public AdressAdapter(Context context, ArrayList<AddressInfoItem> list) {
			this.context = context;
			this.list = list;
		}

		private void setList(ArrayList<AddressInfoItem> items) {
			if (items != null) {
				list.clear();
				list.addAll(items);
			}

		}

		@Override
		public int getCount() {
			return mList.size();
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
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Every row reports disabled, so the ListView's own item-click handling is off; taps are
		 * handled by the listener set directly on each row view.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated once and its child views cached in a ViewHolder tag; reused
			// rows read the holder back instead of searching again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.repast_adress_listview_item, parent, false);
				holder = new ViewHolder();
				initView(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AddressInfoItem adressInfoItem = mList.get(position);
			holder.nameTextView.setText(adressInfoItem.getName());
			holder.telTextView.setText(adressInfoItem.getPhoneNo());

			holder.adressTextView.setText(adressInfoItem.getAddress());

			//判断是不是被选中的位置
			Log.d("xxx5", "mSitePosition = "+mSitePosition);

			// Header rows are offset by the ListView before it calls the adapter, so position
			// counts only data rows and matches the index sent back in the result.
			if (mSitePosition ==(position)) {
				holder.checkImageView.setBackgroundResource(R.drawable.yami_checkbox_press);
			}else {
				holder.checkImageView.setBackgroundResource(R.drawable.yami_checkbox_nomal);
			
			}
			
			//标记默认地址
			if (adressInfoItem.getDefaultFlag().equals("1")) {
				holder.defaultTextView.setText(R.string.personal_adress_default);
				//将地址保存
				ConstantUtils.saveAdress(adressInfoItem.getAddress());
			}else {
				holder.defaultTextView.setText("");
			}

			// Replaces the address text set above with the address, a comma, the host label string
			// and the zip code.
			holder.adressTextView.setText(adressInfoItem.getAddress() + ", " + getString(R.string.personal_adress_host) + adressInfoItem.getZipCode());
			View view = convertView.findViewById(R.id.adress_listview_item_imageview);
			
			
			setonclikLisenter(convertView, adressInfoItem ,position);
			return convertView;
		}

		/**
		 * Each drawn row gets a fresh listener holding its own item and position, so a recycled
		 * view reports the data it currently shows.
		 */
		private void setonclikLisenter(View view, final AddressInfoItem adressInfoItem, final int position) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("site", adressInfoItem.getAddress());
					intent.putExtra("name", adressInfoItem.getName());
					intent.putExtra("tel", adressInfoItem.getPhoneNo());
					// Returning the position means a later launch that passes it back in the
					// "position" extra shows this row as checked.
					intent.putExtra("position", position);
					setResult(104, intent);
					finish();				
				}
			});
			
		}
	

		private void initView(ViewHolder holder, View convertView) {
			holder.checkImageView=(ImageView)convertView.findViewById(R.id.repast_adress_check);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.repast_adres_username);
			holder.telTextView = (TextView) convertView.findViewById(R.id.repast_adres_usertele);
			holder.defaultTextView=(TextView)convertView.findViewById(R.id.repast_adres_userdefault);
			holder.adressTextView = (TextView) convertView.findViewById(R.id.repast_adres_user_adress);
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}
	};

	class ViewHolder {
		public ImageView checkImageView;
		public TextView nameTextView;
		public TextView defaultTextView;
		public TextView telTextView;
		public TextView adressTextView;
	}
}
