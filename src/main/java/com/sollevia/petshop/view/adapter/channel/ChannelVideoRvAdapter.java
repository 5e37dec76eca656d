/*
 * Binds a video row: the author avatar, one cover image, store name, formatted post time and
 * title. The cover comes from the first comma-separated img entry when there is one, and otherwise
 * from the video field.
 */
package com.sollevia.petshop.view.adapter.channel;

import android.widget.ImageView;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.app.GlideApp;
import com.sollevia.petshop.bean.ArticleVideoListBean;
import com.sollevia.petshop.utils.ComMethod;

import java.util.List;
import java.util.Objects;

/**
 * 视频列表
 */
public class ChannelVideoRvAdapter extends BaseQuickAdapter<ArticleVideoListBean.RecordsBean, BaseViewHolder> {

    public ChannelVideoRvAdapter(List<ArticleVideoListBean.RecordsBean> data) {
        super(R.layout.rv_item_channel_video, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ArticleVideoListBean.RecordsBean item) {
        GlideApp.with(helper.itemView.getContext()).load(item.getHeadImg()).into(Objects.requireNonNull(helper.<ImageView>findView(R.id.image_head)));
        // "a.jpg,b.jpg" shows a.jpg. A value of "," passes the isEmpty test but splits into an
        // empty array, so the length check sends it to the video branch.
        if (!TextUtils.isEmpty(item.getImg()) && item.getImg().split(",").length > 0) {
            GlideApp.with(helper.itemView.getContext()).load(item.getImg().split(",")[0]).into(Objects.requireNonNull(helper.<ImageView>findView(R.id.image_content)));
        } else {
            GlideApp.with(helper.itemView.getContext()).load(item.getVideo()).into(Objects.requireNonNull(helper.<ImageView>findView(R.id.image_content)));
        }
        helper.setText(R.id.txt_name, item.getStoreName());
        // addTime is parsed as a decimal long before formatting, so a null or non-numeric value
        // throws here.
        helper.setText(R.id.txt_time, ComMethod.getDateToString(Long.parseLong(item.getAddTime())));
        helper.setText(R.id.txt_title, item.getTitle());
    }
}
