/*
 * Two callbacks, one for a left click and one for a right click.
 */
package com.sollevia.petshop.view.custom;

public interface DialogYesOrNoCallBack {
    void onLeftClick();
    void onRightClick();
}
