/*
 * Lists image strings in the image-show row layout; convert binds nothing, so each row shows the
 * layout unchanged.
 */
package com.sollevia.petshop.view.adapter.mine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;

import java.util.List;

/**
 * 图片展示适配器
 */
public class ImageShowRvAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public ImageShowRvAdapter(@Nullable List<String> data) {
        super(R.layout.rv_item_image_show, data);
        // Three empty strings are appended to the caller's own list, so the adapter starts with
        // three rows.
        data.add("");
        data.add("");
        data.add("");
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {

    }
}
