/*
 * Shows plugin entries as circular icons with titles and an install progress ring. For each
 * plugin, getView reads its install percentage and open state from the SummerAppManager singleton,
 * keyed by getPluginIdPlus, so every bind reflects that manager's state at that moment. The plugin
 * list is held by reference and swapped through setPlugins.
 */
package com.selrivo.youpu.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.cache2.SummerAppManager;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.view.FanProgressBar;
import com.galnovex.chaoke.base.esn.vo.AppPlugin;

import java.util.List;

public class AppPluginAdapter2 extends BaseAdapter {
    private List<AppPlugin> plugins;
    private Context context;
    private DisplayImageOptions displayOptions;

    public AppPluginAdapter2(List<AppPlugin> plugins, Context context) {
        this.plugins = plugins;
        this.context = context;
        // Icons are circle-cropped and sized by the dimen_65 resource, with the default app icon
        // as fallback.
        displayOptions = ImageLoaderUtil.getCircleDisplayImageOptions(
                context, R.drawable.app_icon_default,
                R.dimen.dimen_65);
    }

    @Override
    public int getCount() {
        return plugins == null ? 0 : plugins.size();
    }

    @Override
    public Object getItem(int position) {
        return plugins == null ? null : plugins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppPluginHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the item layout's own parameters
            // apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_create_plugin, parent, false);
            holder = new AppPluginHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.logo);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.progressBar = (FanProgressBar) convertView
                    .findViewById(R.id.roundProgressBar);
            holder.iconLayout = convertView.findViewById(R.id.ll_app_icon);
            convertView.setTag(holder);
        }
        AppPlugin plugin = plugins.get(position);
        // Read from the tag on new and recycled views alike, since a new view's holder was just
        // stored there.
        holder = (AppPluginHolder) convertView.getTag();
        holder.title.setText(plugin.getName());
        ImageLoader.getInstance().displayImage(plugin.getIconurl(), holder.icon, displayOptions);

        // A negative percentage hides the ring outright.
        int p = SummerAppManager.getInstance().getInstallPercent(plugin.getPluginIdPlus());
        if (p < 0) {
            holder.progressBar.setVisibility(View.GONE);
        } else {
            // The ring shows only while the app is also reported open; otherwise it stays hidden
            // even with a percentage.
            if (SummerAppManager.getInstance().isAppOpened(plugin.getPluginIdPlus())) {
                // The ring shows the remainder: a percentage of 30 gives progress 70.
                holder.progressBar.setProgress(100 - p);
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Only swaps the reference; the list redraws when notifyDataSetChanged is next called.
     */
    public void setPlugins(List<AppPlugin> plugins) {
        this.plugins = plugins;
    }

    class AppPluginHolder {
        public ImageView icon;
        public TextView title;
        public FanProgressBar progressBar;
        public View iconLayout;
    }

}
