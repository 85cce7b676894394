// 替身：代替 finddreams bannerview 的 CircleFlowIndicator，只有本应用调用的成员。
// 画 count 个圆点，ViewFlow 的当前页（按 count 取余）那个是橙红色，其余为半透明灰。
package com.finddreams.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private int mCount;
	private int mPosition;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius and colours are fixed here, and attrs only reaches the View constructor; the
		// library reads the radius and the active and inactive colours from XML attributes.
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mActivePaint.setColor(0xFFE8553A);
		mInactivePaint.setColor(0x66000000);
	}

	/** 设置圆点个数 */
	public void refresh(int count) {
		mCount = count;
		requestLayout();
		invalidate();
	}

	/** ViewFlow 翻到 position 时调用 */
	void onSwitched(int position) {
		mPosition = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (mCount * 4 * mRadius) + getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCount == 0) {
			return;
		}
		// 圆点间隔一个直径，整体居中
		float x = (getWidth() - (mCount * 4 - 2) * mRadius) / 2 + mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			canvas.drawCircle(x + i * 4 * mRadius, y, mRadius, i == mPosition % mCount ? mActivePaint : mInactivePaint);
		}
	}
}
