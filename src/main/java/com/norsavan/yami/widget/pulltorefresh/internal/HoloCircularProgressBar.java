package com.norsavan.yami.widget.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：灰色底环上从 12 点钟方向顺时针画出 progress（0~1）对应的弧
 */
public class HoloCircularProgressBar extends View {

	private static final int PROGRESS_COLOR = 0xFFE8553A;
	private static final int BACKGROUND_COLOR = 0xFFDDDDDD;

	private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mCircleBounds = new RectF();
	private float mProgress;

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float strokeWidth = 3 * getResources().getDisplayMetrics().density;
		mBackgroundPaint.setStyle(Paint.Style.STROKE);
		mBackgroundPaint.setStrokeWidth(strokeWidth);
		mBackgroundPaint.setColor(BACKGROUND_COLOR);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(strokeWidth);
		mProgressPaint.setColor(PROGRESS_COLOR);
	}

	public void setProgress(float progress) {
		if (progress != mProgress) {
			mProgress = progress;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mProgressPaint.getStrokeWidth() / 2;
		mCircleBounds.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
		canvas.drawArc(mCircleBounds, 0, 360, false, mBackgroundPaint);
		canvas.drawArc(mCircleBounds, -90, mProgress * 360, false, mProgressPaint);
	}
}
