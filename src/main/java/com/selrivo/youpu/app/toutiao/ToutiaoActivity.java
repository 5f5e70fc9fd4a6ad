/*
 * Hosts the headline news screen: a nav bar, a content frame showing the current tab's view, and a
 * drop-down menu of eight tab names. Picking a menu entry calls switchTab, which creates that
 * tab's NewsMenuFragment on first visit, puts its root view in the frame and marks it for refresh.
 * Opening a headline starts WebBrowserActivity for a result, and a returned headline id is deleted
 * from the current page. The back key and the nav bar's left button share their logic: close the
 * channel popup, then close an open category editor, staying on screen with a warning while its
 * changes still need saving.
 */
package com.selrivo.youpu.app.toutiao;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.ChannelManageFragment;
import com.selrivo.youpu.app.toutiao.adapter.ChannelPageContent;
import com.selrivo.youpu.app.toutiao.adapter.ChannelSettingsFragment;
import com.selrivo.youpu.app.toutiao.menu.BaseTab;
import com.selrivo.youpu.app.toutiao.menu.NewsMenuFragment;
import com.selrivo.youpu.app.toutiao.menu.ToutiaoListTab;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Items;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 头条列表入口
 */
public class ToutiaoActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener,
        ToutiaoListTab.OnTabItemClickListener {

    private static final String TAG = ToutiaoActivity.class.getSimpleName();

    private NavBar navBar;
    private FrameLayout contentLayout;

    /**
     * The list page shown inside the current tab. switchTab sets it only when that tab has loaded,
     * and onActivityResult looks it up if it is still null.
     */
    private ToutiaoListTab currentPage;               //当前展示的条目
    private long startTime;
    private MenuAdapter menuAdapter;
    /**
     * Tags headline requests started by onItemSelected, and onActivityResult ignores results that
     * carry any other code.
     */
    public final int requestCode = 1041;
    private PopupWindow popupWindow = null;
    private List<String> titleList = new ArrayList<>();
    /**
     * Holds one BaseTab per menu entry, in the same order as titleList, so a menu position is also
     * an index here.
     */
    private List<BaseTab> pages = new ArrayList<>();

    private NewsMenuFragment currentFragment;

    private String[] tabNames;

    /** The tab names read resources, so they are made once the activity has its context (init). */
    private String[] tabNames() {
        // Order matters: each name's index is the menuType passed to NewsMenuFragment and the
        // value saved by switchTab.
        return new String[]{"新闻",
            getString(R.string.umeng_socialize_text_sina_key),
            getString(R.string.weixin),
            "论坛",
            "博客",
            "视频",
            "问答",
            "平媒"
        };
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_toutiao_list);
        startTime = SystemClock.uptimeMillis();
        navBar = (NavBar) findViewById(R.id.nav_bar);
        contentLayout = (FrameLayout) findViewById(R.id.fl_news_pager_content);

        // Nav bar clicks go through the anti-fast-click listener, which handles nav_left_bt and
        // nav_tv.
        navBar.setOnClickListener(clickListener);

        menuAdapter = new MenuAdapter(this);

        titleList.clear();
        pages.clear();

        tabNames = tabNames();
        titleList.addAll(Arrays.asList(tabNames));
        menuAdapter.setData(titleList);
        // Every slot starts with the same menuType-0 fragment, and switchTab replaces a slot the
        // first time its position differs from that menuType. With eight names, slot 0 keeps this
        // instance and slots 1 to 7 are replaced on their first visit.
        NewsMenuFragment page = new NewsMenuFragment(this, 0);
        for (int i = 0; i < tabNames.length; i++) {
            pages.add(page);
        }

        // The field initializer has already set initialized to false when init runs, so tab 0 is
        // shown on the first call for this instance.
        if (!initialized) {
            switchTab(0);
            initialized = true;
        }
    }

    private boolean initialized = false;

    /**
     * position must be a valid index into both pages and titleList. It is saved as a string under
     * "mMenuType" before anything else happens.
     */
    public void switchTab(int position) {
        SharedPreferencesUtil.saveString(this, "mMenuType", "" + position);
        // Creates the tab's own fragment on demand: switching to 3 while slot 3 still holds the
        // shared menuType-0 instance puts a new NewsMenuFragment(this, 3) there.
        if (position != pages.get(position).menuType) {
            pages.remove(position);
            NewsMenuFragment fragment = new NewsMenuFragment(this, position);
            pages.add(position, fragment);
        }
        BaseTab page = pages.get(position);
        View root = page.getRootView();
        // The frame holds only one tab's view at a time.
        contentLayout.removeAllViews();
        contentLayout.addView(root);
        navBar.setTitle(titleList.get(position));

        // A channel settings popup left open on the previous page is dismissed before the new tab
        // takes over.
        if (currentPage != null && currentPage.getPopupWindow() != null && currentPage.getPopupWindow().isShowing()) {
            ChannelPageContent adapter = currentPage.getAdapter();
            if (adapter != null && adapter instanceof ChannelSettingsFragment) {
                ((ChannelSettingsFragment) adapter).dismissPopup();
            }
        }
        ((NewsMenuFragment) page).setNeedsRefresh(true);
        currentFragment = (NewsMenuFragment) (pages.get(position));
        page.onResume();
        // currentPage changes only after the fragment reports it has loaded. Until then it keeps
        // pointing at the previous page, or stays null.
        if (((NewsMenuFragment) pages.get(position)).isLoaded()) {
            currentPage = currentFragment.getCurrentFragment();
        }

    }

    public NewsMenuFragment getCurrentFragment() {
        return currentFragment;
    }


    /**
     * Builds the menu popup on first use and reuses it afterwards, and each call flips it between
     * shown and dismissed. The clicked view's tag records the new state, true when shown.
     */
    private void togglePopup(View v) {
        if (popupWindow == null) {
            ListView listView = new ListView(this);
            listView.setId(R.id.app_toutiao_popup);
            listView.setClickable(true);
            listView.setAdapter(menuAdapter);
            listView.setDivider(null);
            listView.setOnItemClickListener(this);

            // The popup is full-size and focusable, and onItemClick uses the ListView's id to
            // recognise menu clicks.
            popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            //设置popupWindow
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_white)));
        }
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            v.setTag(false);
        } else {
            popupWindow.showAsDropDown(navBar, 0, 0);
            v.setTag(true);
        }

    }

    @Override
    public void onItemSelected(int index, Items item, int classId) {
        /**进入新闻详情页公用这个*/
        Intent starter = new Intent(this, WebBrowserActivity.class);
        starter.putExtra("url", item.getUrl());
        starter.putExtra("nav_bg", getResources().getColor(R.color.app_tou_tiao_bg));
        // Only index 0 also passes model 1, the headline item itself and its class id.
        if (index == 0) {
            starter.putExtra("model", 1);
            starter.putExtra("headline_info", item);
            starter.putExtra("headline_class_id", classId);
        }

        // Started for a result so onActivityResult can remove the returned headline from the list.
        startActivityForResult(starter, requestCode);
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt: {

                    if (currentPage != null && currentPage.getPopupWindow() != null && currentPage.getPopupWindow().isShowing()) {
                        ChannelPageContent adapter = currentPage.getAdapter();
                        if (adapter != null && adapter instanceof ChannelSettingsFragment) {
                            ((ChannelSettingsFragment) adapter).dismissPopup();
                        }

                    }

                    // An open category editor is closed first. If its channels changed, they are
                    // reloaded when cf.isItemClickable() is true, and otherwise a need-save toast
                    // is shown.
                    if (currentFragment != null && currentFragment.isCategoryShown()) {
                        currentFragment.hideCategory(ToutiaoActivity.this);
                        ChannelManageFragment cf = currentFragment.getChannelManager();
                        if (cf.hasChanged() || cf.getMyChannelAdapter().isDataChanged()) {
                            if (cf.isItemClickable()) {
                                currentFragment.reloadChannels();
                            } else {
                                ToastUtil.showToast(ToutiaoActivity.this, R.string.need_save);

                                // This break leaves the switch before the preference reset and
                                // onBackPressed, so the screen stays open.
                                break;
                            }
                        }
                    }
                    // The saved position and class id are reset to "0" only on the path that
                    // actually leaves.
                    SharedPreferencesUtil.saveString(ToutiaoActivity.this, "currPosition", "0");
                    SharedPreferencesUtil.saveString(ToutiaoActivity.this, "classId", "0");
                    ToutiaoActivity.this.onBackPressed();
                }
                break;
                case R.id.nav_tv: {
                    togglePopup(v);
                }
                break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only the menu popup's ListView is handled here, and the selection mark moves before the
        // tab switches.
        switch (parent.getId()) {

            case R.id.app_toutiao_popup: {
                popupWindow.dismiss();
                menuAdapter.setSelectedPosition(position);
                switchTab(position);
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the nav button, the back key resets the saved position and class id before any
        // checks run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SharedPreferencesUtil.saveString(this, "currPosition", "0");
            SharedPreferencesUtil.saveString(this, "classId", "0");

            if (currentPage != null && currentPage.getPopupWindow() != null && currentPage.getPopupWindow().isShowing()) {
                ChannelPageContent adapter = currentPage.getAdapter();
                if (adapter != null && adapter instanceof ChannelSettingsFragment) {
                    ((ChannelSettingsFragment) adapter).dismissPopup();
                }

            }

            // With the category editor open, the key is consumed after the editor closes. When
            // unsaved changes still need saving, the method returns false without calling the
            // superclass.
            if (currentFragment != null && currentFragment.isCategoryShown()) {
                currentFragment.hideCategory(this);
                ChannelManageFragment cf = currentFragment.getChannelManager();
                if (cf.hasChanged() || cf.getMyChannelAdapter().isDataChanged()) {
                    if (cf.isItemClickable()) {
                        currentFragment.reloadChannels();
                    } else {
                        ToastUtil.showToast(this, R.string.need_save);

                        return false;
                    }
                }
                // Returning true consumes the key, so the activity stays open after the editor
                // closes.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result except RESULT_CANCELED removes the returned headline. The id defaults to
        // -1 when absent.
        if (resultCode != RESULT_CANCELED && requestCode == this.requestCode) {
            int headlineId = data.getIntExtra("headline_id", -1);
            // currentPage is still null if the tab had not loaded when it was switched to, so it
            // is fetched from the current fragment here.
            if (currentPage == null) {
                currentPage = currentFragment.getCurrentFragment();
            }

            currentPage.deleteItem(headlineId);
        }
    }

    /**
     * Supplies the menu rows, one per title, with the indicator shown only on the selected
     * position. That position starts at 0 to match the first tab.
     */
    class MenuAdapter extends BaseAdapter {

        private List<String> data;

        private LayoutInflater inflater;
        private int selectedPosition;

        @Override
        public Object getItem(int position) {
            return getTitle(position);
        }

        public MenuAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<String> data) {
            // Keeps the list reference it is given, and init passes in titleList.
            this.data = data;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        @Override
        public int getCount() {
            // With no data set yet, the menu is empty rather than failing.
            return data == null ? 0 : data.size();
        }

        public String getTitle(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then reused, and the ViewHolder stored in the tag avoids
            // repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.main_qz_item, parent, false);
                holder = new ViewHolder();
                holder.indicator = (ImageView) convertView.findViewById(R.id.qz_indicator_iv);
                holder.nameView = (TextView) convertView.findViewById(R.id.qz_name_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String title = getTitle(position);
            if (position == selectedPosition) {
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the indicator's space, so titles line up across
                // rows.
                holder.indicator.setVisibility(View.INVISIBLE);
            }
            holder.nameView.setText(title);
            // Recycled rows get the text color set again on every bind.
            holder.nameView.setTextColor(getResources().getColor(R.color.color_black));

            return convertView;
        }

        class ViewHolder {
            ImageView indicator;
            TextView nameView;
        }
    }
}
