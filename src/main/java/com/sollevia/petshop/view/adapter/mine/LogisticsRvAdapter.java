/*
 * Lists logistics tracking entries, one row per entry. Each entry's context text and time go into
 * the two text views of the logistics row layout.
 */
package com.sollevia.petshop.view.adapter.mine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.LogisticsListBean;

import java.util.List;

public class LogisticsRvAdapter extends BaseQuickAdapter<LogisticsListBean.DataBean, BaseViewHolder> {
    public LogisticsRvAdapter(@Nullable List<LogisticsListBean.DataBean> data) {
        super(R.layout.rv_item_logistics, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, LogisticsListBean.DataBean item) {
        // getContext here is the entry's own text, not an Android Context.
        helper.setText(R.id.content_tv,item.getContext());
        helper.setText(R.id.time_tv,item.getTime());
    }
}
