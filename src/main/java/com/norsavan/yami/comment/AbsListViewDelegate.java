/*
 * Tells the pull-to-refresh library whether an AbsListView is scrolled to its very top. An empty
 * list counts as at the top, and so does a list whose first item is showing with its top edge not
 * above the list's top.
 */
package com.norsavan.yami.comment;

import android.view.View;
import android.widget.AbsListView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class AbsListViewDelegate extends PullToRefreshAttacher.ViewDelegate {
public static final Class SUPPORTED_VIEW_CLASS = AbsListView.class;
	
	@Override
	public boolean isScrolledToTop(View view) {
		AbsListView absListView = (AbsListView) view;
		
		// an empty list counts as scrolled to the top
		boolean isTop = true;
		if (absListView.getCount() != 0) {
			int firstVisiblePosition = absListView.getFirstVisiblePosition();
			if (firstVisiblePosition == 0) {
				final View firstVisibleChild = absListView.getChildAt(0);
				// A negative getTop() means the first row is partly scrolled off. A missing first
				// child is treated as not at the top.
				isTop = firstVisibleChild != null && firstVisibleChild.getTop() >= 0;
			} else {
				isTop = false;
			}
		}
		return isTop;
	}

}
