/*
 * Base for the per-type row strategies of the favorites list: each subclass creates or reuses a
 * row view and fills its type-specific part, while the search keyword and context are kept here.
 */
package com.selrivo.youpu.fav.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.fav.entity.YYFavoriteList;

public abstract class BaseFavoriteRowAdapter {

    protected String keyword = "";

    private Context context;

    public BaseFavoriteRowAdapter(Context context) {
        this.context = context;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public abstract View createView(View convertView, ViewGroup parent);

    public abstract void bindView(View view, YYFavoriteList.Favorite favorite);

    public Context getContext() {
        return context;
    }

    /**
     * Returning false makes the list adapter skip its shared header binding for rows of this kind.
     */
    public boolean shouldBind(){
        return true;
    }
}
