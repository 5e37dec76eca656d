/*
 * Banner pages that show an image, with a centered play icon for items whose type is 1.
 * onCreateHolder builds a RelativeLayout whose child 0 is the full-size cropped image and child 1
 * is the play icon. ImageHolder finds both views by those indices, so the order of the addView
 * calls must stay as it is. onBindView loads data.url with Glide and sets the icon's visibility.
 */
package com.sollevia.petshop.view.adapter.first

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.BannerTypeBean
import com.youth.banner.adapter.BannerAdapter

class GoodsBannerAdapter(imageUrls: List<BannerTypeBean>) : BannerAdapter<BannerTypeBean, GoodsBannerAdapter.ImageHolder>(imageUrls) {

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var relativeLayout : RelativeLayout = view as RelativeLayout
        /**
         * Child 0 is the image and child 1 is the play icon. Swapping the addView order in
         * onCreateHolder would make these casts pick the wrong views.
         */
        var imageView : ImageView = relativeLayout.getChildAt(0) as ImageView
        var imagePlay : ImageView = relativeLayout.getChildAt(1) as ImageView
    }

    /**
     * 创建viewHolder
     */
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        val context = parent!!.context
        //相对布局
        val relativeLayout = RelativeLayout(context)
        //图片
        val imageView = ImageView(context)
        // -1 is MATCH_PARENT, so both the container and the image fill the page.
        relativeLayout.layoutParams = ViewGroup.LayoutParams(-1, -1)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        relativeLayout.addView(imageView, -1, -1)
        //播放
        val imagePlay = ImageView(context)
        imagePlay.setImageResource(R.mipmap.icon_bf)
        relativeLayout.addView(imagePlay)

        //图片居中
        val playParams = relativeLayout.getChildAt(1).layoutParams as RelativeLayout.LayoutParams
        playParams.addRule(RelativeLayout.CENTER_IN_PARENT)

        return ImageHolder(relativeLayout)
    }

    override fun onBindView(holder: ImageHolder, data: BannerTypeBean, position: Int, size: Int) {
        Glide.with(holder.itemView)
            .load(data.url)
            .into(holder.imageView)

        // Only type 1 shows the icon, and any other value, such as 0, hides it. Setting GONE
        // explicitly keeps a recycled holder from showing an icon left over from a previous item.
        if (data.type == 1) {
            holder.imagePlay.visibility = View.VISIBLE
        } else {
            holder.imagePlay.visibility = View.GONE
        }
    }
}
