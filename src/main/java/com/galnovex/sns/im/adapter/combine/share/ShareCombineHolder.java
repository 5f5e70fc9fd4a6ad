/*
 * Keeps the icon, title, description and container views of one shared-item row, found once in the
 * inflated layout. The title comes from the share_name id and the description text from the
 * share_size id.
 */
package com.galnovex.sns.im.adapter.combine.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.combine.BaseCombineRowHolder;

/**
 * 合并消息-->分享消息的ViewHolder
 */
public class ShareCombineHolder extends BaseCombineRowHolder {
    public ImageView shareIcon;
    public TextView shareTitle;
    public TextView shareContent;
    public View shareContainer;

    public ShareCombineHolder(View view) {
        super(view);
        
        this.shareIcon = (ImageView) view.findViewById(R.id.share_icon);
        this.shareTitle = (TextView) view.findViewById(R.id.share_name);
        this.shareContent = (TextView) view.findViewById(R.id.share_size);
        this.shareContainer = view.findViewById(R.id.share_container);
    }
}
