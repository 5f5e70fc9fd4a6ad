/*
 * Holds the share card's four views, looked up once by id from the inflated row so that
 * ShareMessageRow can bind them without repeated lookups. The BaseRowViewHolder constructor runs
 * first on the same parent view.
 */
package com.galnovex.sns.im.adapter.chat.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

public class ShareRowViewHolder extends BaseRowViewHolder {

    /**
     * These fields are package-private, so ShareMessageRow, in the same package, reads them
     * directly.
     */
    View shareContainer;
    ImageView shareImage;
    TextView shareTitle;
    TextView shareDesc;

    public ShareRowViewHolder(View parentView) {
        super(parentView);
        shareContainer = parentView.findViewById(R.id.chat_item_share);
        shareImage = (ImageView) parentView.findViewById(R.id.share_icon);
        shareTitle = (TextView) parentView.findViewById(R.id.share_title);
        shareDesc = (TextView) parentView.findViewById(R.id.share_desc);

    }
}
