package com.galnovex.sns.im.adapter.chat.revoke;

import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

/**
 * 撤回消息的ViewHolder: the one line that tells who revoked the message.
 */
public class RevokeRowViewHolder extends BaseRowViewHolder {
    TextView revoke;

    public RevokeRowViewHolder(View convertView) {
        super(convertView);
        revoke = (TextView) convertView.findViewById(R.id.chat_item_revoke);
    }
}
