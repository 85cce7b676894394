/*
 * Shows four page layouts in a ViewPager with one indicator dot per page. Pages and dots are built
 * up front in onCreate, and the adapter adds and removes the kept page views. Leaving is detected
 * from scroll events: a drag that starts on the last page and goes idle without moving back counts
 * as swiping past the end. leave() then opens the home screen only on first launch and finishes
 * this activity in both cases.
 */
package com.norsavan.yami.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norsavan.yami.R;
import com.norsavan.yami.home.HomeAcitivity;
import com.norsavan.yami.utils.ConstantUtils;

import java.util.ArrayList;

/**
 * 欢迎页：左右滑动的四页，下方圆点标出当前页。在最后一页继续向左滑即离开：
 * 第一次启动时记下已经看过并进入首页，从设置打开时回到设置。
 */
public class WelcomeActivity extends Activity {

	private ViewPager mViewPager;
	private LinearLayout mPointsLayout;
	private ArrayList<View> mViews = new ArrayList<View>();
	private int[] mPageLayouts = { R.layout.welcome_viewpager01, R.layout.welcome_viewpager02,
			R.layout.welcome_viewpager03, R.layout.welcome_viewpager04 };
	/** 在最后一页上开始拖动，且没有拖回前一页 */
	private boolean mDragOnLast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_welcome);
		mViewPager = (ViewPager) findViewById(R.id.welcome_viewPagers);
		mPointsLayout = (LinearLayout) findViewById(R.id.welcomewe_viewPoints);
		// 5 dp on each side, converted to pixels, which puts 10 dp between neighbouring dots.
		int padding = ConstantUtils.dip2px(this, 5);
		for (int layout : mPageLayouts) {
			// Inflated without attaching; the adapter attaches each page when the pager
			// instantiates it.
			mViews.add(getLayoutInflater().inflate(layout, mViewPager, false));
			ImageView point = new ImageView(this);
			point.setPadding(padding, 0, padding, 0);
			mPointsLayout.addView(point);
		}
		// The first dot is marked by hand, since no page-selected callback reports the initial
		// page 0.
		setPoint(0);
		mViewPager.setAdapter(new WelcomePagerAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setPoint(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// 拖回前一页不算离开
				if (position < mViews.size() - 1) {
					mDragOnLast = false;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					// Set again at the start of every drag, so a drag that begins on an earlier
					// page resets it to false.
					mDragOnLast = mViewPager.getCurrentItem() == mViews.size() - 1;
				} else if (state == ViewPager.SCROLL_STATE_IDLE && mDragOnLast) {
					// Cleared before leave() so a second idle event cannot trigger it again.
					mDragOnLast = false;
					leave();
				}
			}
		});
	}

	private void setPoint(int position) {
		for (int i = 0; i < mPointsLayout.getChildCount(); i++) {
			((ImageView) mPointsLayout.getChildAt(i)).setImageResource(i == position ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator_unfocused);
		}
	}

	private void leave() {
		// A false isSecondLoad marks the first launch: it is recorded and the home screen opens
		// with the welcome animations.
		if (!ConstantUtils.isSecondLoad()) {
			ConstantUtils.firstLoadSuccess();
			startActivity(new Intent(this, HomeAcitivity.class));
			overridePendingTransition(R.anim.welcome_in, R.anim.welcome_out);
		}
		finish();
	}

	class WelcomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the view is its own key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view objects are reused from mViews, so destroyItem must detach a page
			// before it can be added to the container again.
			container.addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
