/*
 * Shared base for both undefined-message rows: the subclasses supply getView and getRowType, and
 * binding does nothing.
 */
package com.galnovex.sns.im.adapter.chat.undefined;

import android.content.Context;
import android.view.View;

import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public abstract class UndefinedMessageRow extends BaseMessageRow {

    public UndefinedMessageRow(Context context, ChatAdapterOpertionListener chatAdapterOpertionListener) {
        super(context, chatAdapterOpertionListener);
    }

    /**
     * Returns rootView untouched, so no message data is ever written into these rows.
     */
    @Override
    public View bindView(View rootView, YYMessage yyMessage) {
        return rootView;
    }

}
