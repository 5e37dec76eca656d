// Stand-in for SmartRefreshLayout's ClassicsFooter: a plain view (this stand-in draws no footer).
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends View implements RefreshFooter {
    public ClassicsFooter(Context context) {
        super(context);
    }

    /** Size of the footer's arrow and progress drawables, in dp; nothing is drawn here. */
    public ClassicsFooter setDrawableSize(float size) {
        return this;
    }
}
