/*
 * A fragment that lists apps grouped by category and lets the user mark or unmark each one as
 * common use. When the activity is created, it builds the plugin strip and the list views. A pool
 * thread then reads every App and AppClassify row from AppDb, groups the apps under each category
 * and posts a message. The handler, on the main thread, gives the filled list to the adapter. Each
 * click flips an app's is_home flag and toggles it in changedApps, which callers read through
 * getChangedApps.
 */
package com.selrivo.youpu.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.adapter.AppPluginAdapter;
import com.selrivo.youpu.app.adapter.AppSortAdapter;
import com.selrivo.youpu.view.SupportRecyclerView;
import com.selrivo.youpu.vo.AppDate;
import com.selrivo.youpu.vo.AppInfo;
import com.galnovex.chaoke.base.esn.base.BaseStatFragment;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.view.HorizontalListView;
import com.galnovex.chaoke.base.esn.vo.App;
import com.galnovex.chaoke.base.esn.vo.AppClassify;
import com.galnovex.chaoke.base.esn.vo.AppPlugin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 应用常用应用编辑界面
 *
 */
public class AppCommonUseFragment extends BaseStatFragment implements View.OnClickListener {
    private View rootView;
    //应用插件
    private List<AppPlugin> plugins;
    private AppPluginAdapter pluginAdapter;
    private HorizontalListView pluginScrollView;

    private AppSortAdapter commonUseAdapter;
    private Handler handler;
    private SharedPreferences preferences;

    /**
     * Holds the apps clicked an odd number of times, so each entry carries a net change to
     * is_home; it is null until initData runs.
     */
    private List<AppDate> changedApps;

    /**
     * Returns the live list, not a copy, and returns null if called before onActivityCreated.
     */
    public List<AppDate> getChangedApps() {
        return changedApps;
    }

    //分类及其应用列表
    private ArrayList<AppInfo> classifyInfos;

    private SupportRecyclerView recyclerView;

    /**
     * 加载完成消息
     */
    private static int loadMessage = 0x00;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused, so a later onCreateView returns the same view
        // instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_app_common_use_edit, container, false);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initRecyclerView must run first, because initData builds the handler around
        // commonUseAdapter, which is only created there.
        initRecyclerView();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        classifyInfos = new ArrayList<>();
        changedApps = new ArrayList<>();
        // The handler captures the same classifyInfos instance that the background task fills, so
        // the adapter receives exactly that list once loading ends. A Handler built without a
        // Looper binds to the calling thread, and onActivityCreated runs on the main thread.
        handler = new AppCommonUseHandler(this, commonUseAdapter, classifyInfos);

        preferences = UnifyAppManager.getInstance().getSharedPreferences2();
        loadAppData();
    }

    private void initPluginView() {
        pluginScrollView = (HorizontalListView) rootView.findViewById(R.id.app_plugin_scroll_view);
        plugins = new ArrayList<>();
        pluginAdapter = new AppPluginAdapter(plugins, getActivity(), pluginScrollView);
        pluginScrollView.setAdapter(pluginAdapter);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initRecyclerView() {
        // Without an attached activity, no views or adapters are set up.
        if (getActivity() != null) {
            initPluginView();
            recyclerView = (SupportRecyclerView) rootView.findViewById(R.id.recycler_view);
            //新建一个管理器
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            commonUseAdapter = new AppSortAdapter(getActivity(), 1);
            //为recyclerView添加适配器
            recyclerView.setAdapter(commonUseAdapter);
            commonUseAdapter.setItemClickListener(new AppSortAdapter.AppSortClickListener() {
                @Override
                public void onAppClick(AdapterView<?> parent, View view, int position, long id, AppDate app) {
                    // The flag flips only for apps the adapter's getItems2 contains. A value of
                    // "0" becomes "1", and any other value becomes "0".
                    if (commonUseAdapter.getItems2() != null
                            && commonUseAdapter.getItems2().contains(app)) {
                        if (app.getIs_home().equals("0")) {
                            app.setIs_home("1");
                        } else {
                            app.setIs_home("0");
                        }
                        commonUseAdapter.notifyDataSetChanged();
                    }
                    // changedApps is toggled even when the flag was not flipped. Clicking the same
                    // app twice adds it and then removes it, so the list ends empty. contains and
                    // remove depend on AppDate equality.
                    if (changedApps.contains(app)) {
                        changedApps.remove(app);
                    } else {
                        changedApps.add(app);
                    }
                }
            });
        }

    }

    private void loadAppData() {
        // The database reads and all changes to classifyInfos happen on a pool thread. The UI sees
        // the result only through the handler message.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<App> apps = AppDb.getInstance().queryForAll(App.class);//获取app所有数据
                // Categories come back sorted by the display_order column, and that order becomes
                // the order of the groups in the list.
                List<AppClassify> classifys = AppDb.getInstance().queryForAllOrderby(AppClassify.class, "display_order", true);// 获取分类所有的数据
                classifyInfos.clear();
                for (AppClassify appClassify : classifys) {
                    AppInfo classifyInfo = new AppInfo();
                    classifyInfo.setId(appClassify.getId());
                    classifyInfo.setName(appClassify.getName());
                    classifyInfo.setDisplay_order(String.valueOf(appClassify.getDisplay_order()));
                    List<AppDate> data = new ArrayList<>();
                    // The list is attached before it is filled and sorted, so the changes made in
                    // place below are visible through classifyInfo.
                    classifyInfo.setApp_datas(data);

                    for (App app : apps) {
                        // classify_id may name several categories separated by commas. For
                        // example, "3,7" matches categories 3 and 7, and each match builds its own
                        // AppDate copy.
                        String classifyId = String.valueOf(app.getClassify_id());// 获取应用分类id
                        if (!StringUtils.isNullOrEmpty(classifyId)) {
                            String[] ids = classifyId.split(",");
                            for (String string : ids) {
                                if (appClassify.getId().equals(string)) {
                                    AppDate appData = new AppDate();
                                    appData.setId(app.getId());
                                    appData.setNewAnnounceNum(app.getNewAnnounceNum());
                                    appData.setQz_id(app.getQz_id());
                                    appData.setName(app.getName());
                                    appData.setUrl(app.getUrl());
                                    appData.setApp_company(app.getApp_company());
                                    appData.setApp_type(String.valueOf(app.getApp_type()));
                                    appData.setClassify_id(String.valueOf(app.getClassify_id()));
                                    appData.setDisplay(app.getDisplay());
                                    appData.setDisplay_order(app.getDisplay_order());
                                    appData.setIcon(app.getIcon());
                                    appData.setHighest_ver(app.getHighest_ver());
                                    appData.setLowest_ver(app.getLowest_ver());
                                    // The common-use flag shown and toggled on this screen starts
                                    // from the app's is_store value.
                                    appData.setIs_home(String.valueOf(app.getIs_store()));
                                    appData.setPower(app.getPower());
                                    appData.setNavColor(app.getNavColor());
                                    appData.setMtime(app.getMtime());
                                    appData.setDes(app.getDes());
                                    appData.setDisplay_classify_order(app.getDisplay_classify_order());
                                    appData.setIs_new_first(app.getIs_new_first());
                                    appData.setOpen_appid(app.getOpen_appid());
                                    data.add(appData);
                                }
                            }
                        }
                    }

                    // Sorts each category's apps in ascending display_classify_order, so apps with
                    // orders 5, 2, 9 show as 2, 5, 9. Collections.sort is stable, so apps with
                    // equal values keep their database order.
                    Collections.sort(data, new Comparator<AppDate>() {
                        @Override
                        public int compare(AppDate o1, AppDate o2) {
                            return compareByClassifyOrder(o1, o2);
                        }

                        public int compareByClassifyOrder(AppDate one, AppDate two) {
                            return one.getDisplay_classify_order() < two.getDisplay_classify_order() ? -1
                                    : (one.getDisplay_classify_order() > two.getDisplay_classify_order() ? 1 : 0);
                        }

                    });


                    // Categories are added in query order, even when no app matched one, in which
                    // case it carries an empty app list.
                    classifyInfos.add(classifyInfo);
                }

                try {
                    // Any exception thrown while posting is caught and only printed, so the
                    // adapter is simply not updated.
                    handler.sendEmptyMessage(loadMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // No view ids are handled yet, so every click falls to the default case.
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Declared static so it holds no hidden reference to the fragment. Only the fragment is held
     * weakly, while the adapter and list are held strongly.
     */
    private static class AppCommonUseHandler extends Handler {
        WeakReference<AppCommonUseFragment> activityRef;
        private AppSortAdapter adapter;
        private List infos;

        public AppCommonUseHandler(AppCommonUseFragment activity, AppSortAdapter adapter, List list) {
            activityRef = new WeakReference<AppCommonUseFragment>(activity);
            this.adapter = adapter;
            this.infos = list;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the fragment has been collected, load messages are dropped instead of updating
            // the adapter.
            if ((activityRef.get() != null)) {
                // Any other message code is ignored.
                if (msg.what == loadMessage) {
                    adapter.setItems(infos);
                }
            }
        }
    }

}
