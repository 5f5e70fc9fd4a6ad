/*
 * Shows app categories in a RecyclerView, each row a titled grid of AppDate entries, with an
 * optional footer view as the last row. getItemViewType and getItemCount work together to type the
 * rows. The last position becomes type 1 whenever a header or footer view is held, and every other
 * row is type 2, bound from an AppInfo in getItems(). Each bind builds a fresh AppGridAdapter,
 * whose constructor gathers that category's apps into the shared items2 list returned by
 * getItems2. The mode set at construction decides whether grid cells show edit check icons or the
 * home-page marker, and app taps are forwarded with the tapped AppDate.
 */
package com.selrivo.youpu.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.cache2.SummerAppManager;
import com.selrivo.youpu.view.MGridView;
import com.selrivo.youpu.vo.AppDate;
import com.selrivo.youpu.vo.AppInfo;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.view.FanProgressBar;
import com.galnovex.chaoke.base.esn.view.SegmentTitleView;

import java.util.ArrayList;
import java.util.List;

public class AppSortAdapter extends RecyclerListAdapter {

    private Context context;

    private DisplayImageOptions imageOptions;

    private LayoutInflater inflater;

    private AppSortClickListener clickListener;

    private View headerView;

    private View footerView;

    //模式：0 非编辑模式，1 编辑模式
    private int mode;

    /**
     * Returns the live list, not a copy. It covers only categories bound so far, because apps are
     * added as rows are bound.
     */
    public List<AppDate> getItems2() {
        return items2;
    }

    /**
     * Every AppGridAdapter built in bindViewHolder adds its apps here, skipping apps already
     * held, so each app appears at most once.
     */
    private List<AppDate> items2;

    public AppSortAdapter(Context context, int mode) {
        super();
        this.inflater = LayoutInflater.from(context);
        imageOptions = ImageLoaderUtil.getDisplayImageOptions(R.drawable.icon_defult_app_round,
                new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
        this.context = context;
        this.mode = mode;
        items2 = new ArrayList<AppDate>();
    }

    /**
     * The footer is assigned before notifying, so getItemCount already includes it and the
     * inserted position is the new last row. With 5 categories, that position is 5.
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // While a header or footer is held, the last position is always type 1. For example, 3
        // categories plus a footer make 4 rows, and position 3 is type 1.
        if ((headerView != null || footerView != null) && position == getItemCount() - 1) {
            return 1;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        int count;
        // One extra row is counted for each of the header and the footer, on top of the category
        // count.
        if (headerView == null && footerView == null) {
            count = getItems().size();
        } else if (headerView == null && footerView != null) {
            count = getItems().size() + 1;
        } else if (headerView != null && footerView == null) {
            count = getItems().size() + 1;
        } else {
            count = getItems().size() + 2;
        }
        return count;
    }

    @Override
    protected void bindViewHolder(List list, RecyclerView.ViewHolder holder, int position) {
        // 普通分类项
        if (getItemViewType(position) == 2) {
            // Binding reads the adapter's own getItems() rather than the list parameter, and each
            // type-2 position is used directly as the category index.
            if ((getItems() == null) || (getItems().isEmpty())) {
                return;
            }

            final AppInfo appInfo = (AppInfo) getItems().get(position);
            SortHolder sortHolder = (SortHolder) holder;
            sortHolder.titleView.setTitle(appInfo.getName());
            // A new grid adapter is made on every bind, which also adds this category's apps not yet
            // in items2.
            AppGridAdapter adapter = new AppGridAdapter(appInfo.getApp_datas());
            sortHolder.gridView.setAdapter(adapter);
            // appInfo is final, so the listener keeps this bind's category. The position it
            // receives is the grid index, which picks the tapped app within that category.
            sortHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (clickListener != null) {
                        clickListener
                                .onAppClick(parent, view, position, id, appInfo.getApp_datas().get(position));
                    }
                }
            });
        } else if (getItemViewType(position) == 0) {
            // 设置页头
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // The header and footer rows wrap the single views held by the adapter instead of
        // inflating new ones. Type 2 rows, and any type whose matching view is not held, inflate
        // item_app_center_sort.
        RecyclerView.ViewHolder holder = null;
        // 设置页头
        if (headerView != null && viewType == 0) {
            holder = new SortHolder(headerView);
            // 设置页脚
        } else if (footerView != null && viewType == 1) {
            holder = new FooterHolder(footerView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_app_center_sort, parent, false);
            holder = new SortHolder(view);
        }
        return holder;
    }

    /**
     * Plain holder around footerView; bindViewHolder leaves it untouched.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Holds the app grid and the segment title for one category row, looked up by id in whatever
     * view it wraps.
     */
    public class SortHolder extends RecyclerView.ViewHolder {

        public MGridView gridView;

        public SegmentTitleView titleView;

        public SortHolder(View itemView) {
            super(itemView);
            gridView = (MGridView) itemView.findViewById(R.id.m_gridview);
            titleView = (SegmentTitleView) itemView.findViewById(R.id.st_clssify);
        }

    }

    public void setItemClickListener(AppSortClickListener listener) {
        clickListener = listener;
    }

    public interface AppSortClickListener {

        /**
         * item点击事件
         */
        void onAppClick(AdapterView<?> parent, View view, int position, long id, AppDate appDate);
    }

    /**
     * Grid cell adapter for one category's apps. Its constructor also merges those apps into
     * items2, using contains so that an app equal to one already held is not added twice.
     */
    class AppGridAdapter extends BaseAdapter {

        private List<AppDate> data;

        public AppGridAdapter(List<AppDate> data) {
            super();
            this.data = data;
            // Each app costs a linear contains scan of items2, so building the adapter grows with
            // the total number of apps collected so far.
            for (AppDate appDate : data) {
                if (!items2.contains(appDate)) {
                    items2.add(appDate);
                }
            }
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder is built only for newly inflated cells. Recycled cells reuse the tagged
            // holder, and their visible state is reset below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.app_sort_item, parent, false);
                GridItemHolder holder = new GridItemHolder();
                holder.checkedStatus = (ImageView) convertView
                        .findViewById(R.id.icon_app_checked_status);
                holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.appName = (TextView) convertView.findViewById(R.id.app_name);
                holder.progressText = (TextView) convertView
                        .findViewById(R.id.main_gridview_progress);
                holder.progressLayout = (FrameLayout) convertView
                        .findViewById(R.id.progress_layout);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.icon_app_check);
                holder.progressBar = (FanProgressBar) convertView.findViewById(R.id.roundProgressBar);
                convertView.setTag(holder);
            }

            GridItemHolder holder = (GridItemHolder) convertView.getTag();
            // The icon URL is trimmed of surrounding whitespace before loading.
            ImageLoader.getInstance().displayImage(data.get(position).getIcon().trim(), holder.appIcon,
                    imageOptions);
            holder.appName.setText(data.get(position).getName());

            // In mode 1 the marker is hidden and the check icon shows checked when is_home is "1",
            // unchecked otherwise. In mode 0 the check icon is hidden and the marker follows
            // is_home. Any other mode leaves both as they were.
            if (mode == 1) {// 编辑模式
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkedStatus.setVisibility(View.GONE);
                if (data.get(position).getIs_home().equals("1")) {// 是否加入首页
                    holder.checkIcon.setImageResource(R.drawable.icon_app_checked);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.icon_app_unchecked);
                }
            } else if (mode == 0) {// 非编辑模式
                holder.checkIcon.setVisibility(View.GONE);
                if (data.get(position).getIs_home().equals("1")) {// 是否加入首页
                    holder.checkedStatus.setVisibility(View.VISIBLE);
                } else {
                    holder.checkedStatus.setVisibility(View.INVISIBLE);
                }
            }
            // The progress bar is hidden for non-"iuap" packages. A negative percent hides it.
            // Otherwise it shows only for an opened app, filled to 100 - percent, so 30 gives 70.
            if ("iuap".equals(data.get(position).getPackagetype())) {
                int percent = SummerAppManager.getInstance().getInstallPercent(
                        data.get(position).getId());

                if (percent < 0) {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                } else if (SummerAppManager.getInstance().isAppOpened(data.get(position).getId())) {
                    holder.progressBar.setProgress(100 - percent);
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class GridItemHolder {

            ImageView checkedStatus;

            ImageView appIcon;

            TextView appName;

            TextView progressText;

            FrameLayout progressLayout;

            ImageView checkIcon;

            FanProgressBar progressBar;
        }
    }
}
