/*
 * Shows the goods the user has shared. convert loads the image, fills in the name, specification
 * and quantity with their labels, and shows the days value as plain text.
 */
package com.sollevia.petshop.view.adapter.mine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.MyShareBean;
import com.sollevia.petshop.utils.GlideUtils;

import java.util.List;

/**
 * 我的分享适配器
 */
public class MyShareRvAdapter extends BaseQuickAdapter<MyShareBean, BaseViewHolder> {
    public MyShareRvAdapter(@Nullable List<MyShareBean> data) {
        super(R.layout.rv_item_my_share, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MyShareBean item) {
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getGoodsImg(), helper.findView(R.id.imageView));
        helper.setText(2131297426, item.getGoodsName());
        helper.setText(R.id.text_size, "规格：" + item.getSpecification());
        helper.setText(R.id.text_num, "数量：" + item.getNumber());
        // Appending an empty string turns the days value into text, so 3 shows as 3 with no unit
        // added.
        helper.setText(R.id.text_days, item.getDays() + "");
    }
}
