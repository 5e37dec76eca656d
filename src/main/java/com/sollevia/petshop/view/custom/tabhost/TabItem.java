package com.sollevia.petshop.view.custom.tabhost;

import androidx.annotation.DrawableRes;

/**
 * One tab of the main screen: its title and its icon (a selector with a selected state).
 */
public class TabItem {
    final String title;
    @DrawableRes
    final int imageRes;

    public TabItem(String title, @DrawableRes int imageRes) {
        this.title = title;
        this.imageRes = imageRes;
    }
}
