/*
 * Draws one dot whose x slides from the centre of the current tab title toward the next title's
 * centre as the pager scrolls. Title positions arrive through onPositionDataProvide. Until they
 * do, or while the list is empty, scroll events are ignored and the dot stays at x 0.
 */
package com.sollevia.petshop.view.custom.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sollevia.petshop.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * A dot under the current tab title, moving with the pager.
 */
public class DotPagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<PositionData> positions;
    private float centerX;

    public DotPagerIndicator(Context context) {
        this(context, ContextCompat.getColor(context, R.color.mainColor));
    }

    protected DotPagerIndicator(Context context, int color) {
        super(context);
        paint.setColor(color);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        // Both indexes are clamped to the last title, so on the last page from and to are the same
        // and the dot stays put. With centres at 50 and 150, position 0 with offset 0.25 puts the
        // dot at 75.
        float from = center(Math.min(position, positions.size() - 1));
        float to = center(Math.min(position + 1, positions.size() - 1));
        centerX = from + (to - from) * positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
    }

    private float center(int index) {
        PositionData data = positions.get(index);
        return (data.mLeft + data.mRight) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 3dp, and the dot's centre sits two radii above the bottom edge.
        float radius = 3 * getResources().getDisplayMetrics().density;
        canvas.drawCircle(centerX, getHeight() - radius * 2, radius, paint);
    }
}
