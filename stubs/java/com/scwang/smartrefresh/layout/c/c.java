// Stand-in for the pull-to-refresh library's refresh listener (not served).
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public interface c {
    void b(SmartRefreshLayout layout);
}
