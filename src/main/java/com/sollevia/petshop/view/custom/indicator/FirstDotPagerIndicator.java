package com.sollevia.petshop.view.custom.indicator;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.sollevia.petshop.R;

/**
 * The dot indicator of the home and shop tabs, in the title colour.
 */
public class FirstDotPagerIndicator extends DotPagerIndicator {

    public FirstDotPagerIndicator(Context context) {
        super(context, ContextCompat.getColor(context, R.color.black3));
    }
}
