/*
 * Binds one shopping-cart row per store: the store name, a store-level selection icon, and a
 * nested vertical list of that store's goods that is rebuilt on every bind. Tapping a goods item's
 * flag toggles that goods item and reports both positions through onItemItemClick. Tapping the
 * store icon reports the store position through onItemClick. After either report, the store's
 * selected flag and icon are recomputed by comparing getSelectedNum() with the goods count.
 * Tapping a goods row opens GoodsInfoActivity.
 */
package com.sollevia.petshop.view.adapter.car;

import android.view.View;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.ShoppingCarListBean;
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 购物车
 */
public class ShoppingCarRvAdapter extends BaseQuickAdapter<ShoppingCarListBean, BaseViewHolder> {

    /**
     * Receives both tap callbacks. The handlers call it without a null check, so it must be set
     * before the user can tap.
     */
    private OnItemClickListener mOnItemClickListener;

    public ShoppingCarRvAdapter(List<ShoppingCarListBean> data) {
        super(R.layout.rv_item_shopping_car, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ShoppingCarListBean item) {
        helper.setText(R.id.txt_store, item.getStoreName());
        RecyclerView recyclerView = helper.findView(R.id.recyclerView);
        // A new inner adapter is made on each bind, so a recycled row carries no listeners or
        // goods left over from the store it showed before.
        ShoppingCarItemRvAdapter adapter = new ShoppingCarItemRvAdapter(new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(helper.itemView.getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setNewInstance(item.getGoodsList());

        // The store icon is drawn as selected when every goods item is selected, as the taps below decide.
        if (item.getSelectedNum() >= item.getGoodsList().size()) {
            // Example: with 3 goods, a count of 3 gives icon_option_selected and a count of 2
            // gives icon_option1. An empty goods list with a count of 0 also shows as selected,
            // since 0 >= 0.
            helper.setImageResource(R.id.image_selected, R.mipmap.icon_option_selected);
        } else {
            helper.setImageResource(R.id.image_selected, R.mipmap.icon_option1);
        }

        // 商品选中图标作为子控件点击
        adapter.addChildClickViewIds(R.id.image_flag);
        // 商品点击进入详情
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            // The goods id is sent as a String extra under the key goodsId, so the detail screen
            // must read it as a String.
            helper.itemView.getContext().startActivity(new Intent(helper.itemView.getContext(),
                    GoodsInfoActivity.class).putExtra("goodsId", adapter.getData().get(position).getGoodsId().toString()));
        });

        // 商品选中状态切换
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            // Flips the flag on the store's own goods object, then redraws only that goods row.
            adapter.getData().get(position).setSelected(!adapter.getData().get(position).isSelected());
            adapter.notifyItemChanged(position);
            // The store position is read at tap time, not captured at bind time, so it stays
            // correct after rows shift.
            mOnItemClickListener.onItemItemClick(helper.getAdapterPosition(), position);

            // This check runs after the listener call, so any change the listener makes to the
            // selected count is counted. It compares against the number of goods shown in this
            // row.
            if (item.getSelectedNum() >= adapter.getData().size()) {
                item.setSelected(true);
                helper.setImageResource(R.id.image_selected, R.mipmap.icon_option_selected);
            } else {
                item.setSelected(false);
                helper.setImageResource(R.id.image_selected, R.mipmap.icon_option1);
            }
        });

        // 店铺选择
        Objects.requireNonNull(helper.<View>findView(R.id.image_selected)).setOnClickListener(v -> {
            // This handler sets no goods flag itself. The notifyDataSetChanged call at the end
            // redraws every goods row, so any change the listener made to them becomes visible.
            mOnItemClickListener.onItemClick(helper.getAdapterPosition());

            if (item.getSelectedNum() >= adapter.getData().size()) {
                item.setSelected(true);
                helper.setImageResource(R.id.image_selected, R.mipmap.icon_option_selected);
            } else {
                item.setSelected(false);
                helper.setImageResource(R.id.image_selected, R.mipmap.icon_option1);
            }
            adapter.notifyDataSetChanged();
        });

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Store-level taps carry only the store position. Goods-level taps carry the store position
     * and the goods index within that store.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemItemClick(int position, int positionItem);
    }

}
