/*
 * Takes the goods detail response and fills GoodsInfoActivity from it. It stores the bean in
 * activity.mInfoBean first, then starts a background download of the thumbnail. Next it runs the
 * activity's init steps and its comment and coupon requests. It then fills the banner, text
 * fields, web content and spec list. The last step picks a layout by whether the goods is an
 * activity and by activityInfo.type.
 */
package com.sollevia.petshop.view.activity.first

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.aries.ui.view.radius.RadiusTextView
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.GlideApp
import com.sollevia.petshop.bean.BannerTypeBean
import com.sollevia.petshop.bean.GoodsInfoBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.utils.HtmlHelper
import com.sollevia.petshop.view.activity.VideoViewActivity
import com.sollevia.petshop.view.adapter.first.GoodsBannerAdapter
import com.sollevia.petshop.view.custom.RoundImageView
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import java.io.IOException
import java.net.URL

@RequiresApi(Build.VERSION_CODES.KITKAT)
@SuppressLint("SetTextI18n")
class GoodsInfoGetGoodsInfoCallback(
    private var activity: GoodsInfoActivity,
    context: Context
) :
    DialogCallback<ResponseBean<GoodsInfoBean>>(context) {
    override fun onSuccess(response: Response<ResponseBean<GoodsInfoBean>>) {
        val data = response.body().data
        // This is assigned before anything else, because the thread and every later step read
        // activity.mInfoBean rather than the local data.
        activity.mInfoBean = data
        // URL.openStream does network I/O, so it runs off the main thread; thumbBmp stays unset
        // until this finishes, possibly after onSuccess returns, and stays unset when the picture
        // can't be fetched or decoded.
        Thread {
            try {
                // 下载商品缩略图
                val goodsImg = activity.mInfoBean.goodsImg
                // Only the first comma-separated picture is used for the thumbnail.
                val imgs = goodsImg.split(",")
                val picUrl = URL(imgs[0])
                //将网址转化为URL输入流，解码为位图
                val bmp = picUrl.openStream().use { inputStream -> BitmapFactory.decodeStream(inputStream) }
                if (bmp != null) {
                    // The thumbnail is scaled to a fixed 120 by 150 pixels, and the full-size
                    // bitmap is then recycled to free its memory.
                    activity.thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 150, true); // 设置缩略图的大小
                    bmp.recycle()
                }
            } catch (e: IOException) {
            }
        }.start()
        activity.initChild()
        activity.initView()
        activity.initEvent()
        //获取评论信息
        activity.getCommentList()
        //获取优惠券列表
        activity.getCouponList()
        // For example, goodsVideo "v.mp4" with goodsImg "a.jpg,b.jpg," gives items [1:v.mp4,
        // 2:a.jpg, 2:b.jpg]. The remove call drops only the first empty string from the split.
        var itemList = ArrayList<BannerTypeBean>()
        var list = activity.mInfoBean.goodsImg.split(",") as MutableList
        list.remove("")
        // The video, when present, is added before any picture, so a type 1 item can only sit at
        // index 0.
        if (!ComMethod.isBlank(activity.mInfoBean.goodsVideo)) {
            itemList.add(BannerTypeBean(1, activity.mInfoBean.goodsVideo))
        }
        for (value in list) {
            itemList.add(BannerTypeBean(2, value))
        }
        val adapter = GoodsBannerAdapter(itemList)
        val banner : Banner<BannerTypeBean, GoodsBannerAdapter>? = activity.findViewById(R.id.goods_banner)
        if (banner != null) {
            banner.addBannerLifecycleObserver(activity)
            banner.setIndicator(CircleIndicator(activity))
            banner.setAdapter(adapter)
        }
        // Only a type 1 item opens VideoViewActivity, and since that item is always at index 0,
        // itemList[0].url is its path. Picture items do nothing on click.
        activity.findViewById<Banner<BannerTypeBean, GoodsBannerAdapter>>(R.id.goods_banner).setOnBannerListener { data, position ->
            if (itemList[position].type == 1) {
                val intent: Intent = Intent(activity, VideoViewActivity::class.java)
                activity.startActivity(intent.putExtra("path", itemList[0].url))
            }
        }
        activity.findViewById<TextView>(R.id.text_title).text = activity.mInfoBean.name
        activity.findViewById<TextView>(R.id.text_sign).text = activity.mInfoBean.describes
        GlideApp.with(activity).load(activity.mInfoBean.storeImg).into(activity.findViewById<RoundImageView>(R.id.image_store))
        activity.findViewById<TextView>(R.id.text_shop_name).text = activity.mInfoBean.storeName
        activity.findViewById<TextView>(R.id.text_shop_address).text = activity.mInfoBean.address
        // Shows the selected spec and its count; for example, spec "500g" with specNum 2 gives
        // "500g  数量x2". specIndex must be a valid index into specification.
        activity.findViewById<TextView>(R.id.text_spec).text =
            activity.mInfoBean.specification[activity.specIndex].specification + "  数量x" + activity.specNum
        val html: String = HtmlHelper.getHtmlData(activity.mInfoBean.content)
        activity.setWebView(html)
        // 配送方式
        val basisType = activity.mInfoBean.basisType
        // basisType 3 hides the store block, and any other value leaves it as laid out.
        if (basisType == 3) {
            activity.findViewById<LinearLayout>(R.id.store_layout).visibility = View.GONE
        }
        // The list is cleared before refilling so a repeated response does not append the specs
        // twice. The spec at specIndex is marked selected before the specs are added.
        activity.mVals .clear()
        activity.mInfoBean.specification[activity.specIndex].isSelected = true
        activity.mVals.addAll(activity.mInfoBean.specification)
        // Non-activity goods get the plain goods and comment views. For activity goods, type 3
        // shows only the share view, and other types get the group view. Type 4 also shows the
        // group size, for example number 3 gives "3人团", plus the type name. Any other type adds
        // the comment view instead.
        if (activity.mInfoBean.activity == false) {
            // 个人直接购买
            activity.initViewGoods()
            activity.initViewComment()
        }else {
            if (activity.mInfoBean.activityInfo.type == 3) {
                // 活动直接分享
                activity.initViewShare()
            } else {
                activity.initViewGroup()
                if (activity.mInfoBean.activityInfo.type == 4) {
                    activity.findViewById<TextView>(R.id.text_old_price).text = activity.mInfoBean.activityInfo.number.toString() + "人团"
                    activity.findViewById<RadiusTextView>(R.id.text_type).text = activity.mInfoBean.goodsTypeName
                }else{
                    activity.initViewComment()
                }
            }
        }
    }
}
