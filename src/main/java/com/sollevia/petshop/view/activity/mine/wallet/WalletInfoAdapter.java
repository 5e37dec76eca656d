/*
 * Fills the shared money-record row for each balance change with the title, the time from
 * ComMethod.int2ymdhmDate and the signed amount.
 */
package com.sollevia.petshop.view.activity.mine.wallet;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.BalanceBean;
import com.sollevia.petshop.utils.ComMethod;

import java.util.List;

/**
 * 余额明细：标题、时间、金额（type 1 收入加 +，支出金额本身为负）
 */
public class WalletInfoAdapter extends BaseQuickAdapter<BalanceBean, BaseViewHolder> {
    public WalletInfoAdapter(List<BalanceBean> data) {
        super(R.layout.rv_item_money_record, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, BalanceBean item) {
        helper.setText(R.id.text_title, item.getTitle());
        helper.setText(R.id.text_time, ComMethod.int2ymdhmDate(item.getAddTime()));
        // Only type 1 gets a plus sign, and other types show the amount as stored. An income of 20
        // shows "+20", and a spend stored as -20 shows "-20".
        helper.setText(R.id.text_money, (item.getType() == 1 ? "+" : "") + item.getMoney());
    }
}
