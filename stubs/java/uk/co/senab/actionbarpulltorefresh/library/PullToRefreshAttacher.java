/*
 * 替代品：代替 ActionBar-PullToRefresh 库（uk.co.senab.actionbarpulltorefresh）的 PullToRefreshAttacher，
 * 该库没有可用的 Maven 包。这里只保留本项目调用到的两个嵌套类型。
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.view.View;

public class PullToRefreshAttacher {

	/** 下拉刷新开始时回调 */
	public interface OnRefreshListener {
		void onRefreshStarted(View view);
	}

	/** 判断某种可滚动视图是否已滚到顶部 */
	public static abstract class ViewDelegate {
		public abstract boolean isScrolledToTop(View view);
	}
}
