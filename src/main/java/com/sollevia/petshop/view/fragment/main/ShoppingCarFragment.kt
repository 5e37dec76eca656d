/*
 * Shows the shopping cart as a list of shop groups, each holding goods, and tracks which goods are
 * selected. mSelectList, selectPrice and goodsAllSize are shared by every click handler and must
 * stay in step with the isSelected flags on adapter.data. getList fills the adapter and resets all
 * three. The initial autoRefresh, pull-to-refresh, successful clear or delete, and the
 * CREATE_ORDER and ADD_CAR events all lead back to it. Checkout sends a pruned copy of the
 * selected goods to ConfirmOrderActivity, while edit mode swaps the checkout bar for the clear and
 * remove actions.
 */
package com.sollevia.petshop.view.fragment.main

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.hjq.toast.ToastUtils
import com.jakewharton.rxbinding4.view.clicks
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.ShoppingCarListBean
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.activity.ConfirmOrderActivity
import com.sollevia.petshop.view.adapter.car.ShoppingCarRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment
import com.sollevia.petshop.view.custom.DialogYesOrNoCallBack
import kotlinx.android.synthetic.main.fragment_shopping_car.*
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlin.math.roundToInt

class ShoppingCarFragment : BaseRxFragment() {
    /**
     * Running total of the selected goods, as currentPrice times num summed over mSelectList. It
     * is re-rounded to two decimals after every change.
     */
    private var selectPrice = 0f
    /**
     * Total goods count across all shop groups, set only by getList. It is compared with
     * mSelectList.size to pick the select-all icon and to detect an empty cart.
     */
    private var goodsAllSize = 0
    /**
     * Holds the same goods objects that live in adapter.data, so remove and contains find them by
     * equality. No goods object is added twice.
     */
    private val mSelectList = ArrayList<ShoppingCarListBean.GoodsListBean>()

    private lateinit var adapter: ShoppingCarRvAdapter

    override fun getLayoutId(): Int = R.layout.fragment_shopping_car

    override fun initView() {
        // Pushes the title bar below the status bar by padding its top with the status bar height.
        title_layout.setPadding(0, ComMethod.getStateBarHeight(context), 0, 0)

        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = ShoppingCarRvAdapter(ArrayList())
        recyclerView.adapter = adapter

        refreshLayout.setEnableLoadMore(false)
        // Triggers the refresh listener below, so the first load goes through the same reset path
        // as a pull-down.
        refreshLayout.autoRefresh()
    }

    override fun initEvent() {
        // Rebuilds the selection and price from scratch out of the isSelected flags already stored
        // on adapter.data, instead of applying a delta.
        LiveEventBus.get(ComNum.UPDATE_SHOPPING_CAR, String::class.java).observe(this) {
            selectPrice = 0f
            mSelectList.clear()
            for (i in adapter.data.indices) {
                for (j in adapter.data[i].goodsList.indices) {
                    if (adapter.data[i].goodsList[j].isSelected) {
                        mSelectList.add(adapter.data[i].goodsList[j])
                        selectPrice += adapter.data[i].goodsList[j].currentPrice.toFloat() * adapter.data[i].goodsList[j].num
                        // Rounds to two decimals after each addition so float error does not pile
                        // up. For example, 0.1f plus 0.2f gives about 0.3000001, which times 100
                        // rounds to 30 and becomes 0.3.
                        selectPrice = (selectPrice * 100).roundToInt() / 100f
                        adapter.data[i].goodsList[j].isSelected = true
                    }
                }
            }
            text_all_price.text = "￥$selectPrice"
        }

        refreshLayout.setOnRefreshListener {
            // Clears the selection state before reloading, because the new data replaces every
            // goods object that mSelectList pointed to. Also leaves edit mode.
            goodsAllSize = 0
            selectPrice = 0f
            mSelectList.clear()
            getList()
            title_edit.text = "编辑"
            commit_layout.visibility = View.VISIBLE
            edit_layout.visibility = View.GONE
        }

        addDisposable(title_edit.clicks().subscribe {
            // The button's current label text serves as the edit-mode flag. The two labels switch
            // between the checkout bar and the edit bar.
            if ("编辑" == title_edit.text.toString()) {
                title_edit.text = "完成"
                commit_layout.visibility = View.GONE
                edit_layout.visibility = View.VISIBLE
            } else {
                title_edit.text = "编辑"
                commit_layout.visibility = View.VISIBLE
                edit_layout.visibility = View.GONE
            }
        })

        addDisposable(rxClick(btn_commit).subscribe {
            if (mSelectList.size == 0) {
                ToastUtils.show("您没有选中任何商品")
                return@subscribe
            }
            var basisType = 0
            // Deep-copies adapter.data through Java serialization, so pruning unselected goods
            // below leaves the list on screen untouched. writeObject needs every bean in the list
            // to be serializable.
            val byteOut = ByteArrayOutputStream()
            val objOut = ObjectOutputStream(byteOut)
            objOut.writeObject(adapter.data)
            val byteIn = ByteArrayInputStream(byteOut.toByteArray())
            val objIn = ObjectInputStream(byteIn)

            val newList = objIn.readObject() as ArrayList<ShoppingCarListBean>
            val iterator = newList.iterator()
            while (iterator.hasNext()) {
                val data = iterator.next()
                val iterator2 = data.goodsList.iterator()
                while (iterator2.hasNext()) {
                    val goods = iterator2.next()
                    if (!goods.isSelected) {
                        iterator2.remove()
                        continue
                    }
                    // The first selected goods sets basisType. Later goods must match it, with
                    // types 1 and 3 counted as the same group. With only one selected item, no
                    // comparison happens.
                    if (basisType == 0) {
                        basisType = goods.basisType
                        continue
                    }
                    // Folds 3 into 1 so a cart that starts with type 3 can still match type 1. For
                    // example, selecting types 3 then 1 passes, while selecting types 2 then 3
                    // compares 2 with 1 and stops with a toast.
                    if (basisType == 1 || basisType == 3) {
                        basisType = 1
                    }
                    if (basisType != (if (goods.basisType == 3) 1 else goods.basisType)) {
                        ToastUtils.show("服务商品和普通商品不能一起下单哦~")
                        return@subscribe
                    }
                }
                // Drops shop groups left with no goods, so the order screen only receives shops
                // that have selections.
                if (data.goodsList.size == 0) {
                    iterator.remove()
                }
            }
            // Passes the pruned ArrayList as a Serializable extra.
            startActivity(Intent(context, ConfirmOrderActivity::class.java)
                .putExtra("data", newList))
        })

        addDisposable(rxClick(btn_clear).subscribe {
            // goodsAllSize of 0 means the last load returned no goods, so there is nothing to
            // clear.
            if (goodsAllSize == 0) {
                ToastUtils.show("您的购物车已经清空了哦~")
            } else {
                // The left button confirms, and only that choice calls clearCar.
                ComMethod.openYesOrNoDialog(context, "是否清空购物车？", "是", "否", object : DialogYesOrNoCallBack {
                    override fun onLeftClick() {
                        clearCar()
                    }

                    override fun onRightClick() { }
                })
            }
        })

        addDisposable(rxClick(btn_remove).subscribe {
            // Guards deleteCar, whose id joining needs at least one selected goods.
            if (mSelectList.size == 0) {
                ToastUtils.show("您没有选中任何商品")
            } else {
                ComMethod.openYesOrNoDialog(context, "是否删除选中商品？", "是", "否", object : DialogYesOrNoCallBack {
                    override fun onLeftClick() {
                        deleteCar()
                    }

                    override fun onRightClick() { }
                })
            }
        })

        addDisposable(text_all_selected.clicks().subscribe {
            if (goodsAllSize == 0) {
                ToastUtils.show("购物车为空")
                return@subscribe
            }
            // Acts as a toggle. When every goods is already selected it deselects all; otherwise
            // it selects all and recomputes the price from zero.
            if (mSelectList.size == goodsAllSize) {
                selectPrice = 0f
                mSelectList.clear()
                for (i in adapter.data.indices) {
                    adapter.data[i].selectedNum = 0
                    adapter.data[i].isSelected = false
                    for (j in adapter.data[i].goodsList.indices) {
                        adapter.data[i].goodsList[j].isSelected = false
                    }
                }
                text_all_price.text = "￥$selectPrice"
                text_all_selected.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context!!, R.mipmap.icon_option1), null, null, null)
                adapter.notifyDataSetChanged()
            } else {
                selectPrice = 0f
                mSelectList.clear()
                for (i in adapter.data.indices) {
                    // Resets selectedNum before counting, so it ends equal to the shop's goods
                    // count.
                    adapter.data[i].selectedNum = 0
                    adapter.data[i].isSelected = true
                    for (j in adapter.data[i].goodsList.indices) {
                        mSelectList.add(adapter.data[i].goodsList[j])
                        adapter.data[i].selectedNum++
                        selectPrice += adapter.data[i].goodsList[j].currentPrice.toFloat() * adapter.data[i].goodsList[j].num
                        selectPrice = (selectPrice * 100).roundToInt() / 100f
                        adapter.data[i].goodsList[j].isSelected = true
                    }
                }
                text_all_price.text = "￥$selectPrice"
                text_all_selected.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context!!, R.mipmap.icon_option_selected), null, null, null)
                adapter.notifyDataSetChanged()
            }
        })

        adapter.setOnItemClickListener(object : ShoppingCarRvAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Applies one shop-level click to all of that shop's goods, branching on the
                // shop's isSelected flag as it stands when the callback runs.
                for (i in 0 until adapter.data[position].goodsList.size) {
                    val child = adapter.data[position].goodsList[i]
                    if (adapter.data[position].isSelected) {
                        // Subtracts the price only when remove reports the goods was in the list,
                        // so goods that were never counted are not taken off the total.
                        if (mSelectList.remove(child)) {
                            adapter.data[position].selectedNum--
                            selectPrice -= child.currentPrice.toFloat() * child.num
                            selectPrice = (selectPrice * 100).roundToInt() / 100f
                        }
                        adapter.data[position].goodsList[i].isSelected = false
                    } else {
                        // The contains check keeps goods already selected individually from being
                        // added or priced twice.
                        if (!mSelectList.contains(child)) {
                            mSelectList.add(child)
                            adapter.data[position].selectedNum++
                            selectPrice += child.currentPrice.toFloat() * child.num
                            selectPrice = (selectPrice * 100).roundToInt() / 100f
                            adapter.data[position].goodsList[i].isSelected = true
                        }
                    }
                }
                text_all_price.text = "￥$selectPrice"

                // Shows the select-all icon only when every goods in the cart is selected.
                if (mSelectList.size == goodsAllSize) {
                    text_all_selected.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context!!, R.mipmap.icon_option_selected), null, null, null)
                } else {
                    text_all_selected.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context!!, R.mipmap.icon_option1), null, null, null)
                }
            }

            override fun onItemItemClick(position: Int, itemPosition: Int) {
                // Reads the goods' isSelected as its state after the click: true adds it to the
                // selection and price, false removes it.
                if (adapter.data[position].goodsList[itemPosition].isSelected) {
                    mSelectList.add(adapter.data[position].goodsList[itemPosition])
                    adapter.data[position].selectedNum++
                    selectPrice += adapter.data[position].goodsList[itemPosition].currentPrice.toFloat() * adapter.data[position].goodsList[itemPosition].num
                    selectPrice = (selectPrice * 100).roundToInt() / 100f
                } else {
                    // Subtracts only if the goods was actually in mSelectList, which keeps
                    // selectPrice matching the list.
                    if (mSelectList.remove(adapter.data[position].goodsList[itemPosition])) {
                        adapter.data[position].selectedNum--
                        selectPrice -= adapter.data[position].goodsList[itemPosition].currentPrice.toFloat() * adapter.data[position].goodsList[itemPosition].num
                        selectPrice = (selectPrice * 100).roundToInt() / 100f
                    }
                }
                text_all_price.text = "￥$selectPrice"
                if (mSelectList.size == goodsAllSize) {
                    text_all_selected.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context!!, R.mipmap.icon_option_selected), null, null, null)
                } else {
                    text_all_selected.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context!!, R.mipmap.icon_option1), null, null, null)
                }
            }
        })

        // An order being created or goods being added elsewhere changes the server cart, so the
        // list reloads through the refresh listener.
        LiveEventBus.get(ComNum.CREATE_ORDER, String::class.java).observe(this) {
            refreshLayout.autoRefresh()
        }

        LiveEventBus.get(ComNum.ADD_CAR, String::class.java).observe(this) {
            refreshLayout.autoRefresh()
        }
    }

    private fun getList() {
        // Requests the cart; DialogCallback takes the context. On success, the selection, price
        // and select-all icon are reset before the new data is shown.
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/goodsCar/getGoodsCarList", this, object : DialogCallback<ResponseBean<MutableList<ShoppingCarListBean>>>(context) {
            override fun onSuccess(response: Response<ResponseBean<MutableList<ShoppingCarListBean>>>) {
                selectPrice = 0f
                mSelectList.clear()
                text_all_price.text = "￥$selectPrice"
                text_all_selected.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context!!, R.mipmap.icon_option1), null, null, null)
                goodsAllSize = 0
                // Counts goods across all shops. For example, shops holding 2 and 3 goods give
                // goodsAllSize 5.
                for (i in response.body().data) {
                    goodsAllSize += i.goodsList.size
                }
                adapter.setNewInstance(response.body().data)
            }

            override fun onFinish() {
                super.onFinish()
                // Closes the refresh header whether the request succeeded or failed.
                refreshLayout.closeHeaderOrFooter()
            }
        })
    }

    /**
     * 清空购物车
     */
    fun clearCar() {
        // On success, shows the returned message and reloads, which resets the selection through
        // getList.
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/goodsCar/emptyCar", this, object : DialogCallback<BaseMessageBean>(context) {
            override fun onSuccess(response: Response<BaseMessageBean>) {
                ToastUtils.show(response.body().data)
                getList()
            }
        })
    }

    /**
     * 删除购物车选中商品
     */
    fun deleteCar() {
        val map = HashMap<String, String>()
        var ids = ""
        // Joins the selected goodsIds with commas, then drops the trailing comma. For example, ids
        // 5 and 9 give "5,9," and then "5,9".
        for (i in mSelectList.indices) {
            ids += "${mSelectList[i].goodsId},"
        }
        ids = ids.substring(0, ids.length - 1)
        map["goodsIds"] = ids
        // Sends the ids as the goodsIds parameter. On success, reloads the cart so the removed
        // goods and the old selection disappear.
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/goodsCar/deleteCarGoods", this, map, object : DialogCallback<BaseMessageBean>(context) {
            override fun onSuccess(response: Response<BaseMessageBean>) {
                ToastUtils.show(response.body().data)
                getList()
            }
        })
    }

}
