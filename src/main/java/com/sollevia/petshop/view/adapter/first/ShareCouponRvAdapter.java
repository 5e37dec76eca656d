/*
 * Binds each share-for-coupon entry: its name, a validity period built from two int2Date calls,
 * the share progress, a three-character action button, and a coupon style chosen by type. Types 1
 * and 2 get their own colours, icons and price layout; any other type value falls through to the
 * cash-coupon style.
 */
package com.sollevia.petshop.view.adapter.first;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.ActivityCouponListBean;
import com.sollevia.petshop.utils.ComMethod;

import java.util.List;

public class ShareCouponRvAdapter extends BaseQuickAdapter<ActivityCouponListBean, BaseViewHolder> {
    public ShareCouponRvAdapter(List<ActivityCouponListBean> data) {
        super(R.layout.rv_item_share_coupon, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ActivityCouponListBean item) {
        helper.setText(R.id.text_name, item.getName());
        helper.setText(R.id.text_time, "有效期：" + ComMethod.int2Date(item.getStartTime()) + "-" +
                ComMethod.int2Date(item.getEndTime()));
        // Example: days 5 and meDays 2 show 分享5天可得，已分享2天.
        helper.setText(R.id.text_share_info, "分享" + item.getDays() + "天可得，" + "已分享" + item.getMeDays() + "天");
        // "领取" shows once the shared days reach the required days. A smaller count shows "去分享".
        if (item.getMeDays() >= item.getDays()) {
            helper.setText(R.id.btn_text1, "领");
            helper.setText(R.id.btn_text2, "取");
            // Hiding the third character makes the button read two characters; the other branch
            // must show it again because rows are recycled.
            helper.setGone(R.id.btn_text3, true);
        }else {
            helper.setVisible(R.id.btn_text3, true);
            helper.setText(R.id.btn_text1, "去");
            helper.setText(R.id.btn_text2, "分");
            helper.setText(R.id.btn_text3, "享");
        }

        // Each branch sets the visibility of text_rmb, text_zhe and text_condition, so a row
        // recycled from another coupon type keeps none of the old states.
        if (item.getType() == 1) {
            // 满减券
            helper.setText(R.id.text_coupon_type, "满减券");
            helper.setImageResource(R.id.image_type, R.mipmap.b);
            helper.setBackgroundResource(R.id.btn_layout, R.drawable.round_main_40);
            helper.setBackgroundResource(R.id.view_guide, R.drawable.shape_dash_line_blue);
            helper.setVisible(R.id.text_rmb, true);
            helper.setGone(R.id.text_zhe, true);
            helper.setVisible(R.id.text_condition, true);
            // The amount is subPrice, and the condition line shows the full-price threshold.
            helper.setText(R.id.text_price, item.getSubPrice());
            helper.setText(R.id.text_condition, "满" + item.getFullPrice() + "元可用");

        } else if (item.getType() == 2) {
            // 折扣券
            helper.setText(R.id.text_coupon_type, "折扣券");
            helper.setImageResource(R.id.image_type, R.mipmap.r);
            helper.setBackgroundResource(R.id.btn_layout, R.drawable.round_f0567e_40);
            helper.setBackgroundResource(R.id.view_guide, R.drawable.shape_dash_line_red);
            helper.setGone(R.id.text_rmb, true);
            helper.setVisible(R.id.text_zhe, true);
            helper.setGone(R.id.text_condition, true);
            // The discount is multiplied by 10.0 and printed with a decimal, so 0.5 shows as 5.0.
            helper.setText(R.id.text_price, "" + item.getDiscount()*10.0);
        } else {
            // 现金券
            helper.setText(R.id.text_coupon_type, "现金券");
            helper.setImageResource(R.id.image_type, R.mipmap.o);
            helper.setBackgroundResource(R.id.btn_layout, R.drawable.round_fc9847_40);
            helper.setBackgroundResource(R.id.view_guide, R.drawable.shape_dash_line_yellow);
            helper.setVisible(R.id.text_rmb, true);
            helper.setGone(R.id.text_zhe, true);
            helper.setVisible(R.id.text_condition, true);
            // This condition line shows a fixed note instead of a threshold, and the amount comes
            // from getPrice.
            helper.setText(R.id.text_condition, "现金券一次只能使用一张");
            helper.setText(R.id.text_price, item.getPrice());
        }
    }
}
