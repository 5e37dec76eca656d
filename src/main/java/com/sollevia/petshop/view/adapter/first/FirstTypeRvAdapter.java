/*
 * Fills a grid of category shortcuts. The first cell is always a fixed sign-in entry, the last
 * cell is always a fixed more entry, and the cells between show the beans at those positions.
 */
package com.sollevia.petshop.view.adapter.first;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.app.GlideApp;
import com.sollevia.petshop.bean.TypeListBean;

import java.util.List;

public class FirstTypeRvAdapter extends BaseQuickAdapter<TypeListBean,BaseViewHolder> {

    public FirstTypeRvAdapter(List<TypeListBean> typeListBeans) {
        super(R.layout.rv_item_first_type,typeListBeans);
    }

    @Override
    protected void convert(BaseViewHolder holder, TypeListBean typeListBean) {
        // Position decides the cell, not the data. With six beans, position 0 shows 签到 and
        // position 5 shows 更多, so only the beans at positions 1 to 4 are ever displayed.
        if (holder.getAdapterPosition() == 0){
            GlideApp.with(holder.itemView.getContext()).load(R.mipmap.icon_qiandao).into((ImageView)holder.findView(R.id.imageView));
            holder.setText(R.id.textView,"签到");
        }else if (holder.getAdapterPosition() == getItemCount() - 1){
            GlideApp.with(holder.itemView.getContext()).load(R.mipmap.icon_more1).into((ImageView)holder.findView(R.id.imageView));
            holder.setText(R.id.textView,"更多");
        }else {
            GlideApp.with(holder.itemView.getContext()).load(typeListBean.getImg()).into((ImageView)holder.findView(R.id.imageView));
            holder.setText(R.id.textView,typeListBean.getName());
        }
    }
}
