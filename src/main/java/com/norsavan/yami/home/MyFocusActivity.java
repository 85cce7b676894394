/*
 * Shows the current user's followed items as a paged pull-to-refresh list, each request sent
 * through a Volley GsonRequest. onCreate shows the loading view, attaches the pull and click
 * listeners, then loads page 1. Pulling down calls loadFocusList, which resets to page 1 and
 * replaces mData with a new adapter. Pulling up calls loadMore, which appends the next page to the
 * same mData that the adapter reads. The shared mBIsLoading flag stops a pull from starting a
 * second request while one is in flight. Pull-up is turned off whenever a page comes back shorter
 * than the page size.
 */
package com.norsavan.yami.home;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.norsavan.yami.R;
import com.norsavan.yami.search.SearchRequestItem;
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

public class MyFocusActivity extends Activity {
	
	private Drawable mDefaultDrawable;
	/**
	 * Upper bound in pixels for the width and height of each avatar load.
	 */
	private int MAXSIZE = 320;
	
	private ArrayList<SearchRequestItem> mData;
	private PullToRefreshListView mListView;
	private Myadapter mAdapter;
	private View mNoDataView, mLoadingView;
	/**
	 * View states accepted by switchView.
	 */
	private final int LOADING=0, NO_DATA=1, SHOW_CONTENT=2;
	/**
	 * One-based page number sent as the "page" parameter.
	 */
	private int mCurrentPage = 1;
	/**
	 * Kept as a string because it is sent as the "size" parameter; responses parse it with
	 * Integer.valueOf to compare it with the number of items returned.
	 */
	private String mREQUESTSIZE = "10";
	/**
	 * Set when a request is queued and cleared in that request's response or error callback; both
	 * pull handlers check it.
	 */
	private boolean mBIsLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConstantUtils.initActionBar(R.string.concerned, this);
        setContentView(R.layout.comment_pulltorefresh_listview_layout);
        mListView = (PullToRefreshListView) findViewById(R.id.base_pulltorefresh_listview);
        mDefaultDrawable = getResources().getDrawable(R.drawable.comment_default_avatar);
        mNoDataView = findViewById(R.id.mycomment_nodata_layout);
        mLoadingView = findViewById(R.id.base_loading_bar);
        
        // The loading view stays until a first-page response arrives; the error listener only
        // stops the pull indicator and does not switch views.
        switchView(LOADING);
        initData();

		getIntent().getExtras();
		loadFocusList();
	}
	
	/**
	 * Makes exactly one of the three views visible; any other value leaves visibility as it was.
	 */
	private void switchView(int m) {
		switch (m) {
		case LOADING: {
			mLoadingView.setVisibility(View.VISIBLE);
			mNoDataView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			break;
		}
		case NO_DATA: {
			mLoadingView.setVisibility(View.GONE);
			mNoDataView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			break;
		}
		case SHOW_CONTENT: {
			mLoadingView.setVisibility(View.GONE);
			mNoDataView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			break;
		}
		default:
			break;
		}
	}
	
	private void initData() {
		mListView.onRefreshComplete();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()  {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.d("xxx5", "mListView.isRefreshing() = " + mListView.isRefreshing());
		        // While a request is in flight this pull is ignored, and the pending request's
		        // callback still ends the refresh indicator.
		        if(!mBIsLoading) {
		        	loadFocusList();
		        }
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.d("xxx5", "mListView.isRefreshing() = " + mListView.isRefreshing());
		        if(!mBIsLoading) {
		        	loadMore();
		        }
			}
	    });
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MyFocusActivity.this, CookerStoreWebViewActivity.class);
				// position - 1 skips the pull-to-refresh header row
				intent.putExtra("cookId", mData.get(position - 1).cookId);
				startActivity(intent);
			}
		});
	}

	/**
	 * Always requests page 1, so a pull-down throws away appended pages and starts over.
	 */
	private void loadFocusList() {
		mBIsLoading = true;
		
		String mUrl = OnlineUtils.URL_OF_FOCUS_LIST;
		Log.d("xxx5", "url = " + mUrl);
		mCurrentPage = 1;
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("userId", ConstantUtils.getUserId());
		mParams.put("page", String.valueOf(mCurrentPage));
		mParams.put("size", mREQUESTSIZE);
		
		GsonRequest<SearchRequestItem.SearchRequestItemRequest> backgroundRequest = new GsonRequest<SearchRequestItem.SearchRequestItemRequest>( 
				mUrl, SearchRequestItem.SearchRequestItemRequest.class, null,
				new Response.Listener<SearchRequestItem.SearchRequestItemRequest>() {

					@Override
					public void onResponse(SearchRequestItem.SearchRequestItemRequest response) {
						if (response != null) {
							// An empty first page shows the no-data layout.
							if(response.data.size() > 0) {
								// A short page means there are no more pages, so pull-up is turned
								// off. For example, with size 10, a page of 7 items gives
								// PULL_FROM_START and a page of 10 gives BOTH. After an exact
								// final page of 10, the next pull-up gets no items and shows the
								// no-more toast.
								if(Integer.valueOf(mREQUESTSIZE) > response.data.size()) {
					        		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}else {
									mListView.setMode(PullToRefreshBase.Mode.BOTH);
								}
								
								// The adapter reads this list directly, so loadMore later appends
								// to the same object.
								mData = response.data;
								mAdapter = new Myadapter();
								mListView.setAdapter(mAdapter);
								switchView(SHOW_CONTENT);
							}else {
								switchView(NO_DATA);
							}
						}
						// Runs on every response path, so the pull indicator never stays spinning
						// and later pulls load again.
						mListView.onRefreshComplete();
						mBIsLoading = false;
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mListView.onRefreshComplete();
						mBIsLoading = false;
					}
				}, mParams);
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}

	/**
	 * Appends the next page to mData. mCurrentPage is advanced before the request and goes back
	 * if the request fails, so the next pull asks for the same page.
	 */
	private void loadMore() {
		mBIsLoading = true;
		
		String mUrl = OnlineUtils.URL_OF_FOCUS_LIST;
		Log.d("xxx5", "url = " + mUrl);
		mCurrentPage += 1;
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("userId", ConstantUtils.getUserId());
		mParams.put("page", String.valueOf(mCurrentPage));
		mParams.put("size", mREQUESTSIZE);
		
		GsonRequest<SearchRequestItem.SearchRequestItemRequest> backgroundRequest = new GsonRequest<SearchRequestItem.SearchRequestItemRequest>( 
				mUrl, SearchRequestItem.SearchRequestItemRequest.class, null,
				new Response.Listener<SearchRequestItem.SearchRequestItemRequest>() {

					@Override
					public void onResponse(SearchRequestItem.SearchRequestItemRequest response) {
						// Completed first, so the indicator stops and later pulls load again even
						// when no items come back.
						mListView.onRefreshComplete();
						mBIsLoading = false;
						// Only the error listener steps mCurrentPage back; a null or empty page
						// leaves it advanced.
						if (response != null && response.data.size() > 0) {
							
							if(Integer.valueOf(mREQUESTSIZE) > response.data.size()) {
				        		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}else {
								mListView.setMode(PullToRefreshBase.Mode.BOTH);
							}
							
							if(mData != null) {
								mData.addAll(response.data);
							}
							
							// mData is passed as itself, so the identity check in setData skips
							// the copy. The appended items are already in the backing list, and
							// notifyDataSetChanged alone redraws the rows.
							mAdapter.setData(mData);
							mAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(MyFocusActivity.this, R.string.comment_nomore,
									1000).show();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mListView.onRefreshComplete();
						mBIsLoading = false;
						mCurrentPage -= 1;
					}
				}, mParams);
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}
	/**
	 * Reads the activity's mData on every call rather than keeping its own copy, so getCount and
	 * getView always show the current list.
	 */
	class Myadapter extends BaseAdapter {
		private LayoutInflater inflater;
		public Myadapter() {
			inflater = LayoutInflater.from(MyFocusActivity.this);
		}
		
		private void setData(ArrayList<SearchRequestItem> mData) {
			// Passing the backing list itself would clear it before copying
			if(MyFocusActivity.this.mData != null && mData != MyFocusActivity.this.mData) {
				MyFocusActivity.this.mData.clear();
				MyFocusActivity.this.mData.addAll(mData);
			}
		}
		
		@Override
		public int getCount() {
			return MyFocusActivity.this.mData.size();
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
			// Inflates a row only when there is no view to recycle. Otherwise it reuses the
			// ViewHolder stored as the view's tag, which avoids repeated findViewById lookups.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_result_listview_item,
						parent, false);
				holder = new ViewHolder();
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.search_result_listview_item_name);
				holder.desTextView = (TextView) convertView
						.findViewById(R.id.search_result_listview_item_des);
				holder.imageView = (ImageView) convertView.findViewById(R.id.search_result_listview_item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row may still have an avatar load pending for its previous item.
			// Cancelling it stops a late response from replacing this item's image.
			if (holder.avartarRequest != null) {
				holder.avartarRequest.cancelRequest();
			}

			SearchRequestItem mItem = MyFocusActivity.this.mData.get(position);
			
			String imgUrl = mItem.avatarImage;
			// With no avatar URL the row shows the default avatar, not its recycled view's last one.
			if (imgUrl == null) {
				holder.imageView.setImageDrawable(mDefaultDrawable);
			} else {
				Log.d("xxx5", "url = " + imgUrl + ", holder.imageView = " + holder.imageView + " ,mDefaultDrawable =" + String.valueOf(mDefaultDrawable));
				// The container is kept so the next bind of this view can cancel it. The default
				// drawable serves both as the placeholder and as the error image, and the size is
				// bounded by MAXSIZE.
				holder.avartarRequest = RequestManager.loadImage(imgUrl, 
						RequestManager.getImageListenerWithoutTransition(holder.imageView, mDefaultDrawable, mDefaultDrawable), MAXSIZE, MAXSIZE);
			}

			holder.nameTextView.setText(mItem.name);
			holder.desTextView.setText(mItem.title1);
			return convertView;
		}

		/**
		 * Kept as each row view's tag; avartarRequest holds the last avatar load started for that
		 * view.
		 */
		class ViewHolder {
			public ImageLoader.ImageContainer avartarRequest;
			public TextView nameTextView;
			public TextView desTextView;
			public ImageView imageView;
		}
	}
}
