/*
 * Left-side honour share row. It inflates the left honour share layout only for a new view and
 * tags it with the HonourRedPacketViewHold that the share and public bindView methods read.
 */
package com.galnovex.sns.im.adapter.chat.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class HonourShareLeftMessageRow extends HonourShareMessageRow {

    public HonourShareLeftMessageRow(Context context, ChatAdapterOpertionListener adapterOpertionListener) {
        super(context, adapterOpertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.chat_item_left_honour_share, viewGroup, false);
            convertView.setTag(new HonourRedPacketViewHold(convertView));
        }
        return convertView;
    }

    /**
     * 获取chatView type值，这边返回的type值需要查看{@link MessageEnum}里是否已有，避免冲突。
     */
    @Override
    public int getRowType() {
        // Share rows inherit from the public row, which has no rain check, so only the layout and
        // the colors set them apart.
        return MessageEnum.HONOUR_SHARE_LEFT_ENUM.ordinal();
    }

}
