/*
 * Fetches a paged list of items from the server for the current city, user and location, shows
 * them in a ViewPager, and opens a page for whichever item is tapped. onCreateView reads the
 * location once, records the city and user ids and requests the first page, and onResume repeats
 * that request when either id has changed. Each successful response builds a new adapter from
 * mCookerList. The page-change listener keeps mCurrentPosition in step with the pager, and
 * onSingleTapUp reads it. Touches on the pager go first to onTouch, which shows a dialog when a
 * downward drag is released, and then to a GestureDetector whose single-tap callback opens the
 * item.
 */
package com.norsavan.yami.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norsavan.yami.R;
import com.norsavan.yami.cooker.ActivityInfoItem;
import com.norsavan.yami.cooker.CookerListItem;
import com.norsavan.yami.search.SearchActivity;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.BaseWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.MyLocationManager;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.widget.pulltorefresh.PullToRefreshBase;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CookerViewpagerFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ViewPager>,View.OnTouchListener,
         GestureDetector.OnGestureListener{
	View mView;

	private ImageView mTopLeftImageView,mTopRightImageView;

	GestureDetector gestureDetector;
	Button button1;

	private ViewPager viewPager;

	private MyLocationManager.YamiLocaltion mLocaltion;

	/**
	 * Page size, sent as the count parameter and added to the start offset in loadMore; it is kept
	 * as a string because it goes straight into the parameter map.
	 */
	private final String REQUESTCOUNT = "10";
	
	private double longitude,latitude;
	private String mCityId,mUserId;
	/**
	 * Keys of the request parameter maps built by loadCookerList and loadMore.
	 */
	private String userIdString ="userId";
	private String longitudeString="longitude";
	private String latitudeString="latitude";
	private String start = "start";
	private String count = "count";
	private String cityCode = "cityCode";
	private String cookIdString = "cookId";
	
	/**
	 * A new instance is made on each successful response; an existing adapter is never refilled.
	 */
	private CookerViewpagerAdapter mAdapter;

	/**
	 * Replaced by loadCookerList responses and appended to by loadMore responses; onSingleTapUp
	 * indexes it with the same position it passes to mAdapter.
	 */
	private ArrayList<CookerListItem> mCookerList = new ArrayList<CookerListItem>();

	/**
	 * Null until the first downward drag is released, so the click listeners check it before
	 * changing its window animation.
	 */
	private Dialog mPersonalOrderDialog;
	

	
	/**
	 * Offset of the page to request: reset to 0 by loadCookerList, then advanced by REQUESTCOUNT
	 * on each loadMore.
	 */
	private int REQUESTSTART = 0;
	
	/**
	 * Set by onPageSelected, and back to 0 when loadCookerList puts in a new adapter. onSingleTapUp
	 * uses it to index both mCookerList and mAdapter.
	 */
	public int mCurrentPosition = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment returns the view and the container attaches
		// it.
		mView = inflater.inflate(R.layout.cookerviewpager_layout, container,false);
		
		// Both must run before loadCookerList: the response handler uses viewPager, and the
		// parameters read latitude and longitude.
		initView();
		initData();
		
		// These must be non-null before onResume calls equals on them; loadCookerList sets them
		// again as it builds the request.
		mCityId = ConstantUtils.getCityId();
		mUserId = ConstantUtils.getUserId();
		loadCookerList();
		
		// Receives every event that onTouch forwards, which is all of them except a release that
		// opens the dialog.
		gestureDetector = new GestureDetector(this);
		
		return mView;
	}

	/**
	 * The null check makes calls made before onCreateView do nothing.
	 */
	public void setPointVisiable(){

		if (mView != null) {
			mView.findViewById(R.id.left_red_point).setVisibility(View.VISIBLE);
		}
	}
	
	public void setPointInvisiable(){
		if (mView != null) {
			mView.findViewById(R.id.left_red_point).setVisibility(View.INVISIBLE);
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads when the city or user has changed since the last request was built, or when that
		// request failed. Both values are refreshed inside loadCookerList.
		if (!mCityId.equals(ConstantUtils.getCityId()) || !mUserId.equals(ConstantUtils.getUserId())) {
			Log.d("xxx5", "!mCityId.equals(ConstantUtils.getCityId()) || !mUserId.equals(ConstantUtils.getUserId())");
			loadCookerList();
		}
	}
	
	private void initView() {


		mTopLeftImageView = (ImageView) mView.findViewById(R.id.cooker_viewpager_TopLeft);

		mTopRightImageView = (ImageView) mView.findViewById(R.id.cooker_viewpager_TopRight);

		viewPager = (ViewPager) mView.findViewById(R.id.cooker_viewpager);
		
		// Every touch on the pager passes through onTouch before the pager's own handling.
		viewPager.setOnTouchListener(this);

		mTopLeftImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) {
				// Gives the last shown dialog, if there is one, the loading animation style before
				// the menu opens. The cast needs the host activity to be a HomeAcitivity.
				if(mPersonalOrderDialog!=null) mPersonalOrderDialog.getWindow().setWindowAnimations(R.style.loading_dialog_animal_style);
				mView.findViewById(R.id.left_red_point).setVisibility(View.INVISIBLE);
				((HomeAcitivity)getActivity()).getMySlidingMenu().showMenu(true);
			}
		});
		
		mTopRightImageView.setOnClickListener(new View.OnClickListener() {


			
			@Override
			public void onClick(View v) {
				if(mPersonalOrderDialog!=null) mPersonalOrderDialog.getWindow().setWindowAnimations(R.style.loading_dialog_animal_style);
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
				
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				mCurrentPosition = arg0;
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Keeps up to four pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(4);
	}

	private void startBaseDialog(){
		Dialog dialog = ConstantUtils.showBaseDialog(getActivity());

		
		TextView leftTextView = (TextView) dialog.findViewById(R.id.basedialog_leftTextView);
		TextView rightTextView = (TextView) dialog.findViewById(R.id.basedialog_rightTextView);
		TextView titleTextView = (TextView) dialog.findViewById(R.id.basedialog_title);
		TextView msgTextView = (TextView) dialog.findViewById(R.id.basedialog_msg);
		leftTextView.setText("好");
		rightTextView.setText("设置");
		titleTextView.setText("确定么，亲？");
		msgTextView.setText("确定");
		
		leftTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("xxx5", "111");
			}
		});
		
		rightTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("xxx5", "2222");
			}
		});
		
	}
	
	public int getCurrentPostion(){
		return mCurrentPosition;
	}

	private void initData(){ 
		// The location is read only here, so reloads triggered from onResume reuse these
		// coordinates.
		mLocaltion = MyLocationManager.getLoacaltion(getActivity());
		latitude = mLocaltion.latitude;
		longitude = mLocaltion.longitude;
	}

	//获取厨师列表
	private void loadCookerList() {

		//获取厨师列表
		String requestUrl = OnlineUtils.URL_OF_COOKER_LIST;
		Map<String, String> params = new HashMap<String, String>();
		// The userId parameter is left out when the id is -1. getUserId must return an integer
		// string, or Integer.valueOf throws NumberFormatException.
		if (Integer.valueOf(ConstantUtils.getUserId()) !=-1 ) {
			params.put(userIdString, ConstantUtils.getUserId());
		}
		
		// Recorded while the request is built, so onResume compares against the values that were
		// actually sent.
		mUserId = ConstantUtils.getUserId();
		params.put(latitudeString, Double.toString(latitude));
		params.put(longitudeString, Double.toString(longitude));
		params.put(cityCode, ConstantUtils.getCityId());
		mCityId = ConstantUtils.getCityId();
		// Reset so that later loadMore calls count their pages from this first one.
		REQUESTSTART = 0;
		params.put(start, String.valueOf(REQUESTSTART));
		params.put(count, REQUESTCOUNT);

		GsonRequest<CookerListItem.CookerListItemRequest> backgroundRequest = new GsonRequest<CookerListItem.CookerListItemRequest>(
				requestUrl, CookerListItem.CookerListItemRequest.class, null,
				new Response.Listener<CookerListItem.CookerListItemRequest>() {
					@Override
					public void onResponse(CookerListItem.CookerListItemRequest response) {
						if (response != null) {
							//用获取的厨师列表替换mCookerList（空列表也替换，不再显示上一个城市的）
							mCookerList = response.data;
							// If the fragment is detached the list is still replaced, but no
							// adapter is built.
							if (getActivity() != null) {
								//为viewPager创建adapter
								mAdapter = new CookerViewpagerAdapter(getActivity());
								mAdapter.setDataList(mCookerList);
								viewPager.setAdapter(mAdapter);
								// 新的 adapter 从第一页显示
								mCurrentPosition = 0;
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("xxx5", "loadCookerList .error = " + error.toString());
						// 没载入成功：清掉记下的城市，回到本页（onResume）时重新载入
						mCityId = "";
					}
				}, params);
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
		
	}

	private void loadMore() {
		//获取厨师列表
		String requestUrl = OnlineUtils.URL_OF_COOKER_LIST;
		Log.d("xxx5","loadCookerList.url = " +requestUrl);
		Map<String, String> params = new HashMap<String, String>();
		params.put(userIdString, "99");
		params.put(latitudeString, Double.toString(latitude));
		params.put(longitudeString, Double.toString(longitude));
		Log.d("xxx5", "latitude = "+ latitude);
		Log.d("xxx5", "longitudeString = "+longitude);
		// For example, after loadCookerList sets start to 0, the first loadMore sends start 10 and
		// the next sends 20.
		REQUESTSTART += Integer.parseInt(REQUESTCOUNT);
		params.put(start, String.valueOf(REQUESTSTART));
		params.put(count, REQUESTCOUNT);
		
		GsonRequest<CookerListItem.CookerListItemRequest> backgroundRequest = new GsonRequest<CookerListItem.CookerListItemRequest>(
				requestUrl, CookerListItem.CookerListItemRequest.class, null,
				new Response.Listener<CookerListItem.CookerListItemRequest>() {
					@Override
					public void onResponse(CookerListItem.CookerListItemRequest response) {
						Log.d("xxx5", "loadCookerList .response = " + response);
						if (response != null) {
							//将获取的厨师列表添加到mCookerList中
							mCookerList.addAll(response.data);
							if (getActivity() != null) {
								//为viewPager创建adapter
								mAdapter = new CookerViewpagerAdapter(getActivity());
								mAdapter.setDataList(mCookerList);
							
								viewPager.setAdapter(mAdapter);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("xxx5", "loadCookerList .error = " + error.toString());
					}
				}, params);
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ViewPager> refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ViewPager> refreshView) {
		
	}
	private boolean mIsMoveDown;
	private float mPosX, mPosY, mCurrentPosX, mCurrentPosY;
	/**
	 * A message with what 7 dismisses the dialog if it is showing, and other codes are ignored; it
	 * is handed to every MyHomeDialog that onTouch creates.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				if(mPersonalOrderDialog!=null&&mPersonalOrderDialog.isShowing())
					mPersonalOrderDialog.dismiss();
				break;

			default:
				break;
			}
		};
	};

	// 在viewPager上向下滑动后松开时弹出个人订单对话框
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean b = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPosX = event.getX();
			mPosY = event.getY();
			// Cleared on each press, so a drag from an earlier gesture does not open the dialog.
			mIsMoveDown = false;
			break;
		case MotionEvent.ACTION_UP:
			if (mIsMoveDown) {
				Log.d("xxx5", "mIsMoveUp = " + mIsMoveDown);
				// A new dialog is built on every such release and replaces the old reference.
				// Returning before the detector keeps this release from also counting as a tap.
				mPersonalOrderDialog = new MyHomeDialog(getActivity(),R.style.dialog_full_Transparent,mHandler);
				mPersonalOrderDialog.getWindow().setWindowAnimations(R.style.dialog_animal_style);
				mPersonalOrderDialog.show();
				return b;
			} 
			break;
		case MotionEvent.ACTION_MOVE:
			// The branches are tried in order on raw distances from the press point, and only the
			// downward one sets the flag. For example, at density 2, 50 dp is 100 px and 20 dp is
			// 40 px: a move with dx 15 and dy 120 fails the first two tests because |dy| is 10 or
			// more, then passes the third. A move that matches no branch leaves the flag as it
			// was.
			mCurrentPosX = event.getX();
			mCurrentPosY = event.getY();

			// 右滑
			if (mCurrentPosX - mPosX > 0
					&& (Math.abs(mCurrentPosY - mPosY) < 10)) {

				mIsMoveDown = false;
			}
			// 左滑
			else if (mCurrentPosX - mPosX < 0
					&& (Math.abs(mCurrentPosY - mPosY) < 10)) {
				mIsMoveDown = false;
			}
			// 下滑
			else if (mCurrentPosY
					- mPosY > dip2px( getActivity(), 50)
					&& (Math.abs(mCurrentPosX - mPosX) < dip2px(
							getActivity(), 20))) {
				mIsMoveDown = true;
			}
			// 上滑
			else if (mCurrentPosY - mPosY < 0
					&& (Math.abs(mCurrentPosX - mPosX) < 10)) {
				mIsMoveDown = false;
			}
			break;
		default:
			break;

		}
		// The detector's result becomes the listener's result. Because onDown returns false, the
		// press returns false and the ViewPager's own touch handling still runs, so paging keeps
		// working.
		b = gestureDetector.onTouchEvent(event);
		return b;
	}


	/**
	 * Adding 0.5 before the cast rounds non-negative results to the nearest integer: 20 dp at
	 * density 2.625 gives 52.5 + 0.5 = 53.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// "04", "01" and "02" each open a different page. Other types do nothing, but the tap is
		// still consumed. An empty list (a city with no items) has nothing to open.
		if (mCurrentPosition >= mCookerList.size()) {
			return true;
		}
		// type must be non-null. The adapter getters take the same index, so mAdapter must hold
		// the items of mCookerList in the same order.
		if (mCookerList.get(mCurrentPosition).type.equals("04")) {
			Intent intent = new Intent(getActivity(), GoodsStoreWebViewActivity.class);
			intent.putExtra("title", mAdapter.getCookerInfoItemTitle(mCurrentPosition));
			intent.putExtra("merchantId", mAdapter.getCookerInfoItemId(mCurrentPosition));
			getActivity().startActivity(intent);
		}
		else if (mCookerList.get(mCurrentPosition).type.equals("01")) {
			Intent intent = new Intent(getActivity(),CookerStoreWebViewActivity.class);
			intent.putExtra("title",mAdapter.getCookerInfoItemTitle(mCurrentPosition));
			// The id goes under "cookId" here but under "merchantId" in the "04" branch.
			intent.putExtra("cookId",mAdapter.getCookerInfoItemId(mCurrentPosition));
			getActivity().startActivity(intent);
		}else if (mCookerList.get(mCurrentPosition).type.equals("02")) {
			Intent intent = new Intent(getActivity(), BaseWebViewActivity.class );
            // The adapter item at this position must be an ActivityInfoItem, or the cast throws
            // ClassCastException.
            String url = ((ActivityInfoItem)mAdapter.getInfoItem(mCurrentPosition)).getUrl();
            intent.putExtra("webview_url", url);
            getActivity().startActivity(intent);
		}
		return true;		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
}
