/*
 * Supplies favorite-list rows for favorites of an unhandled type. createView inflates a fixed
 * layout only when there is no view to recycle and tags it with its holder, and bindView leaves
 * the row exactly as inflated.
 */
package com.selrivo.youpu.fav.adapter.undefined;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.BaseFavoriteRowAdapter;
import com.selrivo.youpu.fav.entity.YYFavoriteList;

/**
 * 未定义类型的adapter
 */
public class UndefinedAdapter extends BaseFavoriteRowAdapter {

    public UndefinedAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.favorite_undefine_item, parent, false);
            convertView.setTag(new UndefinedViewHolder(convertView));
        }
        return convertView;
    }

    /**
     * Nothing here depends on the favorite, so a reused row needs no rebinding.
     */
    @Override
    public void bindView(View view, YYFavoriteList.Favorite entity) {
    }

}
