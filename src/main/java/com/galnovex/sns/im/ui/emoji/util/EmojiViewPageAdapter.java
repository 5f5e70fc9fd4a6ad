/*
 * Serves a fixed list of prebuilt GridView pages to a ViewPager. Each page view doubles as its own
 * key: instantiateItem adds the view at a position and returns it, isViewFromObject compares by
 * identity, and destroyItem removes that same view. The list is kept by reference, and getCount
 * reads its size directly.
 */
package com.galnovex.sns.im.ui.emoji.util;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

public class EmojiViewPageAdapter extends PagerAdapter {

    private List<GridView> mViews;

    public EmojiViewPageAdapter(List<GridView> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View emoji = mViews.get(position);
        container.addView(emoji);
        return emoji;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
