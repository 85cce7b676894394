// 替身：代替 finddreams bannerview 的 ViewFlow（横向轮播），只有本应用调用的成员。
// 适配器的页面横向排开，当前页两侧各保留 sideBuffer 个页面，移出的页面交回适配器复用；
// startAutoFlowTimer 之后每隔 timeSpan 滑到下一页，指示器跟着当前页。
package com.finddreams.bannerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import java.util.LinkedList;

/**
 * Unlike the library's ViewFlow, which also pages by horizontal swipes, this one has no touch
 * handling and moves only through setSelection and the auto-flow timer.
 */
public class ViewFlow extends ViewGroup {

	private static final int DURATION = 400;

	private Adapter mAdapter;
	private int mSideBuffer = 2;
	private long mTimeSpan = 3000;
	private CircleFlowIndicator mIndicator;
	/** 已载入的页面，对应适配器中从 mFirstPosition 起连续的位置 */
	private final LinkedList<View> mLoadedViews = new LinkedList<View>();
	private int mFirstPosition;
	private int mCurrentPosition;
	private ValueAnimator mAnimator;
	private final Handler mHandler = new Handler();
	private final Runnable mFlowRunnable = new Runnable() {
		@Override
		public void run() {
			moveToNext();
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		setSelection(0);
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.onSwitched(mCurrentPosition);
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void setSelection(int position) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		mCurrentPosition = position;
		fillWindow(true);
	}

	public void startAutoFlowTimer() {
		mHandler.removeCallbacks(mFlowRunnable);
		mHandler.postDelayed(mFlowRunnable, mTimeSpan);
	}

	/** 载入当前页两侧的页面；reload 为 true 时全部重新载入 */
	private void fillWindow(boolean reload) {
		int first = Math.max(0, mCurrentPosition - mSideBuffer);
		int last = Math.min(mAdapter.getCount() - 1, mCurrentPosition + Math.max(1, mSideBuffer));
		LinkedList<View> recycled = new LinkedList<View>();
		if (reload) {
			recycled.addAll(mLoadedViews);
			mLoadedViews.clear();
		}
		while (!mLoadedViews.isEmpty() && mFirstPosition < first) {
			recycled.add(mLoadedViews.removeFirst());
			mFirstPosition++;
		}
		if (mLoadedViews.isEmpty()) {
			mFirstPosition = first;
		}
		removeAllViewsInLayout();
		while (mFirstPosition + mLoadedViews.size() <= last) {
			mLoadedViews.add(mAdapter.getView(mFirstPosition + mLoadedViews.size(), recycled.poll(), this));
		}
		for (View view : mLoadedViews) {
			addViewInLayout(view, -1, generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
		if (mIndicator != null) {
			mIndicator.onSwitched(mCurrentPosition);
		}
	}

	private void moveToNext() {
		if (mAdapter == null || mCurrentPosition + 1 >= mAdapter.getCount() || getWidth() == 0) {
			return;
		}
		mAnimator = ValueAnimator.ofInt(getScrollX(), (mCurrentPosition + 1 - mFirstPosition) * getWidth());
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mCurrentPosition++;
				fillWindow(false);
				scrollTo((mCurrentPosition - mFirstPosition) * getWidth(), 0);
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (mAnimator == null || !mAnimator.isRunning()) {
			scrollTo((mCurrentPosition - mFirstPosition) * width, 0);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mFlowRunnable);
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		super.onDetachedFromWindow();
	}
}
