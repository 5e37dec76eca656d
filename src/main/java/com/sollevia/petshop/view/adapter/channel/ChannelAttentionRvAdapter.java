/*
 * Binds the followed-channel feed, where each record's item type picks one of two row layouts.
 * Type 1 is an image article drawn like ChannelArticleRvAdapter: avatar, name, time, title and a
 * three-column grid from the comma-separated img field. Type 2 is a video row drawn like
 * ChannelVideoRvAdapter: avatar, one cover image, name, time and title. Any other type value is
 * left unbound by convert.
 */
package com.sollevia.petshop.view.adapter.channel;

import android.widget.ImageView;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.app.GlideApp;
import com.sollevia.petshop.bean.ArticleVideoListBean;
import com.sollevia.petshop.utils.ComMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * 频道关注
 */
public class ChannelAttentionRvAdapter extends BaseMultiItemQuickAdapter<ArticleVideoListBean.RecordsBean, BaseViewHolder> {
    public ChannelAttentionRvAdapter(List<ArticleVideoListBean.RecordsBean> data) {
        super(data);
        // Type 1 uses the article layout and type 2 the video layout, the same layouts the
        // single-type article and video adapters use.
        addItemType(1, R.layout.rv_item_channel);
        addItemType(2, R.layout.rv_item_channel_video);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ArticleVideoListBean.RecordsBean item) {
        switch (helper.getItemViewType()) {
            case 1:
                RecyclerView recyclerView = (RecyclerView) helper.findView(R.id.recyclerView);
                // Forwards grid touches to the row view so taps on images count as row taps.
                recyclerView.setOnTouchListener((view, motionEvent) -> helper.itemView.onTouchEvent(motionEvent));
                ChannelImageRvAdapter adapter = new ChannelImageRvAdapter(new ArrayList<>());
                recyclerView.setLayoutManager(new GridLayoutManager(helper.itemView.getContext(), 3));
                recyclerView.setAdapter(adapter);
                if (!ComMethod.isBlank(item.getImg()))
                    adapter.setNewInstance(Arrays.asList(item.getImg().split(",")));

                GlideApp.with(helper.itemView.getContext()).load(item.getHeadImg()).into(Objects.requireNonNull(helper.<ImageView>findView(R.id.image_head)));
                helper.setText(R.id.txt_name, item.getStoreName());
                helper.setText(R.id.txt_time, ComMethod.getDateToString(Long.parseLong(item.getAddTime())));
                helper.setText(R.id.txt_title, item.getTitle());
                break;
            case 2:
                GlideApp.with(helper.itemView.getContext()).load(item.getHeadImg()).into(Objects.requireNonNull(helper.<ImageView>findView(R.id.image_head)));
                // The cover is the first img entry when one exists. For example, "x.jpg,y.jpg"
                // loads x.jpg. The length check matters because "," splits into an empty array, so
                // that value falls through to the video branch.
                if (!TextUtils.isEmpty(item.getImg()) && item.getImg().split(",").length > 0) {
                    GlideApp.with(helper.itemView.getContext()).load(item.getImg().split(",")[0]).into(Objects.requireNonNull(helper.<ImageView>findView(R.id.image_content)));
                } else {
                    // With no usable image, the video field is handed to Glide for the same cover
                    // view.
                    GlideApp.with(helper.itemView.getContext()).load(item.getVideo()).into(Objects.requireNonNull(helper.<ImageView>findView(R.id.image_content)));
                }
                helper.setText(R.id.txt_name, item.getStoreName());
                // parseLong throws if addTime is null or not a decimal number.
                helper.setText(R.id.txt_time, ComMethod.getDateToString(Long.parseLong(item.getAddTime())));
                helper.setText(R.id.txt_title, item.getTitle());
                break;
            default:
                break;
        }
    }
}
