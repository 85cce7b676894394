/*
 * A dialog that shows an auto-advancing, endlessly looping banner of images for the user's city,
 * plus two action areas. onCreate sets the layout, wires the action clicks, then requests the
 * banner list. The ViewFlow is built only after the response has at least one item. Tapping a
 * banner opens BaseWebViewActivity with that item's activity URL. The personal-order area starts
 * PersonalOrderActivity, and the find-cooker area dismisses the dialog after 100 ms. An upward
 * swipe sends message 7 to the Handler passed to the constructor.
 */
package com.norsavan.yami.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.finddreams.bannerview.CircleFlowIndicator;
import com.finddreams.bannerview.ViewFlow;
import com.norsavan.yami.R;
import com.norsavan.yami.personalorder.PersonalOrderActivity;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.BaseWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyHomeDialog extends Dialog {
	private static final String TAG = "MyHomeDialog";
	private Handler mHandler;
	private Context mContext;
	private ViewFlow mViewFlow;
	private CircleFlowIndicator mFlowIndicator;
	/**
	 * Milliseconds between automatic banner advances.
	 */
	private final int CHANGETIME = 4500;
	private int mCurrPos;
	private ArrayList<HomeBannerRequest.HomeBannerItem> mList;
	/**
	 * Upper bound in pixels for each banner image load.
	 */
	private int MAXSIZE = 640;
	private Drawable mDefaultDrawable;
	
	/**
	 * mPosX and mPosY hold the touch-down point; mCurrentPosX and mCurrentPosY hold the latest
	 * move point. onTouchEvent compares the two.
	 */
	private float mCurrentPosX, mCurrentPosY, mPosX, mPosY;
	/**
	 * Set by the latest classified ACTION_MOVE, reset on ACTION_DOWN, and read on ACTION_UP.
	 */
	private boolean mIsMoveUp;
	public MyHomeDialog(Context context, int theme, Handler handler) {
		super(context, theme);
		mHandler = handler;
		mContext = context;
		mDefaultDrawable = mContext.getResources().getDrawable(R.drawable.myhome_dialog_bannerbg);
	}
	
	private void initView(){
		mViewFlow = (ViewFlow) findViewById(R.id.viewflow);
		mFlowIndicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_dialog_layout);
		initData();
		loadBanner();
	}
	
	private void initBanner() {
		initView();
		// The adapter must be created after mList is set, because its constructor captures the
		// list size that the looping position math divides by.
		mViewFlow.setAdapter(new ImagePagerAdapter(mContext).setInfiniteLoop(true));
    	mViewFlow.setmSideBuffer(mList.size());
    	mViewFlow.setFlowIndicator(mFlowIndicator);
    	mViewFlow.setTimeSpan(CHANGETIME);
        // Starting at size times 1000 lands on index 0 and leaves room to scroll backwards. For
        // example, 3 banners give position 3000, and 3000 % 3 = 0.
        mViewFlow.setSelection(mList.size() * 1000); // 设置初始位置
        mViewFlow.startAutoFlowTimer(); // 启动自动播放
        mFlowIndicator.refresh(mList.size());
	}
	
	private void loadBanner() {
		String mUrl = OnlineUtils.URL_OF_HOMEDIALOG_BANNER;
		Log.d("TAG", "url = " + mUrl);
		Map<String, String> mParams = new HashMap<String, String>();
		// getUserId must return a numeric string, since Integer.valueOf throws otherwise; userId
		// is sent only when it is not -1.
		if (Integer.valueOf(ConstantUtils.getUserId()) != -1) {
			mParams.put("userId", ConstantUtils.getUserId());
		}
		mParams.put("cityCode", ConstantUtils.getCityId());
		GsonRequest<HomeBannerRequest> backgroundRequest = new GsonRequest<HomeBannerRequest>(
				mUrl, HomeBannerRequest.class, null,
				new Response.Listener<HomeBannerRequest>() {
					@Override
					public void onResponse(HomeBannerRequest response) {
						// On a null response, no banners or an error the banner is never built and
						// the dialog shows only its layout.
						if (response != null && response.data != null && response.data.size() > 0) {
							mList = response.data;
							initBanner();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, mParams);
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}
	
	private void initData() {
		findViewById(R.id.home_dialog_personalorder_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the window animation and starts the activity; the dialog itself stays
				// open.
				getWindow().setWindowAnimations(R.style.loading_dialog_animal_style);
				mContext.startActivity(new Intent(mContext, PersonalOrderActivity.class));
			}
		});
		
		findViewById(R.id.home_dialog_findcooker_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWindow().setWindowAnimations(R.style.dialog_animal_style);
				// The delayed dismiss runs on the looper of the thread that handles the click.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						dismiss();
					}
				}, 100);
			}
		});
	}
	
	/**
	 * A valid, non-recycled bitmap is shown center-cropped. When Volley reports a response without
	 * a bitmap, as it does while a load is still pending, the default drawable is shown
	 * center-inside. A failed load shows the error drawable if one is given.
	 */
	public ImageLoader.ImageListener getImageListenerWithoutTransition(final ImageView view, final Drawable defaultImageDrawable, final Drawable errorImageDrawable) {
		return new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImageDrawable != null) {
					view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					view.setImageDrawable(errorImageDrawable);
				}
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response,
					boolean isImmediate) {
				if (response.getBitmap() != null
						&& !response.getBitmap().isRecycled()) {
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if (!isImmediate && defaultImageDrawable != null) {
						view.setImageBitmap(response.getBitmap());
					} else {
						view.setImageBitmap(response.getBitmap());
					}
				} else if (defaultImageDrawable != null) {
					view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					view.setImageDrawable(defaultImageDrawable);
				}
			}
		};
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Classifies swipes by displacement from the touch-down point. For example, down at
		// (100,200) then a move to (110,150) gives dx=10 and dy=-50. That fails the horizontal and
		// downward tests, and meets the upward test because |dx| < 30. A move that matches no
		// branch keeps the previous flag.
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPosX = event.getX();
				mPosY = event.getY();
				mIsMoveUp = false;
				break;
			case MotionEvent.ACTION_UP:
				if(mIsMoveUp) {
					Log.d("TAG", "mIsMoveUp = " + mIsMoveUp);
					getWindow().setWindowAnimations(R.style.dialog_animal_style);
					mHandler.sendEmptyMessage(7);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				mCurrentPosX = event.getX();
                mCurrentPosY = event.getY();
                if(mCurrentPosX - mPosX > 0 && Math.abs(mCurrentPosY - mPosY) < 10) {
                	//向右滑动
                	Log.d("TAG", "向右");
                	mIsMoveUp = false;
                }else if(mCurrentPosX - mPosX < 0 && Math.abs(mCurrentPosY - mPosY) < 10) {
                	//向左滑动
                	Log.d("TAG", "向左");
                	mIsMoveUp = false;
                }else if(mCurrentPosY - mPosY > 0 && Math.abs(mCurrentPosX - mPosX) < 10) {
                	//向下滑动
                	Log.d("TAG", "向下");
                	mIsMoveUp = false;
                }else if(mCurrentPosY - mPosY < 0 && Math.abs(mCurrentPosX - mPosX) < 30) {
                	//向上滑动
                	Log.d("TAG", "向上");
                	mIsMoveUp = true;
                }
                break;
		}
		// The event is still passed to the default Dialog handling, whatever the swipe result.
		return super.onTouchEvent(event);
	}
	
	/**
	 * In loop mode it reports Integer.MAX_VALUE items and maps each position back onto mList by
	 * modulo.
	 */
	class ImagePagerAdapter extends BaseAdapter{
		
		private boolean isInfiniteLoop;
		private int size;
		private Context mContext;
		
		public ImagePagerAdapter(Context context) {
			mContext = context;
			isInfiniteLoop = false;
			// size is fixed here; an adapter built while mList is null keeps size 0.
			if(mList !=null) {
				size = mList.size();	
			}
		}
		@Override
		public int getCount() {
            // Infinite loop
            return isInfiniteLoop ? Integer.MAX_VALUE : mList.size();
	    }
		
		private int getPosition(int position) {
            // For example, with size 3, position 3001 maps to item 1.
            return isInfiniteLoop ? position % size : position;
        }
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup container) {
			ViewHolder holder ;
			if(view == null) {
				holder = new ViewHolder();
				view = holder.imageView = new ImageView(mContext);
				holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setTag(holder);
			}else {
				holder = (ViewHolder) view.getTag();
			}
			
			HomeBannerRequest.HomeBannerItem mData = mList.get(getPosition(position));
			String mUrl = mData.getActivityImageUrl();
			
			// 复用的视图先取消它上一张图的请求，免得晚到的旧图盖住这一张
			if (holder.imageRequest != null) {
				holder.imageRequest.cancelRequest();
			}
			if(mUrl !=null) {
				holder.imageRequest = RequestManager.loadImage(mUrl, 
						getImageListenerWithoutTransition(holder.imageView, mDefaultDrawable, mDefaultDrawable), MAXSIZE, MAXSIZE);
			}
			// Rebound on every bind so a recycled view opens the item it now shows.
			setOnclik(holder.imageView, getPosition(position));
			return view;
		}
		
		class ViewHolder {
			ImageView imageView;
			ImageLoader.ImageContainer imageRequest;
		}

		public boolean isInfiniteLoop() {
	        return isInfiniteLoop;
	    }

	    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
	        this.isInfiniteLoop = isInfiniteLoop;
	        return this;
	    }

	}
	
    class ViewHolder {
        public ImageLoader.ImageContainer avartarRequest;
        public ImageView imageView;
    }
    
    /**
     * Opens BaseWebViewActivity with the item's activity URL in the "webview_url" extra, then
     * switches the dialog's window animation.
     */
    private void setOnclik(View view, final int position) {
    	view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(mContext, BaseWebViewActivity.class);
				intent.putExtra("webview_url", mList.get(position).getActivityUrl());
				mContext.startActivity(intent);
				getWindow().setWindowAnimations(R.style.loading_dialog_animal_style);
				new Handler().postDelayed(new Runnable() {
					public void run() {
					}
				}, 100);
			}
		});
    }
}
