/*
 * Extends the user search holder with an iv_tochat image, so the row has the user fields plus a
 * button for starting a chat.
 */
package com.galnovex.sns.im.adapter.search.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.galnovex.sns.im.R;

public class UserSearchChatViewHolder extends UserSearchViewHolder{
    public ImageView tochat;

    public UserSearchChatViewHolder(View view) {
        super(view);
        tochat = (ImageView)view.findViewById(R.id.iv_tochat);
    }
}
