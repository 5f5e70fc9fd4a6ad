/*
 * Creates the left-side view for a file message row: a null convertView is inflated from the left
 * file layout, wrapped in a FileRowViewHolder whose progress view is set up, and tagged with that
 * holder so FileMessageRow.bindView can fill it.
 */
package com.galnovex.sns.im.adapter.chat.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

/**
 * File消息（左边）
 */
public class FileLeftMessageRow extends FileMessageRow {

    public FileLeftMessageRow(Context context, ChatAdapterOpertionListener opOperationListener) {
        super(context, opOperationListener);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_file, parent, false);
            FileRowViewHolder viewHolder = new FileRowViewHolder(convertView);
            viewHolder.initProgressView(convertView);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    /**
     * The ordinal of FILE_LEFT_MESSAGE_ENUM differs from the one the right-side file row returns.
     */
    @Override
    public int getRowType() {
        return MessageEnum.FILE_LEFT_MESSAGE_ENUM.ordinal();
    }
}
