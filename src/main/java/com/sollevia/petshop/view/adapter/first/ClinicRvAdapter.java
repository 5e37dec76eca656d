package com.sollevia.petshop.view.adapter.first;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.ShopListBean;
import com.sollevia.petshop.utils.GlideUtils;
import com.sollevia.petshop.view.custom.StarBar;

import java.util.List;

/**
 * 诊所列表：诊所即店铺，行与店铺搜索结果相同（rv_item_search_shop）
 */
public class ClinicRvAdapter extends BaseQuickAdapter<ShopListBean.RecordsBean, BaseViewHolder> {
    public ClinicRvAdapter(List<ShopListBean.RecordsBean> data) {
        super(R.layout.rv_item_search_shop, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopListBean.RecordsBean item) {
        GlideUtils.loadErrorImage(helper.itemView.getContext(), item.getHeadImg(), helper.findView(R.id.imageView));
        helper.setText(R.id.text_name, item.getName());
        helper.setText(R.id.text_address, item.getAddress());
        helper.setText(R.id.text_distance, "距离" + item.getDistance() + "km");
        helper.setText(R.id.text_score, item.getScore() + "分");
        StarBar starBar = helper.findView(R.id.star_bar);
        starBar.setStarCount(item.getScore().intValue());
    }
}
