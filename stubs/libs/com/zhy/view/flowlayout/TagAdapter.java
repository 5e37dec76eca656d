// Stand-in for FlowLayout's TagAdapter: makes one tag view per item of a list it reads live.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {
    private final List<T> data;
    TagFlowLayout layout;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /** parent is the layout the view will be added to (for inflate(..., parent, false)). */
    public abstract View getView(FlowLayout parent, int position, T t);

    /** Rebuilds every tag view of the layout this adapter is set on. */
    public void notifyDataChanged() {
        if (layout != null) layout.buildTags();
    }
}
