/*
 * Shows the user's profile page: avatar, name, sign, growth value with a level badge and progress
 * bar, and counters on five order states. getMineInfo fetches the user record, stores it in
 * mInfoBean, refreshes the chat SDK's user cache and redraws all of these views. It runs from
 * initView, on pull-to-refresh and on three LiveEventBus events. initEvent wires each menu row to
 * the screen it opens; two rows read mInfoBean. The merchants row first asks the server for the
 * shop application state through getApplyInfo, which then picks the screen to open. Each load ends
 * by closing the refresh header in onFinish.
 */
package com.sollevia.petshop.view.fragment.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.app.GlideApp
import com.sollevia.petshop.bean.ApplyInfoBean
import com.sollevia.petshop.bean.TokenBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.activity.HtmlActivity
import com.sollevia.petshop.view.activity.first.AddressManagerActivity
import com.sollevia.petshop.view.activity.mine.AttentionActivity
import com.sollevia.petshop.view.activity.mine.CouponListActivity
import com.sollevia.petshop.view.activity.mine.MyCollectActivity
import com.sollevia.petshop.view.activity.mine.MyEvaluateActivity
import com.sollevia.petshop.view.activity.mine.MyShareActivity
import com.sollevia.petshop.view.activity.mine.merchants.DepositActivity
import com.sollevia.petshop.view.activity.mine.merchants.MerchantsApplyActivity
import com.sollevia.petshop.view.activity.mine.merchants.MerchantsCheckActivity
import com.sollevia.petshop.view.activity.mine.order.OrderActivity
import com.sollevia.petshop.view.activity.mine.score.ScoreManageActivity
import com.sollevia.petshop.view.activity.mine.setup.CenterActivity
import com.sollevia.petshop.view.activity.mine.setup.ServiceActivity
import com.sollevia.petshop.view.activity.mine.setup.SetupActivity
import com.sollevia.petshop.view.activity.mine.share.InviteActivity
import com.sollevia.petshop.view.activity.mine.wallet.WalletActivity
import com.sollevia.petshop.view.base.BaseRxFragment
import com.sollevia.petshop.view.custom.RoundImageView

import io.rong.imkit.RongIM
import io.rong.imlib.model.UserInfo

/**
 * Bundle keys shared by newInstance, which writes the arguments, and initView, which reads them
 * back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class MineFragment : BaseRxFragment() {

    /**
     * Filled from the arguments bundle in initView. They stay null when no bundle was set or a key
     * is absent.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set only in getMineInfo's success callback. The score and invite rows read it, so they
     * depend on a load having finished before they are tapped.
     */
    private lateinit var mInfoBean: TokenBean


    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FirstFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initView() {

        // Arguments are optional. When there are none, both params keep their null defaults.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

        requireView().findViewById<LinearLayout>(R.id.title_layout)
            .setPadding(0, ComMethod.getStateBarHeight(context), 0, 0)
        // Only pull-down refresh is used on this page; its listener is attached in initEvent.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)

        // First load of the user record. Later loads come from the refresh listener and the bus
        // observers set up in initEvent.
        getMineInfo()

    }

    override fun initEvent() {
        // observe(this) ties each bus subscription to this fragment's lifecycle. Each of the three
        // events does the same thing: it reloads the user record.
        LiveEventBus.get(ComNum.REFRESH_ORDER_LIST, String::class.java).observe(this) {
            getMineInfo()
        }
        LiveEventBus.get(ComNum.ORDER_PAY_SUCCESS, String::class.java).observe(this) {
            getMineInfo()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getMineInfo()
        }

        // Each menu row below follows the same pattern: its click stream starts one screen, and
        // the subscription goes to addDisposable.
        requireView().findViewById<TextView>(R.id.text_hygz).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(
                    Intent(this@MineFragment.context, HtmlActivity::class.java).putExtra(
                        "path",
                        "https://www.shop.example/rules/member_rules.html"
                    )
                )
            })
        }

        requireView().findViewById<ConstraintLayout>(R.id.mine_layout).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(Intent(this@MineFragment.context, CenterActivity::class.java))
            })
        }

        requireView().findViewById<ImageView>(R.id.iv_setup).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(Intent(this@MineFragment.context, SetupActivity::class.java))
            })
        }

        requireView().findViewById<TextView>(R.id.tv_address).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(Intent(this@MineFragment.context, AddressManagerActivity::class.java))
            })
        }

        requireView().findViewById<TextView>(R.id.text_all_order).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(Intent(this@MineFragment.context, OrderActivity::class.java))
            })
        }

        // The extra is the growth value as text, taken from the most recently loaded mInfoBean.
        requireView().findViewById<TextView>(R.id.tv_score_manage).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(
                    Intent(this@MineFragment.context, ScoreManageActivity::class.java).putExtra(
                        "score",
                        mInfoBean.historyIntegral.toString()
                    )
                )
            })
        }

        requireView().findViewById<TextView>(R.id.tv_wallet).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(Intent(this@MineFragment.context, WalletActivity::class.java))
            })
        }

        requireView().findViewById<TextView>(R.id.tv_center).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(Intent(this@MineFragment.context, CenterActivity::class.java))
            })
        }

        // Passes the user's invite code from the loaded record to the invite screen.
        requireView().findViewById<TextView>(R.id.tv_invite).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(
                    Intent(
                        this@MineFragment.context,
                        InviteActivity::class.java
                    ).putExtra("code", mInfoBean.inviteCode)
                )
            })
        }

        requireView().findViewById<TextView>(R.id.tv_share).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(Intent(this@MineFragment.context, MyShareActivity::class.java))
            })
        }

        requireView().findViewById<TextView>(R.id.tv_service).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(Intent(this@MineFragment.context, ServiceActivity::class.java))
            })
        }

        requireView().findViewById<TextView>(R.id.tv_coupon).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(Intent(this@MineFragment.context, CouponListActivity::class.java))
            })
        }

        requireView().findViewById<TextView>(R.id.tv_evaluate).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(Intent(this@MineFragment.context, MyEvaluateActivity::class.java))
            })
        }

        requireView().findViewById<TextView>(R.id.tv_collect).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(Intent(this@MineFragment.context, MyCollectActivity::class.java))
            })
        }

        // The five order-state shortcuts open OrderActivity with a page extra of 1, 2, 3, 5 or 7,
        // while the all-orders row passes no extra.
        requireView().findViewById<TextView>(R.id.text_dfk).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(
                    Intent(
                        this@MineFragment.context,
                        OrderActivity::class.java
                    )
                        .putExtra("page", 1)
                )
            })
        }
        requireView().findViewById<TextView>(R.id.text_dfh).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(Intent(this@MineFragment.context, OrderActivity::class.java).putExtra("page", 2))
            })
        }
        requireView().findViewById<TextView>(R.id.text_dsh).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(Intent(this@MineFragment.context, OrderActivity::class.java).putExtra("page", 3))
            })
        }
        requireView().findViewById<TextView>(R.id.text_dpj).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(Intent(this@MineFragment.context, OrderActivity::class.java).putExtra("page", 5))
            })
        }
        requireView().findViewById<TextView>(R.id.text_sh).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(Intent(this@MineFragment.context, OrderActivity::class.java).putExtra("page", 7))
            })
        }

        // This row opens no screen directly. getApplyInfo chooses the screen from the server's
        // answer.
        requireView().findViewById<TextView>(R.id.tv_merchants).run {
            addDisposable(rxClick(this).subscribe {
                getApplyInfo()
            })
        }

        requireView().findViewById<TextView>(R.id.tv_attention).run {
            addDisposable(rxClick(this).subscribe {
                startActivity(Intent(this@MineFragment.context, AttentionActivity::class.java))
            })
        }


        LiveEventBus.get(ComNum.REFRESH_MINE, String::class.java).observe(this) {
            getMineInfo()
        }
    }

    /**
     * Posts for the shop application record and routes on it. With no application, it opens
     * MerchantsApplyActivity. Status 1 opens DepositActivity with the application id. Status 2 or
     * 3 opens MerchantsCheckActivity. Any other status starts nothing.
     */
    private fun getApplyInfo() {
        OkUtil.postHeaderRequest("http://203.0.113.10:3303/api/storeApply/getApplyInfo",
            this, object : DialogCallback<ResponseBean<ApplyInfoBean>>(context) {

                override fun onSuccess(response: Response<ResponseBean<ApplyInfoBean>>) {
                    if (response.body().data.apply) {
                        when (response.body().data.storeApply.status) {
                            1 -> {
                                // toInt drops any fractional part of the id before it becomes the
                                // string extra.
                                startActivity(
                                    Intent(this@MineFragment.context, DepositActivity::class.java)
                                        .putExtra(
                                            "id",
                                            response.body().data.storeApply.id.toInt().toString()
                                        )
                                )
                            }
                            2 -> {
                                startActivity(
                                    Intent(
                                        this@MineFragment.context,
                                        MerchantsCheckActivity::class.java
                                    )
                                )
                            }
                            3 -> {
                                startActivity(
                                    Intent(
                                        this@MineFragment.context,
                                        MerchantsCheckActivity::class.java
                                    )
                                )
                            }
                        }
                    } else {
                        startActivity(Intent(this@MineFragment.context, MerchantsApplyActivity::class.java))
                    }
                }
            })
    }

    /**
     * Loads the current user. The success callback then updates the chat cache, stores the record,
     * and fills the header, the level display and the order counters, in that order. onFinish
     * closes the refresh header.
     */
    private fun getMineInfo() {
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/userCenter/getUserById",
            this, object : DialogCallback<ResponseBean<TokenBean>>(context) {
                override fun onSuccess(response: Response<ResponseBean<TokenBean>>) {
                    // The chat SDK user id is the record's id with any fractional part dropped,
                    // sent as text.
                    val userId = response.body().data.id.toInt().toString()
                    val name: String? = response.body().data.name
                    val headImg: String = response.body().data.headImg.toString()
                    val headUri = Uri.parse(headImg)
                    val userInfo = UserInfo(userId, name, headUri)
                    // Replaces the chat SDK's cached UserInfo for this id so that chat screens
                    // show the current name and avatar.
                    RongIM.getInstance().refreshUserInfoCache(userInfo)
                    // Stored before the views are filled. The level code below and the score and
                    // invite click handlers all read this copy.
                    mInfoBean = response.body().data
                    // Glide is bound to this fragment's lifecycle. The default head image shows
                    // until the picture loads.
                    GlideApp.with(this@MineFragment).load(response.body().data.headImg)
                        .placeholder(
                            ContextCompat.getDrawable(
                                this@MineFragment.context!!,
                                R.mipmap.img_head_default
                            )
                        )
                        .into(requireView().findViewById<RoundImageView>(R.id.image_header))
                    requireView().findViewById<TextView>(R.id.text_name).setText(
                        response.body().data.name
                    )
                    requireView().findViewById<TextView>(R.id.text_sign)
                        .setText(response.body().data.introduction)

                    requireView().findViewById<TextView>(R.id.text_czz).setText(
                        "会员成长值：${mInfoBean.historyIntegral}"
                    )

                    // Member level badge and progress within the current level's range
                    if (mInfoBean.historyIntegral < 200) {
                        // Below 200, a value under 1 gets a fixed 1 px bar. Otherwise the width is
                        // value/200 of the track, e.g. 100 on a 400 px track gives 100*400/200 =
                        // 200 px.
                        if (mInfoBean.historyIntegral<1){
                            requireView().findViewById<View>(R.id.progress_view).layoutParams.width = 1
                        }else{
                            val param =
                                requireView().findViewById<View>(R.id.progress_view).layoutParams
                            // The Int product is formed first and then divided as a float, so the
                            // fraction is dropped only by the final toInt. The track width is read
                            // as laid out at the moment the callback runs.
                            param.width =
                                ((mInfoBean.historyIntegral * requireView().findViewById<View>(R.id.progress_all_view).width).toFloat() / 200).toInt()
                            requireView().findViewById<View>(R.id.progress_view).layoutParams =
                                param
                        }
                        // Badge 1 covers every value under 200, including 0.
                        requireView().findViewById<ImageView>(R.id.image_vip)
                            .setImageResource(R.drawable.icon_vip1)
                    } else if (200 <= mInfoBean.historyIntegral && 499 >= mInfoBean.historyIntegral) {
                        requireView().findViewById<ImageView>(R.id.image_vip)
                            .setImageResource(R.drawable.icon_vip2)

                        // The range 200..499 spans 300 values, so the offset counts from 199. For
                        // example, 350 on a 300 px track gives (350-199)*300/300 = 151 px.
                        val param =
                            requireView().findViewById<View>(R.id.progress_view).layoutParams
                        param.width =
                            (((mInfoBean.historyIntegral - 199) * requireView().findViewById<View>(
                                R.id.progress_all_view
                            ).width).toFloat() / 300).toInt()
                        requireView().findViewById<View>(R.id.progress_view).layoutParams = param
                    } else if (500 <= mInfoBean.historyIntegral && 999 >= mInfoBean.historyIntegral) {
                        requireView().findViewById<ImageView>(R.id.image_vip)
                            .setImageResource(R.drawable.icon_vip3)

                        // For 500..999, the offset is counted from 499 over 500 values. For
                        // example, 750 on a 400 px track gives 251*400/500 = 200 px.
                        val param =
                            requireView().findViewById<View>(R.id.progress_view).layoutParams
                        param.width =
                            (((mInfoBean.historyIntegral - 499) * requireView().findViewById<View>(
                                R.id.progress_all_view
                            ).width).toFloat() / 500).toInt()
                        requireView().findViewById<View>(R.id.progress_view).layoutParams = param
                    } else if (1000 <= mInfoBean.historyIntegral && 1999 >= mInfoBean.historyIntegral) {
                        requireView().findViewById<ImageView>(R.id.image_vip)
                            .setImageResource(R.drawable.icon_vip4)

                        // For 1000..1999, the offset is counted from 999 over 1000 values. For
                        // example, 1500 on a 400 px track gives 501*400/1000 = 200 px.
                        val param =
                            requireView().findViewById<View>(R.id.progress_view).layoutParams
                        param.width =
                            (((mInfoBean.historyIntegral - 999) * requireView().findViewById<View>(
                                R.id.progress_all_view
                            ).width).toFloat() / 1000).toInt()
                        requireView().findViewById<View>(R.id.progress_view).layoutParams = param
                    } else {
                        requireView().findViewById<ImageView>(R.id.image_vip)
                            .setImageResource(R.drawable.icon_vip5)

                        val param =
                            requireView().findViewById<View>(R.id.progress_view).layoutParams
                        // From 2000 upward the bar no longer scales: it fills the track less 15
                        // px.
                        param.width = requireView().findViewById<View>(R.id.progress_all_view).width - 15
                        requireView().findViewById<View>(R.id.progress_view).layoutParams = param
                    }

                    // Each of the five counters is shown only when its count is above zero and is
                    // set to GONE otherwise. This way a number from an earlier load does not
                    // linger once the count drops to zero.
                    if (mInfoBean.payment_num > 0) {
                        requireView().findViewById<TextView>(R.id.text_dfk_num).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.text_dfk_num).setText(
                            mInfoBean.payment_num.toString()
                        )
                    } else {
                        requireView().findViewById<TextView>(R.id.text_dfk_num).visibility =
                            View.GONE
                    }

                    if (mInfoBean.deliver_num > 0) {
                        requireView().findViewById<TextView>(R.id.text_dfh_num).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.text_dfh_num).setText(
                            mInfoBean.deliver_num.toString()
                        )
                    } else {
                        requireView().findViewById<TextView>(R.id.text_dfh_num).visibility =
                            View.GONE
                    }

                    if (mInfoBean.receiving_num > 0) {
                        requireView().findViewById<TextView>(R.id.text_dsh_num).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.text_dsh_num).setText(
                            mInfoBean.receiving_num.toString()
                        )
                    } else {
                        requireView().findViewById<TextView>(R.id.text_dsh_num).visibility =
                            View.GONE
                    }

                    if (mInfoBean.evaluate_num > 0) {
                        requireView().findViewById<TextView>(R.id.text_dpj_num).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.text_dpj_num).setText(
                            mInfoBean.evaluate_num.toString()
                        )
                    } else {
                        requireView().findViewById<TextView>(R.id.text_dpj_num).visibility =
                            View.GONE
                    }

                    if (mInfoBean.sales_num > 0) {
                        requireView().findViewById<TextView>(R.id.text_sh_num).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.text_sh_num).setText(
                            mInfoBean.sales_num.toString()
                        )
                    } else {
                        requireView().findViewById<TextView>(R.id.text_sh_num).visibility =
                            View.GONE
                    }
                }

                // In OkGo this runs when the request ends, after success or failure, so the
                // pull-to-refresh header closes either way. super keeps the base callback's own
                // finish handling.
                override fun onFinish() {
                    super.onFinish()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .closeHeaderOrFooter()
                }
            })
    }
}
