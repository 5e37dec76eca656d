/*
 * Shows the awaiting-review list. Each row holds a nested list driven by
 * RemainEvaluateItemRvAdapter. A tap on an inner goods row is reported through
 * OnItemEvaluateClickListener with both the inner position and the outer row position.
 */
package com.sollevia.petshop.view.adapter.mine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 待评价适配器
 */
public class RemainEvaluateRvAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public RemainEvaluateRvAdapter(@Nullable List<String> data) {
        super(R.layout.rv_item_remain_evaluate, data);
        // Three empty strings are added to the caller's list, giving three rows; convert never
        // reads the strings themselves.
        data.add("");
        data.add("");
        data.add("");
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {
        RecyclerView recyclerView = helper.findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(helper.itemView.getContext()));
        RemainEvaluateItemRvAdapter rvAdapter = new RemainEvaluateItemRvAdapter(new ArrayList<>());
        recyclerView.setAdapter(rvAdapter);

        // The listener field is read when a row is tapped, so setOnItemEvaluateClickListener must
        // be called before any inner row is tapped. getAdapterPosition gives the outer row's
        // current position at that moment.
        rvAdapter.setOnItemClickListener((adapter, view, position) -> onItemEvaluateClickListener.onItemClick(position, helper.getAdapterPosition()));
    }

    public interface OnItemEvaluateClickListener {
        void onItemClick(int position, int parentPosition);
    }

    private OnItemEvaluateClickListener onItemEvaluateClickListener;

    public void setOnItemEvaluateClickListener(OnItemEvaluateClickListener onItemEvaluateClickListener) {
        this.onItemEvaluateClickListener = onItemEvaluateClickListener;
    }
}
