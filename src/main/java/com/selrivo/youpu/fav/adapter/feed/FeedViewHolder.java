/*
 * Holds the three views of one feed favorite row, looked up once by id. The adapter writes the
 * post text to nameView, the image or placeholder to iconView, and the click target to
 * containerView.
 */
package com.selrivo.youpu.fav.adapter.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.FavoriteRowViewHolder;

public class FeedViewHolder extends FavoriteRowViewHolder {

    protected TextView nameView;
    protected ImageView iconView;
    protected View containerView;
    public FeedViewHolder(View view) {
        super(view);
        nameView = (TextView)view.findViewById(R.id.feed_name);
        iconView = (ImageView)view.findViewById(R.id.feed_icon);
        containerView = view.findViewById(R.id.container);
    }

}
