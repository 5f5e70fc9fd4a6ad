/*
 * Fills a horizontal list of AppPlugin entries. Each cell shows a title plus either a numeric
 * count (showtype 0) or a remote icon with an install progress ring (showtype 1). The constructor
 * fixes the list's height at 66 dp and keeps a reference to the list, so each new cell can take a
 * quarter of the list's current width. setPlugins swaps in new data and redraws, and progress
 * state is read from the SummerAppManager singleton on each getView.
 */
package com.selrivo.youpu.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.cache2.SummerAppManager;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.view.FanProgressBar;
import com.galnovex.chaoke.base.esn.view.HorizontalListView;
import com.galnovex.chaoke.base.esn.vo.AppPlugin;
import com.galnovex.sns.im.util.common.DensityUtils;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class AppPluginAdapter extends BaseAdapter {

    private List<AppPlugin> plugins;

    private DisplayImageOptions imageOptions;

    private Context context;

    private static int screenWidth;

    /**
     * Height in dp used both for the whole strip and for each cell.
     */
    private int itemHeight = 66;

    /**
     * Kept so getView can size cells from the list's width at the moment each cell is inflated.
     */
    private HorizontalListView listView;

    public AppPluginAdapter(List<AppPlugin> plugins, Context context, HorizontalListView listView) {
        super();
        this.plugins = plugins;
        imageOptions = ImageLoaderUtil.getDisplayImageOptions(R.drawable.icon_defult_app_round,
                new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
        this.context = context;
        screenWidth = DensityUtils.getScreenWidth(context);
        int height = DensityUtil.dip2px(itemHeight);
        this.listView = listView;
        // Runs in the constructor, so the list passed in must already have layout params.
        setListHeight(listView, height);
    }

    public void setPlugins(List<AppPlugin> plugins) {
        this.plugins = plugins;
        this.notifyDataSetChanged();
    }

    public void setListHeight(HorizontalListView listView, int height) {
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = height;
        listView.setLayoutParams(layoutParams);
    }

    @Override
    public int getCount() {
        // Reads the stored list directly, so the list given to the constructor or to setPlugins
        // must not be null.
        return plugins.size();
    }

    @Override
    public Object getItem(int position) {
        return plugins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_multi_plugin, parent,
                    false);
            // Four cells fill the list's width, so a 1000 px list gives 250 px cells. Recycled
            // cells keep the width they were first given.
            int width = (int) (listView.getWidth() / 4.0f);
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, DensityUtil
                    .dip2px(itemHeight)));
            PluginHolder holder = new PluginHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.logo);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.progressBar = (FanProgressBar) convertView.findViewById(R.id.roundProgressBar);
            convertView.setTag(holder);
        }

        PluginHolder holder = (PluginHolder) convertView.getTag();

        AppPlugin plugin = plugins.get(position);

        // Reset on every bind because cells are recycled. Only an opened showtype-1 plugin makes
        // the ring visible again.
        holder.progressBar.setVisibility(View.INVISIBLE);
        holder.title.setText(plugin.getName());
        if (plugin.getShowtype() == 0) {
            // A count cell shows no icon. Any pending load for this recycled ImageView is
            // cancelled before it is cleared, so a late load cannot fill it.
            ImageLoader.getInstance().cancelDisplayTask(holder.logo);
            holder.logo.setImageDrawable(null);
            holder.count.setText(String.valueOf(plugin.getCount()));
            holder.count.setVisibility(View.VISIBLE);
        } else if (plugin.getShowtype() == 1) {
            ImageLoader.getInstance().displayImage(plugin.getIconurl(), holder.logo,
                    imageOptions);
            holder.count.setVisibility(View.GONE);

            // Progress is looked up by getPluginIdPlus. A negative percent keeps the ring hidden;
            // otherwise an opened plugin shows 100 - percent, so 25 fills 75.
            int percent = SummerAppManager.getInstance().getInstallPercent(plugin.getPluginIdPlus());

            if (percent < 0) {
                holder.progressBar.setVisibility(View.INVISIBLE);
            } else if (SummerAppManager.getInstance().isAppOpened(plugin.getPluginIdPlus())) {
                holder.progressBar.setProgress(100 - percent);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    class PluginHolder {

        public ImageView logo;

        public TextView title;

        public TextView count;

        public FanProgressBar progressBar;
    }

}
