/*
 * Asks the user to confirm before cancelling a group order. Only the right-hand "确定" button calls
 * activity.cancelGroupOrder. The left "取消" callback is empty, so choosing it sends no request.
 */
package com.sollevia.petshop.view.activity.first

import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.custom.DialogYesOrNoCallBack

@RequiresApi(Build.VERSION_CODES.KITKAT)
class GoodsInfoGroupClickListener(
    private var activity: GoodsInfoActivity,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        ComMethod.openYesOrNoDialog(
            activity,
            "您确定要取消拼团吗？",
            "取消",
            "确定",
            object : DialogYesOrNoCallBack {
                override fun onRightClick() {
                    // 取消拼团订单
                    activity.cancelGroupOrder()
                }

                override fun onLeftClick() {
                }
            }
        )
    }
}
