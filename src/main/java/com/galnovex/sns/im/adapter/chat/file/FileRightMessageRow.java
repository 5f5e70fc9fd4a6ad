/*
 * Creates the right-side view for a file message row: a null convertView is inflated from the
 * right file layout, wrapped in a FileRowViewHolder set up through initRightView rather than
 * initProgressView, and tagged with that holder so FileMessageRow.bindView can fill it.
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
 * File消息（右边）
 */
public class FileRightMessageRow extends FileMessageRow {

    public FileRightMessageRow(Context context, ChatAdapterOpertionListener opOperationListener) {
        super(context, opOperationListener);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_file, parent, false);
            FileRowViewHolder viewHolder = new FileRowViewHolder(convertView);
            viewHolder.initRightView(convertView);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    /**
     * The ordinal of FILE_RIGHT_MESSAGE_ENUM differs from the one the left-side file row returns.
     */
    @Override
    public int getRowType() {
        return MessageEnum.FILE_RIGHT_MESSAGE_ENUM.ordinal();
    }
}
