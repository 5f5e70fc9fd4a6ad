/*
 * Holder for the unrecognized-message row; it stores no views beyond what the base holder keeps.
 */
package com.galnovex.sns.im.adapter.combine.undefine;

import android.view.View;

import com.galnovex.sns.im.adapter.combine.BaseCombineRowHolder;

/**
 * 未知的消息类型
 * 
 */
public class UndefineCombineHolder extends BaseCombineRowHolder {

    public UndefineCombineHolder(View rowView) {
        super(rowView);
    }
}
