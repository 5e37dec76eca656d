// Stand-in for MagicIndicator's MagicIndicator: a FrameLayout holding one navigator view.
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

public class MagicIndicator extends FrameLayout {
    private IPagerNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IPagerNavigator getNavigator() {
        return navigator;
    }

    /** The navigator must be a View; it replaces any earlier one. */
    public void setNavigator(IPagerNavigator navigator) {
        this.navigator = navigator;
        removeAllViews();
        addView((View) navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * These throw before setNavigator; the library's MagicIndicator skips page events while no
     * navigator is set.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void onPageSelected(int position) {
        navigator.onPageSelected(position);
    }

    public void onPageScrollStateChanged(int state) {
        navigator.onPageScrollStateChanged(state);
    }
}
