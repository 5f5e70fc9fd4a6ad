/*
 * Shows a user's extra profile fields as label and value rows, one per ExtendBean.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.vo.User;

public class ExtendAdapter extends CommonAdapter<User.ExtendBean> {
    public ExtendAdapter(Context context) {
        super(context, R.layout.contacts_item_extend);
    }

    @Override
    public void convert(ViewHolder viewHolder, User.ExtendBean extend, int position) {
        // A null entry leaves the row's text unchanged, so a recycled row keeps the text of its
        // earlier entry.
        if (extend != null) {
            viewHolder.setText(R.id.tv_label, extend.getName());
            viewHolder.setText(R.id.tv_title, extend.getValue());
        }
    }
}
