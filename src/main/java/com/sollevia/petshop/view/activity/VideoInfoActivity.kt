/*
 * Shows the detail screen for one video post passed in through the intent, and lets the user
 * follow its store, collect it, like it and open its linked goods. The intent extra is read into
 * mInfoBean, which initView uses to fill the header, cover, counters and toggle icons. initEvent
 * wires the clicks to focus, collect and like. Each of these sends the current flag as type "1" or
 * "2" and flips the local flag and counter only in the success callback. getGraphic loads the
 * related goods into the horizontal list. After any toggle succeeds, REFRESH_VIDEO is posted so
 * other screens listening on that key can reload.
 */
package com.sollevia.petshop.view.activity

import android.content.Intent
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.app.GlideApp
import com.sollevia.petshop.bean.ArticleVideoListBean
import com.sollevia.petshop.bean.GraphicGoodsListBean
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity
import com.sollevia.petshop.view.adapter.channel.HisListRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_video_info.*

class VideoInfoActivity : BaseActivity() {

    // Post being shown. It is lateinit, so every read before getReturnData assigns it throws
    // UninitializedPropertyAccessException. It is also the single local copy of the follow,
    // collect and like state that the click handlers flip.
    private lateinit var mInfoBean:ArticleVideoListBean.RecordsBean
    // Created in initView and read by initEvent and the getGraphic callback. Both need initView to
    // have run first.
    private lateinit var adapter:HisListRvAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_video_info
    }

    override fun getReturnData(): Boolean {
        // The cast fails if the "data" extra is missing or of another type, because the cast is
        // not nullable. Returning false is part of the BaseActivity contract.
        mInfoBean = intent.getSerializableExtra("data") as ArticleVideoListBean.RecordsBean
        return false
    }

    // Only the related goods are fetched from the server. Everything else on the screen comes from
    // the post passed in the intent.
    override fun getData() {
        getGraphic()
    }

    override fun initView() {
        //关联商品列表
        val manager = LinearLayoutManager(this)
        // Horizontal so the related goods show as a single scrollable row.
        manager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = manager
        adapter = HisListRvAdapter(ArrayList())
        recyclerView.adapter = adapter
        // Keeps the list from taking focus, so it does not steal focus from the rest of the
        // screen.
        recyclerView.isFocusable = false

        GlideApp
            .with(this)
            .load(mInfoBean.headImg)
            .into(roundImageView)

        //有图片时显示第一张图片作为封面，否则使用视频
        if (!TextUtils.isEmpty(mInfoBean.img) && mInfoBean.img.split(",").isNotEmpty()){
            // img holds a comma-separated list, and only its first entry becomes the cover. For
            // example, "a.jpg,b.jpg" loads "a.jpg". When img is empty, the video path itself is
            // handed to Glide instead.
            GlideApp
                .with(this)
                .load(mInfoBean.img.split(",")[0])
                .into(image_video)
        }else{
            GlideApp
                .with(this)
                .load(mInfoBean.video)
                .into(image_video)
        }

        text_name.text = mInfoBean.storeName
        // addTime is converted to Long before formatting, so it must hold a numeric value.
        text_time.text = ComMethod.getDateToString(mInfoBean.addTime.toLong())
        text_content.text = mInfoBean.describes

        text_collect.text = mInfoBean.collections.toString()
        text_like.text = mInfoBean.gives.toString()

        // When already following, the button offers "取消关注" with no icon. When not following, it
        // shows "关注" with the add icon. The same mapping is repeated in focus() after a successful
        // toggle.
        if (mInfoBean.focus){
            text_attention.text = "取消关注"
            text_attention.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
        }else{
            text_attention.text = "关注"
            text_attention.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this@VideoInfoActivity, R.mipmap.icon_add),null,null,null)
        }

        if (mInfoBean.collection){
            text_collect.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this@VideoInfoActivity, R.mipmap.icon_sc_selected),null,null,null)
        }else{
            text_collect.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this@VideoInfoActivity, R.mipmap.icon_sc),null,null,null)
        }

        if (mInfoBean.give){
            text_like.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this@VideoInfoActivity, R.mipmap.icon_like_selected),null,null,null)
        }else{
            text_like.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this@VideoInfoActivity, R.mipmap.icon_like),null,null,null)
        }
    }

    override fun getTitleContent(): String {
        return "视频详情"
    }

    override fun initEvent() {
        focus_layout.setOnClickListener {
            focus()
        }
        text_collect.setOnClickListener {
            collect()
        }
        text_like.setOnClickListener {
            like()
        }
        image_video.setOnClickListener {
            startActivity(Intent(this@VideoInfoActivity,VideoViewActivity::class.java)
                .putExtra("path",mInfoBean.video))
        }
        // Opens the tapped goods item. Its id is passed as the integer form converted to a string.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this@VideoInfoActivity, GoodsInfoActivity::class.java)
                .putExtra("goodsId", adapter.data[position].id.toInt().toString()))
        }
    }

    private fun focus(){
        // Sends type "2" when the store is already followed and "1" when it is not, so the request
        // always asks for the opposite of the current state.
        val map: HashMap<String, String> = hashMapOf(
            "storeId" to mInfoBean.storeId.toString(),
            "type" to if (mInfoBean.focus) "2" else "1")
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/graphic/graphicFocusOn",this,map,
            object : DialogCallback<BaseMessageBean>(this){
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    // The flag flips only on success, so a failed request leaves the label and the
                    // next request's type unchanged.
                    mInfoBean.focus=!mInfoBean.focus

                    if (mInfoBean.focus){
                        text_attention.text = "取消关注"
                        text_attention.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
                    }else{
                        text_attention.text = "关注"
                        text_attention.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this@VideoInfoActivity, R.mipmap.icon_add),null,null,null)
                    }
                    // The empty string is only a signal. Listeners on REFRESH_VIDEO react to the
                    // post, not to its payload.
                    LiveEventBus.get<Any>(ComNum.REFRESH_VIDEO).post("")
                }
            })
    }

    private fun collect(){
        // Same toggle rule as focus: type "2" if already collected, "1" if not.
        val map: HashMap<String, String> = hashMapOf(
            "graphicId" to mInfoBean.id.toString(),
            "type" to if (mInfoBean.collection) "2" else "1")
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/graphic/collectGraphic",this,map,
            object : DialogCallback<BaseMessageBean>(this){
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    LiveEventBus.get<Any>(ComNum.REFRESH_VIDEO).post("")
                    // The branch tests the old flag, so the count moves opposite to it. For
                    // example, with collections 5 and collection false, type "1" is sent, and on
                    // success the count becomes 6, the selected icon shows, and collection becomes
                    // true.
                    if (mInfoBean.collection){
                        mInfoBean.collections = mInfoBean.collections - 1
                        text_collect.text = mInfoBean.collections.toString()
                        text_collect.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this@VideoInfoActivity, R.mipmap.icon_sc),null,null,null)
                    }else{
                        mInfoBean.collections = mInfoBean.collections + 1
                        text_collect.text = mInfoBean.collections.toString()
                        text_collect.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this@VideoInfoActivity, R.mipmap.icon_sc_selected),null,null,null)
                    }
                    // The flag must flip after the branch above, because the branch relies on the
                    // pre-request value.
                    mInfoBean.collection = !mInfoBean.collection
                }
            })
    }

    private fun like(){
        // Same type rule for likes: "2" when already liked, "1" otherwise.
        val map: HashMap<String, String> = hashMapOf(
            "graphicId" to mInfoBean.id.toString(),
            "type" to if (mInfoBean.give) "2" else "1")
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/graphic/graphicGiveLike",this,map,
            object : DialogCallback<BaseMessageBean>(this){
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    LiveEventBus.get<Any>(ComNum.REFRESH_VIDEO).post("")
                    // Mirrors collect. With gives 3 and give true, success drops the count to 2,
                    // restores the plain icon, and then clears give.
                    if (mInfoBean.give){
                        mInfoBean.gives = mInfoBean.gives - 1
                        text_like.text = mInfoBean.gives.toString()
                        text_like.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this@VideoInfoActivity, R.mipmap.icon_like),null,null,null)
                    }else{
                        mInfoBean.gives = mInfoBean.gives + 1
                        text_like.text = mInfoBean.gives.toString()
                        text_like.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this@VideoInfoActivity, R.mipmap.icon_like_selected),null,null,null)
                    }
                    mInfoBean.give = !mInfoBean.give
                }
            })
    }

    private fun getGraphic(){
        // The related goods are looked up by the post's id.
        val map: HashMap<String, String> = hashMapOf("graphicId" to mInfoBean.id.toString())
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/graphic/getGraphicGoods",this,map,
            object : DialogCallback<ResponseBean<List<GraphicGoodsListBean>>>(this){
                override fun onSuccess(response: Response<ResponseBean<List<GraphicGoodsListBean>>>) {
                    initChild()
                    // Replaces the adapter's list with a mutable copy of the returned goods, so
                    // earlier results are not kept.
                    adapter.setNewInstance(response.body().data.toMutableList())
                }
            })
    }
}
