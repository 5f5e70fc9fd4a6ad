/*
 * Adds nothing to BaseRowViewHolder; both undefined rows attach it as the tag of each view they
 * inflate.
 */
package com.galnovex.sns.im.adapter.chat.undefined;

import android.view.View;

import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

/**
 * 自定义消息ViewHolder
 */
public class UndefinedRowViewHolder extends BaseRowViewHolder {

    public UndefinedRowViewHolder(View convertView) {
        super(convertView);
    }
}
