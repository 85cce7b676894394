/*
 * Wraps an ExpandableListView in the pull-to-refresh base, which scrolls vertically. On API 9 and
 * later it uses a list subclass that intercepts overScrollBy. When the resulting scroll would pass
 * 10 pixels, that subclass can fade a caller-supplied bottom TextView by how far the wrapper has
 * scrolled. With the overscroll switch on, it also caps vertical overscroll at a density-scaled
 * distance, and each call is then passed to OverscrollHelper. The inner list forwards setEmptyView
 * to the wrapper and exposes its own setter through setEmptyViewInternal; the bottom TextView and
 * both switches are plain fields set by callers and read on each overscroll.
 */
package com.norsavan.yami.widget.pulltorefresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {
    
    private Context mContext;
    private TextView bottomTextView;
    /**
     * Vertical overscroll cap in pixels, 100 dp scaled by screen density, so density 2.0 gives
     * 200; each constructor sets it once through initBounceListView.
     */
    private int mMaxYOverscrollDistance;
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 100;
    /**
     * When true, overScrollBy passes mMaxYOverscrollDistance instead of the caller's
     * maxOverScrollY; the default false keeps the list's usual limit.
     */
    private boolean overScrollSwitch = false;
    /**
     * Fading only happens when this is true and a bottom TextView has also been set.
     */
    private boolean textAlphaSwitch = false;
    
    public PullToRefreshExpandableListView(Context context) {
        super(context);
        // mContext must be assigned before initBounceListView runs, since that method reads
        // display metrics through it.
        mContext = context;
        initBounceListView(); 
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initBounceListView(); 
    }

    public PullToRefreshExpandableListView(Context context, Mode mode) {
        super(context, mode);
        mContext = context;
        initBounceListView(); 
    }

    public PullToRefreshExpandableListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        mContext = context;
        initBounceListView(); 
    }
    
    public void openSwitch(){
        overScrollSwitch = true;
    }
    
    public void closeSwith(){
        overScrollSwitch = false;
    }
    
    public void setTextAlphaSwitch(boolean textAlphaSwitch){
        this.textAlphaSwitch = textAlphaSwitch;
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        final ExpandableListView lv;
        // overScrollBy exists on View only from API 9, so older releases get the plain list
        // without the bounce handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            lv = new InternalExpandableListViewSDK9(context, attrs);
        } else {
            lv = new InternalExpandableListView(context, attrs);
        }

        // Set it to this so it can be used in ListActivity/ListFragment
        lv.setId(android.R.id.list);
        return lv;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    final class InternalExpandableListViewSDK9 extends InternalExpandableListView {
        public InternalExpandableListViewSDK9(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        
        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, 
                int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, 
                boolean isTouchEvent) {
            boolean returnValue;
            // When the resulting scroll is 10 pixels or less, the caller's limits are used
            // unchanged; for example, scrollY 0 with deltaY 5 gives 5 and takes this path.
            if(deltaY + scrollY <=10){
                returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                        scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            }else{
                // 打开了文字渐显开关且设了底部文字时才调整它的透明度
                if (textAlphaSwitch && bottomTextView != null) {
                    resetBottomText();
                }
                if(overScrollSwitch){
                    returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                            scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
                }else{
                    returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                            scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
                }
            }

            // Does all of the hard work...
            OverscrollHelper.overScrollBy(PullToRefreshExpandableListView.this, deltaX, scrollX, deltaY, scrollY,
                    isTouchEvent);
            return returnValue;
        }
    }

    /**
     * Routes setEmptyView calls made on the list to the wrapper, while setEmptyViewInternal
     * reaches ExpandableListView's own setter so the wrapper can still place the empty view on the
     * list.
     */
    class InternalExpandableListView extends ExpandableListView implements EmptyViewMethodAccessor {
        public InternalExpandableListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        
        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshExpandableListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }

    }

    /**
     * 重置底部TextView的透明度
     */
    public void resetBottomText() {
        // This is the wrapper's scroll, not the inner list's, since the method belongs to the
        // outer class. bottomTextView must be set (setBottomTextView) before this is called.
        int rawNum = getScrollY();
        LOGD("rawNum = " + getScrollY());
        // A negative scroll, like one under half the cap, leaves the text fully transparent.
        if (rawNum >= 0) {
            // The text only fades in over the second half of the cap. With a cap of 200, scrollY
            // 150 gives 75 percent, mReal 50 and alpha 0.5, while scrollY 100 or less gives alpha
            // 0.
            int percentNum = (int) (rawNum / (double)mMaxYOverscrollDistance * 100);
            if (percentNum >= 50) {
                int mReal = (percentNum - 50) * 2;
                float alpha = (float) (mReal / (double)100);
                bottomTextView.setAlpha(alpha);
            } else {
                bottomTextView.setAlpha(0);
            }
        } else {
            bottomTextView.setAlpha(0);
        }
    }
    
    /**
     * Passing null turns fading off again, because overScrollBy checks for null before calling
     * resetBottomText.
     */
    public void setBottomTextView(TextView textView){
        bottomTextView = textView;
    }

    private void initBounceListView() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        float density = metrics.density;

        // Converts 100 dp to pixels and truncates the result, so density 1.5 gives 150.
        mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
        LOGD("mMaxYOverscrollDistance = " + mMaxYOverscrollDistance);

    }

    /**
     * Writes at info level under a fixed tag, whatever the method name suggests.
     */
    private void LOGD(String msg) {
        Log.i("MyExpandableListView", msg);
    }
}
