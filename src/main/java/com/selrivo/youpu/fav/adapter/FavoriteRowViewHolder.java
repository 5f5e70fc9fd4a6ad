/*
 * Holds a favorite row's shared header views, looked up once by id so the list adapter can bind
 * them on each reuse.
 */
package com.selrivo.youpu.fav.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;

/**
 * @Description: 策略模式的viewHolder
 *
 */
public class FavoriteRowViewHolder {

    protected TextView time;//收藏的时间
    /**头像*/
    protected ImageView icon;

    protected TextView title;
    /**内容*/
    protected TextView subTitle;
    /**更多*/
    protected View moreOpt;

    /**
     * subTitle is null when the row layout has no sub_title view, which is why the list adapter
     * checks it.
     */
    public FavoriteRowViewHolder(View view) {
        icon = (ImageView) view.findViewById(R.id.icon);
        title = (TextView) view.findViewById(R.id.title);
        time = (TextView) view.findViewById(R.id.time);
        subTitle = (TextView) view.findViewById(R.id.sub_title);
        moreOpt = view.findViewById(R.id.more_opt);
    }
}
