/*
 * Holds the avatar, member-name and resend-icon views that chat rows share. Each is looked up once
 * by id when the row is created, so binding code can reuse the fields.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;
import com.galnovex.ai.xiaoyoulibrary.ui.RoundImageView;

public class ChatItemViewHolder extends RecyclerView.ViewHolder {

    public RoundImageView photo;
    public ImageView resendIcon;
    public TextView nameView;

    /**
     * findViewById returns null for an id the inflated row lacks, so layouts without one of these
     * views leave that field null.
     */
    public ChatItemViewHolder(View itemView) {
        super(itemView);
        photo = (RoundImageView) itemView.findViewById(ResourceIds.ChatIds.chat_item_photo);
        nameView = (TextView) itemView.findViewById(ResourceIds.ChatIds.member_icon_name);
        resendIcon = (ImageView) itemView.findViewById(ResourceIds.ChatIds.chat_item_resend);
    }

}
