/*
 * Shows one page-by-page list of orders, filtered by a type passed in the fragment arguments, and
 * maps each row's two buttons to order actions based on that row's status code. initView reads the
 * arguments, attaches an empty adapter and starts a refresh. initEvent wires row clicks, the
 * refresh and load-more listeners, and two event-bus observers; it uses the lateinit adapter, so
 * initView must run first. getList fetches page pageIndex, ten records at a time, and either
 * replaces or extends the adapter data. The action methods post an orderId and, on success, mostly
 * show the server message and trigger a refresh, which resets paging to page 1.
 */
package com.sollevia.petshop.view.fragment.mine

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.CreateOrderResultBean
import com.sollevia.petshop.bean.OrderListBean
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.activity.first.PayActivity
import com.sollevia.petshop.view.activity.mine.order.OrderInfoActivity
import com.sollevia.petshop.view.activity.mine.order.RemainEvaluateActivity
import com.sollevia.petshop.view.adapter.mine.OrderRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment
import com.sollevia.petshop.view.custom.DialogYesOrNoCallBack
import kotlinx.android.synthetic.main.fragment_order.view.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Paging state lives in pageIndex and the refresh layout's no-more-data flag; every reload goes
 * through the refresh layout rather than calling getList directly.
 */
class OrderFragment : BaseRxFragment() {

    private lateinit var adapter: OrderRvAdapter
    /**
     * Sent as the "status" filter of every list request. getList unwraps it with !!, so the
     * fragment must be built through newInstance or given ARG_PARAM1 before the first load.
     */
    private var type: String? = null
    private var param2: String? = null
    /**
     * The 1-based page number the next getList call requests. A refresh resets it to 1, and a
     * successful load advances it only when more records remain.
     */
    private var pageIndex = 1

    override fun initView() {
        arguments?.let {
            type = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // Reaches the layout through view!!, so this relies on the fragment's view already
        // existing when initView is called.
        view!!.recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = OrderRvAdapter(mutableListOf())
        view!!.recyclerView.adapter = adapter
        // Without registering these ids, taps on the two row buttons would not reach
        // setOnItemChildClickListener in initEvent.
        adapter.addChildClickViewIds(R.id.text_btn_right, R.id.text_btn_left)
        // Loads the first page indirectly: the refresh listener set in initEvent resets pageIndex
        // and calls getList.
        view!!.refreshLayout.autoRefresh()

    }

    override fun initEvent() {
        // A tap anywhere on the row opens the order details by subOrderNo, whatever the status.
        adapter.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(context, OrderInfoActivity::class.java).putExtra(
                    "orderNo",
                    (adapter.data[position] as OrderListBean.RecordsBean).subOrderNo
                )
            )
        }
        // Dispatches on the button and then on the record's status; a status with no branch below
        // makes the tap do nothing.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.text_btn_left -> {
                    // Left button: status 1 asks to cancel, status 5 asks to delete, and statuses
                    // 2, 4 and 8 open the details screen.
                    when ((adapter.data[position] as OrderListBean.RecordsBean).status) {
                        1 -> {
                            ComMethod.openYesOrNoDialog(
                                context,
                                "您确定要取消该订单吗？",
                                "取消",
                                "确定",
                                object : DialogYesOrNoCallBack {
                                    override fun onRightClick() {
                                        // Runs only on the dialog's right button; the left button
                                        // callback is empty, so declining just closes the dialog.
                                        // The record is looked up again by position at confirm
                                        // time.
                                        cancelOrder((adapter.data[position] as OrderListBean.RecordsBean).id.toString())
                                    }

                                    override fun onLeftClick() {
                                    }

                                })
                        }
                        2 -> {
                            startActivity(
                                Intent(
                                    context, OrderInfoActivity::class.java
                                ).putExtra(
                                    "orderNo",
                                    (adapter.data[position] as OrderListBean.RecordsBean).subOrderNo
                                )
                            )
                        }
                        4 -> {
                            startActivity(
                                Intent(
                                    context, OrderInfoActivity::class.java
                                ).putExtra(
                                    "orderNo",
                                    (adapter.data[position] as OrderListBean.RecordsBean).subOrderNo
                                )
                            )
                        }
                        5 -> {
                            ComMethod.openYesOrNoDialog(
                                context,
                                "您确定要删除该订单吗？",
                                "取消",
                                "确定",
                                object : DialogYesOrNoCallBack {
                                    override fun onRightClick() {
                                        deleteOrder((adapter.data[position] as OrderListBean.RecordsBean).id.toString())
                                    }

                                    override fun onLeftClick() {
                                    }

                                })
                        }
                        8 -> {
                            startActivity(
                                Intent(
                                    context, OrderInfoActivity::class.java
                                ).putExtra(
                                    "orderNo",
                                    (adapter.data[position] as OrderListBean.RecordsBean).subOrderNo
                                )
                            )
                        }
                    }
                }
                R.id.text_btn_right -> {
                    // Right button: 1 calls createOrder, 2 sends a delivery reminder, 3 asks to
                    // confirm receipt, 4 opens the evaluation screen, 5 and 8 open details, 7 asks
                    // to delete and 10 asks to cancel.
                    when ((adapter.data[position] as OrderListBean.RecordsBean).status) {
                        1 -> {
                            createOrder((adapter.data[position] as OrderListBean.RecordsBean).id.toString())
                        }
                        2 -> {
                            remindDelivery((adapter.data[position] as OrderListBean.RecordsBean).id.toString())
                        }
                        3 -> {
                            ComMethod.openYesOrNoDialog(
                                context,
                                "您确定已经收到货了吗？",
                                "取消",
                                "确定",
                                object : DialogYesOrNoCallBack {
                                    override fun onRightClick() {
                                        confirmReceiptOrder((adapter.data[position] as OrderListBean.RecordsBean).id.toString())
                                    }

                                    override fun onLeftClick() {
                                    }

                                })
                        }
                        // Unlike the left button for status 4, this branch opens
                        // RemainEvaluateActivity, passing the subOrderNo under the same "orderNo"
                        // key.
                        4 -> {
                            startActivity(
                                Intent(
                                    context, RemainEvaluateActivity::class.java
                                ).putExtra(
                                    "orderNo",
                                    (adapter.data[position] as OrderListBean.RecordsBean).subOrderNo
                                )
                            )
                        }
                        5 -> {
                            startActivity(
                                Intent(
                                    context, OrderInfoActivity::class.java
                                ).putExtra(
                                    "orderNo",
                                    (adapter.data[position] as OrderListBean.RecordsBean).subOrderNo
                                )
                            )
                        }
                        7 -> {
                            ComMethod.openYesOrNoDialog(
                                context,
                                "您确定要删除该订单吗？",
                                "取消",
                                "确定",
                                object : DialogYesOrNoCallBack {
                                    override fun onRightClick() {
                                        deleteOrder((adapter.data[position] as OrderListBean.RecordsBean).id.toString())
                                    }

                                    override fun onLeftClick() {
                                    }

                                })
                        }
                        8 -> {
                            startActivity(
                                Intent(
                                    context, OrderInfoActivity::class.java
                                ).putExtra(
                                    "orderNo",
                                    (adapter.data[position] as OrderListBean.RecordsBean).subOrderNo
                                )
                            )
                        }

                        10 -> {
                            ComMethod.openYesOrNoDialog(
                                context,
                                "您确定要取消该订单吗？",
                                "取消",
                                "确定",
                                object : DialogYesOrNoCallBack {
                                    override fun onRightClick() {
                                        cancelOrder((adapter.data[position] as OrderListBean.RecordsBean).id.toString())
                                    }

                                    override fun onLeftClick() {
                                    }

                                })
                        }
                    }
                }
            }
        }
        // Load-more requests whatever pageIndex is now; the previous successful load has already
        // advanced it.
        view!!.refreshLayout.setOnLoadMoreListener {
            getList()
        }
        view!!.refreshLayout.setOnRefreshListener {
            // Clears the flag set by finishLoadMoreWithNoMoreData. Without this, load-more would
            // stay disabled after a refresh even when new pages exist.
            it.setNoMoreData(false)
            pageIndex = 1
            getList()
        }
        // Both bus events trigger the same full reload. They are observed with this fragment as
        // lifecycle owner, so delivery follows the fragment's lifecycle.
        LiveEventBus.get(ComNum.REFRESH_ORDER_LIST, String::class.java).observe(this, Observer<String> {
            view!!.refreshLayout.autoRefresh()
        })
        LiveEventBus.get(ComNum.ORDER_PAY_SUCCESS, String::class.java).observe(this, Observer<String> {
            view!!.refreshLayout.autoRefresh()
        })
    }

    private fun getList() {
        val map = HashMap<String, String>()
        // Throws if type is null.
        map["status"] = type!!
        map["current"] = pageIndex.toString()
        // The page size is fixed at ten, and the end-of-list check in onSuccess depends on the
        // server's total rather than on this number.
        map["size"] = "10"
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/order/getOrderList",
            this,
            map,
            object : JsonCallback<ResponseBean<OrderListBean>>() {
                override fun onSuccess(response: Response<ResponseBean<OrderListBean>>) {
                    // Page 1 replaces the list, so a refresh never keeps stale rows; later pages
                    // append.
                    if (pageIndex == 1) {
                        adapter.data.clear()
                    }
                    // Compares the rows already shown plus the incoming rows against the server
                    // total before adding. With a total of 23: page 1 gives 0+10<23, so pageIndex
                    // becomes 2; page 2 gives 10+10<23, so it becomes 3; page 3 gives 20+3>=23, so
                    // load-more is switched off and pageIndex stays 3.
                    if (adapter.data.size + response.body().data.records!!.size >= response.body().data.total!!) {
                        view!!.refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        // Advanced only while more records remain, so a finished list is never
                        // asked for a page past its end.
                        pageIndex++
                    }
                    adapter.addData(response.body().data.records)
                }

                // OkGo calls onFinish after the request ends, on success or error, so the refresh
                // header or load-more footer stops spinning either way.
                override fun onFinish() {
                    view!!.refreshLayout.closeHeaderOrFooter()
                }
            }
        )
    }

    /**
     * Sends the orderId to the regroupOrder endpoint and, on success, opens PayActivity with the
     * returned id and amount rather than the list row's own values.
     */
    internal fun createOrder(orderId: String) {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/order/regroupOrder",
            this,
            map,
            object : DialogCallback<ResponseBean<CreateOrderResultBean>>(context) {
                override fun onSuccess(response: Response<ResponseBean<CreateOrderResultBean>>) {
                    startActivity(
                        Intent(
                            context, PayActivity::class.java
                        ).putExtra("orderId", response.body().data.id.toString())
                            .putExtra("price", response.body().data.money.toDouble().toString())
                    )
                }
            }
        )
    }

    /**
     * Confirms receipt. On success it shows the server's message text and reloads the list from
     * page 1 through autoRefresh.
     */
    internal fun confirmReceiptOrder(orderId: String) {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/order/confirmOrder",
            this,
            map,
            object : DialogCallback<BaseMessageBean>(context) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    view!!.refreshLayout.autoRefresh()
                }
            }
        )
    }

    /**
     * Deletes the order by id. On success it shows the server message and reloads from page 1, so
     * the row disappears only after the server agrees.
     */
    internal fun deleteOrder(orderId: String) {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/order/delOrder",
            this,
            map,
            object : DialogCallback<BaseMessageBean>(context) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    view!!.refreshLayout.autoRefresh()
                }
            }
        )
    }

    /**
     * Cancels the order by id. It is reached from the left button for status 1 and the right
     * button for status 10, both after confirmation. It shows the server message and then reloads.
     */
    internal fun cancelOrder(orderId: String) {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/order/cancelOrder",
            this,
            map,
            object : DialogCallback<BaseMessageBean>(context) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    view!!.refreshLayout.autoRefresh()
                }
            }
        )
    }

    /**
     * Sends a delivery reminder and only shows the server's message; unlike the other actions, it
     * does not refresh the list.
     */
    internal fun remindDelivery(orderId: String) {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/order/remindDelivery",
            this,
            map,
            object : DialogCallback<BaseMessageBean>(context) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                }
            }
        )
    }

    /**
     * The layout must contain the recyclerView and refreshLayout views that initView and initEvent
     * read through synthetic accessors.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }


    /**
     * Builds the fragment with its arguments bundle; param1 becomes type, the status filter of
     * every list request.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            OrderFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
