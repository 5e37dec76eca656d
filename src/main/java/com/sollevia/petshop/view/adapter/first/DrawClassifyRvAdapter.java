/*
 * Shows each category group as a title above a wrap-around set of tags, one tag for each of its
 * sub-types. Every bind builds a new TagAdapter over the group's own list. Each tag's look follows
 * its bean's selected flag, so the owner moves the selection by changing flags and rebinding. A
 * tapped tag is reported to the single listener set on this adapter, and that listener has to be
 * set before any tag is tapped.
 */
package com.sollevia.petshop.view.adapter.first;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.AllTypeListBean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class DrawClassifyRvAdapter extends BaseQuickAdapter<AllTypeListBean, BaseViewHolder> {

    /**
     * One listener serves every row. It gets the tag's id as a string, the row position and the
     * tag's position inside the row.
     */
    private OnTagItemClickListener onTagItemClickListener;

    public DrawClassifyRvAdapter(List<AllTypeListBean> allTypeListBeans) {
        super(R.layout.rv_item_draw_classify, allTypeListBeans);
    }

    @Override
    protected void convert(BaseViewHolder helper, AllTypeListBean item) {
        TagFlowLayout tagFlowLayout = helper.findView(R.id.tag_flow_layout);
        helper.setText(R.id.textView,item.getName());

        // The adapter wraps the group's own type list, so flags changed on those beans show once
        // the row is bound again.
        TagAdapter<AllTypeListBean.TypeListBean> adapter = new TagAdapter<AllTypeListBean.TypeListBean>(item.getTypeList()) {

            @Override
            public View getView(FlowLayout parent, int position, AllTypeListBean.TypeListBean bean) {
                //设置每个item的布局
                View view = LayoutInflater.from(helper.itemView.getContext())
                        .inflate(R.layout.tag_flow_class
                                , parent, false);
                TextView tv = (TextView) view;
                tv.setText(bean.getName());

                // A selected tag gets the main rounded background and white text; any other tag
                // gets a light rounded background and grey text.
                if (bean.isSelectedFlag()){
                    view.setBackgroundResource(R.drawable.round_main_40);
                    tv.setTextColor(ContextCompat.getColor(helper.itemView.getContext(),R.color.white));
                }else {
                    view.setBackgroundResource(R.drawable.round_f0_40);
                    tv.setTextColor(ContextCompat.getColor(helper.itemView.getContext(),R.color.black99));
                }

                return view;
            }
        };
        tagFlowLayout.setAdapter(adapter);

        tagFlowLayout.setOnTagClickListener((view, position, flowLayout) -> {
            // The row position is read when the tap happens rather than at bind time, so it
            // matches the row's current place. Returning true marks the tap as handled.
            onTagItemClickListener.onTagItemClick(adapter.getItem(position).getId() + "", helper.getAdapterPosition(),position);
            return true;
        });
    }

    public interface OnTagItemClickListener {
        void onTagItemClick(String id, int parentPos, int pos);
    }

    public void setOnTagItemClickListener(OnTagItemClickListener onTagItemClickListener) {
        this.onTagItemClickListener = onTagItemClickListener;
    }
}
