// Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout: wraps one content child (a RecyclerView
// or another scrolling view). It calls the refresh listener on autoRefresh() or on a pull-down while
// the content and every list in it are at their top, and the load-more listener when the content is
// scrolled to its end. No header or footer is drawn.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    // Kept for the app's registration only: this stand-in draws no header or footer.
    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View content = getChildAt(0);
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) checkLoadMore(recyclerView);
                }
            });
        } else {
            content.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
                if (y > oldY) checkLoadMore(v);
            });
        }
    }

    private void checkLoadMore(View content) {
        if (enableLoadMore && !noMoreData && !loading && !refreshing && loadMoreListener != null
                && !content.canScrollVertically(1)) {
            loading = true;
            loadMoreListener.onLoadMore(this);
        }
    }

    private boolean canPull() {
        return enableRefresh && !refreshing && !canScrollUp(getChildAt(0));
    }

    /** True when the view or a visible descendant (e.g. a list inside a CoordinatorLayout) is not at its top. */
    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScrollUp(child)) return true;
            }
        }
        return false;
    }

    private void startRefresh() {
        refreshing = true;
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPull() && ev.getY() - downY > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_UP:
                if (canPull() && ev.getY() - downY > touchSlop) startRefresh();
                return true;
            default:
                return true;
        }
    }

    /**
     * Starts a refresh unless refresh is disabled or one is running. The listener is called from a
     * posted message, so one set right after this call is the one called.
     */
    public boolean autoRefresh() {
        if (!enableRefresh || refreshing) return false;
        refreshing = true;
        post(() -> {
            if (refreshListener != null) refreshListener.onRefresh(this);
        });
        return true;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    /** Ends loading and stops load-more until setNoMoreData(false). */
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        return this;
    }

    /** Ends both refreshing and loading. */
    public RefreshLayout closeHeaderOrFooter() {
        refreshing = false;
        loading = false;
        return this;
    }

    /** Header colours; nothing is drawn here. */
    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorId) {
        return this;
    }
}
