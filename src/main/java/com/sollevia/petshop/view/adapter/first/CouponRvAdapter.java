/*
 * Binds each coupon to a row with a validity range, a short button label and a body styled by
 * coupon type. The label depends on whether the coupon has been received, on its status and, in
 * one case, on the mineType flag, which the owner sets before binding. Status 3 swaps every type's
 * icon, button background and dashed line for grey ones. Each type branch sets the currency sign,
 * the discount mark and the condition to visible or gone, so a recycled row does not keep the
 * layout of the coupon it showed before.
 */
package com.sollevia.petshop.view.adapter.first;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.CouponListBean;
import com.sollevia.petshop.utils.ComMethod;

import java.util.List;

public class CouponRvAdapter extends BaseQuickAdapter<CouponListBean, BaseViewHolder> {

    /**
     * Defaults to false. It matters only for a received coupon with status 1: true hides the first
     * button slot and shows 已领取, false shows the slot and 即使用.
     */
    private boolean mineType = false;

    public boolean isMineType() {
        return mineType;
    }

    public void setMineType(boolean mineType) {
        this.mineType = mineType;
    }

    public CouponRvAdapter(List<CouponListBean> couponListBeans) {
        super(R.layout.rv_item_coupon, couponListBeans);
    }

    @Override
    protected void convert(BaseViewHolder holder, CouponListBean bean) {

        // Both timestamps go through ComMethod.int2Date and are joined with a hyphen after the
        // 有效期： label.
        holder.setText(R.id.text_time,"有效期："+ ComMethod.int2Date(bean.getStartTime())+"-"+ComMethod.int2Date(bean.getEndTime()));

        // A received coupon picks its label by status: 1 gives the usable or already-received
        // text, 2 gives 已使用 and 3 gives 已过期. In the status 2 and 3 cases the first slot is hidden.
        if (bean.getReceive()){
            if (bean.getStatus() == 1){
                if (isMineType()){
                    holder.setGone(R.id.btn_text1,true);
                    holder.setText(R.id.btn_text2,"已");
                    holder.setText(R.id.btn_text3,"领");
                    holder.setText(R.id.btn_text4,"取");
                }else{
                    holder.setVisible(R.id.btn_text1,true);
                    holder.setText(R.id.btn_text2,"即");
                    holder.setText(R.id.btn_text3,"使");
                    holder.setText(R.id.btn_text4,"用");
                }
            }else if (bean.getStatus() == 2){
                holder.setGone(R.id.btn_text1,true);
                holder.setText(R.id.btn_text2,"已");
                holder.setText(R.id.btn_text3,"使");
                holder.setText(R.id.btn_text4,"用");
            }else if (bean.getStatus() == 3){
                holder.setGone(R.id.btn_text1,true);
                holder.setText(R.id.btn_text2,"已");
                holder.setText(R.id.btn_text3,"过");
                holder.setText(R.id.btn_text4,"期");
            }
        }else {
            holder.setVisible(R.id.btn_text1,true);
            holder.setText(R.id.btn_text2,"即");
            holder.setText(R.id.btn_text3,"领");
            holder.setText(R.id.btn_text4,"取");
        }

        // Type 1 shows the currency sign, the amount taken off and a spend threshold; a full price
        // of 100 reads 满100元可用.
        if (bean.getType() == 1){
            holder.setText(R.id.text_coupon_type,"满减券");
            // Status 3 takes the grey icon, button and dash line. The same grey or colour choice
            // is repeated in every type branch, and only the colour differs.
            if (bean.getStatus() == 3){
                holder.setImageResource(R.id.image_type,R.drawable.e);
                holder.setBackgroundResource(R.id.btn_layout,R.drawable.round_gray_40);
                holder.setBackgroundResource(R.id.view_guide,R.drawable.shape_dash_line_gray);
            }else {
                holder.setImageResource(R.id.image_type,R.mipmap.b);
                holder.setBackgroundResource(R.id.btn_layout,R.drawable.round_main_40);
                holder.setBackgroundResource(R.id.view_guide,R.drawable.shape_dash_line_blue);
            }
            holder.setVisible(R.id.text_rmb,true);
            holder.setGone(R.id.text_zhe,true);
            holder.setVisible(R.id.text_condition,true);
            holder.setText(R.id.text_price,bean.getSubPrice());
            holder.setText(R.id.text_condition,"满"+bean.getFullPrice()+"元可用");
        }else if (bean.getType() == 2){
            holder.setText(R.id.text_coupon_type,"折扣券");
            if (bean.getStatus() == 3){
                holder.setImageResource(R.id.image_type,R.drawable.e);
                holder.setBackgroundResource(R.id.btn_layout,R.drawable.round_gray_40);
                holder.setBackgroundResource(R.id.view_guide,R.drawable.shape_dash_line_gray);
            }else {
                holder.setImageResource(R.id.image_type,R.mipmap.r);
                holder.setBackgroundResource(R.id.btn_layout,R.drawable.round_f0567e_40);
                holder.setBackgroundResource(R.id.view_guide,R.drawable.shape_dash_line_red);
            }
            holder.setGone(R.id.text_rmb,true);
            holder.setVisible(R.id.text_zhe,true);
            holder.setGone(R.id.text_condition,true);
            holder.setText(R.id.text_price,(bean.getDiscount()*10)+"");
        }else {
            holder.setText(R.id.text_coupon_type,"现金券");
            if (bean.getStatus() == 3){
                holder.setImageResource(R.id.image_type,R.drawable.e);
                holder.setBackgroundResource(R.id.btn_layout,R.drawable.round_gray_40);
                holder.setBackgroundResource(R.id.view_guide,R.drawable.shape_dash_line_gray);
            }else {
                holder.setImageResource(R.id.image_type,R.mipmap.o);
                holder.setBackgroundResource(R.id.btn_layout,R.drawable.round_fc9847_40);
                holder.setBackgroundResource(R.id.view_guide,R.drawable.shape_dash_line_yellow);
            }
            holder.setVisible(R.id.text_rmb,true);
            holder.setGone(R.id.text_zhe,true);
            holder.setVisible(R.id.text_condition,true);
            holder.setText(R.id.text_condition,"现金券一次只能使用一张");
            holder.setText(R.id.text_price,bean.getPrice());
        }
    }
}
