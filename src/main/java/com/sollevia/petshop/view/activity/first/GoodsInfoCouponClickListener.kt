/*
 * Shows the goods page's coupons in a bottom sheet and lets the user claim one. Each click builds
 * a fresh dialog and adapter from activity.mCouponList, so nothing carries over between openings.
 * A tap on an item's btn_layout claims that coupon through activity.receiveCoupon unless it is
 * already received. Both that tap and the cancel button close the sheet.
 */
package com.sollevia.petshop.view.activity.first

import android.os.Build
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sollevia.petshop.R
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.adapter.first.CouponRvAdapter

@RequiresApi(Build.VERSION_CODES.KITKAT)
class GoodsInfoCouponClickListener(private var activity: GoodsInfoActivity) : View.OnClickListener{
    override fun onClick(v: View?) {
        val dialog = BottomSheetDialog(activity,R.style.dialog_bottom_full)
        val dialogView = (activity).layoutInflater.inflate(R.layout.dialog_pet_coupon,null)
        val rv_list = dialogView.findViewById<RecyclerView>(R.id.rv_list)
        val layoutManager = LinearLayoutManager(activity)
        rv_list.layoutManager = layoutManager
        val adapter = CouponRvAdapter(ArrayList())
        rv_list.adapter = adapter
        // The adapter starts with an empty list, and setNewInstance then replaces it with the
        // activity's coupon list.
        adapter.setNewInstance(activity.mCouponList)
        adapter.addChildClickViewIds(R.id.btn_layout)
        adapter.setOnItemChildClickListener { adapter1, view, position ->
            val item = adapter.data.get(position)
            // An already received coupon sends no request, but the tap still closes the sheet.
            if(!item.receive){
                activity.receiveCoupon(item.couponId.toString())
            }
            dialog.dismiss()
        }
        val btn_cancel = dialogView.findViewById<View>(R.id.btn_cancel)
        activity.rxClick(btn_cancel).subscribe {
            dialog.dismiss()
        }.let {
            // The subscription is registered with the activity through addDisposable, so the
            // activity keeps it after onClick returns.
            activity.addDisposable(it)
        }
        dialog.setContentView(dialogView)
        // More than four coupons pins the list at 420 dp so it scrolls inside the sheet; for
        // example, 5 coupons give 420 dp, and 4 or fewer wrap their content. The cast needs
        // rv_list's parent in the layout to be a LinearLayout.
        if(adapter.data.size > 4){
            (rv_list.layoutParams as LinearLayout.LayoutParams).height =
                ComMethod.dp2px(activity, 420)
        }else{
            (rv_list.layoutParams as LinearLayout.LayoutParams).height =
                LinearLayout.LayoutParams.WRAP_CONTENT
        }
        dialog.show()
    }

}
