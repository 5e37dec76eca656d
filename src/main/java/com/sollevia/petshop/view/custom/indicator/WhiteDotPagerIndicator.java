package com.sollevia.petshop.view.custom.indicator;

import android.content.Context;
import android.graphics.Color;

/**
 * The dot indicator for tabs on a coloured background.
 */
public class WhiteDotPagerIndicator extends DotPagerIndicator {

    public WhiteDotPagerIndicator(Context context) {
        super(context, Color.WHITE);
    }
}
