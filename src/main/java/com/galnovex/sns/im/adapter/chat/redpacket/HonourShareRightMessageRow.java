/*
 * Right-side honour share row. It inflates the right honour share layout only for a new view, runs
 * initRightView on the new holder, and tags the view with that holder for the inherited bindView.
 */
package com.galnovex.sns.im.adapter.chat.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class HonourShareRightMessageRow extends HonourShareMessageRow {

    public HonourShareRightMessageRow(Context context, ChatAdapterOpertionListener adapterOpertionListener) {
        super(context, adapterOpertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.chat_item_right_honour_share, viewGroup, false);
            HonourRedPacketViewHold viewHolder = new HonourRedPacketViewHold(convertView);
            // Runs only when the view is newly inflated; recycled views keep this prepared holder
            // in their tag.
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
        return MessageEnum.HONOUR_SHARE_RIGHT_ENUM.ordinal();
    }

}
