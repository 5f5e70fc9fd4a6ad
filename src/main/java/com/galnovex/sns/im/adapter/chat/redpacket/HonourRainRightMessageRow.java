/*
 * Right-side honour rain row, using the same layout as the right honour public row. On a newly
 * inflated view it runs initRightView on the holder before setting the holder as the view's tag.
 */
package com.galnovex.sns.im.adapter.chat.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class HonourRainRightMessageRow extends HonourRedPacketMessageRow {

    public HonourRainRightMessageRow(Context context, ChatAdapterOpertionListener adapterOpertionListener) {
        super(context, adapterOpertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.chat_item_right_honour_rain_redpacket, viewGroup, false);
            HonourRedPacketViewHold viewHolder = new HonourRedPacketViewHold(convertView);
            viewHolder.initRightView(convertView);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    /**
     * 获取chatView type值，这边返回的type值需要查看{@link MessageEnum}里是否已有，避免冲突。
     */
    @Override
    public int getRowType() {
        // This is the second ordinal isHonourRain checks, so this row gets the rain tip, the rain
        // icon and the rain_detail link.
        return MessageEnum.HONOUR_RAIN_RIGHT_ENUM.ordinal();
    }

}
