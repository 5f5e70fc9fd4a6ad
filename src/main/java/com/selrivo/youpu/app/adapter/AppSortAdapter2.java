/*
 * Lists menu entries grouped into sections, each row with a title, description, rounded icon and
 * action button, plus a weekday and date badge on the entry with id "25". Sections come from each
 * item's getMenuSection, and the catalog header shows only on the first row of its section, found
 * by scanning from the top. Stored state is read from the App table in AppDb on every bind and
 * click. The button adds an unstored app to the store with the next display_order. Tapping the row
 * opens AppDetailActivity for a result with an AppDate copied from the entry.
 */
package com.selrivo.youpu.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.AppDetailActivity;
import com.selrivo.youpu.app.UnifyAppManager;
import com.selrivo.youpu.vo.AppDate;
import com.selrivo.youpu.vo.MenuItemBean;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.App;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AppSortAdapter2 extends BaseAdapter implements SectionIndexer {

    /**
     * Holds one row's child views, cached in the row's tag.
     */
    static final class AppSortHolder {
        TextView catalogText;
        TextView titleText;
        TextView descText;
        ImageView logoView;
        LinearLayout menuItemLayout;
        Button actionButton;
        TextView weekText;
        TextView weekNumText;
        View calendarLayout;
    }

    private SharedPreferences prefs;
    private Context context;
    private Activity activity;

    /**
     * Must be non-null: the count, the item lookups and the section scans all read it directly.
     */
    private List<MenuItemBean> menuItems = null;

    private DisplayImageOptions displayOptions;
    private final int viewTypeNormal = 2;

    private final int viewTypeHeader = 0;

    private final int viewTypeCalendar = 1;

    public AppSortAdapter2(Activity activity, Context context,
                           List<MenuItemBean> menuItemBeans) {
        this.context = context;
        this.activity = activity;
        this.menuItems = menuItemBeans;
        prefs = UnifyAppManager.getInstance().getSharedPreferences2();
        // Icons use a rounded displayer with a 15dp radius in pixels, and the default app icon as
        // fallback.
        displayOptions = ImageLoaderUtil
                .getDisplayImageOptions(R.drawable.app_icon_default,
                        new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(Util.dip2px(context, 15)));
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

    public MenuItemBean getMenuItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        MenuItemBean menuItem = getMenuItem(position);
        // Only id "25" maps to the calendar type; every other row gets the header type.
        return "25".equals(menuItem.getId()) ? viewTypeCalendar : viewTypeHeader;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MenuItemBean item = menuItems.get(position);
        final AppSortHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AppSortHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.app_sort_right_item, null);
            viewHolder.menuItemLayout = (LinearLayout) convertView
                    .findViewById(R.id.menu_item);
            viewHolder.catalogText = (TextView) convertView
                    .findViewById(R.id.catalog);
            viewHolder.titleText = (TextView) convertView
                    .findViewById(R.id.title);
            viewHolder.descText = (TextView) convertView
                    .findViewById(R.id.des);
            viewHolder.logoView = (ImageView) convertView.findViewById(R.id.logo);
            viewHolder.actionButton = (Button) convertView.findViewById(R.id.btn);
            viewHolder.calendarLayout = convertView.findViewById(R.id.calendar_layout);
            viewHolder.weekText = (TextView) convertView.findViewById(R.id.week_tv);
            viewHolder.weekNumText = (TextView) convertView.findViewById(R.id.week_num_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppSortHolder) convertView.getTag();
        }

        // current section
        int section = getSectionForPosition(position);
        // first position in a section
        int positionForSection = getPositionForSection(section);
        // Sections must be contiguous for each group to be labelled once: with sections
        // [0,0,1,1,2], row 2 is the first of section 1 and shows the catalog, while row 3 hides
        // it.
        if (position == positionForSection) {
            viewHolder.catalogText.setVisibility(View.VISIBLE);
            viewHolder.catalogText.setText(item.getMenuTag());
        } else {
            viewHolder.catalogText.setVisibility(View.GONE);
        }
        viewHolder.titleText.setText(item.getName());
        // A null or empty description falls back to the no_description string.
        if (StringUtils.isNullOrEmpty(item.getDes())) {
            viewHolder.descText.setText(context.getString(R.string.no_description));
        } else {
            viewHolder.descText.setText(item.getDes());
        }
        // The icon URL is trimmed before loading, so it must not be null.
        ImageLoader.getInstance().displayImage(item.getIcon().trim(), viewHolder.logoView, displayOptions);
        // Both branches set the same background; only the label differs, open for stored apps and
        // the add label otherwise.
        if (isStored(position)) {
            viewHolder.actionButton.setBackgroundResource(R.drawable.selector_app_add);
            viewHolder.actionButton.setText(context.getString(R.string.open));
        } else {
            viewHolder.actionButton.setBackgroundResource(R.drawable.selector_app_add);
            viewHolder.actionButton.setText(context.getString(R.string.add_sort_app));
        }
        // Stored state is queried again on click rather than reused from binding, so a change made
        // since the row was drawn is honoured.
        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStored(position)) {
                    openApp(position);
                } else {
                    addToStore(position);
                }
            }
        });
        viewHolder.menuItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 16 marks this launch for the activity's onActivityResult; the
                // detail screen gets the AppDate under app_data and the stored flag under
                // classify_is_add.
                Intent intent = new Intent(context, AppDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("app_data", toAppDate(position));
                intent.putExtras(bundle);
                intent.putExtra("classify_is_add", isStored(position));
                activity.startActivityForResult(intent, 16);
            }
        });

        //显示日历，只有 id 为 25 的应用才显示
        if ("25".equals(item.getId())) {
            // Weekday name plus a zero-padded day, e.g. 3 becomes "03".
            viewHolder.weekText.setText(weekdayName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));

            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            String dayStr = day + "";
            if (day < 10) {
                dayStr = "0" + day;
            }
            viewHolder.weekNumText.setText(dayStr);
            viewHolder.calendarLayout.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly so a recycled calendar row does not show it for another item.
            viewHolder.calendarLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Looks the app up in AppDb by the menu item's id and counts only is_store "1" as stored; a
     * matching App row must exist.
     */
    private boolean isStored(int position) {
        App app = AppDb.getInstance().query(App.class, "id", menuItems.get(position).getId());
        return "1".equals(app.getIs_store());
    }

    /**
     * Copies the menu item's fields one by one into a new AppDate, which must be Serializable to
     * travel in the detail activity's Bundle.
     */
    private AppDate toAppDate(int position) {
        MenuItemBean item = menuItems.get(position);
        AppDate appDate = new AppDate();
        appDate.setApp_type(item.getApp_type());
        appDate.setName(item.getName());
        appDate.setQz_id(item.getQz_id());
        appDate.setDisplay(item.getDisplay());
        appDate.setPower(item.getPower());
        appDate.setMtime(item.getMtime());
        appDate.setApp_company(item.getApp_company());
        appDate.setClassify_id(item.getClassify_id());
        appDate.setHighest_ver(item.getHighest_ver());
        appDate.setLowest_ver(item.getLowest_ver());
        appDate.setDisplay_order(item.getDisplay_order());
        appDate.setIcon(item.getIcon());
        appDate.setId(item.getId());
        appDate.setUrl(item.getUrl());
        appDate.setNewAnnounceNum(item.getNewAnnounceNum());
        appDate.setIs_home(item.getIs_home());
        appDate.setDes(item.getDes());
        return appDate;
    }

    private void openApp(int position) {
    }

    /**
     * Gives the app a display_order one past that of the first stored app returned by the
     * display_order query, e.g. 5 becomes 6, or 1 when no app is stored, and marks it stored.
     */
    private void addToStore(int position) {
        String appId = menuItems.get(position).getId();
        List<App> storedApps = AppDb.getInstance().queryForAllOrderby(App.class, "is_store", "1", "display_order", false);
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("display_order", storedApps == null || storedApps.size() == 0 ? 1 : storedApps.get(0).getDisplay_order() + 1);
        values.put("is_store", "1");
        AppDb.getInstance().update(App.class, values, "id", appId);
        for (int i = 0; i < menuItems.size(); i++) {
            if (appId.equals(menuItems.get(i).getId())) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("is_store", "1");
                AppDb.getInstance().update(App.class, values, "id", appId);
            }
        }
        // The refresh makes each row query isStored again, so this row's label switches to open.
        notifyDataSetChanged();
    }

    @Override
    public int getSectionForPosition(int position) {
        return menuItems.get(position).getMenuSection();
    }

    @Override
    public int getPositionForSection(int section) {
        int position;

        for (position = 0; position < getCount(); position++) {
            if (menuItems.get(position).getMenuSection() == section)
                break;
        }
        if (position == getCount())
            position = -1;
        return position;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Returns null for values other than Calendar.SUNDAY through SATURDAY.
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
}
