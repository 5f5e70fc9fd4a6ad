/*
 * Base of the row renderers that CombineMessageAdapter caches, one per type: getView inflates or
 * reuses a row view, and bindView fills it from one message.
 */
package com.galnovex.sns.im.adapter.combine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.entity.message.YYCombineMessage;

public abstract class BaseCombineRow {

    private Context context;

    public BaseCombineRow(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 是否绑定默认的头像，时间等布局
     */
    public boolean isBindCommonView(){
        // Returning false makes the adapter skip filling the shared name, avatar and time views.
        return true;
    }
    
    public abstract View getView(View convertView, ViewGroup parent);

    public abstract View bindView(View view, YYCombineMessage yyMessage);

    public abstract int getRowType();
}
