/*
 * Base for screens without the shared title frame: the subclass's getLayoutId is reported as the
 * person layout, and initView then initEvent run right after the superclass onCreate.
 */
package com.sollevia.petshop.view.base;

import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;
import com.sollevia.petshop.R;

public abstract class BaseNoTitleActivity extends BasePersonActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initEvent();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initEvent();

    /**
     * Applies the same white, dark-text status bar as BaseActivity, but only when a subclass calls
     * it.
     */
    public void initBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    protected int getPersonLayoutId() {
        return getLayoutId();
    }
}
