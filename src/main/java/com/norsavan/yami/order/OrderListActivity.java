/*
 * Shows the signed-in user's orders in a pull-to-refresh list that is filled page by page from the
 * server with Volley GsonRequests. loadFirst asks for page one and replaces the backing list and
 * adapter, while loadMore asks for the next page and appends to that same list. The loaders, the
 * adapter and the click handler all share mOrderInfoItems and mCurrentPage. After each reply the
 * list's pull mode is set so that pull-up is offered only while full pages keep arriving. Each row
 * shows the title, price, a count line and a status line, and tapping a row opens the order's
 * detail URL in a web view.
 */
package com.norsavan.yami.order;

import android.annotation.SuppressLint;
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
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.BaseWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.pulltorefresh.PullToRefreshBase;
import com.norsavan.yami.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderListActivity extends Activity {

	/**
	 * These codes must match the numeric status strings the server sends; getOrderStateLabel maps
	 * each code to a label and a colour.
	 */
	public final static int OrderStateInvaid = 0;
	public final static int OrderStatePend = 1;
	public final static int OrderStatePending = 2;
	public final static int OrderStateWaitPay = 3;
	public final static int OrderStatePaid = 4;
	public final static int OrderStateCompelete = 5;
	public final static int OrderStateRefunding = 6;
	public final static int OrderStateRevoked = 7;
	public final static int OrderStateSendded = 8;

	/**
	 * The number of the page last asked for: loadFirst resets it to 1, and loadMore moves it up by
	 * one and moves it back down on error.
	 */
	private int mCurrentPage = 1;
	/**
	 * View states for switchView; only one of the loading, no-data and list views is visible at a
	 * time.
	 */
	final private int LOADING = 0;
	final private int NO_DATA = 1;
	final private int SHOW_CONTENT = 2;

	private MyOrderAdapter mAdapter;
	private LayoutInflater mInflater;
	private PullToRefreshListView mListView;
	private Drawable mDefaultDrawable;
	private View mNoDataView;
	private View mLoadingView;
	private final String userIdString = "userId";
	private final String pageString = "page";
	private final String sizeString = "size";
	/**
	 * The page size sent with every request; the replies also parse it back to an int to tell a
	 * full page from the last page.
	 */
	private final String REQUESTSIZE = "10";

	/**
	 * The adapter's backing list: loadFirst replaces it with the reply's list, and loadMore
	 * appends to it.
	 */
	ArrayList<OrderInfoItem> mOrderInfoItems = new ArrayList<OrderInfoItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_main);
		ConstantUtils.initActionBar(R.string.order_list, this);
		// Used as both the placeholder and the error image while a row's cover picture loads.
		mDefaultDrawable = getResources().getDrawable(
				R.drawable.view_rectangle_bg);
		mInflater = LayoutInflater.from(this);
		mListView = (PullToRefreshListView) this
				.findViewById(R.id.order_listview);
		mNoDataView = findViewById(R.id.mycomment_nodata_layout);
		mLoadingView = findViewById(R.id.base_loading_bar);
		// The loading view shows until the first reply; a failed first load shows the empty list,
		// so the user can pull down to retry.
		switchView(LOADING);
		loadFirst();

		// Pulling down reloads from page one and pulling up fetches the next page; both end by
		// calling onRefreshComplete in their reply handlers.
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.d("xxx5", "mListView.isRefreshing() = "
								+ mListView.isRefreshing());
						loadFirst();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.d("xxx5", "mListView.isRefreshing() = "
								+ mListView.isRefreshing());
						loadMore();
					}
				});

		setOnclikListener();
	}

	/**
	 * A state value outside the three constants leaves all views as they are.
	 */
	private void switchView(int state) {
		switch (state) {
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

		default:
			break;
		}
	}

	private void setOnclikListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header occupies position 0
				OrderInfoItem info = mOrderInfoItems.get(position - 1);
				Intent intent = new Intent(OrderListActivity.this,
						BaseWebViewActivity.class);
				String targetUrl = info.getOrderDetailUrl();
				intent.putExtra("webview_url", targetUrl);
				startActivity(intent);
			}
		});
	}

	/**
	 * Starts from page one and, on success, throws away any rows loaded before.
	 */
	private void loadFirst() {
		String url = OnlineUtils.URL_OF_ORDERLISET;
		mCurrentPage = 1;
		Map<String, String> map = new HashMap<String, String>();
		map.put(userIdString, ConstantUtils.getUserId());
		map.put(pageString, String.valueOf(mCurrentPage));
		map.put(sizeString, REQUESTSIZE);

		GsonRequest<OrderInfoItem.OrderInfoItemRequest> backgroundRequest = new GsonRequest<OrderInfoItem.OrderInfoItemRequest>(
				url, OrderInfoItem.OrderInfoItemRequest.class, null,
				new Response.Listener<OrderInfoItem.OrderInfoItemRequest>() {

					@Override
					public void onResponse(OrderInfoItem.OrderInfoItemRequest response) {
						if (response != null) {
							mListView.onRefreshComplete();
							// An empty first page shows the no-data view.
							if (response.data.size() > 0) {

								// With a page size of 10, a reply of 7 items means there is
								// nothing beyond it, so only pull-down stays on; a reply of
								// exactly 10 turns pull-up on so page 2 can be asked for.
								if (Integer.valueOf(REQUESTSIZE) > response.data
										.size()) {
									mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									mListView.setMode(PullToRefreshBase.Mode.BOTH);
								}

								// A new adapter is set because the backing list object itself is
								// replaced; loadMore later appends to this list and only notifies
								// the adapter.
								mOrderInfoItems = response.data;
								mAdapter = new MyOrderAdapter();
								mListView.setAdapter(mAdapter);

								switchView(SHOW_CONTENT);

							} else {
								switchView(NO_DATA);
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mListView.onRefreshComplete();
						// On failure the list view is shown whatever it already holds; on a first
						// load it is empty.
						switchView(SHOW_CONTENT);
					}
				}, map);

		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}
	
	/**
	 * The page is incremented before the reply arrives and rolled back on error, so the next
	 * pull-up asks for the same page again.
	 */
	private void loadMore() {
		String url = OnlineUtils.URL_OF_ORDERLISET;
		// After page 1 has loaded, a pull-up asks for page 2; if that fails the error handler sets
		// it back to 1, so the next pull-up asks for page 2 again.
		mCurrentPage++;
		Map<String, String> map = new HashMap<String, String>();
		map.put(userIdString, ConstantUtils.getUserId());
		map.put(pageString, String.valueOf(mCurrentPage));
		map.put(sizeString, REQUESTSIZE);

		GsonRequest<OrderInfoItem.OrderInfoItemRequest> backgroundRequest = new GsonRequest<OrderInfoItem.OrderInfoItemRequest>(
				url, OrderInfoItem.OrderInfoItemRequest.class, null,
				new Response.Listener<OrderInfoItem.OrderInfoItemRequest>() {

					@Override
					public void onResponse(OrderInfoItem.OrderInfoItemRequest response) {
						if (response != null) {
							mListView.onRefreshComplete();

							if (response.data.size() > 0) {

								// The same full-page test as in loadFirst: a short page turns
								// pull-up off so the list stops asking for more.
								if (Integer.valueOf(REQUESTSIZE) > response.data
										.size()) {
									mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									mListView.setMode(PullToRefreshBase.Mode.BOTH);
								}

								if (mOrderInfoItems != null) {

									// The new rows are appended to the list the adapter already
									// holds, so a notify is enough to redraw without setting a new
									// adapter.
									mOrderInfoItems.addAll(response.data);

									mAdapter.notifyDataSetChanged();
								}

							} else {
								// An empty page is past the end, so pull-up is turned off.
								mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								Toast.makeText(OrderListActivity.this,
										R.string.title_nomorecontent,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mListView.onRefreshComplete();
						mCurrentPage--;
					}
				}, map);

		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}
	
	/**
	 * Draws one row per entry in mOrderInfoItems; getItem and getItemId return fixed values, so
	 * the click handler reads the list directly instead of going through the adapter.
	 */
	class MyOrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mOrderInfoItems.size();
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

			ViewHolder mViewHolder = null;

			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only once per
			// inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.orderlist_item,
						parent, false);
				mViewHolder = new ViewHolder();
				initView(mViewHolder, convertView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			OrderInfoItem info = mOrderInfoItems.get(position);
			mViewHolder.nameTextView.setText(info.getTitle());

			mViewHolder.priceTextView.setText(getString(
					R.string.order_list_totalprice, info.getTotalPrice()));

			// Type 5 shows subjectNum followed by unit in the set-count text, for example "2" and
			// the unit string joined as one text. Types 4 and 2 fill in the people text but hide
			// it. Every other type shows personCount, falling back to subjectNum and then to 0.
			if (Integer.valueOf(info.getOrderType()) == 5) {
				// Visibility is set in every branch because a recycled row may still carry the
				// state of a different order type.
				mViewHolder.peoplecountTextView.setVisibility(View.VISIBLE);
				String tempString = info.getSubjectNum() + info.getUnit();
				mViewHolder.peoplecountTextView.setText(getString(
						R.string.order_list_tao, tempString));
			} else if (Integer.valueOf(info.getOrderType()) == 4) {
				if (info.getPersonCount() == null) {
					mViewHolder.peoplecountTextView.setText(getString(
							R.string.order_list_people, 0));
				} else {
					mViewHolder.peoplecountTextView.setText(getString(
							R.string.order_list_people, info.getPersonCount()));
				}
				// INVISIBLE rather than GONE keeps the row's layout the same height as rows that
				// show the count.
				mViewHolder.peoplecountTextView.setVisibility(View.INVISIBLE);
			} else if (Integer.valueOf(info.getOrderType()) == 2) {
				if (info.getPersonCount() == null) {
					mViewHolder.peoplecountTextView.setText(getString(
							R.string.order_list_people, 0));
				} else {
					mViewHolder.peoplecountTextView.setText(getString(
							R.string.order_list_people, info.getPersonCount()));
				}
				mViewHolder.peoplecountTextView.setVisibility(View.INVISIBLE);
			} else {
				if (info.getPersonCount() == null) {

					if (info.getSubjectNum() != null) {
						mViewHolder.peoplecountTextView.setText(getString(R.string.order_list_people, 
																			info.getSubjectNum()));
					} else {
						mViewHolder.peoplecountTextView.setText(getString(
								R.string.order_list_people, 0));
					}

				} else {
					mViewHolder.peoplecountTextView.setText(getString(
							R.string.order_list_people, info.getPersonCount()));
				}
				mViewHolder.peoplecountTextView.setVisibility(View.VISIBLE);
			}

			// A paid order with an amount still owed shows both the paid and the unpaid amount as
			// whole numbers; for example, 120.5 paid and 79.5 unpaid are shown as 120 and 79.
			if (Integer.valueOf(info.getStatus()) == OrderStatePaid
					&& info.getUnpayAmount() != 0) {
				Log.d("xxx5", "orderInfoItem.getToPayAmount() = "
						+ info.getToPayAmount());
				mViewHolder.desTextView.setTextColor(OrderListActivity.this
						.getResources().getColor(R.color.order_list_vailed));
				mViewHolder.desTextView.setText(getString(
						R.string.order_list_payed_msg, String.valueOf((int) info.getPayedAmount()), String.valueOf((int) info.getUnpayAmount())));
			} else if (Integer.valueOf(info.getStatus()) == OrderStateWaitPay
					&& info.getPayableAmount() != null
					&& !info.getPayableAmount().equals(info.getTotalPrice())) {
				// When toPayAmount is 0 the message falls back to payedAmount, still cut to a
				// whole number.
				if (info.getToPayAmount() != 0) {
					mViewHolder.desTextView.setText(getString(
							R.string.order_list_need_yupay,
							 String.valueOf((int) info.getToPayAmount())));
				} else {
					mViewHolder.desTextView.setText(getString(
							R.string.order_list_need_yupay,
							String.valueOf((int) info.getPayedAmount())));
				}
				mViewHolder.desTextView.setTextColor(OrderListActivity.this
						.getResources().getColor(R.color.order_list_vailed));
			} else {
				// getOrderStateLabel sets the colour as a side effect and returns a string resource
				// id, which setText resolves.
				mViewHolder.desTextView.setText(getOrderStateLabel(
						Integer.valueOf(info.getStatus()), mViewHolder.desTextView));
			}

			// Any image load still running for this recycled row is cancelled first, so a late
			// reply cannot put an earlier order's picture into this row.
			String url = info.getCoverImage();
			if (mViewHolder.avartarRequest != null) {
				mViewHolder.avartarRequest.cancelRequest();
			}
			// A null or empty URL gets the fixed default picture rather than a network load.
			if (url != null && !url.equals("")) {
				mViewHolder.avartarRequest = RequestManager
						.loadImage(
								url,
								RequestManager
										.getImageListenerWithoutTransition(
												mViewHolder.imageView,
												mDefaultDrawable,
												mDefaultDrawable));
			} else {
				mViewHolder.imageView
						.setImageResource(R.drawable.order_list_item_default);
			}

			return convertView;
		}

		/**
		 * Looks up the row's child views once, when the row is first inflated, and stores them in
		 * the holder.
		 */
		private void initView(ViewHolder mViewHolder, View convertView) {
			mViewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.order_listitem_imageview);
			mViewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.orderlist_item_cookname);
			mViewHolder.priceTextView = (TextView) convertView
					.findViewById(R.id.orderlist_item_orderprice);
			mViewHolder.peoplecountTextView = (TextView) convertView
					.findViewById(R.id.orderlist_item_order_peoplecount);
			mViewHolder.desTextView = (TextView) convertView
					.findViewById(R.id.orderlist_item_order_des);
		}
	}

	/**
	 * Sets the text colour as a side effect and returns a string resource id. The
	 * waiting-for-payment and paid states use the order_list_vailed colour, and the other known
	 * states use order_list_unvailed. An unknown code keeps the invalid label but gets the
	 * order_list_vailed colour from the default branch.
	 */
	@SuppressLint("ResourceAsColor")
	private int getOrderStateLabel(int status, TextView textView) {
		int res = R.string.yami_orderlist_Invaid;
		textView.setTextColor(getResources().getColor(
				R.color.order_list_unvailed));

		switch (status) {
		case OrderStateInvaid:
			textView.setTextColor(getResources().getColor(
					R.color.order_list_unvailed));
			res = R.string.yami_orderlist_Invaid;
			break;
		case OrderStatePend:
			textView.setTextColor(getResources().getColor(
					R.color.order_list_unvailed));
			res = R.string.yami_orderlist_Pend;
			break;
		case OrderStatePending:
			textView.setTextColor(getResources().getColor(
					R.color.order_list_unvailed));
			res = R.string.yami_orderlist_Pending;
			break;
		case OrderStateWaitPay:
			textView.setTextColor(getResources().getColor(
					R.color.order_list_vailed));
			res = R.string.yami_orderlist_no_pay;
			break;
		case OrderStatePaid:
			textView.setTextColor(getResources().getColor(
					R.color.order_list_vailed));
			res = R.string.yami_orderlist_Paid;
			break;
		case OrderStateCompelete:
			textView.setTextColor(getResources().getColor(
					R.color.order_list_unvailed));
			res = R.string.yami_orderlist_Compelete;
			break;
		case OrderStateRefunding:
			textView.setTextColor(getResources().getColor(
					R.color.order_list_unvailed));
			res = R.string.yami_orderlist_Refunding;
			break;
		case OrderStateRevoked:
			textView.setTextColor(getResources().getColor(
					R.color.order_list_unvailed));
			res = R.string.yami_orderlist_Revoked;
			break;
		case OrderStateSendded:
			textView.setTextColor(getResources().getColor(
					R.color.order_list_unvailed));
			res = R.string.yami_orderlist_Sendded;
			break;
		default:
			textView.setTextColor(getResources().getColor(
					R.color.order_list_vailed));
			break;
		}

		return res;
	}

	/**
	 * avartarRequest holds the row's current cover-image load so it can be cancelled when the row
	 * is reused.
	 */
	class ViewHolder {
		public TextView nameTextView;
		public TextView priceTextView;
		public ImageView imageView;
		public TextView desTextView;
		public TextView peoplecountTextView;
		public ImageLoader.ImageContainer avartarRequest;
	}

}
