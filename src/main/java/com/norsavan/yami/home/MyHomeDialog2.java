/*
 * Shows a themed home dialog that fetches banner items from the server and cycles them in an
 * auto-advancing, endlessly looping ViewFlow; tapping an image opens its activity URL in a web
 * view. onCreate inflates the layout, wires the two action areas in initData, then calls
 * loadBanner. Its success callback stores the items in mList and calls initBanner to attach an
 * ImagePagerAdapter. Images come through RequestManager.loadImage with a listener that switches
 * between a placeholder and the loaded bitmap, and an upward swipe on the dialog is reported to
 * the caller's Handler as message 7.
 */
package com.norsavan.yami.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.finddreams.bannerview.CircleFlowIndicator;
import com.finddreams.bannerview.ViewFlow;
import com.norsavan.yami.R;
import com.norsavan.yami.home.HomeBannerRequest.HomeBannerItem;
import com.norsavan.yami.personalorder.PersonalOrderActivity;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.BaseWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyHomeDialog2 extends Dialog {
    private Context mContext;
    private ArrayList<HomeBannerItem> mList;
    private CircleFlowIndicator mFlowIndicator;
    private ViewFlow mViewFlow;

    /**
     * Touch-down point and latest move point, compared in onTouchEvent; mIsMoveUp holds whether
     * the latest classified move was upward and is read on ACTION_UP.
     */
    private float mPosX, mPosY, mCurrentPosX, mCurrentPosY;
    private boolean mIsMoveUp;

    /**
     * Passed as both size limits to every RequestManager.loadImage call for banner images.
     */
    private int MAXSIZE = 640;

    private static final String TAG = "MyHomeDialog";

    private LinearLayout notice_ll, notice_parent_ll;
    private ViewFlipper notice_vf;
    /**
     * Index advanced by setView each time moveNext flips the notice view.
     */
    private int mCurrPos;
    private Myadapter mAdapter;
    /**
     * Supplied by the creator; receives message 7 when an upward swipe ends.
     */
    private Handler mHandler;

    /**
     * 默认的图片背景
     */
    private Drawable mDefaultDrawable;

    /**
     * The placeholder drawable is loaded here so it exists before any image listener needs it.
     */
    public MyHomeDialog2(Context context, int theme,Handler handler) {
        super(context, theme);
        this.mHandler = handler;
        mContext = context;
        mDefaultDrawable = mContext.getResources().getDrawable(
                R.drawable.myhome_dialog_bannerbg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_dialog_layout);

        // Click handlers are wired before the request goes out; the banner is only filled later,
        // when loadBanner's response arrives.
        initData();

        loadBanner();
    }

    private void moveNext() {
        setView(mCurrPos, mCurrPos + 1);
        // Both animations are set before showNext so the switch slides from bottom to top.
        notice_vf.setInAnimation(mContext, R.anim.in_bottomtop);
        notice_vf.setOutAnimation(mContext, R.anim.out_bottomtop);
        notice_vf.showNext();
    }

    /**
     * Keeps the flipper small: once it holds more than one view the oldest child is removed, then
     * next becomes the current index.
     */
    private void setView(int curr, int next) {
        if (notice_vf.getChildCount() > 1) {
            notice_vf.removeViewAt(0);
        }
        mCurrPos = next;
    }

    private void initBanner() {
        // Infinite looping makes getCount report Integer.MAX_VALUE, so the adapter's getPosition
        // maps each position back into the list.
        mViewFlow.setAdapter(new ImagePagerAdapter(mContext, mList)
                .setInfiniteLoop(true));
        mViewFlow.setmSideBuffer(mList.size());
        mViewFlow.setFlowIndicator(mFlowIndicator);
        mViewFlow.setTimeSpan(4500);
        // Starts far into the endless range on an exact multiple of the list size, so the first
        // item shows and the user can still scroll backward; with 3 items this selects 3000, and
        // 3000 % 3 = 0.
        mViewFlow.setSelection(mList.size() * 1000);
        mViewFlow.startAutoFlowTimer();
    }

    /**
     * 加载广告
     */
    private void loadBanner() {
        String requestUrl = OnlineUtils.URL_OF_HOMEDIALOG_BANNER;
        Log.d("TAG", "url = " + requestUrl);
        Map<String, String> params = new HashMap<String, String>();
        // The user id is only sent when it is not -1; cityCode is always sent.
        if (Integer.valueOf(ConstantUtils.getUserId()) != -1) {
            params.put("userId", ConstantUtils.getUserId() );
        }
        params.put("cityCode", ConstantUtils.getCityId());

        GsonRequest<HomeBannerRequest> backgroundRequest = new GsonRequest<HomeBannerRequest>(
                requestUrl, HomeBannerRequest.class, null,
                new Response.Listener<HomeBannerRequest>() {

                    @Override
                    public void onResponse(HomeBannerRequest response) {
                        // A response with null or empty data, or a failed request, leaves the
                        // carousel empty.
                        if (response != null && response.data != null && response.data.size() > 0) {
                            mList = response.data;
                            initBanner();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, params);
        // The request runs asynchronously and onResponse fires later, so mList stays null until a
        // nonempty response arrives.
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }


    private void initData() {
        findViewById(R.id.home_dialog_personalorder_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sets the window animation style before leaving; the dialog itself stays
                        // open while PersonalOrderActivity starts.
                        getWindow().setWindowAnimations(
                                R.style.loading_dialog_animal_style);
                        mContext.startActivity(new Intent(mContext, PersonalOrderActivity.class));
                    }
                });

        findViewById(R.id.home_dialog_findcooker_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation style is set first so the delayed dismiss uses it.
                getWindow().setWindowAnimations(
                        R.style.dialog_animal_style);
                // 延时100ms消失
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                }, 100);
            }
        });
    }

    /**
     * Builds a Volley ImageListener that sets the bitmap directly, with no fade. Errors show
     * errorImageDrawable and a missing or recycled bitmap shows defaultImageDrawable, both
     * CENTER_INSIDE, while a real bitmap is shown CENTER_CROP.
     */
    public ImageListener getImageListenerWithoutTransition(
            final ImageView view, final Drawable defaultImageDrawable,
            final Drawable errorImageDrawable) {
        return new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageDrawable != null) {
                    view.setScaleType(ScaleType.CENTER_INSIDE);
                    view.setImageDrawable(errorImageDrawable);
                }
            }

            @Override
            public void onResponse(ImageContainer response,
                                   boolean isImmediate) {
                // Volley's ImageLoader first calls onResponse with a null bitmap when the image is
                // not cached, and that is when the placeholder appears.
                if (response.getBitmap() != null
                        && !response.getBitmap().isRecycled()) {
                    view.setScaleType(ScaleType.CENTER_CROP);
                    // Cached (immediate) and network results are both set directly, with no
                    // transition.
                    if (isImmediate || defaultImageDrawable == null) {
                        view.setImageBitmap(response.getBitmap());
                    } else {
                        view.setImageBitmap(response.getBitmap());
                    }
                } else if (defaultImageDrawable != null) {
                    view.setScaleType(ScaleType.CENTER_INSIDE);
                    view.setImageDrawable(defaultImageDrawable);
                }
            }
        };
    }

    /**
     * 设置监听
     */
    private void setOnclik(View view, final int position) {
        // position indexes mList directly, so it must be a list index, not a looped adapter
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, BaseWebViewActivity.class);
                intent.putExtra("webview_url", mList.get(position)
                        .getActivityUrl());
                mContext.startActivity(intent);
                getWindow().setWindowAnimations(
                        R.style.loading_dialog_animal_style);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                    }
                }, 100);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each ACTION_MOVE classifies the swipe against the touch-down point; only the last
        // classification counts when the finger lifts.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPosX = event.getX();
                mPosY = event.getY();
                mIsMoveUp = false;
                break;

            case MotionEvent.ACTION_MOVE:
                mCurrentPosX = event.getX();
                mCurrentPosY = event.getY();
                // A move counts as horizontal when the vertical drift is under 10 px. These cases
                // are checked before the vertical ones, so a mostly sideways drag never sets
                // mIsMoveUp.
                if (mCurrentPosX - mPosX > 0 && (Math.abs(mCurrentPosY - mPosY) < 10)) {
                    mIsMoveUp = false;
                    Log.d("TAG", "向右");
                } else if (mCurrentPosX - mPosX < 0
                        && (Math.abs(mCurrentPosY - mPosY) < 10)) {
                    Log.d("TAG", "向左");
                    mIsMoveUp = false;
                } else if (mCurrentPosY - mPosY > 0
                        && (Math.abs(mCurrentPosX - mPosX) < 10)) {
                    Log.d("TAG", "向下");
                    mIsMoveUp = false;
                } else if (mCurrentPosY - mPosY < 0
                        && (Math.abs(mCurrentPosX - mPosX) < 30)) {
                    // Upward allows up to 30 px of horizontal drift. Example: down at (100, 300)
                    // and move to (115, 200) gives dx = 15 and |dy| = 100, which fails both
                    // horizontal tests; dy is negative and 15 < 30, so mIsMoveUp becomes true. A
                    // move matching no case keeps the previous value.
                    Log.d("TAG", "向上");
                    mIsMoveUp = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Releasing after an upward classification sets the exit animation style and sends
                // message 7; the event is still passed on to Dialog.
                if (mIsMoveUp) {
                    Log.d("TAG", "mIsMoveUp = " + mIsMoveUp);
                    getWindow().setWindowAnimations(R.style.dialog_animal_style);
                    mHandler.sendEmptyMessage(7);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    class ViewHolder {
        public ImageLoader.ImageContainer avartarRequest;
        public ImageView imageView;
    }

    /**
     * Adapter for ViewFlow: with infinite looping it reports Integer.MAX_VALUE items and maps
     * every position back into the list with a modulus.
     */
    class ImagePagerAdapter extends BaseAdapter {
        private Context mContext;
        private List<HomeBannerItem> imageIdList;
        private int size;
        private boolean isInfiniteLoop;

        public ImagePagerAdapter(Context context,
                                 List<HomeBannerItem> imageIdList) {
            this.mContext = context;
            this.imageIdList = imageIdList;
            if (imageIdList != null) {
                // size is only set for a non-null list and stays 0 otherwise.
                this.size = imageIdList.size();
            }
            isInfiniteLoop = false;
        }

        @Override
        public int getCount() {
            return isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size();
        }

        private int getPosition(int position) {
            // initBanner only creates this adapter for a nonempty list, so size is at least 1 when
            // looping; with 3 items, position 3001 maps to 1.
            return isInfiniteLoop ? position % size : position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup container) {
            ViewHolder holder;
            // A new ImageView is made only when no recycled view is given, and the holder travels
            // in the view's tag.
            if (view == null) {
                holder = new ViewHolder();
                view = holder.imageView = new ImageView(mContext);
                holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                holder.imageView.setScaleType(ScaleType.FIT_XY);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final HomeBannerItem homeBannerItem = imageIdList.get(getPosition(position));
            String url = homeBannerItem.getActivityImageUrl();
            // 复用的视图先取消它上一张图的请求，免得晚到的旧图盖住这一张
            if (holder.imageRequest != null) {
                holder.imageRequest.cancelRequest();
            }
            if (url != null) {
                ImageListener listener = getImageListenerWithoutTransition(
                        holder.imageView, mDefaultDrawable, mDefaultDrawable);
                // The container is kept so the next reuse of this view can cancel it.
                holder.imageRequest = RequestManager.loadImage(url, listener, MAXSIZE, MAXSIZE);
            }
            // The listener set next replaces this one, so taps use the looped position mapped
            // through getPosition.
            setOnclik(holder.imageView, position);
            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, BaseWebViewActivity.class);
                    intent.putExtra("webview_url", imageIdList.get(getPosition(position))
                            .getActivityUrl());
                    mContext.startActivity(intent);
                    getWindow().setWindowAnimations(
                            R.style.loading_dialog_animal_style);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                        }
                    }, 100);
                }

            });
            return view;

        }

        public boolean isInfiniteLoop() {
            return isInfiniteLoop;
        }

        public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
            this.isInfiniteLoop = isInfiniteLoop;
            return this;
        }

        @Override
        public Object getItem(int arg0) {
            // Item and id are both just the raw position.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Holder used by getView; inside this adapter it hides the outer ViewHolder of the same
         * name.
         */
        class ViewHolder {
            ImageView imageView;
            ImageLoader.ImageContainer imageRequest;
        }
    }

    /**
     * Pager adapter over mList without looping; nothing creates it, and mAdapter stays null.
     */
    class Myadapter extends PagerAdapter {
        private LayoutInflater inflater;

        public Myadapter() {
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Counts mList directly, so mList must be set before this adapter is used.
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View convertView = inflater.inflate(
                    R.layout.home_dialog_banner_item, null);
            ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.home_dialog_banner_img);
            final HomeBannerItem homeBannerItem = mList.get(position);
            String url = homeBannerItem.getActivityImageUrl();
            if (url != null) {
                ImageListener listener = getImageListenerWithoutTransition(
                        imageView, mDefaultDrawable, mDefaultDrawable);
                RequestManager.loadImage(url, listener, MAXSIZE, MAXSIZE);
            }
            setOnclik(imageView, position);
            ((ViewGroup) container).addView(convertView, 0);
            // The inflated view itself is the key object, which isViewFromObject compares by
            // identity.
            return convertView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
