/*
 * Shows a news card with the article as title, its source as the second line, and an icon loaded
 * through Glide. Tapping the root opens the detail URL in XYWebViewActivity. It shares its layout
 * and view ids with CookCard, and looks up child views on every render. Chat messages are not
 * rendered.
 */
package com.galnovex.ai.xiaoyoulibrary.schedule;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnovex.ai.xiaoyoulibrary.ResourceIds;
import com.galnovex.ai.xiaoyoulibrary.activity.XYWebViewActivity;
import com.galnovex.ai.xiaoyoulibrary.schedule.callback.ResultCallback2;
import com.galnovex.sns.im.entity.YYMessage;

import org.json.JSONObject;

/**
 * 新闻卡片
 */
public class NewsCard extends BaseCard {
    
    private LinearLayout root;
    private ImageView icon;
    private TextView titleView;
    private TextView contentView;
    
    /**
     * The callback is not stored; taps open the web page directly instead of reporting back.
     */
    public NewsCard(Activity ctx, ResultCallback2 cb) {
        super(ctx);
    }
    
    @Override
    public View createView() {
        return activity.getLayoutInflater().inflate(ResourceIds.ChatLayouts.xy_news_cook_label, null);
    }
    
    @Override
    public void renderMessage(View view, YYMessage m, ResultCallback2 cb) {
    }
    
    @Override
    public void renderData(View view, JSONObject data, ResultCallback2 cb) {
        if (view == null) {
            return;
        }
        icon = (ImageView) view.findViewById(ResourceIds.ChatIds.news_cook_icon);
        titleView = (TextView) view.findViewById(ResourceIds.ChatIds.tv_label_title);
        contentView = (TextView) view.findViewById(ResourceIds.ChatIds.tv_news_cook);
        root = (LinearLayout) view.findViewById(ResourceIds.ChatIds.news_cook_root);
        // A missing "detailurl" becomes an empty string, which is still passed to the web view on
        // tap.
        final String detailUrl = data.optString("detailurl");
        // Each render replaces the listener, so a tap always uses the URL from the latest bind.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newsIntent = new Intent(activity, XYWebViewActivity.class);
                newsIntent.putExtra("url", detailUrl);
                activity.startActivity(newsIntent);
            }
        });
        if (data != null) {
            // News reads the "article" and "source" keys into the same views where CookCard reads
            // "name" and "info".
            String title = data.optString("article");
            titleView.setText(title);
            String source = data.optString("source");
            contentView.setText(source);
            String iconUrl = data.optString("icon");
            loadImage(iconUrl, icon);
        }
    }
    
    /**
     * Glide.with(activity) ties the load to the activity's lifecycle; the icon is center-cropped
     * to fill the ImageView.
     */
    private void loadImage(String url, ImageView imageView) {
        Glide.with(activity)
                .load(url)
                .centerCrop()
                .into(imageView);
    }
}
