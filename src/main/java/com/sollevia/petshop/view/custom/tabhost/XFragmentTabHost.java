/*
 * Adds tabs whose indicator is a vertical, centred icon-over-title layout built in code. The tab's
 * selected state passes down to the layout's children, so the icon's selector and the title's
 * colour switch together.
 */
package com.sollevia.petshop.view.custom.tabhost;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTabHost;

import com.sollevia.petshop.R;

/**
 * The main screen's tab bar: each tab shows its icon over its title, both marked while selected.
 */
public class XFragmentTabHost extends FragmentTabHost {

    public XFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTabItem(TabItem item, Class<?> fragmentClass, Bundle args) {
        Context context = getContext();
        LinearLayout indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.VERTICAL);
        indicator.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(item.imageRes);
        indicator.addView(icon);
        TextView title = new TextView(context);
        title.setText(item.title);
        // The colour list is matched from top to bottom: state_selected gives mainColor, and the
        // empty state set matches anything else, giving black99. In the reverse order the empty
        // set would always win.
        title.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{ContextCompat.getColor(context, R.color.mainColor), ContextCompat.getColor(context, R.color.black99)}));
        indicator.addView(title);
        // The title also serves as the tab's tag, which FragmentTabHost uses to name and find the
        // tab's fragment.
        addTab(newTabSpec(item.title).setIndicator(indicator), fragmentClass, args);
    }
}
