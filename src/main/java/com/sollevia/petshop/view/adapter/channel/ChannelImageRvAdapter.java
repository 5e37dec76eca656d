/*
 * Loads one image URL per cell into the rounded image layout with Glide. The article and attention
 * adapters use it as the cell adapter for their three-column image grids, giving it the
 * comma-split img entries.
 */
package com.sollevia.petshop.view.adapter.channel;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.app.GlideApp;

import java.util.List;

public class ChannelImageRvAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ChannelImageRvAdapter(List<String> data) {
        super(R.layout.rv_item_round_image, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {
        GlideApp.with(helper.itemView.getContext()).load(item).into((ImageView) helper.findView(R.id.imageView));
    }
}
