/*
 * Fills the shared rv_item_money_record row with one points record each: title, time converted by
 * ComMethod.int2ymdhmDate from addTime, and the points change.
 */
package com.sollevia.petshop.view.activity.mine.score;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.ScoreListBean;
import com.sollevia.petshop.utils.ComMethod;

import java.util.List;

/**
 * 积分明细：来源、时间、积分变化
 */
public class ScoreInfoAdapter extends BaseQuickAdapter<ScoreListBean.RecordsBean, BaseViewHolder> {
    public ScoreInfoAdapter(List<ScoreListBean.RecordsBean> data) {
        super(R.layout.rv_item_money_record, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ScoreListBean.RecordsBean item) {
        helper.setText(R.id.text_title, item.getTitle());
        helper.setText(R.id.text_time, ComMethod.int2ymdhmDate(item.getAddTime()));
        // Only positive changes get an added plus sign, and negatives already carry their minus,
        // so 5 shows "+5", -3 shows "-3" and 0 shows "0".
        helper.setText(R.id.text_money, (item.getIntegral() > 0 ? "+" : "") + item.getIntegral());
    }
}
