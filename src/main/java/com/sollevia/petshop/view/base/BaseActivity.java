/*
 * Gives titled screens a shared frame. onCreate looks up the title bar views and the root
 * container, styles the status bar white with dark text, wires the back icon and sets the title
 * from getTitleContent. The subclass layout is only inflated into root_view when initChild runs,
 * which happens at once when getReturnData is true; otherwise getData runs and the content stays
 * empty until something calls initChild.
 */
package com.sollevia.petshop.view.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.sollevia.petshop.R;

public abstract class BaseActivity extends BasePersonActivity {
    private LinearLayout rootView;
    private View titleView;

    private ConstraintLayout titleLayout;
    private TextView titleTitle;
    private TextView titleRight;
    private ImageView titleLeft;

    /**
     * Guards initChild so that a second call cannot add a duplicate content view or repeat
     * initView and initEvent.
     */
    private boolean isInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleLayout = findViewById(R.id.title_layout);
        titleTitle = findViewById(R.id.title_title);
        titleRight = findViewById(R.id.title_right);
        titleLeft = findViewById(R.id.title_left);
        titleView = findViewById(R.id.title_view);
        rootView = findViewById(R.id.root_view);

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();

        // Tapping the left title icon hides any open soft keyboard and then finishes the activity;
        // the subscription is handed to addDisposable.
        addDisposable(rxClick(titleLeft).subscribe(unit -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            finish();
        }));
        titleTitle.setText(getTitleContent());
        //getReturnData 为 true 时直接初始化界面，否则先加载数据
        if (getReturnData()) {
            initChild();
        } else {
            getData();
        }
    }

    public void initChild() {
        if (!isInit) {
            isInit = true;
            setContentLayout();
            initView();
            initEvent();
        }
    }

    protected void setContentLayout() {
        LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout's root params are dropped; the explicit
        // MATCH_PARENT params make it fill the root_view LinearLayout.
        View view = inflate.inflate(getLayoutId(), null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // If root_view is not found, the inflated content is simply never shown.
        if (rootView != null) {
            rootView.addView(view);
        }
    }

    public ConstraintLayout getTitleLayout() {
        return titleLayout;
    }

    public TextView getTitleRight() {
        return titleRight;
    }

    public ImageView getTitleLeft() {
        return titleLeft;
    }

    public TextView getTitleTitle() {
        return titleTitle;
    }

    public View getTitleView() {
        return titleView;
    }

    protected abstract int getLayoutId();

    protected abstract String getTitleContent();

    protected abstract boolean getReturnData();

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void getData();

    /**
     * Every titled screen reports activity_base here, and its own getLayoutId layout is only added
     * inside it.
     */
    @Override
    protected int getPersonLayoutId() {
        return R.layout.activity_base;
    }

}
