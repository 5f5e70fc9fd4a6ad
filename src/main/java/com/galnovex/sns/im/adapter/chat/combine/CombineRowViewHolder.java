package com.galnovex.sns.im.adapter.chat.combine;

import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

/**
 * 合并转发消息的ViewHolder: the title and the summary of the combined messages.
 */
public class CombineRowViewHolder extends BaseRowViewHolder {
    TextView title;
    TextView content;

    public CombineRowViewHolder(View convertView) {
        super(convertView);
        title = (TextView) convertView.findViewById(R.id.chat_item_combine_title);
        content = (TextView) convertView.findViewById(R.id.chat_item_combine_content);
    }
}
