// Stand-in for MagicIndicator's IPagerIndicator: a View laid over the titles that follows the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Called after each layout with one entry per title, in title order. */
    void onPositionDataProvide(List<PositionData> dataList);
}
