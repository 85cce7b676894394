package com.norsavan.yami.widget.pulltorefresh.internal;

import android.view.View;

/**
 * Pairs a forwarding setEmptyView with setEmptyViewInternal, which sets the view on the list
 * itself.
 */
public interface EmptyViewMethodAccessor {

    public void setEmptyView(View emptyView);

    public void setEmptyViewInternal(View emptyView);

}
