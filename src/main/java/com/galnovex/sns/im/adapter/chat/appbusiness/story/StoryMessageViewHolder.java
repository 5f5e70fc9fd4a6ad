/*
 * Caches the story card's child views, looked up once per inflated row, so StoryMessageRow can set
 * icon, title, content and click handler through public fields without repeated lookups.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.story;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

public class StoryMessageViewHolder extends BaseRowViewHolder {
  public  TextView tvContent;
    public ImageView ivTop;
    public View container;
    public  TextView tvTitle;

    public StoryMessageViewHolder(View view) {
        super(view);
        // container is the view that receives the card's click listener.
        container = view.findViewById(R.id.chat_item_app_story);

        ivTop = (ImageView) view.findViewById(R.id.iv_top);
        tvTitle = (TextView) view.findViewById(R.id.app_business_title);
        tvContent = (TextView) view.findViewById(R.id.app_business_content);
    }
}
