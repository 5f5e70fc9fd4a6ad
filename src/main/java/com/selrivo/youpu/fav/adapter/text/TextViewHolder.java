/*
 * Keeps the content TextView of a text favorite row, found once at inflation.
 */
package com.selrivo.youpu.fav.adapter.text;

import android.view.View;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.FavoriteRowViewHolder;

public class TextViewHolder extends FavoriteRowViewHolder {

    public TextView content;

    public TextViewHolder(View rootView) {
        super(rootView);
        this.content = (TextView) rootView.findViewById(R.id.content);
    }

}
