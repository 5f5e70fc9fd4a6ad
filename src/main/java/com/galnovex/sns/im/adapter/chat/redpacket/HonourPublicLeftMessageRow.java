/*
 * Inflates the left-side honour layout only when no recycled view is passed in, and tags the new
 * view with a HonourRedPacketViewHold. The inherited bindView reads that holder back. The row type
 * returned here is how the list tells this row apart from the others.
 */
package com.galnovex.sns.im.adapter.chat.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class HonourPublicLeftMessageRow extends HonourPublicMessageRow {

    public HonourPublicLeftMessageRow(Context context, ChatAdapterOpertionListener adapterOpertionListener) {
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
        // Ordinals follow declaration order in MessageEnum, so reordering its constants changes
        // this value.
        return MessageEnum.HONOUR_PUBLIC_LEFT_ENUM.ordinal();
    }

}
