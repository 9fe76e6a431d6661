// Stand-in for the pull-to-refresh library (not served): hands on to SwipeRefreshLayout.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import com.scwang.smartrefresh.layout.c.c;

public class SmartRefreshLayout extends SwipeRefreshLayout {
    private c l;

    public SmartRefreshLayout(Context x) {
        this(x, null);
    }

    public SmartRefreshLayout(Context x, AttributeSet s) {
        super(x, s);
        setOnRefreshListener(this::r);
    }

    private void r() {
        if (l != null) l.b(this);
    }

    public void a(c v) {
        l = v;
    }

    public void j() {
        setRefreshing(true);
        r();
    }

    public void g() {
        setRefreshing(false);
    }
}
