/*
 * Supplies banner pages from FirstBannerBean items. Each page is a full-size, center-cropped
 * ImageView built in onCreateHolder, with rounded corners of 20 on Lollipop and later. onBindView
 * loads the item's cover_img into that view with Glide.
 */
package com.sollevia.petshop.view.adapter

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.sollevia.petshop.bean.FirstBannerBean
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

class BannerImageAdapter(imageUrls: List<FirstBannerBean>) : BannerAdapter<FirstBannerBean ,BannerImageAdapter.ImageHolder>(imageUrls) {
    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast holds only because onCreateHolder returns a bare ImageView as the holder's root
         * view.
         */
        var imageView: ImageView = view as ImageView
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        // The non-null assertion throws if the banner ever passes a null parent.
        val context = parent!!.context
        val imageView = ImageView(context)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        //通过判断系统版本号设置图片圆角
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BannerUtils.setBannerRound(imageView, 20.0f)
        }

        return ImageHolder(imageView)
    }

    override fun onBindView(holder: ImageHolder, data: FirstBannerBean, position: Int, size: Int) {
        Glide.with(holder.itemView)
            .load(data.cover_img)
            .into(holder.imageView)
    }

}
