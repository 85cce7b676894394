/*
 * Loading header that fills a circular progress indicator by pull distance and switches to the
 * other progress view on refresh, keeping the header image hidden in each state. When
 * ismIsWallpaperHistory() is true, pulling hides the circular indicator and sets fixed header
 * text, and refreshing leaves the views as they are.
 */
package com.norsavan.yami.widget.pulltorefresh.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.norsavan.yami.R;
import com.norsavan.yami.widget.pulltorefresh.PullToRefreshBase;

public class CircularLoadingLayout extends LoadingLayout {

    public CircularLoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);

        // CircularProgressBar doesn't have an image
        mHeaderImage.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.holo_progress_bar_true;
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
    	mHeaderImage.setVisibility(View.INVISIBLE);
        if(mHeaderProgressCircular.getVisibility() != VISIBLE) {
            mHeaderProgressCircular.setVisibility(VISIBLE);
        }
        
        // This check comes after the step that shows the circular indicator, so when the flag is
        // set the indicator ends up GONE after each pull update.
        if (ismIsWallpaperHistory()) {
			mHeaderProgressCircular.setVisibility(GONE);
			mHeaderText.setText("xxxxx");
		}
        if(mHeaderProgress.getVisibility() == VISIBLE) {
            mHeaderProgress.setVisibility(INVISIBLE);
        }

        // Clamps the fill at full, so a scale of 1.4 gives 1 while 0.3 passes through.
        final float angle = scaleOfLayout >= 1f ? 1f : scaleOfLayout;
        mHeaderProgressCircular.setProgress(angle);
    }

    @Override
    protected void pullToRefreshImpl() {
        mHeaderImage.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void refreshingImpl() {
        if (!ismIsWallpaperHistory()) {
            mHeaderImage.setVisibility(View.INVISIBLE);
            mHeaderProgressCircular.setVisibility(View.INVISIBLE);
            mHeaderProgress.setVisibility(View.VISIBLE);
        }
        
    }

    @Override
    protected void releaseToRefreshImpl() {
    	mHeaderImage.setVisibility(View.INVISIBLE);
        // Release shows a full circle, and resetImpl empties it back to 0 for the next pull.
        mHeaderProgressCircular.setProgress(1f);
    }

    @Override
    protected void resetImpl() {
    	mHeaderImage.setVisibility(View.INVISIBLE);
        mHeaderProgressCircular.setProgress(0f);
    }

}
