/*
 * Shows a list of cities fetched from the server for the user's id and current location. It marks
 * the city currently saved in ConstantUtils with a visible icon, and saves the tapped city's name
 * and code before closing. onCreate has to read the location in initData before loadList builds
 * the request. The adapter is attached only once the response's city list has arrived.
 */
package com.norsavan.yami.home;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norsavan.yami.R;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.MyLocationManager;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CityListActivity extends Activity
{
	private ArrayList<CityListItem> mData;
	private ListView mListView;
	private double latitude;
	private double longitude;
	private Drawable mDefaultDrawable;
	private Myadapter mAdapter;
	private String mCityName;
	private ProgressBar mLoadingProgressBar;
	private MyLocationManager.YamiLocaltion mLocaltion;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_divider_listview_layout);
		// The title appends the currently saved city name to the selected-city label.
		ConstantUtils.initActionBar(getString(R.string.yami_selected_city) + ConstantUtils.getCityName(), this);
		mListView = (ListView) findViewById(R.id.base_listview);
		mDefaultDrawable = getResources().getDrawable(R.drawable.comment_default_avatar);
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.city_list_progressbar);
		mLoadingProgressBar.setVisibility(View.VISIBLE);
		// Read once; each row shows its icon when its cityName equals this value exactly.
		mCityName = ConstantUtils.getCityName();
		initData();
		loadList();
	}

	private void initData()
	{
		// Latitude and longitude are copied here so that loadList, called next, can send them;
		// calling loadList first would send 0.0 for both.
		mLocaltion = MyLocationManager.getLoacaltion(this);
		latitude = mLocaltion.latitude;
		longitude = mLocaltion.longitude;

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Reads mData by position directly, since getItem returns null.
				ConstantUtils.saveCityName(mData.get(position).cityName, mData.get(position).cityCode);
				finish();
			}
		});
	}

	private void loadList()
	{
		String url = OnlineUtils.URL_OF_CITY_LIST;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", ConstantUtils.getUserId());
		params.put("latitude", Double.toString(latitude));
		params.put("longitude", Double.toString(longitude));
		GsonRequest<CityListItem.CityListItemRequest> backgroundRequest = new GsonRequest<CityListItem.CityListItemRequest>(url,
			CityListItem.CityListItemRequest.class, null, new Response.Listener<CityListItem.CityListItemRequest>()
			{
				@Override
				public void onResponse(CityListItem.CityListItemRequest response)
				{
					if (response != null)
					{
						// The progress bar hides and the list appears only on a non-null response;
						// an error is only logged, leaving the bar visible.
						mLoadingProgressBar.setVisibility(View.GONE);
						mData = response.data;
						mAdapter = new Myadapter();
						mListView.setAdapter(mAdapter);
					}
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					Log.d("xxx5", "loadCookerList .error = " + error.toString());
				}
			}, params);
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}

	/**
	 * Created only after mData is assigned; getItem and getItemId return placeholders, so rows
	 * index mData by position.
	 */
	class Myadapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		{
			inflater = LayoutInflater.from(CityListActivity.this);
		}

		@Override
		public int getCount()
		{
			return mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			CityListItem mItem;
			// Inflates and tags a new row only when there is no recycled view; otherwise it reuses
			// the holder stored in the recycled view's tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.city_list_item_layout2, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.citylist_item_name);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.citylist_item_img);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			mItem = mData.get(position);
			// INVISIBLE rather than GONE, so the icon keeps its space in every row.
			if (mCityName.equals(mItem.cityName))
			{
				viewHolder.imageView.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.imageView.setVisibility(View.INVISIBLE);
			}
			viewHolder.nameTextView.setText(mItem.cityName);
			return convertView;
		}
	}

	class ViewHolder
	{
		public TextView nameTextView;
		public ImageView imageView;
	}

	static class CityListItem implements Serializable
	{
		/**
		 * Response wrapper decoded by GsonRequest: a success flag, an error message and the list
		 * of cities.
		 */
		public static class CityListItemRequest implements Serializable
		{
			public String errorMessage;
			public int success;
			public ArrayList<CityListItem> data;
		}

		public String cityCode;
		public String cityName;
		public String defaultFlag;
	}
}
