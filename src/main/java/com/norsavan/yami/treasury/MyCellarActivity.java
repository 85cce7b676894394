/*
 * Shows the signed-in user's wines in a pull-to-refresh list, fetched by POST ten at a time. The
 * success callback of loadWine replaces the backing list for page 1 and appends for later pages.
 * It also records mCurrentPage and lets the list pull both ways or only down, depending on whether
 * the page came back full. MyAdapter reads mWineItems directly, so every change is followed by
 * notifyDataSetChanged. The list and the empty-state view stay hidden until a response arrives,
 * while the loading bar stays visible.
 */
package com.norsavan.yami.treasury;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.norsavan.yami.widget.pulltorefresh.PullToRefreshBase;
import com.norsavan.yami.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * Description : 我的酒窖，下拉刷新第一页，上拉加载下一页
 * </pre>
 */
public class MyCellarActivity extends Activity {
	/**
	 * Page size sent to the server, and also the count below which no further page is assumed.
	 */
	private static final int PAGESIZE = 10;
	/**
	 * 1-based number of the last page that returned data. Pull-up asks for the page after it.
	 */
	private int mCurrentPage = 1;
	private PullToRefreshListView mListView;
	private View mNoDataView;
	private View mLoadingView;
	/**
	 * Shared by every row, both as the placeholder and as the error image.
	 */
	private Drawable mDefaultDrawable;
	private ArrayList<WineItem> mWineItems = new ArrayList<WineItem>();
	private MyAdapter mAdapter = new MyAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cellar_pulltorefresh_listview_layout);
		ConstantUtils.initActionBar(R.string.my_vintry, this);
		mDefaultDrawable = getResources().getDrawable(R.drawable.view_rectangle_bg);
		mListView = (PullToRefreshListView) findViewById(R.id.base_pulltorefresh_listview);
		mNoDataView = findViewById(R.id.mycomment_nodata_layout);
		mLoadingView = findViewById(R.id.base_loading_bar);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadWine(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadWine(mCurrentPage + 1);
			}
		});
		// Both views start hidden, and the first usable response decides which one appears.
		mListView.setVisibility(View.GONE);
		mNoDataView.setVisibility(View.GONE);
		loadWine(1);
	}

	private void loadWine(final int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", ConstantUtils.getUserId());
		params.put("page", String.valueOf(page));
		params.put("size", String.valueOf(PAGESIZE));
		GsonRequest<WineItemRequest> request = new GsonRequest<WineItemRequest>(
				OnlineUtils.URL_OF_CELLAR_LIST, WineItemRequest.class, null,
				new Response.Listener<WineItemRequest>() {
					@Override
					public void onResponse(WineItemRequest response) {
						mListView.onRefreshComplete();
						mLoadingView.setVisibility(View.GONE);
						// A null body or null data stops the spinners but leaves both views as
						// they were.
						if (response == null || response.data == null) {
							return;
						}
						// Page 1 replaces the list rather than appending, so a pull-down refresh
						// does not duplicate rows. An empty later page only adds the
						// no-more-content toast.
						if (page == 1) {
							mWineItems.clear();
						} else if (response.data.isEmpty()) {
							Toast.makeText(MyCellarActivity.this,
									R.string.title_nomorecontent,
									Toast.LENGTH_SHORT).show();
						}
						// Recorded only on success, so a failed request leaves the next pull-up
						// asking for the same page again.
						mCurrentPage = page;
						mWineItems.addAll(response.data);
						mAdapter.notifyDataSetChanged();
						// 不满一页说明没有更多了，只留下拉刷新
						mListView.setMode(response.data.size() < PAGESIZE ? PullToRefreshBase.Mode.PULL_FROM_START
								: PullToRefreshBase.Mode.BOTH);
						// Decided on the whole accumulated list, not on this page. For example, an
						// empty page 2 after ten items on page 1 keeps the list visible.
						boolean noData = mWineItems.isEmpty();
						mNoDataView.setVisibility(noData ? View.VISIBLE : View.GONE);
						mListView.setVisibility(noData ? View.GONE : View.VISIBLE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the loaded rows and mCurrentPage are untouched. If the very
						// first load fails, the list and the no-data view both stay hidden.
						mListView.onRefreshComplete();
						mLoadingView.setVisibility(View.GONE);
					}
				}, params);
		// Tagged with the Application object, so RequestManager.cancelAll(AppData.getInstance())
		// would drop it along with every other request tagged that way.
		RequestManager.addRequest(request, AppData.getInstance());
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mWineItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mWineItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MyCellarActivity.this).inflate(
						R.layout.winelist_item_layout, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.wine_item_img);
			TextView textView = (TextView) convertView.findViewById(R.id.wine_item_txt);
			WineItem item = mWineItems.get(position);
			textView.setText(item.wineName);
			// Each bind first resets the image to the placeholder. Rows whose image URL is null or
			// empty keep it.
			imageView.setImageDrawable(mDefaultDrawable);
			if (item.wineImage != null && !item.wineImage.equals("")) {
				RequestManager.loadImage(item.wineImage, RequestManager
						.getImageListenerWithoutTransition(imageView,
								mDefaultDrawable, mDefaultDrawable));
			}
			return convertView;
		}
	}

	/** 酒窖里的一瓶酒 */
	static class WineItem {
		public String wineName;
		public String wineImage;
	}

	/**
	 * Gson target for the list response. Only data is read here.
	 */
	static class WineItemRequest {
		public String success;
		public String errorMessage;
		public ArrayList<WineItem> data;
	}
}
