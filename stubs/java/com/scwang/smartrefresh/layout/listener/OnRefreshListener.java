// Stand-in for the pull-to-refresh library's refresh listener (not served).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public interface OnRefreshListener {
    /**
     * The callback takes this layout class, while the library passes its RefreshLayout interface.
     */
    void onRefresh(SmartRefreshLayout refreshLayout);
}
