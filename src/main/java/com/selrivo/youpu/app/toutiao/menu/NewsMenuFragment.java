/*
 * Shows a tabbed pager of news channels. The channel list comes from the local channelitem table,
 * or from a remote request when that table is missing or empty; the response is stored in the
 * table and then read back. onResume picks the source. onPostExecute stores the response and calls
 * reloadChannels, which reads the list on a pool thread and posts the rest to the main thread.
 * There populateTabs puts a channel with id 0 first, fills channelFragments and binds
 * ChannelPagerAdapter to the ViewPager. The edit button opens and closes a ChannelManageFragment;
 * closing it after changes drops the adapter and runs onResume again. The selected index and
 * channel id are saved in shared preferences as "currPosition" and "classId"; they restore the tab
 * and decide which page loads data.
 */
package com.selrivo.youpu.app.toutiao.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.TabPageIndicator;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.ChannelManageFragment;
import com.selrivo.youpu.app.toutiao.ToutiaoActivity;
import com.selrivo.youpu.app.toutiao.adapter.ChannelPageContent;
import com.selrivo.youpu.app.toutiao.adapter.ChannelSettingsFragment;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.ChannelItem;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the pager's page-change listener, so a tab switch saves the position and loads data.
 * Acts as the task listener, so the channel request result arrives in onPostExecute.
 */
public class NewsMenuFragment extends BaseTab implements ViewPager.OnPageChangeListener, MAsyncTask.OnTaskListener {
    protected TabPageIndicator tabIndicator;
    /**
     * Set to false on page selection and on the article and public-number tab clicks; no code here
     * sets it to true.
     */
    private boolean needsRefresh = false;
    /**
     * Turns true only when populateTabs first creates the adapter with at least one fragment; it
     * is never reset here.
     */
    private boolean loaded;
    /**
     * hideCategory sets this to true and showCategory sets it to false; while it is true,
     * populateTabs does not move the indicator to the saved position.
     */
    private boolean suppressRestore;
    private ImageView editButton;
    private TextView articleTab;
    private TextView publicNumTab;
    /**
     * Tracks whether the channel manager panel is open; the edit button reads it to choose between
     * opening and closing.
     */
    private boolean categoryShown;
    /**
     * Once the manager has been added with replace(), later opens only call show() on the same
     * instance.
     */
    private boolean categoryAttached;
    private ChannelPagerAdapter pagerAdapter;
    /**
     * Indexed in step with channels. The pager's page count comes from this list, while page
     * titles come from channels.
     */
    private List<ToutiaoListTab> channelFragments = new ArrayList<ToutiaoListTab>();
    private ToutiaoListTab previousPage;
    private ToutiaoListTab currentPage;
    private ViewPager viewPager;


    /**
     * Created on the first edit-button click. When it holds subscribed channels, reloadChannels
     * and populateTabs use it in place of the database.
     */
    private ChannelManageFragment channelManager;
    private List<ChannelItem> channels = new ArrayList<ChannelItem>();
    /**
     * Updated only in onPageSelected; message 0 reads it to find which entry to remove.
     */
    private int currentPosition;
    /**
     * Created with no Looper argument, so it delivers messages on the looper of the thread that
     * creates this fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    // Removes the channel that follows the current page
                    if (channelFragments != null && channelFragments.size() > currentPosition + 1) {
                        // The row is deleted before either list changes, because its id is read
                        // from channels at that index. With currentPosition 2 and five fragments,
                        // index 3 leaves the table and both lists, which leaves four entries.
                        MailDb.getInstance().delete(
                                "delete from channelitem" + " where class_id = " + channels.get(currentPosition + 1).getId());
                        channelFragments.remove(currentPosition + 1);
                        channels.remove(currentPosition + 1);
                        pagerAdapter.notifyDataSetChanged();
                        tabIndicator.a();
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Built in initClickListener during createView. The edit button uses it, and so do the two tab
     * views when menuType is 2.
     */
    private AntiFastClickListener clickListener;

    public NewsMenuFragment(Context context, int menuType) {
        super(context, menuType);
    }

    /**
     * Sends the current user's token and ids with updatetime "0". This fragment is the listener,
     * so the response arrives in onPostExecute.
     */
    private void requestChannels() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("access_token", UserInfoManager.getInstance().getAccessToken());
        paramsMap.put("muid", "" + UserInfoManager.getInstance().getMuserId());
        paramsMap.put("qzid", "" + UserInfoManager.getInstance().getQzId());
        paramsMap.put("updatetime", "0");
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.TOUTIAO,
                ESNConstants.RequestInterface.INVOKE_TOUTIAO_GETSUBCLASSES, paramsMap, this);

    }

    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.news_menu, null);
        // Must run before the setOnClickListener calls below, because clickListener is null until
        // this builds it.
        initClickListener();

        tabIndicator = (TabPageIndicator) view.findViewById(R.id.tpi_news_menu);
        LinearLayout rlWechart = (LinearLayout) view.findViewById(R.id.rl_wechart);
        ImageView line = (ImageView) view.findViewById(R.id.iv_line);
        // Only menu type 2 shows the article and public-number switch. For other types articleTab
        // and publicNumTab stay null, and only those two views trigger the click cases that touch
        // them.
        if (menuType == 2) {
            rlWechart.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            articleTab = (TextView) view.findViewById(R.id.tv_wechart_article);
            publicNumTab = (TextView) view.findViewById(R.id.tv_wechart_public_num);
            articleTab.setSelected(true);
            articleTab.setOnClickListener(clickListener);
            publicNumTab.setOnClickListener(clickListener);
        } else {
            rlWechart.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        editButton = (ImageView) view.findViewById(R.id.iv_edit_news_category_1);
        viewPager = (ViewPager) view.findViewById(R.id.vp_news_menu);

        editButton.setOnClickListener(clickListener);
        return view;
    }

    private void initClickListener() {
        clickListener = new AntiFastClickListener() {

            @Override
            public void onValidClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_wechart_article:
                        // Saves "2" under "mMenuType" and gives every fragment menu type 2. The
                        // current page then reloads with loadData(-1), and the selected state
                        // moves to the article tab.
                        SharedPreferencesUtil.saveString(context, "mMenuType", "2");
                        for (int i = 0; i < channelFragments.size(); i++) {
                            channelFragments.get(i).setMenuType(2);
                        }
                        setNeedsRefresh(false);
                        if (getCurrentFragment() != null) {
                            NewsMenuFragment.this.getCurrentFragment().loadData(-1);
                        }
                        articleTab.setSelected(true);
                        publicNumTab.setSelected(false);
                        break;
                    case R.id.tv_wechart_public_num:
                        // Same steps as the article case, but it saves "8" and selects the
                        // public-number tab.
                        SharedPreferencesUtil.saveString(context, "mMenuType", "8");
                        for (int i = 0; i < channelFragments.size(); i++) {
                            channelFragments.get(i).setMenuType(8);
                        }
                        setNeedsRefresh(false);
                        if (getCurrentFragment() != null) {
                            getCurrentFragment().loadData(-1);
                        }
                        articleTab.setSelected(false);
                        publicNumTab.setSelected(true);
                        break;

                    case R.id.iv_edit_news_category_1:
                        if (channelManager == null) {
                            channelManager = new ChannelManageFragment();
                        }
                        if (!categoryShown) {
                            NewsMenuFragment.this.showCategory(context);
                        } else {
                            // While the manager reports its items as not clickable, closing is
                            // refused with a toast and the panel stays open.
                            if (!channelManager.isItemClickable()) {
                                ToastUtil.showToast(context, R.string.need_save);
                                return;
                            }
                            hideCategory(context);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

    }

    @Override
    public void onResume() {
        // A table that exists with at least one row is used directly. If the table is absent or
        // empty, the channels are requested over the network instead.
        if (MailDb.getInstance().isExsits("channelitem")) {
            List<ChannelItem> channelItems = MailDb.getInstance().queryObjcet(ChannelItem.class, "select * from channelitem");
            if (channelItems.size() > 0) {
                reloadChannels();
                return;
            }
        }
        requestChannels();
    }

    public ToutiaoListTab getCurrentFragment() {
        // Returns null when the pager index is at or past the list size, for example before
        // populateTabs has filled channelFragments.
        int currentItem = viewPager.getCurrentItem();
        return (channelFragments != null && currentItem < channelFragments.size()) ? channelFragments.get(currentItem) : null;
    }

    private void showCategory(Context context) {
        // Cleared here so the next populateTabs moves the indicator back to the saved position.
        suppressRestore = false;
        ToutiaoListTab tab = getCurrentFragment();
        // Closes a popup left open on the current tab before the panel covers it, but only when
        // the tab's adapter is a ChannelSettingsFragment.
        if (tab != null && tab.getPopupWindow() != null && tab.getPopupWindow().isShowing()) {
            ChannelPageContent adapter = tab.getAdapter();
            if (adapter != null && adapter instanceof ChannelSettingsFragment) {
                ((ChannelSettingsFragment) adapter).dismissPopup();
            }
        }

        FragmentTransaction beginTransaction = ((ToutiaoActivity) context).getSupportFragmentManager().beginTransaction();
        beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        categoryShown = true;
        // The first open places the manager in fl_news_category_fragment with tag "CONTENT"; later
        // opens show that same instance.
        if (categoryAttached) {
            beginTransaction.show(channelManager).commit();
        } else {
            beginTransaction.replace(R.id.fl_news_category_fragment, channelManager, "CONTENT").commit();
        }
        categoryAttached = true;
        // Turns the edit icon from 0 to 180 degrees around its centre in 10 ms and keeps the end
        // state; hideCategory turns it from 180 to 360.
        RotateAnimation rotateAnimation = new RotateAnimation(0F, 180F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);
        rotateAnimation.setDuration(10);
        rotateAnimation.setFillAfter(true);
        editButton.startAnimation(rotateAnimation);
    }

    public ChannelManageFragment getChannelManager() {
        return channelManager;
    }

    /**
     * Channels are read on a pool thread, and clearing, refilling and tab building are posted back
     * to the main thread. Callers must not rely on the lists being filled when this returns.
     */
    public void reloadChannels() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Built on the pool thread. The manager's subscribed list is used when it is
                // non-empty; otherwise the table is read in orderId order.
                final List<ChannelItem> loadedChannels = new ArrayList<ChannelItem>();
                if (channelManager != null && channelManager.getSubscribedChannels().size() != 0) {
                    loadedChannels.addAll(channelManager.getSubscribedChannels());
                } else {
                    loadedChannels.addAll(MailDb.getInstance().queryObjcet(ChannelItem.class, "SELECT * FROM channelitem order by orderId"));
                }
                YouPuApplication.getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        // Clearing, refilling and populateTabs run inside one main-thread
                        // runnable, so no pager callback runs between them.
                        channels.clear();
                        channelFragments.clear();
                        channels.addAll(loadedChannels);
                        populateTabs();
                    }
                });
            }
        });
    }

    private void populateTabs() {
        // Views are cleared only when the manager has subscriptions and reports a change to its
        // list or to its adapter's data.
        if (channelManager != null && channelManager.getSubscribedChannels().size() != 0
                && (channelManager.hasChanged() || channelManager.getMyChannelAdapter().isDataChanged())) {
            viewPager.removeAllViews();
        }
        // Make sure the default channel with id 0 comes first
        if (channels.size() == 0 || channels.get(0).getId() != 0) {
            channels.add(0, new ChannelItem(0, "\u63a8\u8350", 0));
            // The loop adds one to every orderId, including the item just inserted.
            for (int i = 0; i < channels.size(); i++) {
                ChannelItem channelItem = channels.get(i);
                channelItem.setOrderId(channelItem.getOrderId() + 1);
            }
        }

        // One ToutiaoListTab instance is added once per channel. instantiateItem later swaps an
        // entry for a new tab when that entry's getMenuType differs from its position.
        ToutiaoListTab tab = new ToutiaoListTab(context, menuType);
        for (int i = 0; i < channels.size(); i++) {
            channelFragments.add(tab);
        }

        // An empty string means no index was saved. Values here are written only by
        // onPageSelected, so they parse as whole numbers.
        String currentPosition = SharedPreferencesUtil.getString(context, "currPosition", "");
        // The first build creates the adapter and connects the indicator; later builds only
        // restore the position and notify. hideCategory sets the adapter to null so that a changed
        // channel set goes through this branch again.
        if (pagerAdapter == null) {
            pagerAdapter = new ChannelPagerAdapter();
            viewPager.setAdapter(pagerAdapter);

            tabIndicator.setViewPager(viewPager);
            tabIndicator.setOnPageChangeListener(this);
            if (!suppressRestore) {
                if (!TextUtils.isEmpty(currentPosition)) {

                    int curPosition = Integer.parseInt(currentPosition);
                    // A saved index past the end is lowered to the last one. For example, a saved
                    // "7" with five fragments gives setCurrentItem(4).
                    if (curPosition > channelFragments.size() - 1) {
                        tabIndicator.setCurrentItem(channelFragments.size() - 1);
                    } else {
                        tabIndicator.setCurrentItem(curPosition);
                    }

                } else {
                    tabIndicator.setCurrentItem(0);
                }

            }
            pagerAdapter.notifyDataSetChanged();
            tabIndicator.a();
            tabIndicator.setVisibility(View.VISIBLE);
            if (channelFragments.size() > 0) {
                loaded = true;
            }
        } else {
            if (!suppressRestore) {
                if (!TextUtils.isEmpty(currentPosition)) {

                    int curPosition = Integer.parseInt(currentPosition);
                    if (curPosition > channelFragments.size() - 1) {
                        tabIndicator.setCurrentItem(channelFragments.size() - 1);
                    } else {
                        tabIndicator.setCurrentItem(curPosition);
                    }

                } else {
                    tabIndicator.setCurrentItem(0);
                }
            }

            pagerAdapter.notifyDataSetChanged();
            tabIndicator.a();
        }

    }

    /**
     * Pages are plain views taken from each tab's getRootView, not fragments.
     */
    class ChannelPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return channelFragments.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity works here because instantiateItem returns the page view itself as the key.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence pageTitle = null;
            // Positions past the end of channels, or null items, give a null title.
            if (channels != null && position < channels.size()) {
                ChannelItem item = channels.get(position);
                pageTitle = item == null ? null : item.getName();
            }
            return pageTitle;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ToutiaoListTab tab = channelFragments.get(position);
            if (tab.getMenuType() != position) {
                tab = new ToutiaoListTab(context, menuType);
                channelFragments.remove(position);
                channelFragments.add(position, tab);
            }

            View view = tab.getRootView();
            container.addView(view);

            // Read from the pager's current item, which can differ from the position being built.
            currentPage = getCurrentFragment();
            // Only the page at the saved "currPosition" (default "0") loads data when it is built;
            // other pages load when onPageSelected runs. A position of 0 loads the channel with id
            // 0 that populateTabs put first.
            if (channels.size() > position
                    && position == Integer.valueOf(SharedPreferencesUtil.getString(context, "currPosition", "0"))) {
                tab.loadData(channels.get(position).getId());
            }
            return view;

        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void hideCategory(Context context) {
        // Set before the check, so it stays true even when the close is refused.
        suppressRestore = true;
        if (!getChannelManager().isItemClickable()) {
            ToastUtil.showToast(this.context, R.string.need_save);
        } else {
            FragmentTransaction beginTransaction = ((ToutiaoActivity) context).getSupportFragmentManager().beginTransaction();
            beginTransaction.hide(channelManager).commit();
            beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            categoryShown = false;
            RotateAnimation rotateAnimation = new RotateAnimation(180F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                    0.5F);
            rotateAnimation.setDuration(10);
            rotateAnimation.setFillAfter(true);
            editButton.startAnimation(rotateAnimation);
            // On a change, setting the adapter to null makes the next populateTabs rebuild it;
            // onResume then reads from the table or the network.
            if (channelManager.hasChanged() || channelManager.getMyChannelAdapter().isDataChanged()) {
                pagerAdapter = null;
                onResume();
            }
        }
    }

    public boolean isCategoryShown() {
        return categoryShown;
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface netRI) {

    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface netRI, String result) {
        Jmodel jmodel;
        switch (netRI) {
            case INVOKE_TOUTIAO_GETSUBCLASSES:
                // This marker result is dropped with no reload, so the tabs stay as they are.
                if (result.equals("API METHOD ERROR")) {
                    return;
                }
                jmodel = GsonUtils.getJmodel(result, new TypeToken<List<ChannelItem>>() {
                }.getType());
                // A non-"0" code shows the server's description, then still reaches reloadChannels
                // below, so any stored channels are shown.
                if (!"0".equals(jmodel.getError_code())) {
                    ToastUtil.showToast(context, jmodel.getError_description());
                } else {
                    List<ChannelItem> channelItems = (List<ChannelItem>) jmodel.getData();
                    if (channelItems != null && channelItems.size() != 0) {
                        for (int i = 0; i < channelItems.size(); i++) {
                            ChannelItem channelItem = channelItems.get(i);
                            // Order ids follow the response order from 0, so channels read back
                            // ordered by orderId keep the server's order.
                            channelItem.setOrderId(i);
                        }
                        MailDb.getInstance().createBatch(channelItems, new ChannelItem());
                    } else {
                        // Null or empty data leaves the table unchanged and reloads what is
                        // already stored.
                        reloadChannels();
                        return;
                    }
                }
                reloadChannels();
                break;

            default:
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Before moving away from a tab with menuType 0, its adapter is cast to
        // ChannelSettingsFragment and any open popup is closed.
        if (previousPage != null) {
            if (previousPage.menuType == 0) {
                ChannelSettingsFragment fragment = (ChannelSettingsFragment) previousPage.getAdapter();
                if (fragment != null && fragment.getPopupWindow() != null && fragment.getPopupWindow().isShowing()) {
                    fragment.dismissPopup();
                }
            }
        }

        currentPosition = arg0;
        needsRefresh = false;
        pagerAdapter.notifyDataSetChanged();
        tabIndicator.a();
        currentPage = getCurrentFragment();
        // The new page is kept as previousPage so the next selection can close its popup.
        previousPage = currentPage;

        // The channel id and index are saved before loading, so instantiateItem and later restores
        // use this same position.
        SharedPreferencesUtil.saveString(context, "classId", channels.get(arg0).getId() + "");
        SharedPreferencesUtil.saveString(context, "currPosition", arg0 + "");
        currentPage.loadData(channels.get(arg0).getId());
    }

    /**
     * Gives other code access to this handler so it can send message 0, which removes the channel
     * after the current one.
     */
    public Handler getHandler() {
        return handler;
    }


    public boolean needsRefresh() {
        return needsRefresh;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

}
