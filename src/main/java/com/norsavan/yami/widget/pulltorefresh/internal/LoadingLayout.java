package com.norsavan.yami.widget.pulltorefresh.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsavan.yami.R;
import com.norsavan.yami.widget.pulltorefresh.PullToRefreshBase;

/**
 * 下拉刷新的头部 / 底部加载布局：图标、转圈进度、圆环进度和提示文字。
 * 拉动、松手可刷新、刷新中、复位四种状态下的视图变化由子类完成。
 */
public abstract class LoadingLayout extends FrameLayout {

	private FrameLayout mInnerLayout;

	protected final ImageView mHeaderImage;
	protected final ProgressBar mHeaderProgress;
	protected final HoloCircularProgressBar mHeaderProgressCircular;
	protected final TextView mHeaderText;

	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;

	/**
	 * 壁纸历史模式：拉动时不显示圆环，刷新时不换成转圈
	 */
	private boolean mIsWallpaperHistory;

	/**
	 * @param attrs 外层容器的样式属性，本项目的布局不设置，可为 null
	 */
	public LoadingLayout(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);

		mInnerLayout = (FrameLayout) findViewById(R.id.fl_inner);
		mHeaderText = (TextView) mInnerLayout.findViewById(R.id.pull_to_refresh_text);
		mHeaderProgress = (ProgressBar) mInnerLayout.findViewById(R.id.pull_to_refresh_progress);
		mHeaderProgressCircular = (HoloCircularProgressBar) mInnerLayout
				.findViewById(R.id.pull_to_refresh_holo_bar_true);
		mHeaderImage = (ImageView) mInnerLayout.findViewById(R.id.pull_to_refresh_image);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();
		if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
			// 底部布局：内容贴着列表的下边
			lp.gravity = Gravity.TOP;
			mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
		} else {
			lp.gravity = Gravity.BOTTOM;
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		}

		Drawable imageDrawable = context.getResources().getDrawable(getDefaultDrawableResId());
		mHeaderImage.setImageDrawable(imageDrawable);
		onLoadingDrawableSet(imageDrawable);

		reset();
	}

	public boolean ismIsWallpaperHistory() {
		return mIsWallpaperHistory;
	}

	/**
	 * 内容高度，拉过这个距离松手就刷新
	 */
	public final int getContentSize() {
		return mInnerLayout.getHeight();
	}

	public final void onPull(float scaleOfLayout) {
		onPullImpl(scaleOfLayout);
	}

	public final void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
		pullToRefreshImpl();
	}

	public final void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		refreshingImpl();
	}

	public final void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
		releaseToRefreshImpl();
	}

	public final void reset() {
		mHeaderText.setText(mPullLabel);
		mHeaderProgress.setVisibility(View.GONE);
		resetImpl();
	}

	protected abstract int getDefaultDrawableResId();

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();
}
