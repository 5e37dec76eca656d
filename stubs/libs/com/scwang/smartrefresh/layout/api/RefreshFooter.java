// Stand-in for SmartRefreshLayout's RefreshFooter: the type of a load-more footer view.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
