/*
 * Fallback row for notification types that have no specific row. getView and bindView both return
 * null instead of a view.
 */
package com.galnovex.sns.im.adapter.oldnotify.undefined;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.adapter.oldnotify.BaseNotifyRow;
import com.galnovex.sns.im.entity.YYMessage;

public class UndefinedNotifyRow extends BaseNotifyRow {

    public UndefinedNotifyRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // No layout is inflated, so a null view is returned whether or not convertView is given.
        return null;
    }

    @Override
    public View bindView(View view,YYMessage model) {
        return null;
    }

}
