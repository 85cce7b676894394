package com.norsavan.yami.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.norsavan.yami.widget.pulltorefresh.internal.LoadingLayout;

/**
 * 下拉刷新的 ListView。列表自带一行头部，下拉刷新时由这一行显示加载中，
 * 所以调用方的点击位置要减 1 才是数据的下标。
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	private LoadingLayout mHeaderLoadingView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FrameLayout frame = new FrameLayout(context);
		mHeaderLoadingView = createLoadingLayout(context, Mode.PULL_FROM_START);
		mHeaderLoadingView.setVisibility(View.GONE);
		frame.addView(mHeaderLoadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mRefreshableView.addHeaderView(frame, null, false);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// 布局里的 id 属于外层容器，列表用系统的 list id
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected void onRefreshing() {
		if (getCurrentMode() != Mode.PULL_FROM_START) {
			super.onRefreshing();
			return;
		}
		// 下拉刷新：外层容器回到原位，改由列表的头部行显示加载中，列表可以照常滚动
		mHeaderLoadingView.setVisibility(View.VISIBLE);
		mHeaderLoadingView.refreshing();
		setHeaderScroll(0);
		mRefreshableView.setSelection(0);
		callRefreshListener();
	}

	@Override
	protected void onReset() {
		mHeaderLoadingView.setVisibility(View.GONE);
		mHeaderLoadingView.reset();
		super.onReset();
	}
}
