/*
 * Right-side variant of the honour public row. It inflates the right honour layout only for a new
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

public class HonourPublicRightMessageRow extends HonourPublicMessageRow {

    public HonourPublicRightMessageRow(Context context, ChatAdapterOpertionListener adapterOpertionListener) {
        super(context, adapterOpertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.chat_item_right_honour_rain_redpacket, viewGroup, false);
            HonourRedPacketViewHold viewHolder = new HonourRedPacketViewHold(convertView);
            // The left variant skips this call; it runs only on first inflation, because reused
            // views keep the holder already in their tag.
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
        // Ordinals follow declaration order in MessageEnum, so reordering its constants changes
        // this value.
        return MessageEnum.HONOUR_PUBLIC_RIGHT_ENUM.ordinal();
    }

}
