/*
 * Lists the earnings one friend produced, one per shared rv_item_money_record row. Each row shows
 * the title, the time from ComMethod.int2ymdhmDate and the amount.
 */
package com.sollevia.petshop.view.activity.mine.share;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.UserEarningsBean;
import com.sollevia.petshop.utils.ComMethod;

import java.util.List;

/**
 * 某位好友带来的收益明细
 */
public class InviteUserInfoAdapter extends BaseQuickAdapter<UserEarningsBean, BaseViewHolder> {
    public InviteUserInfoAdapter(List<UserEarningsBean> data) {
        super(R.layout.rv_item_money_record, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, UserEarningsBean item) {
        helper.setText(R.id.text_title, item.getTitle());
        helper.setText(R.id.text_time, ComMethod.int2ymdhmDate(item.getAddTime()));
        // The plus sign is added unconditionally, and the amount text follows it unchanged, so 8.8
        // shows "+8.8".
        helper.setText(R.id.text_money, "+" + item.getMoney());
    }
}
