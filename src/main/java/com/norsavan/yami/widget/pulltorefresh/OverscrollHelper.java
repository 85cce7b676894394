package com.norsavan.yami.widget.pulltorefresh;

/**
 * 列表惯性滑动越过顶部或底部时，让外层容器跟着移出一段再弹回，露出一点加载布局
 */
final class OverscrollHelper {

	/**
	 * 由内部列表的 overScrollBy 调用。手指拖动时的越界交给 PullToRefreshBase 的触摸处理。
	 */
	static void overScrollBy(final PullToRefreshBase<?> view, final int deltaX, final int scrollX,
			final int deltaY, final int scrollY, final boolean isTouchEvent) {
		if (isTouchEvent || deltaY == 0 || view.isRefreshing()) {
			return;
		}
		final int newScrollValue = scrollY + deltaY;
		final PullToRefreshBase.Mode mode = view.getMode();
		if ((newScrollValue < 0 && mode.showHeaderLoadingLayout())
				|| (newScrollValue > 0 && mode.showFooterLoadingLayout())) {
			view.setHeaderScroll(Math.round(newScrollValue / PullToRefreshBase.FRICTION));
			view.smoothScrollTo(0);
		}
	}
}
