/*
 * Fallback row for combined-message entries whose type is not recognized: it inflates a
 * placeholder layout once, tags it with an empty holder, and returns it unchanged when bound, so
 * nothing from the message is shown.
 */
package com.galnovex.sns.im.adapter.combine.undefine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.combine.BaseCombineRow;
import com.galnovex.sns.im.adapter.combine.CombineMessageEnum;
import com.galnovex.sns.im.entity.message.YYCombineMessage;

/**
 * 无法识别的消息对象
 * 
 */
public class UndefineCombieRow extends BaseCombineRow{

    public UndefineCombieRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // A recycled view already carries its holder tag, so only a fresh view is inflated and
        // tagged.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.combine_undefine_item, parent, false);
            UndefineCombineHolder undefineViewHolder = new UndefineCombineHolder(convertView);
            convertView.setTag(undefineViewHolder);
        }
        return convertView;
    }

    @Override
    public View bindView(View convertView, final YYCombineMessage yyMessage) {
        return convertView;
    }

    @Override
    public int getRowType() {
        return CombineMessageEnum.undefine.ordinal();
    }
}
