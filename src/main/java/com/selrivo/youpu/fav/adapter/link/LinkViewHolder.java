/*
 * Holds the icon, title and clickable container of a link favorite row, looked up once when the
 * row is inflated so each later bind reuses them.
 */
package com.selrivo.youpu.fav.adapter.link;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.FavoriteRowViewHolder;

public class LinkViewHolder extends FavoriteRowViewHolder {

    public ImageView shareIcon;

    public TextView shareName;

    public View container;

    public LinkViewHolder(View rootView) {
        super(rootView);
        this.shareIcon = (ImageView) rootView.findViewById(R.id.share_icon);
        this.shareName = (TextView) rootView.findViewById(R.id.share_name);
        this.container = (View) rootView.findViewById(R.id.container);
    }

}
