/*
 * Shows the comments for the user id from ConstantUtils in a pull-to-refresh list, paged from the
 * server twenty at a time, and opens a detail screen for a tapped comment. onCreate shows only the
 * loading bar. Each onResume reloads page one through loadList and then registers the pull and
 * click listeners in initData. loadList replaces mData and builds a new adapter, while loadMore
 * appends the next page to mData; both use the size of the response to set the list's pull mode.
 * switchView keeps one of the loading bar, the empty view and the list visible.
 */
package com.norsavan.yami.comment;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.norsavan.yami.R;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.RoundedImageView;
import com.norsavan.yami.widget.pulltorefresh.PullToRefreshBase;
import com.norsavan.yami.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyCommentActivity extends Activity {

    /**
     * Page number sent to the server, starting at 1; loadList resets it and loadMore moves it
     * forward or back.
     */
    private int mCurrrentPage = 1;
    /**
     * Page size, kept as a string for the request parameters and parsed with Integer.valueOf when
     * compared with the number of returned items.
     */
    private String REQUESTCOUNT = "20";
    private PullToRefreshListView mListView;
    private Myadapter mAdapter;
    private ArrayList<MyCommentItem> mData;
    
    private View mLoadingView;
    private View mNoDataView;
    /**
     * View modes passed to switchView.
     */
    private final int LOADING = 0;
    private final int NO_DATA = 1;
    private final int SHOW_CONTENT = 2;
    /**
     * Passed as both drawables of the avatar image listener in the adapter.
     */
    private Drawable mDefaultDrawable;
    /**
     * Read as a guard in pull-down, but nothing ever sets it, so it stays false.
     */
    private boolean mBIsLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstantUtils.initActionBar(R.string.comment, this);

        setContentView(R.layout.base_pull_listview_layout);

        mListView = (PullToRefreshListView) findViewById(R.id.base_pull_listview);
        mDefaultDrawable = getResources().getDrawable(R.drawable.comment_default_avatar);
        mNoDataView = findViewById(R.id.mycomment_nodata_layout);
        mLoadingView = findViewById(R.id.base_loading_bar);

        // Only the loading bar is visible until the first response or error arrives.
        switchView(LOADING);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the detail screen reloads page one and
        // rebuilds the adapter; initData sets the listeners again each time as well.
        loadList();
        initData();
    }

    /**
     * A value other than the three constants leaves all three views unchanged.
     */
    private void switchView(int status) {
        switch (status) {
            case LOADING:
                mLoadingView.setVisibility(View.VISIBLE);
                mNoDataView.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                break;
            case NO_DATA:
                mLoadingView.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                break;
            case SHOW_CONTENT:
                mLoadingView.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initData() {
        // Runs right after onResume starts loadList, before that request can answer, so it only
        // ends a refresh indicator left from before.
        mListView.onRefreshComplete();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("xxx5", "mListView.isRefreshing() = " + mListView.isRefreshing());
                if (!mBIsLoading) {
                    if (mData != null) {
                        // The old list is emptied before the reload, so the adapter shows no rows
                        // until the response replaces mData; the list is told at once.
                        mData.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    // loadList sets the page back to 1, so a later pull-up continues with page 2.
                    loadList();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("xxx5", "mListView.isRefreshing() = " + mListView.isRefreshing());
                // The responses switch the mode to PULL_FROM_START when a page comes back short,
                // which leaves only the pull-down gesture.
                loadMore();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("xxx5", "position = " + position);
                // position is offset by one for the pull-to-refresh header
                MyCommentItem commentItem = mData.get(position - 1);
                String commentId = commentItem.getCommentId();
                Intent intent = new Intent(MyCommentActivity.this, MyCommentDetailActivity.class);
                intent.putExtra(ConstantUtils.COMMENTID, commentId);
                startActivity(intent);
            }
        });
    }

    private void loadList() {
        String requestUrl = OnlineUtils.URL_OF_MYCOMMENT_LIST;
        // Reset so that each refresh starts over from the first page, whatever page loadMore had
        // reached.
        mCurrrentPage = 1;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", ConstantUtils.getUserId());
        params.put("page", String.valueOf(mCurrrentPage));
        params.put("size", REQUESTCOUNT);

        GsonRequest<MyCommentItem.MyCommentItemRequest> backgroundRequest = new GsonRequest<MyCommentItem.MyCommentItemRequest>(requestUrl,
                MyCommentItem.MyCommentItemRequest.class, null, new Response.Listener<MyCommentItem.MyCommentItemRequest>() {

                    @Override
                    public void onResponse(MyCommentItem.MyCommentItemRequest response) {
                        if (response != null) {
                            if (response.data.size() > 0) {
                            	// Example: with REQUESTCOUNT at 20, a reply of 7 items means the
                            	// end was reached and only pull-down stays; a reply of exactly 20
                            	// keeps both directions, so one more pull-up may return an empty
                            	// page.
                            	if (Integer.valueOf(REQUESTCOUNT) > response.data.size()) {
                            		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            	} else {
                            		mListView.setMode(PullToRefreshBase.Mode.BOTH);
                            	}
                                // The response list itself becomes mData, and loadMore later
                                // appends into this same list object; a new adapter is attached
                                // rather than notifying the old one.
                                mData = response.data;
                                mAdapter = new Myadapter();
                                mListView.setAdapter(mAdapter);
                                switchView(SHOW_CONTENT);
                            } else {
                                // An empty first page shows the no-data view; mData and the
                                // adapter keep whatever they held before.
                                switchView(NO_DATA);
                            }
                        }
                        // Called on every outcome, including a null response, so the pull
                        // indicator always stops; a first load that brought nothing shows the list,
                        // so that a pull-down can retry.
                        mListView.onRefreshComplete();
                        if (mLoadingView.getVisibility() == View.VISIBLE) {
                            switchView(SHOW_CONTENT);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("xxx5", "loadCookerList .error = " + error.toString());
                        // A failed request leaves mData unchanged, so after a pull-down, which
                        // cleared it, the list stays empty until a later load succeeds.
                        mListView.onRefreshComplete();
                        if (mLoadingView.getVisibility() == View.VISIBLE) {
                            switchView(SHOW_CONTENT);
                        }
                    }
                }, params);
        // Queued through RequestManager with the AppData instance; the listeners above run only
        // once the server answers or the request fails.
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    private void loadMore() {
        String requestUrl = OnlineUtils.URL_OF_MYCOMMENT_LIST;
        // Advanced before the request; on an error it is stepped back, so a retry asks for the
        // same page.
        mCurrrentPage++;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", ConstantUtils.getUserId());
        params.put("page", String.valueOf(mCurrrentPage));
        params.put("size", REQUESTCOUNT);
        
        GsonRequest<MyCommentItem.MyCommentItemRequest> backgroundRequest = new GsonRequest<MyCommentItem.MyCommentItemRequest>(requestUrl,
                MyCommentItem.MyCommentItemRequest.class, null, new Response.Listener<MyCommentItem.MyCommentItemRequest>() {

                    @Override
                    public void onResponse(MyCommentItem.MyCommentItemRequest response) {
                        if (response != null) {
                            mListView.onRefreshComplete();
                            if (response.data.size() > 0) {
                                // Same rule as in loadList: a short page, for example 12 of 20,
                                // leaves only pull-down.
                                if (Integer.valueOf(REQUESTCOUNT) > response.data.size()) {
                            		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            	} else {
                            		mListView.setMode(PullToRefreshBase.Mode.BOTH);
                            	}
                                // Appends to the list object taken from loadList's response; the
                                // adapter reads mData on each call, so notifying it is enough to
                                // show the new rows.
                                mData.addAll(response.data);
                                mAdapter.notifyDataSetChanged();
                            } else if (response.data != null && response.data.size() == 0) {
                    			// An empty page brings only this toast; mData and the list mode
                    			// stay as they were.
                    			Toast.makeText(MyCommentActivity.this, R.string.title_nomorecontent,
                                        Toast.LENGTH_LONG).show();
                    		}
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("xxx5", "loadCookerList .error = " + error.toString());
                        mListView.onRefreshComplete();
                        mCurrrentPage--;
                    }
                }, params);
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    /**
     * Caches a row's child views on the row's tag so recycled rows skip findViewById, and keeps
     * the avatar request made for that row.
     */
    class ViewHolder {
        public TextView nameTextView;
        public RoundedImageView imageView;
        public TextView commentTextView;
        public TextView timeTextView;
        /**
         * The last avatar request started for this row; getView cancels it before binding another
         * item, so an image from an earlier item does not land on a recycled row.
         */
        public ImageLoader.ImageContainer avartarRequest;
    }

    /**
     * Reads mData directly on every call, so it reflects appends and clears once notified; getItem
     * and getItemId return placeholders, and the item click handler indexes mData itself.
     */
    class Myadapter extends BaseAdapter {
        private android.view.LayoutInflater inflater = LayoutInflater.from(MyCommentActivity.this);

        public Myadapter() {
        }

        @Override
        public int getCount() {
            // loadList assigns mData before it creates this adapter, so mData is set whenever this
            // runs.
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
            ViewHolder holder;
            // With no row to recycle a new one is inflated; passing false with parent keeps it
            // unattached, since the list view adds rows itself.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mycomment_list_item, parent, false);
                holder = new ViewHolder();
                holder.nameTextView = (TextView) convertView.findViewById(R.id.mycomment_name);
                holder.imageView = (RoundedImageView) convertView.findViewById(R.id.mycomment_img);
                holder.commentTextView = (TextView) convertView.findViewById(R.id.mycomment_comment);
                holder.timeTextView = (TextView) convertView.findViewById(R.id.mycomment_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder.avartarRequest != null) {
                holder.avartarRequest.cancelRequest();
            }
            MyCommentItem commentItem = mData.get(position);
            holder.nameTextView.setText(commentItem.getUserNickName());
            holder.commentTextView.setText(commentItem.getContent());
            holder.timeTextView.setText(commentItem.getCreateTime());

            String url = commentItem.getUserHeadImage();
            // Passes 320 and 320 as the size arguments and mDefaultDrawable as both drawables of
            // the listener; the returned container is kept so the next bind of this row can cancel
            // it.
            holder.avartarRequest = RequestManager.loadImage(url,
                    RequestManager.getImageListenerWithoutTransition(holder.imageView, mDefaultDrawable,
                            mDefaultDrawable), 320, 320);
            return convertView;
        }
    }

}
