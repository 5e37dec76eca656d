/*
 * Fills the shared money-record row for each withdrawal with the channel, time, amount and review
 * status.
 */
package com.sollevia.petshop.view.activity.mine.wallet;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.WalletRecordBean;
import com.sollevia.petshop.utils.ComMethod;

import java.util.List;

/**
 * 提现记录：方式（1 微信，2 支付宝）、时间、金额、审核状态
 */
public class CashOutRecordAdapter extends BaseQuickAdapter<WalletRecordBean, BaseViewHolder> {
    public CashOutRecordAdapter(List<WalletRecordBean> data) {
        super(R.layout.rv_item_money_record, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, WalletRecordBean item) {
        // Only type 1 reads as WeChat. Every other value, not just 2, is labelled as Alipay.
        helper.setText(R.id.text_title, item.getWithdrawType() == 1 ? "提现到微信" : "提现到支付宝");
        helper.setText(R.id.text_time, ComMethod.int2ymdhmDate(item.getAddTime()));
        helper.setText(R.id.text_money, "￥" + item.getMoney());
        // The points, earnings and balance lists use the same layout and never touch text_status,
        // so this list turns it on for every row.
        helper.setVisible(R.id.text_status, true);
        // Status 1 is under review and 2 is credited. Any other value, including 0 or an unknown
        // code, shows as not approved.
        switch (item.getStatus()) {
            case 1:
                helper.setText(R.id.text_status, "审核中");
                break;
            case 2:
                helper.setText(R.id.text_status, "已到账");
                break;
            default:
                helper.setText(R.id.text_status, "未通过");
                break;
        }
    }
}
