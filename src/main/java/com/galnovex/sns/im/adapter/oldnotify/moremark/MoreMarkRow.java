/*
 * Supplies the "see more" row in the old notification list. getView inflates the fixed layout only
 * when no recycled view is passed in. bindView hands the view back unchanged because this row
 * shows no message data.
 */
package com.galnovex.sns.im.adapter.oldnotify.moremark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.oldnotify.BaseNotifyRow;
import com.galnovex.sns.im.entity.YYMessage;

/**
 * 查看更多的Item项
 */
public class MoreMarkRow extends BaseNotifyRow {


    public MoreMarkRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.oldnotify_item_moremark, parent, false);
        }
        return convertView;
    }


    /**
     * The model is ignored, so every bound instance of this row looks the same.
     */
    @Override
    public View bindView(final View view, YYMessage model) {
        return view;
    }

}
