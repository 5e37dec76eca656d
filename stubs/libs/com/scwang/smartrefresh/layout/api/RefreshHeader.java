// Stand-in for SmartRefreshLayout's RefreshHeader: the type of a pull-down header view.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
