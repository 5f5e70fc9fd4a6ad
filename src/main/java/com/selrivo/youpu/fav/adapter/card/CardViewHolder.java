package com.selrivo.youpu.fav.adapter.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.FavoriteRowViewHolder;

/**
 * Caches the card row's text, avatar image and clickable body. The body is the view with id
 * content.
 */
public class CardViewHolder extends FavoriteRowViewHolder {

    public TextView cardContent;
    public ImageView cardAvatar;
    public View cardBody;

    public CardViewHolder(View view) {
        super(view);
        cardContent = (TextView)view.findViewById(R.id.card_content);
        cardAvatar = (ImageView)view.findViewById(R.id.card_avatar);
        cardBody = view.findViewById(R.id.content);
    }

}
