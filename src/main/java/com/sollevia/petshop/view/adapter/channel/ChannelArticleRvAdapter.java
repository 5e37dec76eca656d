/*
 * Binds an article row: the author avatar, store name, formatted post time, title, and a
 * three-column grid of images split from the comma-separated img field. The grid uses a fresh
 * ChannelImageRvAdapter on each bind.
 */
package com.sollevia.petshop.view.adapter.channel;

import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.app.GlideApp;
import com.sollevia.petshop.bean.ArticleVideoListBean;
import com.sollevia.petshop.utils.ComMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ChannelArticleRvAdapter extends BaseQuickAdapter<ArticleVideoListBean.RecordsBean, BaseViewHolder> {

    public ChannelArticleRvAdapter(List<ArticleVideoListBean.RecordsBean> data) {
        super(R.layout.rv_item_channel, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ArticleVideoListBean.RecordsBean item) {

        RecyclerView recyclerView = (RecyclerView) helper.findView(R.id.recyclerView);
        // Touches on the image grid are passed to the row view's own onTouchEvent, so a tap on an
        // image acts as a tap on the article row. The result tells the grid whether the event was
        // consumed.
        recyclerView.setOnTouchListener((view, motionEvent) -> helper.itemView.onTouchEvent(motionEvent));
        ChannelImageRvAdapter adapter = new ChannelImageRvAdapter(new ArrayList<>());
        recyclerView.setLayoutManager(new GridLayoutManager(helper.itemView.getContext(), 3));
        recyclerView.setAdapter(adapter);
        // A blank img leaves the grid empty. "a,b,c" gives three cells, and "a,b," gives two,
        // because split drops trailing empty parts.
        if (!ComMethod.isBlank(item.getImg()))
            adapter.setNewInstance(Arrays.asList(item.getImg().split(",")));

        GlideApp.with(helper.itemView.getContext()).load(item.getHeadImg()).into(Objects.requireNonNull(helper.<ImageView>findView(R.id.image_head)));
        helper.setText(R.id.txt_name, item.getStoreName());
        // addTime must be a decimal millisecond string. Long.parseLong throws on null or
        // non-numeric text.
        helper.setText(R.id.txt_time, ComMethod.getDateToString(Long.parseLong(item.getAddTime())));
        helper.setText(R.id.txt_title, item.getTitle());
    }
}
