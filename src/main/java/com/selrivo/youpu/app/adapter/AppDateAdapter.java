/*
 * Shows a searchable list of AppDate entries in a RecyclerView, one app_sort_item row per entry,
 * with an icon, a keyword-styled name, a home-page marker and an install progress ring. Callers
 * pass the data and the search keyword together through setItems, which rebinds every row.
 * onBindViewHolder reads that same list and keyword, and it forwards row clicks to the listener
 * registered with setItemClickListener. Install progress for "iuap" packages is read from the
 * SummerAppManager singleton at bind time, so the ring changes only when the row is rebound.
 */
package com.selrivo.youpu.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.cache2.SummerAppManager;
import com.selrivo.youpu.vo.AppDate;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.view.FanProgressBar;
import com.galnovex.sns.im.util.common.YMStringUtils;

import java.util.ArrayList;
import java.util.List;

public class AppDateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list so getItemCount works before setItems is called. After setItems it
     * is the caller's own list object, which clearItems empties in place.
     */
    private List<AppDate> items = new ArrayList<AppDate>();

    private Context context;

    private LayoutInflater inflater;

    private DisplayImageOptions imageOptions;

    /**
     * Search text handed to highlightName on every bind. It changes only through setItems.
     */
    private String keyword;

    private AppDateClickListener listener;

    public AppDateAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageOptions = ImageLoaderUtil.getDisplayImageOptions(R.drawable.icon_defult_app_round,
                new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
    }

    /**
     * The list and keyword are replaced together so the styled names always match the rows on
     * screen. notifyDataSetChanged then rebinds every visible row.
     */
    public void setItems(List<AppDate> items, String keyword) {
        this.items = items;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same holder type, so onCreateViewHolder ignores viewType.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppDateHolder(inflater.inflate(R.layout.app_sort_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AppDateHolder) {
            AppDateHolder contactHolder = (AppDateHolder) holder;
            // Reset first because holders are recycled. Otherwise a ring left visible by an
            // earlier row would stay on screen when the branches below leave it alone, as for a
            // non-"iuap" app or one that is not opened.
            contactHolder.progressBar.setVisibility(View.INVISIBLE);

            ImageLoader.getInstance().displayImage(items.get(position).getIcon().trim(), contactHolder.appIcon,
                    imageOptions);
            contactHolder.appName.setVisibility(View.VISIBLE);
            contactHolder.appName.setText(highlightName(items.get(position).getName()));
            contactHolder.checkIcon.setVisibility(View.GONE);
            if (items.get(position).getIs_home().equals("1")) {// 是否加入首页
                contactHolder.checkedStatus.setVisibility(View.VISIBLE);
            } else {
                contactHolder.checkedStatus.setVisibility(View.INVISIBLE);
            }
            if ("iuap".equals(items.get(position).getPackagetype())) {
                // The ring fills to the remainder of the reported percent, so 30 gives 70. A
                // negative value keeps it hidden.
                int percent = SummerAppManager.getInstance().getInstallPercent(
                        items.get(position).getId());

                if (percent < 0) {
                    contactHolder.progressBar.setVisibility(View.INVISIBLE);
                } else if (SummerAppManager.getInstance().isAppOpened(items.get(position).getId())) {
                    contactHolder.progressBar.setProgress(100 - percent);
                    contactHolder.progressBar.setVisibility(View.VISIBLE);
                }
            }

            // The listener captures this bind's position and looks the item up when the row is
            // tapped. setItemClickListener must have been called before any row is tapped, because
            // listener is invoked without a check.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, v, items.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so passing null to setItems shows an empty list instead
        // of failing here.
        return items == null || items.size() == 0 ? 0
                : items.size();
    }

    public void setItemClickListener(AppDateClickListener listener) {
        this.listener = listener;
    }

    class AppDateHolder extends RecyclerView.ViewHolder {

        ImageView checkedStatus;

        ImageView appIcon;

        TextView appName;

        TextView progressText;

        FrameLayout progressLayout;

        ImageView checkIcon;

        View calendarLayout;

        FanProgressBar progressBar;

        public AppDateHolder(View view) {
            super(view);
            checkedStatus = (ImageView) view.findViewById(R.id.icon_app_checked_status);
            appIcon = (ImageView) view.findViewById(R.id.app_icon);
            appName = (TextView) view.findViewById(R.id.app_name);
            progressText = (TextView) view.findViewById(R.id.main_gridview_progress);
            progressLayout = (FrameLayout) view.findViewById(R.id.progress_layout);
            checkIcon = (ImageView) view.findViewById(R.id.icon_app_check);
            calendarLayout = view.findViewById(R.id.calendar_layout);
            progressBar = (FanProgressBar) view.findViewById(R.id.roundProgressBar);
        }

    }

    private SpannableStringBuilder highlightName(String name) {
        // A null or empty name becomes "" before styling, so a null name with keyword "ma" yields
        // empty text.
        String highlightName = TextUtils.isEmpty(name) ? "" : name;
        SpannableStringBuilder builder = YMStringUtils.initStyle(highlightName,
                keyword, context.getResources().getColor(R.color.blue_normal));
        return builder;
    }

    /**
     * Clears the list object itself, so a list the caller passed to setItems is emptied too, and
     * then redraws.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }

        notifyDataSetChanged();
    }

    public interface AppDateClickListener {

        void onItemClick(int position, View v, AppDate appDate);
    }
}
