/*
 * Binds each address entry into the address row, showing the name, the phone, and the address
 * joined directly to its details with no separator.
 */
package com.sollevia.petshop.view.adapter.first;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sollevia.petshop.R;
import com.sollevia.petshop.bean.AddressListBean;

import java.util.List;

public class ManagerAddressRvAdapter extends BaseQuickAdapter<AddressListBean,BaseViewHolder> {
         public ManagerAddressRvAdapter(List<AddressListBean> data) {
            super(R.layout.rv_item_address, data);
         }

        @Override
        protected void convert(BaseViewHolder helper, AddressListBean item) {
            helper.setText(R.id.text_name, item.getUserName());
            helper.setText(R.id.text_phone, item.getUserPhone());
            helper.setText(R.id.text_address, item.getAddress() + item.getAddressDetails());
            // Both branches set the default tag's visibility, because a recycled row may still
            // carry the state left by a previous entry.
            if (item.isDefault()) {
                helper.setVisible(R.id.text_def, true);
            }else {
                helper.setGone(R.id.text_def, true);
            }


        }
    }
