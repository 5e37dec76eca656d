/*
 * Binds each followed user into an rv_item_attention_user row: avatar and name.
 */
package com.sollevia.petshop.view.activity.mine;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.UserInfoBean;
import com.sollevia.petshop.utils.GlideUtils;

import java.util.List;

/**
 * 我的关注：头像和昵称
 */
public class AttentionUserAdapter extends BaseQuickAdapter<UserInfoBean, BaseViewHolder> {
    public AttentionUserAdapter(List<UserInfoBean> data) {
        super(R.layout.rv_item_attention_user, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, UserInfoBean item) {
        // The avatar goes through GlideUtils.loadErrorImage, so a slow or failing address shows
        // the grey placeholder rather than an empty image.
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getHeadImg(), helper.findView(R.id.imageView));
        helper.setText(R.id.text_name, item.getName());
    }
}
