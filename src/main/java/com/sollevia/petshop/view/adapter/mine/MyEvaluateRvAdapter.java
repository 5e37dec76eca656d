/*
 * Shows the user's own reviews. convert loads the goods image, shows the score as stars and as
 * text, and fills in the review content and the goods name, spec, price and quantity. It then
 * builds a three-column grid of the review's images in a nested RecyclerView. The images arrive as
 * one comma-separated string and are split into a list for ChannelImageRvAdapter.
 */
package com.sollevia.petshop.view.adapter.mine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.MyCommentListBean;
import com.sollevia.petshop.utils.ComMethod;
import com.sollevia.petshop.utils.GlideUtils;
import com.sollevia.petshop.view.adapter.channel.ChannelImageRvAdapter;
import com.sollevia.petshop.view.custom.StarBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的评价适配器
 */
public class MyEvaluateRvAdapter extends BaseQuickAdapter<MyCommentListBean.RecordsBean, BaseViewHolder> {
    public MyEvaluateRvAdapter(@Nullable List<MyCommentListBean.RecordsBean> data) {
        super(R.layout.rv_item_my_evaluate, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MyCommentListBean.RecordsBean item) {
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getGoodsImg(),
                helper.findView(R.id.imageView));
        StarBar starBar = helper.findView(R.id.starBar);
        starBar.setStarCount(item.getScore());
        helper.setText(2131297450, item.getScore() + "分");
        helper.setText(2131297386, item.getContent());
        helper.setText(R.id.text_goods_name, item.getGoodsName());
        helper.setText(R.id.text_goods_spec, item.getSpecification());
        helper.setText(R.id.text_price, item.getPrice());
        helper.setText(R.id.text_num, "X" + item.getNumber());
        RecyclerView recyclerView = helper.findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(helper.itemView.getContext(), 3));
        // A fresh inner adapter on each bind keeps a recycled row from showing the images of the
        // review it held before.
        ChannelImageRvAdapter rvAdapter = new ChannelImageRvAdapter(new ArrayList<>());
        recyclerView.setAdapter(rvAdapter);
        // A blank image string leaves the grid empty; otherwise a value like a.jpg,b.jpg becomes
        // two cells.
        if (!ComMethod.isBlank(item.getImg())) {
            rvAdapter.setNewInstance(Arrays.asList(item.getImg().split(",")));
        }
    }
}
