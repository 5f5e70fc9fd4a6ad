/*
 * Holds the notification card's child views, looked up once from the inflated layout, so
 * AppNotifyMessageRow can set texts, visibilities and click listeners through fields on every
 * bind.
 */
package com.galnovex.sns.im.adapter.chat.appnotify;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

public class AppNotifyViewHolder extends BaseRowViewHolder {
    public  TextView title;
    public  TextView content;
    public View card;
    public  View accept;
    public  View  link;
    public  View arraw;
    public  View refuse;
    public TextView state;
    public View linkLine;

    /**
     * The two icon slots and their masks are package-private. The row in the same package shows
     * one pair and hides the other depending on the chat group id.
     */
    ImageView icon2;
   ImageView icon1;
    public ImageView icon1Mask;
    public ImageView icon2Mask;

    public AppNotifyViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.app_notify_title);
        content = (TextView) view.findViewById(R.id.app_notify_content);
        card = view.findViewById(R.id.chat_item_app_notify);


        // accept, refuse and state are shown only for invitation notices, while link, arraw and
        // linkLine form the detail link row.
        accept = view.findViewById(R.id.app_notify_accept);
        link = view.findViewById(R.id.app_notify_link);
        arraw = view.findViewById(R.id.app_notify_arraw);
        refuse = view.findViewById(R.id.app_notify_refuse);
        state = (TextView) view.findViewById(R.id.app_notify_state);
        linkLine = view.findViewById(R.id.app_notify_line);

        icon2 = (ImageView)view.findViewById(R.id.chat_item_photo2);
        icon1 = (ImageView) view.findViewById(R.id.chat_item_photo);

        icon1Mask = (ImageView) view.findViewById(R.id.chat_item_photo_mask);
        icon2Mask = (ImageView) view.findViewById(R.id.chat_item_photo2_mask);

    }
}
