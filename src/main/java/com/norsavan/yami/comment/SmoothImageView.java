/*
 * Draws its image moving between a thumbnail's screen rectangle and the position where it fits the
 * whole view. transformIn and transformOut run a 300 ms ValueAnimator that writes mProgress and
 * redraws the view. onDraw builds an interpolated rectangle from that progress and crops the image
 * into it, while the alpha of the black backdrop follows the same progress. setOriginalInfo must
 * be called before a transform, because the start rectangle is built from its values.
 */
package com.norsavan.yami.comment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 全屏看图的 ImageView：进入时从缩略图在屏幕上的位置和大小平滑放大到全屏，
 * 退出时再缩回缩略图的位置，背景随之淡入淡出。
 */
public class SmoothImageView extends ImageView {

	/** 放大进入完成 */
	public static final int STATE_TRANSFORM_IN = 1;
	/** 缩小退出完成 */
	public static final int STATE_TRANSFORM_OUT = 2;
	private static final int DURATION = 300;

	/** 变换完成的回调，mode 为 STATE_TRANSFORM_IN 或 STATE_TRANSFORM_OUT */
	public interface TransformListener {
		void onTransformComplete(int mode);
	}

	private int mOriginalWidth;
	private int mOriginalHeight;
	private int mOriginalLocationX;
	private int mOriginalLocationY;
	/** 正在进行的变换，0 表示静止全屏 */
	private int mState = 0;
	/** 变换进度：0 为缩略图位置，1 为全屏 */
	private float mProgress = 1f;
	private TransformListener mTransformListener;
	private final RectF mRect = new RectF();
	private final int[] mLocation = new int[2];

	public SmoothImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 缩略图的宽高和在屏幕上的位置 */
	public void setOriginalInfo(int width, int height, int locationX, int locationY) {
		mOriginalWidth = width;
		mOriginalHeight = height;
		mOriginalLocationX = locationX;
		mOriginalLocationY = locationY;
	}

	public void setOnTransformListener(TransformListener listener) {
		mTransformListener = listener;
	}

	public void transformIn() {
		startTransform(STATE_TRANSFORM_IN, 0f, 1f);
	}

	public void transformOut() {
		startTransform(STATE_TRANSFORM_OUT, 1f, 0f);
	}

	private void startTransform(final int state, float from, float to) {
		// Set before the animator starts, so every frame goes through the interpolating branch of
		// onDraw.
		mState = state;
		ValueAnimator animator = ValueAnimator.ofFloat(from, to);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// 放大完成后回到普通绘制；缩小完成后停在缩略图位置，等调用方关闭页面
				if (state == STATE_TRANSFORM_IN) {
					mState = 0;
					invalidate();
				}
				if (mTransformListener != null) {
					mTransformListener.onTransformComplete(state);
				}
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 背景随进度淡入淡出
		canvas.drawColor(Color.argb((int) (mProgress * 255), 0, 0, 0));
		Drawable drawable = getDrawable();
		// With no transform running, no drawable, or no intrinsic size, drawing falls back to
		// plain ImageView. This also keeps the divisions below from dividing by zero.
		if (mState == 0 || drawable == null || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			super.onDraw(canvas);
			return;
		}
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		// 终点：图片按 FIT_CENTER 放在整个视图中的位置
		float fitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		float endWidth = dw * fitScale;
		float endHeight = dh * fitScale;
		float endLeft = (getWidth() - endWidth) / 2;
		float endTop = (getHeight() - endHeight) / 2;
		// 起点：缩略图的位置，换算成相对本视图的坐标
		getLocationOnScreen(mLocation);
		float startLeft = mOriginalLocationX - mLocation[0];
		float startTop = mOriginalLocationY - mLocation[1];
		// Each edge and each size moves linearly. Example: a 400 by 300 image in a 1080 by 1920
		// view at screen 0,0, with a 200 by 200 thumbnail at 100,500. The end rectangle is 1080 by
		// 810 at 0,555, and at progress 0.5 the rectangle has left 50, top 527.5, and size 640 by
		// 505.
		float left = startLeft + (endLeft - startLeft) * mProgress;
		float top = startTop + (endTop - startTop) * mProgress;
		mRect.set(left, top, left + mOriginalWidth + (endWidth - mOriginalWidth) * mProgress,
				top + mOriginalHeight + (endHeight - mOriginalHeight) * mProgress);
		// 图片铺满当前矩形（CENTER_CROP），多出的部分裁掉
		float scale = Math.max(mRect.width() / dw, mRect.height() / dh);
		// save and restore keep the clip and the transform from reaching later drawing.
		canvas.save();
		canvas.clipRect(mRect);
		canvas.translate(mRect.centerX() - dw * scale / 2, mRect.centerY() - dh * scale / 2);
		canvas.scale(scale, scale);
		// The bounds are reset to the intrinsic size because the canvas does the scaling.
		drawable.setBounds(0, 0, dw, dh);
		drawable.draw(canvas);
		canvas.restore();
	}
}
