// Stand-in for the pull-to-refresh library (not served): hands on to SwipeRefreshLayout.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import com.scwang.smartrefresh.layout.c.c;

public class SmartRefreshLayout extends SwipeRefreshLayout {
    private c listener;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(this::notifyListener);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.b(this);
        }
    }

    public void a(c listener) {
        this.listener = listener;
    }

    public void j() {
        setRefreshing(true);
        notifyListener();
    }

    public void g() {
        setRefreshing(false);
    }
}
