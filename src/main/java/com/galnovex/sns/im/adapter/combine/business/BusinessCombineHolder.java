/*
 * View holder for the business message row: it finds the share icon, title, content and clickable
 * container once, so recycled rows skip repeated findViewById calls.
 */
package com.galnovex.sns.im.adapter.combine.business;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.combine.BaseCombineRowHolder;

public class BusinessCombineHolder extends BaseCombineRowHolder {
    /**
     * 分享文件的图标
     */
    public ImageView shareIcon;
    /**
     * 分享文件的名称
     */
    public TextView shareTitle;
    /**
     * 分享的内容
     */
    public TextView shareContent;
    public View container;

    public BusinessCombineHolder(View convertView) {
        super(convertView);
        shareIcon = (ImageView) convertView.findViewById(R.id.share_icon);
        shareTitle = (TextView) convertView.findViewById(R.id.share_name);
        // shareContent is bound to the view with id share_size.
        shareContent = (TextView) convertView.findViewById(R.id.share_size);
        container = convertView.findViewById(R.id.container);
    }
}
