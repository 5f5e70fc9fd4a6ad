/*
 * Left-side honour rain row. It inflates the left honour rain layout only for a new view and tags
 * it with a HonourRedPacketViewHold for the inherited bindView.
 */
package com.galnovex.sns.im.adapter.chat.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class HonourRainLeftMessageRow extends HonourRedPacketMessageRow {

    public HonourRainLeftMessageRow(Context context, ChatAdapterOpertionListener adapterOpertionListener) {
        super(context, adapterOpertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.chat_item_left_honour_rain_redpacket, viewGroup, false);
            convertView.setTag(new HonourRedPacketViewHold(convertView));
        }
        return convertView;
    }

    /**
     * 获取chatView type值，这边返回的type值需要查看{@link MessageEnum}里是否已有，避免冲突。
     */
    @Override
    public int getRowType() {
        // Returning a rain ordinal is what makes isHonourRain true in the parent, which selects
        // the rain tip, the rain icon and the rain_detail link.
        return MessageEnum.HONOUR_RAIN_LEFT_ENUM.ordinal();
    }

}
