// Stand-in for the pull-to-refresh library (not served): hands on to SwipeRefreshLayout.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class SmartRefreshLayout extends SwipeRefreshLayout {
    // Named in full: the inherited SwipeRefreshLayout.OnRefreshListener hides an import.
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener listener;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(this::notifyListener);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * This stub calls the listener at once, on the calling thread, while the library's autoRefresh
     * first animates the header after a delay.
     */
    public void autoRefresh() {
        setRefreshing(true);
        notifyListener();
    }

    public void finishRefresh() {
        setRefreshing(false);
    }
}
