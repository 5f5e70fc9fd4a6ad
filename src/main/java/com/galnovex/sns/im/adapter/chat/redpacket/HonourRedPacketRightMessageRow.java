/*
 * Right-side honour red packet row. It inflates the right honour red packet layout only for a new
 * view, runs initRightView on the new holder, and tags the view with that holder for the inherited
 * bindView.
 */
package com.galnovex.sns.im.adapter.chat.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class HonourRedPacketRightMessageRow extends HonourRedPacketMessageRow {

    public HonourRedPacketRightMessageRow(Context context, ChatAdapterOpertionListener adapterOpertionListener) {
        super(context, adapterOpertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.chat_item_right_honour_redpacket, viewGroup, false);
            HonourRedPacketViewHold viewHolder = new HonourRedPacketViewHold(convertView);
            // Called only on first inflation; a reused view keeps the holder already prepared
            // here.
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
        // This is not a rain ordinal, so the parent picks the group or user detail link by chat
        // type.
        return MessageEnum.HONOUR_REDPACKET_RIGHT_ENUM.ordinal();
    }

}
