/*
 * Binds one goods entry awaiting review into the inner row layout that RemainEvaluateRvAdapter
 * uses. It fills in the image, name, specification and price, and shows the quantity prefixed with
 * X, so 3 shows as X3. Nothing here reacts to clicks; RemainEvaluateRvAdapter attaches the click
 * listener.
 */
package com.sollevia.petshop.view.adapter.mine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.CommentGoodsListBean;
import com.sollevia.petshop.utils.GlideUtils;

import java.util.List;

/**
 * 待评价Item适配器
 */
public class RemainEvaluateItemRvAdapter extends BaseQuickAdapter<CommentGoodsListBean.GoodsListBean, BaseViewHolder> {
    public RemainEvaluateItemRvAdapter(@Nullable List<CommentGoodsListBean.GoodsListBean> data) {
        super(R.layout.rv_item_remain_evaluate_item, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CommentGoodsListBean.GoodsListBean item) {
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getGoodsImg(),
                helper.findView(R.id.imageView));
        helper.setText(2131297466, item.getGoodsName());
        helper.setText(R.id.text_size, item.getSpecification());
        helper.setText(R.id.text_price, item.getPrice());
        helper.setText(R.id.text_num, "X" + item.getNumber());
    }
}
