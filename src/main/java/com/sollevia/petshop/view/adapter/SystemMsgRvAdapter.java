/*
 * Shows system messages in rv_item_system_msg rows: title, time converted by
 * ComMethod.int2ymdhmDate from the record's addTime, and content.
 */
package com.sollevia.petshop.view.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.SystemMsgListBean;
import com.sollevia.petshop.utils.ComMethod;

import java.util.List;

/**
 * 系统消息：标题、时间、内容
 */
public class SystemMsgRvAdapter extends BaseQuickAdapter<SystemMsgListBean.RecordsBean, BaseViewHolder> {
    public SystemMsgRvAdapter(List<SystemMsgListBean.RecordsBean> data) {
        super(R.layout.rv_item_system_msg, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, SystemMsgListBean.RecordsBean item) {
        helper.setText(R.id.text_title, item.getTitle());
        helper.setText(R.id.text_time, ComMethod.int2ymdhmDate(item.getAddTime()));
        // The content is set as a plain string, so any markup in it shows literally.
        helper.setText(R.id.text_content, item.getContent());
    }
}
