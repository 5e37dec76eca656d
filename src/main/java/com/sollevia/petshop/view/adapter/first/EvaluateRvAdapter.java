/*
 * Binds a review row with the avatar, name, formatted time, the score as text and as stars, the
 * comment and a three-column grid of photos. Each bind gives the photo grid a new
 * ChannelImageRvAdapter, filled from the review's comma-separated image field. Tapping a photo
 * opens PhotoViewActivity with that photo's path.
 */
package com.sollevia.petshop.view.adapter.first;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.app.GlideApp;
import com.sollevia.petshop.bean.CommentListBean;
import com.sollevia.petshop.utils.ComMethod;
import com.sollevia.petshop.view.activity.first.PhotoViewActivity;
import com.sollevia.petshop.view.adapter.channel.ChannelImageRvAdapter;
import com.sollevia.petshop.view.custom.StarBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EvaluateRvAdapter extends BaseQuickAdapter<CommentListBean.RecordsBean, BaseViewHolder> {
    public EvaluateRvAdapter(List<CommentListBean.RecordsBean> recordsBeans) {
        super(R.layout.rv_item_evaluate, recordsBeans);
    }

    @Override
    protected void convert(BaseViewHolder holder, CommentListBean.RecordsBean recordsBean) {
        GlideApp.with(holder.itemView.getContext()).load(recordsBean.getHeadImg()).into((ImageView) holder.findView(R.id.image_head));
        holder.setText(R.id.text_name, recordsBean.getUserName());
        holder.setText(R.id.text_time, ComMethod.int2mdhmDate(recordsBean.getAddTime()));
        holder.setText(R.id.text_score,recordsBean.getScore()+"分");
        holder.setText(R.id.text_content,recordsBean.getContent());

        StarBar starBar = holder.findView(R.id.star_bar);

        // The raw score is used directly as the number of stars.
        starBar.setStarCount(recordsBean.getScore());

        RecyclerView imageRv = holder.findView(R.id.rv_image);
        imageRv.setVisibility(View.VISIBLE);
        // A new layout manager and a new, empty inner adapter are attached on every bind, so a
        // recycled row never shows the previous review's photos.
        imageRv.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(),3));
        ChannelImageRvAdapter channelImageRvAdapter = new ChannelImageRvAdapter(new ArrayList<>());
        imageRv.setAdapter(channelImageRvAdapter);

        // If the image field is blank, the grid stays empty. Otherwise "a.jpg,b.jpg" becomes two
        // cells, in that order.
        if (!ComMethod.isBlank(recordsBean.getImg())){
            channelImageRvAdapter.setNewInstance(Arrays.asList(recordsBean.getImg().split(",")));
        }

        // The path extra is the string held by the inner adapter at the tapped position.
        channelImageRvAdapter.setOnItemClickListener((adapter, view, position) -> holder.itemView.getContext().startActivity(new Intent(holder.itemView.getContext(), PhotoViewActivity.class).putExtra("path",channelImageRvAdapter.getData().get(position))));

    }
}
