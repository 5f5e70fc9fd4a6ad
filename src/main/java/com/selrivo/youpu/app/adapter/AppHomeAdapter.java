/*
 * Binds a list of App records to home-screen grid cells, each showing a rounded icon, a name, a
 * check icon and, for the app with id "25", today's weekday and day of month. getView reuses the
 * cell's holder and passes it to fillHolder, which also wires a delete confirmation dialog.
 * Confirming marks the app unstored in AppDb, drops it from the list and refreshes. The list is
 * shared by reference through the constructor, setApps and getApps, and insertApp and removeApp
 * change it in place. Refreshes can be muted with setNotifyEnabled.
 */
package com.selrivo.youpu.app.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.UnifyAppManager;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.vo.App;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AppHomeAdapter extends BaseAdapter {
    /**
     * Held weakly so the adapter does not keep the activity alive; it is read again each time the
     * delete dialog is built, so the dialog gets whatever the reference holds at that moment.
     */
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;
    private List<App> apps;
    /**
     * Preference store from UnifyAppManager; its DELETE_STATUS flag decides whether the cells show
     * the delete icon.
     */
    private SharedPreferences prefs;
    private static final String TAG = AppHomeAdapter.class.getName();
    private DisplayImageOptions displayOptions;
    /**
     * When false, notifyDataSetChanged calls are dropped, not queued, so a later call is needed
     * once it is true again.
     */
    private boolean notifyEnabled = true;
    /**
     * Guards only insertApp; the other changes to the list here take no lock.
     */
    private final Object lock = new Object();
    private final int viewTypeNormal = 2;
    private final int viewTypeHeader = 0;
    private final int viewTypeCalendar = 1;

    public AppHomeAdapter(Activity activity, List<App> apps) {
        activityRef = new WeakReference<>(activity);
        this.apps = apps;
        inflater = LayoutInflater.from(activity);
        prefs = UnifyAppManager.getInstance().getSharedPreferences2();
        // Icons load with the default app drawable as fallback and a rounded-corner displayer
        // whose radius is 15dp converted to pixels for this activity's screen.
        displayOptions = ImageLoaderUtil.getDisplayImageOptions(
                R.drawable.app_icon_default, new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(Util.dip2px(
                        activity, 15)));
    }

    @Override
    public int getCount() {
        return apps == null ? 1 : apps.size();
    }

    @Override
    public Object getItem(int position) {
        return getApp(position);
    }

    public App getApp(int position) {
        // Returns null instead of throwing when there is no list or the position is past its end,
        // e.g. position 3 on a 3-item list.
        return apps != null && apps.size() > position ? apps.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppHomeHolder holder;
        if (convertView == null) {
            holder = new AppHomeHolder();
            // Inflated without a parent, so the layout root's own layout parameters are not
            // applied.
            convertView = inflater.inflate(R.layout.item_app_homepage, null);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.icon_app_checked_status);
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.app_name);
            holder.progressText = (TextView) convertView.findViewById(R.id.main_gridview_progress);
            holder.progressLayout = (FrameLayout)convertView.findViewById(R.id.progress_layout);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.icon_app_check);
            holder.calendarLayout = convertView.findViewById(R.id.calendar_layout);
            holder.weekText = (TextView) convertView.findViewById(R.id.week_tv);
            holder.weekNumText = (TextView) convertView.findViewById(R.id.week_num_tv);

            // The holder is kept in the tag so a recycled cell skips the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (AppHomeHolder) convertView.getTag();
        }
        // Binding runs for new and recycled cells alike, so each visibility in fillHolder is set
        // on both branches of its condition to clear leftovers from the cell's previous app.
        fillHolder(holder, apps, position);
        return convertView;
    }

    private void fillHolder(final AppHomeHolder holder,
                            List<App> apps, final int position) {

         // Any exception while binding is logged under tag "dev". The remaining steps for that row
         // are then skipped.
         try {
            // The delete icon shows for all cells or none, driven by one shared preference flag
            // rather than by per-app state.
            if (prefs.getBoolean("DELETE_STATUS", false)) {
                holder.statusIcon.setVisibility(View.VISIBLE);
            } else {
                holder.statusIcon.setVisibility(View.INVISIBLE);
            }
            String iconUrl = apps.get(position).getIcon();
            // The URL is trimmed because surrounding spaces would change both the request and the
            // cache key.
            ImageLoader.getInstance().displayImage(iconUrl == null ? null : iconUrl.trim(), holder.icon, displayOptions);
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(apps.get(position).getName());
            holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The positive button confirms deletion; the negative button only closes the
                    // dialog.
                    new CustomDialog.Builder(activityRef.get()).setMessage(R.string.app_delect)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The flag is written true before removal, so the delete icons
                                    // stay visible on the rows left after the refresh.
                                    prefs.edit().putBoolean("DELETE_STATUS", true).commit();
                                    // Uses the position captured when this cell was bound; the
                                    // refresh right after rebinds the remaining cells with their
                                    // new positions.
                                    removeStoredApp(position);
                                    notifyDataSetChanged();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    }).create().show();
                }
            });
            // Is_increaseapp must be exactly "1" to show the check icon; null or any other value
            // hides it.
            if ("1".equals(apps.get(position).getIs_increaseapp())) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }

            //显示日历，只有 id 为 25 的应用才显示
            if ("25".equals(apps.get(position).getId())) {
                // DAY_OF_WEEK runs from Calendar.SUNDAY to SATURDAY and weekdayName turns it into
                // a Chinese weekday name.
                holder.weekText.setText(weekdayName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));

                // The day of month is zero-padded to two digits: 7 becomes "07", 15 stays "15".
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                String dayStr = day + "";
                if (day < 10) {
                    dayStr = "0" + day;
                }
                holder.weekNumText.setText(dayStr);
                holder.calendarLayout.setVisibility(View.VISIBLE);
            } else {
                // Set to GONE explicitly so a recycled calendar cell does not keep showing the
                // calendar for another app.
                holder.calendarLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("dev", e.toString());
        }
    }

    /**
     * Replaces the list reference without copying and refreshes, subject to notifyEnabled.
     */
    public void setApps(List<App> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    @Override
    public void notifyDataSetChanged() {
        if (notifyEnabled) {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Removes by equals(); the view is not refreshed here.
     */
    public void removeApp(App app) {
        if (apps != null) {
            apps.remove(app);
        }
    }

    /**
     * Inserts at index when it lies inside the list; an index at or past the end appends instead,
     * e.g. index 5 on a 3-item list lands at position 3. A negative index makes add throw, which
     * is caught and logged. No refresh happens here.
     */
    public void insertApp(App app, int index) {
        synchronized (lock) {
            if (apps != null && index < apps.size()) {
                try {
                    apps.add(index, app);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            } else if (apps != null) {
                apps.add(app);
            }
        }
    }

    /**
     * Marks the app not stored in AppDb and gives it a display_order one past the value from
     * getBigeestOrder, then removes it from the in-memory list; a failed remove is printed while
     * the database change stays.
     */
    private void removeStoredApp(int position) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("is_store", "0");
        values.put("display_order", AppDb.getInstance().getBigeestOrder() + 1);
        AppDb.getInstance().update(App.class, values, "id", apps.get(position).getId());
        try {
            apps.remove(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for any value other than the seven Calendar day constants.
     */
    private String weekdayName(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return "星期日";
            case Calendar.MONDAY:
                return "星期一";
            case Calendar.TUESDAY:
                return "星期二";
            case Calendar.WEDNESDAY:
                return "星期三";
            case Calendar.THURSDAY:
                return "星期四";
            case Calendar.FRIDAY:
                return "星期五";
            case Calendar.SATURDAY:
                return "星期六";
            default:
                return null;

        }
    }

    /**
     * Returns the live list, so changes made through it show up in the adapter.
     */
    public List<App> getApps() {
        return apps;
    }

    /**
     * Caches one cell's child views so rebinding avoids repeated lookups.
     */
    static class AppHomeHolder {
        ImageView statusIcon;
        ImageView icon;
        TextView name;
        TextView progressText;
        FrameLayout progressLayout;
        TextView weekText;
        TextView weekNumText;
        ImageView checkIcon;
        View calendarLayout;
    }

}
