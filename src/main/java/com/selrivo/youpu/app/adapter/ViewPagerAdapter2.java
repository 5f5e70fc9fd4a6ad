/*
 * Pages through a fixed list of ready-made views. instantiateItem adds the view at a position to
 * the container and returns that same view as the page key, and isViewFromObject matches keys by
 * identity. A null list gives zero pages.
 */
package com.selrivo.youpu.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter2 extends PagerAdapter {

    private List<View> views;

    public ViewPagerAdapter2(List<View> views) {
        this.views = views;
    }

    // 销毁arg1位置的界面
    @Override
    public void destroyItem(ViewGroup container, int arg1, Object arg2) {
        container.removeView(views.get(arg1));
    }

    @Override
    public int getCount() {

        return views == null ? 0 : views.size();
    }

    // 初始化arg1位置的界面
    @Override
    public Object instantiateItem(ViewGroup container, int arg1) {
        container.addView(views.get(arg1));
        return views.get(arg1);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

}
