package com.galnovex.sns.im.adapter.combine.file;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.combine.BaseCombineRowHolder;

/**
 * 合并消息-->文件消息的ViewHolder
 */
public class FileCombineHolder extends BaseCombineRowHolder {
    public TextView fileName;
    public TextView fileSize;
    public ImageView fileIcon;
    /**
     * The tappable area that opens the file.
     */
    public View container;

    public FileCombineHolder(View view) {
        super(view);
        fileName = (TextView) view.findViewById(R.id.file_name);
        fileSize = (TextView) view.findViewById(R.id.file_size);
        fileIcon = (ImageView) view.findViewById(R.id.file_icon);
        container = view.findViewById(R.id.container);
    }
}
