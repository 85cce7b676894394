package com.norsavan.yami.widget.pulltorefresh;

import android.view.View;

/**
 * Implemented by the inner list so that outside callers reach the wrapper, while the wrapper can
 * still reach the list's own setter.
 * <p>
 * Pairs a forwarding setEmptyView with setEmptyViewInternal, which sets the view on the list
 * itself.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Calls PullToRefreshBase's setEmptyView() method
     */
    public void setEmptyView(View emptyView);

    /**
     * Calls PullToRefresh's super.setEmptyView() method
     */
    public void setEmptyViewInternal(View emptyView);

}
