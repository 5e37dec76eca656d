/*
 * Binds one sub-category to a grid cell by loading its image from the bean's URL with Glide and
 * showing its name underneath.
 */
package com.sollevia.petshop.view.adapter.first;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.app.GlideApp;
import com.sollevia.petshop.bean.AllTypeListBean;

import java.util.List;
import java.util.Objects;

public class ClassifyListRvAdapter extends BaseQuickAdapter<AllTypeListBean.TypeListBean,BaseViewHolder> {

    public ClassifyListRvAdapter(List<AllTypeListBean.TypeListBean> typeListBeans) {
        super(R.layout.rv_item_classify_list,typeListBeans);
    }

    @Override
    protected void convert(BaseViewHolder holder, AllTypeListBean.TypeListBean bean) {
        // Objects.requireNonNull throws a NullPointerException at once if the layout has no
        // ImageView with this id, instead of handing null to Glide.
        GlideApp.with(holder.itemView.getContext()).load(bean.getImg()).into(Objects.requireNonNull((ImageView)holder.findView(R.id.imageView)));
        holder.setText(R.id.textView,bean.getName());
    }
}
