/*
 * Binds each invited friend into an rv_item_invite_user row: avatar, name and the commission that
 * friend brought.
 */
package com.sollevia.petshop.view.activity.mine.share;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.InviteBean;
import com.sollevia.petshop.utils.GlideUtils;

import java.util.List;

/**
 * 已邀请好友：头像、昵称、带来的返佣
 */
public class InviteUserAdapter extends BaseQuickAdapter<InviteBean.UserListBean, BaseViewHolder> {
    public InviteUserAdapter(List<InviteBean.UserListBean> data) {
        super(R.layout.rv_item_invite_user, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, InviteBean.UserListBean item) {
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getHeadImg(), helper.findView(R.id.imageView));
        helper.setText(R.id.text_name, item.getName());
        // The amount is joined using its own text, with no rounding or formatting. A money value
        // of 12.5 shows as 返佣12.5元.
        helper.setText(R.id.text_money, "返佣" + item.getMoney() + "元");
    }
}
