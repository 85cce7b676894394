// 替身：代替 SlidingMenu 库（com.slidingmenu.lib）的 SlidingMenu，只有本应用调用的成员。
// 菜单（behind）在下层一侧，内容（above）盖在上层；showMenu 把内容移开露出菜单，showContent 收回。
// 菜单打开时点露出的内容即收回菜单；本替身不做拖动打开。
package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** 菜单在左侧 */
	public static final int LEFT = 0;
	/** 内容上不能拖出菜单 */
	public static final int TOUCHMODE_NONE = 2;

	private static final int DURATION = 250;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mMode = LEFT;
	private int mBehindOffset;
	private int mBehindWidth = -1;
	/**
	 * Fading, fade degree and behind scroll scale all start off or at 0 here, unlike the library,
	 * which fades by default with degree 0.33 and scroll scale 0.33.
	 */
	private float mFadeDegree;
	private boolean mFadeEnabled;
	private float mBehindScrollScale;
	private Drawable mShadow;
	/** 0 只见内容，1 菜单全开 */
	private float mOpen;
	private ValueAnimator mAnimator;
	private final Paint mFadePaint = new Paint();

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(View.INVISIBLE);
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
		((LayoutParams) mBehind.getLayoutParams()).gravity = mode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
		requestLayout();
	}

	/** 菜单打开时内容露出的宽度 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		mBehindWidth = -1;
		requestLayout();
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		// 本替身只有 TOUCHMODE_NONE：内容上不能拖出菜单
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** 菜单随打开程度移动的比例，0 为不动 */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	public void showMenu(boolean animate) {
		slideTo(1f, animate);
	}

	public void showContent() {
		slideTo(0f, true);
	}

	private int getMenuWidth() {
		return mBehindWidth >= 0 ? mBehindWidth : getMeasuredWidth() - mBehindOffset;
	}

	private void slideTo(float open, boolean animate) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		if (!animate) {
			setOpen(open);
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mOpen, open).setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOpen((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setOpen(float open) {
		mOpen = open;
		int side = mMode == LEFT ? 1 : -1;
		int width = getMenuWidth();
		mAbove.setTranslationX(side * open * width);
		mBehind.setTranslationX(-side * (1 - open) * width * mBehindScrollScale);
		mBehind.setVisibility(open > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mBehind.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		setOpen(mOpen);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (mOpen > 0 && child == mBehind && mFadeEnabled) {
			// 菜单没有全开时按程度变暗
			mFadePaint.setColor(Color.argb((int) (255 * mFadeDegree * (1 - mOpen)), 0, 0, 0));
			canvas.drawRect(mBehind.getLeft() + mBehind.getTranslationX(), 0,
					mBehind.getRight() + mBehind.getTranslationX(), getHeight(), mFadePaint);
		} else if (mOpen > 0 && child == mAbove && mShadow != null) {
			// 内容靠菜单一侧的阴影
			int edge = (int) (mMode == LEFT ? mAbove.getLeft() + mAbove.getTranslationX()
					: mAbove.getRight() + mAbove.getTranslationX());
			int shadowWidth = mShadow.getIntrinsicWidth();
			if (mMode == LEFT) {
				mShadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
			} else {
				mShadow.setBounds(edge, 0, edge + shadowWidth, getHeight());
			}
			mShadow.draw(canvas);
		}
		return more;
	}

	/** 菜单全开时，点在露出的内容上收回菜单 */
	private boolean isOnContent(MotionEvent ev) {
		if (mOpen < 1) {
			return false;
		}
		float x = ev.getX();
		return mMode == LEFT ? x >= getMenuWidth() : x <= getWidth() - getMenuWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isOnContent(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isOnContent(ev)) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return true;
	}
}
