/*
 * Banner adapter over plain image URL strings. Each page is a full-size (-1 is MATCH_PARENT)
 * center-cropped ImageView, and onBindView loads the string into it with Glide.
 */
package com.sollevia.petshop.view.adapter.first

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerAdapter

class ShopBannerAdapter(imageUrls: List<String>) : BannerAdapter<String, ShopBannerAdapter.ImageHolder>(imageUrls) {

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast relies on onCreateHolder returning a bare ImageView.
         */
        var imageView : ImageView = view as ImageView
    }

    /**
     * 创建viewHolder
     */
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        // The non-null assertion throws if the banner passes a null parent.
        val context = parent!!.context

        //图片
        val imageView = ImageView(context)
        imageView.layoutParams = ViewGroup.LayoutParams(-1, -1)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        return ImageHolder(imageView)
    }

    override fun onBindView(holder: ImageHolder, data: String, position: Int, size: Int) {
        Glide.with(holder.itemView)
            .load(data)
            .into(holder.imageView)
    }
}
