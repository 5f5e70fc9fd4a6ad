/*
 * Caches the file row's size text, type icon, file name and file area, looked up once by id from
 * the inflated row so each rebind can reuse them.
 */
package com.galnovex.sns.im.adapter.chat.file;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

/**
 * File消息holder
 */
public class FileRowViewHolder extends BaseRowViewHolder {

    TextView fileSize;
    ImageView fileIcon;
    TextView fileName;
    /**
     * The container that FileMessageRow gives the click and long-click handlers to.
     */
    View fileArea;

    public FileRowViewHolder(View convertView) {
        super(convertView);

        fileSize = (TextView) convertView.findViewById(R.id.chat_item_file_size);
        fileIcon = (ImageView) convertView.findViewById(R.id.chat_item_file_icon);
        fileName = (TextView) convertView.findViewById(R.id.chat_item_file_name);
        fileArea = convertView.findViewById(R.id.chat_item_file);
    }

}
