/*
 * Shows each ExtendBean as a pair in contacts_item_extend rows, with its name as the label and its
 * value as the title.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.vo.MemberInfoInQzRespBean;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;

public class UserCompanyInfoExtendAdapter extends CommonAdapter<MemberInfoInQzRespBean.QzBaseInfoBean.ExtendBean> {
    public UserCompanyInfoExtendAdapter(Context context) {
        super(context, R.layout.contacts_item_extend);
    }

    @Override
    public void convert(ViewHolder helper, MemberInfoInQzRespBean.QzBaseInfoBean.ExtendBean item, int position) {
        // A null item leaves the recycled row showing its previous texts.
        if (item != null) {
            helper.setText(R.id.tv_label, item.getName());
            helper.setText(R.id.tv_title, item.getValue());
        }
    }
}
