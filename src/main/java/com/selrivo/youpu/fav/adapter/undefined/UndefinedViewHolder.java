/*
 * Row holder for the fixed unhandled-type layout; it adds no views of its own.
 */
package com.selrivo.youpu.fav.adapter.undefined;

import android.view.View;

import com.selrivo.youpu.fav.adapter.FavoriteRowViewHolder;

public class UndefinedViewHolder extends FavoriteRowViewHolder {
    public UndefinedViewHolder(View view) {
        super(view);
    }
}
