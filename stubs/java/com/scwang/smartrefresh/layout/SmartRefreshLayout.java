// Stand-in for the refresh layout com.scwang.smartrefresh.layout (1.x, not served): hands on to androidx SwipeRefreshLayout.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** SwipeRefreshLayout has no pull-up loading: nothing to turn on or off. */
    public void setEnableLoadMore(boolean enabled) {
    }

    // Named in full: inside this class the simple name is SwipeRefreshLayout's own OnRefreshListener.
    public void setOnRefreshListener(final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        super.setOnRefreshListener(() -> listener.onRefresh(SmartRefreshLayout.this));
    }

    public void finishRefresh() {
        setRefreshing(false);
    }
}
