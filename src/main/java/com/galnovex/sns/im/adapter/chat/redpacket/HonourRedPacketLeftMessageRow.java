/*
 * Left-side honour red packet row. It inflates the left honour red packet layout only for a new
 * view and tags it with a HonourRedPacketViewHold that the inherited bindView reads.
 */
package com.galnovex.sns.im.adapter.chat.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class HonourRedPacketLeftMessageRow extends HonourRedPacketMessageRow {

    public HonourRedPacketLeftMessageRow(Context context, ChatAdapterOpertionListener adapterOpertionListener) {
        super(context, adapterOpertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.chat_item_left_honour_redpacket, viewGroup, false);
            convertView.setTag(new HonourRedPacketViewHold(convertView));
        }
        return convertView;
    }

    /**
     * 获取chatView type值，这边返回的type值需要查看{@link MessageEnum}里是否已有，避免冲突。
     */
    @Override
    public int getRowType() {
        // This is not a rain ordinal, so the parent uses the im_honour tip, the honor_mark icon
        // and the group or user detail link.
        return MessageEnum.HONOUR_REDPACKET_LEFT_ENUM.ordinal();
    }

}
