/*
 * Lets the user pick one goods-send option for the selected city and returns that choice to the
 * caller. onCreate titles the screen with the city name, reads the previously chosen position,
 * sets the click handler and starts a network request. When the reply arrives its items become the
 * adapter's data, and the previously chosen row is drawn checked. A tap sends the item's price and
 * position back as the result and closes the screen.
 */
package com.alipay.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norsavan.yami.R;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GoodsSendActivity extends Activity {
	private ListView mListView;

	private Myadapter mAdapter;
	private ArrayList<GoodsSendItem> mData;
	/**
	 * Used as the result code given to setResult, not as a request code.
	 */
	static int GOODSSENDREQUEST = 1011;
	/**
	 * The default -2 matches no row, since list positions start at 0, so no row is checked when
	 * the caller passes no position.
	 */
	private int mSitePosition = -2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_divider_listview_layout);
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.yami_selected_city)).append(
				ConstantUtils.getCityName());
		ConstantUtils.initActionBar(sb.toString(), this);
		mListView = (ListView) findViewById(R.id.base_listview);
		if (getIntent() != null) {
			mSitePosition = getIntent().getIntExtra("position", -2);
		}
		initData();
		loadList();
	}

	private void initData() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has no header, so position indexes mData directly; the caller receives
				// that item's amount as "price" and the same index as "position".
				Intent intent = new Intent();
				intent.putExtra("price", mData.get(position).getAmount());
				intent.putExtra("position", position);
				setResult(GOODSSENDREQUEST, intent);
				finish();
			}
		});
	}

	/**
	 * Built only after mData is set from a successful reply, so getCount and getView always have
	 * data to read.
	 */
	class Myadapter extends BaseAdapter {
		private LayoutInflater inflater;

		public Myadapter() {
			inflater = LayoutInflater.from(GoodsSendActivity.this);
		}

		@Override
		public int getCount() {
			return mData.size();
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
			if (convertView == null) {
				view = inflater.inflate(R.layout.city_list_item_layout, parent,
						false);
				holder = new ViewHolder();
				holder.nameTextView = (TextView) view
						.findViewById(R.id.citylist_item_name);
				holder.imageView = (ImageView) view
						.findViewById(R.id.citylist_item_img);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			GoodsSendItem item = mData.get(position);
			// Marks only the row whose index equals the position the caller passed in.
			if (mSitePosition == position) {
				holder.imageView
						.setBackgroundResource(R.drawable.yami_checkbox_press);
			} else {
				holder.imageView
						.setBackgroundResource(R.drawable.yami_checkbox_nomal);
			}
			holder.nameTextView.setText(item.getDesc());
			return view;
		}
	}

	class ViewHolder {
		public TextView nameTextView;
		public ImageView imageView;
	}

	private void loadList() {
		String requestUrl = OnlineUtils.URL_OF_GOODS_SEND;
		// Sends the current user's id and a fixed goodsId of "10" with the list request.
		Map<String, String> params = new HashMap<String, String>();

		params.put("userId", ConstantUtils.getUserId());
		params.put("goodsId", "10");
		GsonRequest<GoodsSendRequest> backgroundRequest = new GsonRequest<GoodsSendRequest>(
				requestUrl, GoodsSendRequest.class, null,
				new Response.Listener<GoodsSendRequest>() {
					@Override
					public void onResponse(GoodsSendRequest response) {
						// A null response, or one without data, leaves the list without an adapter.
						if (response == null || response.data == null) {
							return;
						}
						// The data is stored before the adapter is created, because the adapter
						// reads mData when the list asks it for rows.
						mData = response.data;
						mAdapter = new Myadapter();
						mListView.setAdapter(mAdapter);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("xxx5", "loadCookerList .error = "
								+ error.toString());
						// On a network error the list stays without an adapter and the user sees a
						// short network error toast.
						Toast.makeText(GoodsSendActivity.this, R.string.smssdk_network_error, Toast.LENGTH_SHORT).show();
					}
				}, params);

		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}

	/**
	 * Serializable city entry with code, name and default flag, plus a nested reply wrapper
	 * holding a list of such entries.
	 */
	static class CityListItem implements Serializable {
		public String cityCode;
		public String cityName;
		public String defaultFlag;

		public static class CityListItemRequest implements Serializable {
			public String errorMessage;
			public int success;
			public ArrayList<CityListItem> data;
		}
	}
}
