/*
 * Holder kept in each enterprise update row's view tag; it adds nothing to the base holder.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.enterprise;

import android.view.View;

import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

/**
 * function : 企业微动态业务消息布局
 */
public class EnterpriseUpdateBusinessViewHolder extends BaseRowViewHolder {

    public EnterpriseUpdateBusinessViewHolder(View rootView) {
        super(rootView);
    }
}
