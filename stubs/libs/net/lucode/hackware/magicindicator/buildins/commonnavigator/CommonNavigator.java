// Stand-in for MagicIndicator's CommonNavigator: a row of adapter titles (scrolling, or sharing the
// width in adjust mode) with the adapter's indicator laid over them.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    /**
     * Only pivot and adjust mode can be set; the library's CommonNavigator also offers
     * follow-touch, skim-over and padding options.
     */
    private static final int MATCH = LayoutParams.MATCH_PARENT;
    private final HorizontalScrollView scrollView;
    private final LinearLayout titleContainer;
    private final FrameLayout indicatorContainer;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    private float scrollPivotX = 0.5f;
    private boolean adjustMode;
    private int currentIndex;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        FrameLayout content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        indicatorContainer = new FrameLayout(context);
        content.addView(titleContainer, new LayoutParams(MATCH, MATCH));
        content.addView(indicatorContainer, new LayoutParams(MATCH, MATCH));
        scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, MATCH));
        addView(scrollView, new LayoutParams(MATCH, MATCH));
    }

    public float getScrollPivotX() {
        return scrollPivotX;
    }

    /** Where the selected title's centre is scrolled to, as a fraction of the navigator's width. */
    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    /** Set before setAdapter: titles then share the width equally. */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    /**
     * Registers an observer on every call and never removes one, so a replaced adapter's
     * notifyDataSetChanged still rebuilds; the library's CommonNavigator unregisters the old
     * adapter first.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                build();
            }
        });
        build();
    }

    private void build() {
        titleContainer.removeAllViews();
        indicatorContainer.removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            titleContainer.addView((View) title, adjustMode
                    ? new LinearLayout.LayoutParams(0, MATCH, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, MATCH));
            if (i == currentIndex) title.onSelected(i, count);
            else title.onDeselected(i, count);
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator != null) indicatorContainer.addView((View) indicator, new LayoutParams(MATCH, MATCH));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (scrollState != ViewPager.SCROLL_STATE_IDLE) return;
        List<PositionData> positions = new ArrayList<>();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View title = titleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.mLeft = title.getLeft();
            data.mTop = title.getTop();
            data.mRight = title.getRight();
            data.mBottom = title.getBottom();
            positions.add(data);
        }
        if (indicator != null) {
            indicator.onPositionDataProvide(positions);
            indicator.onPageScrolled(currentIndex, 0f, 0);
        }
        scrollToCurrent(false);
    }

    private void scrollToCurrent(boolean smooth) {
        if (currentIndex >= titleContainer.getChildCount()) return;
        View title = titleContainer.getChildAt(currentIndex);
        int x = (int) (title.getLeft() + title.getWidth() / 2f - scrollView.getWidth() * scrollPivotX);
        if (smooth) scrollView.smoothScrollTo(x, 0);
        else scrollView.scrollTo(x, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(i);
            if (i == position) title.onSelected(i, count);
            else title.onDeselected(i, count);
        }
        if (indicator != null) indicator.onPageSelected(position);
        scrollToCurrent(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (indicator != null) indicator.onPageScrollStateChanged(state);
    }
}
