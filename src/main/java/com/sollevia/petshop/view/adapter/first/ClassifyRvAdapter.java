/*
 * Draws the category list, one label per category, and shows the selected one in a different
 * style. The owner sets each bean's selected flag and rebinds, and convert reads only that flag,
 * so the highlight follows the data.
 */
package com.sollevia.petshop.view.adapter.first;

import android.graphics.Typeface;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.AllTypeListBean;

import java.util.List;

public class ClassifyRvAdapter extends BaseQuickAdapter<AllTypeListBean,BaseViewHolder> {

    public ClassifyRvAdapter(List<AllTypeListBean> allTypeListBeans) {
        super(R.layout.rv_item_classify,allTypeListBeans);
    }

    @Override
    protected void convert(BaseViewHolder holder, AllTypeListBean allTypeListBean) {
        TextView textView = holder.findView(R.id.textView);
        textView.setText(allTypeListBean.getName());
        // Both branches set the background, the size and the typeface, so a recycled row that was
        // selected last time goes back to plain text.
        if (allTypeListBean.isSelected()){
            textView.setBackgroundResource(R.color.white);
            textView.setTextSize(16);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }else {
            textView.setBackgroundResource(R.color.transparent);
            textView.setTextSize(14);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }
}
