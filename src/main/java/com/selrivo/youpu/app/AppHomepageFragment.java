/*
 * Runs a workspace's app home screen: a four-column grid whose adapter holds an optional image or
 * web banner header, a plugin section, the app tiles and a trailing more tile. Cached banner,
 * plugin and app data are drawn first in initViews, then replaced by local database reads and by
 * network replies that arrive through handleResponse. The plugin list reply leads on to
 * handlePluginList, fetchAuthCode and refreshHomePlugins, in that order. A long press enters a
 * delete mode kept in shared preferences, and syncApps leaves it by saving and uploading the new
 * order. The nav bar's right button opens a popup of create plugins.
 */
package com.selrivo.youpu.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.adapter.AppListAdapter;
import com.selrivo.youpu.app.adapter.AppPluginAdapter2;
import com.selrivo.youpu.app.helper.DragCallbackHelper;
import com.selrivo.youpu.app.helper.RecyclerItemCallback;
import com.selrivo.youpu.cache2.DataCache;
import com.selrivo.youpu.cache2.SummerAppManager;
import com.selrivo.youpu.library.utilties.UtlsTools;
import com.selrivo.youpu.view.AppHomepageLinearlayout;
import com.selrivo.youpu.view.AppHomepageRecylerView;
import com.selrivo.youpu.view.ListenBlankGridView;
import com.selrivo.youpu.view.WrapContentGridLayoutManager;
import com.selrivo.youpu.vo.AppPluginBean;
import com.selrivo.youpu.vo.AppPluginData;
import com.selrivo.youpu.vo.Banner;
import com.selrivo.youpu.vo.UploadAppReq;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.IProgressDialog;
import com.galnovex.chaoke.base.esn.QzModule;
import com.galnovex.chaoke.base.esn.base.BaseStatFragment;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.AppPushData;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.db.AppPluginDb;
import com.galnovex.chaoke.base.esn.events.CloseCreatePluginWindowEvent;
import com.galnovex.chaoke.base.esn.events.UnifyAppUpdateEvent;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.http.CacheUtil;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.receiver.INetWorkChangeObserver;
import com.galnovex.chaoke.base.esn.receiver.YYNetworkReceiver;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.LanguageUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.App;
import com.galnovex.chaoke.base.esn.vo.AppPlugin;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.util.inject.Injector;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空间应用页
 */
public class AppHomepageFragment extends BaseStatFragment implements
        View.OnClickListener, View.OnTouchListener, StringTaskListener,QzModule.AppNuberChange,QzModule.QzChange,MAsyncTask.NewOnTaskListener{

    /**
     * Log tag used by the Log and MLog calls in this class.
     */
    private final String tag = AppHomepageFragment.class.getSimpleName();

    /**
     * Inflated only on the first onCreateView call; later calls return this same view, so the
     * lookups in initViews always search the one tree.
     */
    private View rootView;
    /**
     * Host activity's nav bar, set in onAttach only when the context implements INavBar; otherwise
     * it stays null.
     */
    private INavBar navBarHost;
    private AppHomepageRecylerView recyclerView;
    private AppListAdapter appAdapter;
    /**
     * App list the grid shows. refreshAppList compares it with the local database copy to choose
     * between a full redraw and a ranged one.
     */
    private List<App> apps;
    /**
     * Home plugins. They are loaded from cache in initViews and replaced by refreshHomePlugins,
     * whose count replies update entries in place and cache the list again.
     */
    private List<AppPlugin> plugins;
    private AppHomepageLinearlayout linearLayout;
    /**
     * Image banners last shown. handleResponse compares each new banner reply with this list, and
     * showH5Banner empties it.
     */
    private List<Banner> banners;
    /**
     * App entries to upload. refreshAppList refreshes them on a pool thread, and syncApps sends
     * them after the order is saved.
     */
    private List<UploadAppReq> uploadReqs;
    /**
     * Code stored by fetchAuthCode. refreshHomePlugins sends it for plugins whose apptype is
     * neither 0 nor 1; it stays null until a reply with error_code 0 arrives.
     */
    private String authCode;
    /**
     * Nav bar title. It is read from UserInfoManager only when the host is one of the activity
     * types checked below; otherwise the field keeps its current value.
     */
    private String qzName;

    /**
     * Holds the DELETE_STATUS flag. It is set in initData, so isDeleteStatus and setDeleteStatus
     * need initData to have run.
     */
    private SharedPreferences prefs;

    /**
     * Push counts for the current workspace. loadPushData loads them from DataCache, and an
     * INVOKE_APP_GET_APP_NEW_NUMS reply rebuilds them.
     */
    AppPushData appPushData;

    /**
     * Created once in registerAppCallback and reused, so unregisterAppCallback and the next
     * registerAppCallback act on the same instance.
     */
    private SummerAppManager.SummerListener appListener;

    /**
     * Host activity used as a loading dialog, when it implements IProgressDialog. onPostExecute2
     * sets this back to null after dismissing, so later requests show no dialog until
     * onActivityCreated runs again.
     */
    private IProgressDialog progressDialog;

    /**
     * Created once in initData. onDestroy unregisters it and sets it to null, so a later initData
     * builds a new one.
     */
    private INetWorkChangeObserver networkObserver;

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, Object data) {
        // Task results for this listener arrive as a Jmodel; the cast passes them to
        // handleResponse, which does all the reply handling.
        handleResponse(taskMessage, requestInterface, (Jmodel) data);
    }

    /**
     * Implemented by the host activity to learn when the create popup closes; onAttach picks it
     * up.
     */
    public interface PopupCloseListener{
        void onPopupClosed();
    }

    /**
     * Host activity as a popup listener, or null. closeCreatePopup calls it after dismissing the
     * popup.
     */
    AppHomepageFragment.PopupCloseListener callback;

    /**
     * Create-plugin popup. It is rebuilt on each showCreatePopup call and dismissed in onDestroy.
     */
    private PopupWindow popupWindow = null;

    /**
     * Stays null until the first showCreatePopup call.
     */
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Create plugins read from AppPluginDb by updateRightButton. They decide whether the add
     * button shows and they feed the popup grid; the list is null until the first
     * updateRightButton call.
     */
    private List<AppPlugin> popPlugins;
    /**
     * Popup content built once in initCreatePopup; each PopupWindow made by showCreatePopup wraps
     * this same view.
     */
    private View createPluginView;
    /**
     * Popup grid adapter. It is built in the same initViews pass as appAdapter, so code that finds
     * appAdapter non-null can also use this adapter.
     */
    AppPluginAdapter2 createPluginAdapter;

    @Override
    public void onResume() {
        // Requests the plugin list on every resume, before super.onResume. The reply reaches
        // handleResponse through onPostExecute.
        AppDataManager.getInstance().fetchAppPlugins(this);
        super.onResume();
        // The listener is added on resume and removed on pause, so list and install events reach
        // this fragment only while it is resumed.
        registerAppCallback();
        // appAdapter is null until initViews runs from onActivityCreated; the same check also
        // covers createPluginAdapter, made in that pass.
        if (appAdapter != null) {
            // Redraws the app range, the plugin section and the popup grid so they pick up any
            // list or install changes made while paused.
            appAdapter.notifyAppRangeChanged();
            appAdapter.refreshPluginSection();
            createPluginAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When shown again, the nav bar is set up for this screen, and the banner restarts only if
        // its layout is visible.
        if (!hidden) {
            if (navBarHost != null && navBarHost.getNavBar() != null) {
                navBarHost.getNavBar().setVisibility(View.VISIBLE);
                if (getActivity() instanceof MainActivity) {
                    qzName = UserInfoManager.getInstance().getQzName();

                }
                navBarHost.getNavBar().setTitleImage(R.drawable.icon_nav_drop_down);
                navBarHost.getNavBar().showTitleIndicator();
                navBarHost.getNavBar().setTitle(qzName);
                // The add button appears only when there are create plugins to offer; otherwise -1
                // is passed, as it is for the second and third right buttons below.
                if (popPlugins != null && popPlugins.size() > 0){
                    navBarHost.getNavBar().setRightDrawable(R.drawable.icon_add);
                }else {
                    navBarHost.getNavBar().setRightDrawable(-1);
                }
                navBarHost.getNavBar().setRightDrawable2(-1);
                navBarHost.getNavBar().setRightDrawable3(-1);
                navBarHost.getNavBar().setRightMode(NavBar.RightMode.BUTTON);
                navBarHost.getNavBar().setNavNewsRightSign(false);
                navBarHost.getNavBar().getRightBt2RedDot().setVisibility(View.GONE);
            }
            if (appAdapter != null && appAdapter.getBannerLayout() != null && appAdapter.getBannerLayout().getVisibility() == View.VISIBLE){
                appAdapter.getBannerLayout().onShow();
            }
        } else {
            if (appAdapter != null && appAdapter.getBannerLayout() != null){
                appAdapter.getBannerLayout().onHide();
            }
            syncApps(true);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends delete mode and saves the order before the listener is removed.
        syncApps(true);
        unregisterAppCallback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration in onActivityCreated depends on the activity being present, so registration
        // is checked before unregistering.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        // The popup is dismissed before its reference is dropped.
        if (popupWindow != null) {
            dismissPopup();
            popupWindow = null;
        }
        // Undoes the receiver and observer registration made in initData.
        YYNetworkReceiver.unRegisterNetworkStateReceiver(getContext());
        YYNetworkReceiver.unregisterObserver(networkObserver);
        networkObserver = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation and the first ad and plugin requests happen only on the first call; later
        // calls return the stored root view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_app_homepage, container, false);
            // The ad reply decides in handleResponse between showing a web banner and requesting
            // image banners.
            AppDataManager.getInstance().fetchAdH5(this);
            AppDataManager.getInstance().fetchAppPlugins(this);
            Injector.getInstance().injectView(this, rootView);
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both host interfaces are optional, and each field stays null when the context does not
        // implement it.
        if (context instanceof INavBar) {
            this.navBarHost = (INavBar) context;
        }
        if (context instanceof AppHomepageFragment.PopupCloseListener){
            this.callback=(AppHomepageFragment.PopupCloseListener)context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration lets the two onEventMainThread methods receive UnifyAppUpdateEvent and
        // CloseCreatePluginWindowEvent on the main thread.
        if (getActivity() != null) {
            EventBus.getDefault().register(this);
        }

        if (getActivity() instanceof IProgressDialog) {
            progressDialog = ((IProgressDialog) getActivity());
        }


        // Same nav bar setup as in onHiddenChanged, except that qzName is also read when the host
        // is AppMainpageMoreActivity.
        if (navBarHost != null && navBarHost.getNavBar() != null) {
            if (navBarHost != null && navBarHost.getNavBar() != null) {
                navBarHost.getNavBar().setVisibility(View.VISIBLE);
                if (getActivity() instanceof MainActivity || getActivity() instanceof AppMainpageMoreActivity) {
                    qzName = UserInfoManager.getInstance().getQzName();
                }
                navBarHost.getNavBar().setTitleImage(R.drawable.icon_nav_drop_down);
                navBarHost.getNavBar().showTitleIndicator();
                navBarHost.getNavBar().setTitle(qzName);
                // On first creation popPlugins may still be null, which leaves the add button
                // cleared until updateRightButton sets it.
                if (popPlugins != null && popPlugins.size() > 0){
                    navBarHost.getNavBar().setRightDrawable(R.drawable.icon_add);
                }else {
                    navBarHost.getNavBar().setRightDrawable(-1);
                }
                navBarHost.getNavBar().setRightDrawable2(-1);
                navBarHost.getNavBar().setRightDrawable3(-1);
                navBarHost.getNavBar().setRightMode(NavBar.RightMode.BUTTON);
                navBarHost.getNavBar().setNavNewsRightSign(false);
                navBarHost.getNavBar().getRightBt2RedDot().setVisibility(View.GONE);
            }
        }
        // Runs after rootView is inflated and the nav bar is set up, because initViews looks up
        // its widgets in rootView.
        initialize();
    }



    /**
     * initData must come first, because initViews and refreshAppList use the lists and prefs it
     * creates. refreshAppList then replaces the cached app list with the database copy if the two
     * differ.
     */
    protected void initialize() {
        initData();
        initViews();

        refreshAppList();
    }

    private void initData() {
        // The delete-mode flag is read from and written to this preferences file.
        prefs = UnifyAppManager.getInstance().getSharedPreferences2();

        apps = new ArrayList<App>();
        plugins = new ArrayList<AppPlugin>();
        uploadReqs = new ArrayList<>();

        // Each initialization starts outside delete mode, even when the stored flag was left set.
        setDeleteStatus(false);


        // The observer object is kept across calls, but its registration below repeats on every
        // initData.
        if (networkObserver == null) {
            networkObserver = new INetWorkChangeObserver() {
                @Override
                public void onNetTypeChange(HashMap<String, Integer> netInfo) {
                    // Unboxes the current and previous network types. Only the pairs below act,
                    // and any other transition is ignored. For example, pre -1 with current 1
                    // resets the web state, redraws the banner, requests the ad again and resumes
                    // installs, while pre 0 with current 1 only resumes installs.
                    int current = netInfo.get("current");
                    int pre = netInfo.get("pre");
                    if((current == 1 && pre == -1) || (current == 0 && pre == -1)) {
                        appAdapter.setWebState(1);
                        appAdapter.refreshBanner();
                        AppDataManager.getInstance().fetchAdH5(AppHomepageFragment.this);
                        SummerAppManager.getInstance().resumeInstalls();
                    }else if ((current == 0 && pre == 1) || (current == 1 && pre == 0)) {
                        SummerAppManager.getInstance().resumeInstalls();
                    }

                }
            };
        }

        // Pairs with the unregister calls in onDestroy.
        YYNetworkReceiver.registerNetworkStateReceiver(getContext());
        YYNetworkReceiver.registerObserver(networkObserver);
    }

    private void initViews() {
        linearLayout = (AppHomepageLinearlayout) rootView.findViewById(R.id.ll_app_homepage);

        //监听手势
        linearLayout.setOnAppLlistener(new AppHomepageLinearlayout.OnAppLayoutListener() {
            @Override
            public void onGestureComplete() {
                syncApps(true);
            }
        });


        recyclerView = (AppHomepageRecylerView) rootView.findViewById(R.id.rv_drag_layout);
        recyclerView.setLayerType(View.LAYER_TYPE_HARDWARE, null); // 开启硬件加速
        // Finished gestures on the grid itself do the same as on the outer layout.
        recyclerView.resetItemAnimator();

        //监听RecylerView的手势
       recyclerView.setOnAppRlistener(new AppHomepageRecylerView.OnAppRecyclerListener() {
            @Override
            public void onGestureComplete() {
                syncApps(true);
            }
        });

        // The adapter is created here, so every use of appAdapter before initViews finds null.
        appAdapter = new AppListAdapter(getActivity());
        // Four columns; the header rows and the more tile occupy grid positions too, as the
        // long-press rules below show.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(appAdapter);
        // With no item animator, change notifications redraw without animating.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);

        // DragCallbackHelper moves items in the adapter, but drags start only from the long-press
        // listener below, which skips the fixed header and more positions.
        final DragCallbackHelper callback = new DragCallbackHelper(appAdapter);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnItemTouchListener(new RecyclerItemCallback(recyclerView) {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder) {
                if (appAdapter != null) {
                    // A header count of 0, 1 or 2 decides how many leading positions are fixed,
                    // and the last cached position is the more tile. For example, with one header
                    // and 10 cached items, positions 0 and 9 do not drag, and 1 to 8 do. Any other
                    // header count starts no drag.
                    switch (appAdapter.getHeaderCount()) {
                        case 0:
                            if (viewHolder.getLayoutPosition() == appAdapter.getCachedItemCount() - 1) {
                                //最后一个更多位置 不可拖动
                            } else {
                                itemTouchHelper.startDrag(viewHolder);
                            }
                            break;
                        case 1:
                            if (viewHolder.getLayoutPosition() == 0 || viewHolder.getLayoutPosition() == appAdapter.getCachedItemCount() - 1) {
                                //第一个banner和最后一个更多位置 不可拖动
                            } else {
                                itemTouchHelper.startDrag(viewHolder);
                            }
                            break;
                        case 2:
                            if (viewHolder.getLayoutPosition() == 0 || viewHolder.getLayoutPosition() == 1 || viewHolder.getLayoutPosition() == appAdapter.getCachedItemCount() - 1) {
                                //第一个banner和第二个应用栏以及最后一个更多位置 不可拖动
                            } else {
                                itemTouchHelper.startDrag(viewHolder);
                            }
                            break;
                    }
                } else {
                    // With no adapter, no position is treated as fixed.
                    itemTouchHelper.startDrag(viewHolder);
                }
            }
        });

        //读取缓存的homepage banner状态
        Integer bannerState = (Integer) CacheUtil.newInstance(getActivity()).getAsObject("acache_key_homepage_app_banner_status_" + UserInfoManager.getInstance().getQzId());
        // The status key says how to read the banner key it shares a suffix with: status 1 means a
        // web banner string, and status 0 means a serialized banner list. handleResponse writes
        // both keys together. With no status, no banner header is set from cache.
        if ( bannerState != null) {
            if(bannerState == 1) {//读取缓存的h5 banner数据
                String webHtml = CacheUtil.newInstance(getActivity()).get("acache_key_homepage_app_banner_" + UserInfoManager.getInstance().getQzId());
                showH5Banner(webHtml);
            }else if (bannerState == 0){//读取缓存的banner数据
                Object banneObj = CacheUtil.newInstance(getActivity()).getAsObject("acache_key_homepage_app_banner_" + UserInfoManager.getInstance().getQzId());
                if (banneObj != null) {
                    Log.d("dxm","zhanshile");
                    // Unchecked cast of the cached object stored by handleResponse under the same
                    // key.
                    banners = (List<Banner>) banneObj;
                    showBanners(banners);
                }

            }
        }

        //读取缓存的plugin
        Object pluginObj = CacheUtil.newInstance(getActivity()).getAsObject("acache_key_homepage_app_plugin");
        // Cached plugins show at once; refreshHomePlugins replaces them after the plugin list and
        // code replies.
        if (pluginObj != null) {
            plugins = (List<AppPlugin>) pluginObj;
            appAdapter.setPlugins(plugins);
            appAdapter.refreshPluginSection();
        }

        //读取缓存的app
        Object appObj = CacheUtil.newInstance(getActivity()).getAsObject("acache_key_homepage_app_info");
        // Cached apps give an immediate grid. refreshAppList, run right after initViews, swaps in
        // the database list when it differs.
        if (appObj != null) {
            apps = (List<App>) appObj;
            appAdapter.setApps(apps);
            appAdapter.notifyDataSetChanged();
        }
        // Listeners and the popup are wired after the adapter has its cached data; initCreatePopup
        // also creates createPluginAdapter, which onResume and the listener callbacks use.
        setPluginClickListener();
        setAppClickListeners();
        initCreatePopup();

    }

    private void setPluginClickListener() {
        appAdapter.setPluginListener(new AppListAdapter.PluginClickListener() {

            @Override
            public void onPluginClick(View v, AppPlugin plugin) {
                // Mode 0 opens a home plugin, while the create popup passes 1. The activity is
                // passed as a weak reference.
                UnifyAppManager.getInstance().openPlugin(plugin.getAppid(), 0, new WeakReference<Activity>(getActivity()));
            }
        });
    }

    private void setAppClickListeners() {
        appAdapter.setAppClickListener(new AppListAdapter.AppClickListener() {
            @Override
            public void onAppClick(App app) {
                // In delete mode a tap only leaves the mode and saves the order; apps open only
                // outside that mode.
                if (isDeleteStatus()) {
                    syncApps(true);
                } else if (app != null) {
                    // Opens the app through ImAppManager's throttled request, with this fragment
                    // as the task listener.
                    ImAppManager.getInstance().requestWithThrottle(getActivity(), app.getId(), AppHomepageFragment.this);
                }
            }
        });

        appAdapter.setAppLongClickListener(new AppListAdapter.AppLongClickListener() {
            @Override
            public void onAppLongClick(App app) {
                // Entering delete mode redraws every tile and vibrates for 500 ms. Further long
                // presses while in the mode do nothing.
                if (!isDeleteStatus()) {
                    setDeleteStatus(true);
                    appAdapter.notifyDataSetChanged();
                    Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(500); // 震动500毫秒
                }
            }
        });

        appAdapter.setMoreListener(new AppListAdapter.MoreClickListener() {
            @Override
            public void onMoreClick() {
                // The app center result comes back to onActivityResult under request code 16.
                openAppCenter();
            }
        });
    }

    /** 注册应用列表获取回调 */
    private void registerAppCallback() {
        // The listener is built only once. On later calls it is removed first, so the add below
        // does not register it a second time.
        if(appListener == null) {
            Log.d(tag,"新增了 callback");
            appListener = new SummerAppManager.SummerListener(){

                @Override
                public void onPermissionRequired() {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        // Asks for the phone state permission with request type 4. The dialog that
                        // sends the user to system settings appears only when the denied list is
                        // empty.
                        PermissionManager.getInstance().requestPhoneStatePerm(activity, 4, new PermissionManager.PermissionCallback(){
                            @Override
                            public void permissionResult(int permissionType, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                if (deniedList.size() < 1) {
                                    DialogUtil.showDialog(activity, getString(R.string.permission_access),  getString(R.string.read_phone_state_alert),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    RedirectHelper.startSetting(activity);
                                                    dialog.dismiss();
                                                }
                                            }, false);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onStartLoading() {
                    // Start of loading and end of loading both redraw the app range, the plugin
                    // section and the popup grid.
                    appAdapter.notifyAppRangeChanged();
                    appAdapter.refreshPluginSection();
                    createPluginAdapter.notifyDataSetChanged();
                }

                @Override
                public void onAppListLoaded() {
                    appAdapter.notifyAppRangeChanged();
                    appAdapter.refreshPluginSection();
                    createPluginAdapter.notifyDataSetChanged();
                }

                @Override
                public void onNetworkUnavailable() {
                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.net_disconnect);
                }

                @Override
                public void onInstallProgress(String extName, String extId, int progress, int status, boolean fromUser, @Nullable final JSONObject summerError) {
                    MLog.i(tag, "showApps extId=" + extId + ", progress=" + progress);
                    // Only status 1 redraws the views, and other statuses are only logged. The
                    // completion toast appears only when the install was started by the user.
                    if (status == 1) {
                        if (fromUser) {
                            ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.install_complete);
                        }
                        appAdapter.notifyAppRangeChanged();
                        appAdapter.refreshPluginSection();
                        createPluginAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onPreLoad() {
                }

                @Override
                public void onFailed(int errCode) {
                    // Maps each error code to a toast, posted through the main handler so it shows
                    // on the UI thread whichever thread reports the failure. Codes 14 and 15 show
                    // nothing, and any code not listed shows the unknown error text.
                    switch (errCode) {

                        case 1:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_list_is_empty);
                                }
                            });
                            break;

                        case 2:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_list_format_invalid);
                                }
                            });
                            break;

                        case 3:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_list_fail);
                                }
                            });
                            break;

                        case 4:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.ys_app_info_is_empty);
                                }
                            });
                            break;

                        case 5:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.initializing);
                                }
                            });
                            break;

                        case 6:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_login_fail);
                                }
                            });
                            break;

                        case 7:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_info_is_empty);
                                }
                            });
                            break;

                        case 8:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.push_data_is_empty);
                                }
                            });
                            break;

                        case 9:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.push_data_format_invalid);
                                }
                            });
                            break;

                        case 10:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.auth_result_is_empty);
                                }
                            });
                            break;

                        case 11:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.auth_result_format_invalid);
                                }
                            });
                            break;

                        case 12:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.auth_result_status_not_ok);
                                }
                            });
                            break;

                        case 13:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.install_fail);
                                }
                            });
                            break;

                        // These two codes are silent.
                        case 14:
                        case 15:
                            break;

                        case 16:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_is_empty);
                                }
                            });
                            break;

                        case 17:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_format_invalid);
                                }
                            });
                            break;

                        case 18:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_fail);
                                }
                            });
                            break;

                        case 19:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.installing);
                                }
                            });
                            break;

                        // Any code outside 1 to 19 falls here.
                        default:
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.unknown_error);
                                }
                            });
                            break;
                    }
                }

            };

        } else {
            // The existing listener is removed before the add below.
            SummerAppManager.getInstance().removeListener(appListener);
        }
        SummerAppManager.getInstance().addListener(appListener);
    }

    private void unregisterAppCallback() {
        // appListener keeps its value, so the next registerAppCallback adds this same instance
        // again.
        if (appListener != null) {
            SummerAppManager.getInstance().removeListener(appListener);
        }
    }

    /**
     * Acts only in delete mode and clears the flag first, so repeated calls after one gesture do
     * nothing more. With isAsync false, only the flag and the redraw change. With isAsync true,
     * the order is also written to the database and uploadReqs is sent, both on a pool thread.
     */
    public void syncApps(boolean isAsync) {
        if (isDeleteStatus()) {
            setDeleteStatus(false);
            if (appAdapter != null) {
                // Full redraw so every tile leaves its delete-mode look.
                appAdapter.notifyDataSetChanged();
            }
            if(isAsync) {
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The order is written to the database before uploadReqs, as last read by
                        // refreshAppList, is sent.
                        saveAppOrder();
                        AppDataManager.getInstance().uploadAppOrder(AppHomepageFragment.this, uploadReqs);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_app_complete:
                // The complete button ends delete mode the same way a gesture does.
                syncApps(true);
                break;
            case R.id.nav_right_bt:
                ((MainActivity)getActivity()).pluginPopBg.setVisibility(View.VISIBLE);
                showCreatePopup();
                break;
            default:
                break;
        }

    }

    private void openAppCenter() {
        // Delete mode is cleared without saving the order.
        setDeleteStatus(false);
        Intent intent = new Intent(getActivity(), AppAllCenterActivity.class);
        startActivityForResult(intent, 16);
    }

    // 应用主页数据更新事件
    public void onEventMainThread(UnifyAppUpdateEvent event) {
        // Reloads only when the event marks an app change.
        if(event.isUpdateApp()) {
            refreshAppList();
        }
    }

    public void onEventMainThread(CloseCreatePluginWindowEvent event){
        // Closes the popup and notifies the host, the same as a blank-area touch or the back key.
        closeCreatePopup();
    }

    /**
     * Reads the local database on a pool thread and returns early if the fragment is detached or
     * nothing was read. On the UI thread, an empty current list gets a full redraw; otherwise the
     * list is swapped only when App.appequals reports a difference, with a ranged redraw. Either
     * change is cached under the app info key that initViews reads.
     */
    public void refreshAppList() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<App> localApps = AppDb.getInstance().getAppsFromLocal();
                if (getActivity() == null || localApps == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the fragment may detach between the database read
                        // and this UI-thread run.
                        if (getActivity() != null && localApps != null) {
                            if (apps.size() == 0) { //apps为空，直接刷新应用栏
                                apps = localApps;
                                appAdapter.setApps(apps);
                                appAdapter.notifyDataSetChanged();
                                CacheUtil.newInstance(getActivity()).put("acache_key_homepage_app_info",  (Serializable) apps);
                            }else if (!App.appequals(apps, localApps)) {
                                apps = localApps;
                                appAdapter.setApps(apps);
                                appAdapter.notifyAppRangeChanged();
                                CacheUtil.newInstance(getActivity()).put("acache_key_homepage_app_info",  (Serializable) apps);
                            }
                        }
                    }
                });

                // Runs on the pool thread right after the UI update is posted, so it may finish
                // before or after that update.
                uploadReqs = UnifyAppManager.getInstance().getAppsToUpload();

            }
        });

    }

    /**
     * Requests the code, parses the reply on a pool thread and calls refreshHomePlugins whether or
     * not a code came back. Meanwhile updateRightButton runs at once, without waiting for the
     * reply.
     */
    private void fetchAuthCode() {

        AppDataManager.getInstance().fetchQrCode(new MAsyncTask.OnTaskListener() {
            @Override
            public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {

            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, final String result) {
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final Jmodel<Map<String, String>> data = GsonUtils.getJmodel(result, new TypeToken<Map<String, String>>() {}.getType());
                        // Only error_code 0 stores a code. A failed reply leaves any earlier
                        // authCode in place, and a null reply is not logged.
                        if (data != null && "0".equals(data.getError_code())) {
                            Map<String, String> code = data.getData();
                            authCode = code.get("code");
                        } else if (getActivity() != null && data != null) {
                            //错误处理
                            MLog.e(tag, "get code error error_code: " + data.getError_code() + " error_des: " + data.getError_description());
                        }
                        // Count requests are sent once the code request has answered.
                        refreshHomePlugins();
                    }
                });
            }
        });

        updateRightButton();

    }

    /**
     * Reads the create plugins from the database on the calling thread and posts the nav bar
     * change to the UI thread. The add icon is set when the list is non-empty and cleared when it
     * is empty, but only when the host is MainActivity with the app tab active, or
     * AppMainpageMoreActivity. A detached fragment changes nothing.
     */
    private void updateRightButton(){
        popPlugins = AppPluginDb.getInstance().getPopPluginsFromLocal();
        if (popPlugins.size() != 0 && getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the runnable may run after the fragment has detached.
                    if (getActivity() != null) {
                        if (getActivity() instanceof MainActivity) {
                            if (((MainActivity) getActivity()).isAppTabActive()) {
                                navBarHost.getNavBar().setRightDrawable(R.drawable.icon_add);
                            }
                        } else if (getActivity() instanceof AppMainpageMoreActivity) {
                            navBarHost.getNavBar().setRightDrawable(R.drawable.icon_add);
                        }
                    }
                }
            });

        }else if (popPlugins.size() == 0 && getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        if (getActivity() instanceof MainActivity) {
                            if (((MainActivity) getActivity()).isAppTabActive()) {
                                navBarHost.getNavBar().setRightDrawable(null);
                            }
                        } else if (getActivity() instanceof AppMainpageMoreActivity) {
                            navBarHost.getNavBar().setRightDrawable(null);
                        }
                    }
                }
            });

        }
        }


    /**
     * Reads home plugins from the database on the calling thread, which is a pool thread when
     * called from fetchAuthCode. An empty list, with the adapter and view ready, hides the section
     * at once. Otherwise the list becomes plugins and is cached, and on the UI thread the section
     * shows only if the saved show flag is 1 and the list is non-empty; each counted plugin then
     * gets its number requested.
     */
    public void refreshHomePlugins() {
        List<AppPlugin> items = AppPluginDb.getInstance().getHomePluginsFromLocal();
        if (items.size() == 0 && getActivity() != null && appAdapter != null && appAdapter.getPluginListView() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appAdapter.getPluginListView().setVisibility(View.GONE);
                    appAdapter.setPluginVisible(false);
                }
            });

        } else {

            plugins = items;
            CacheUtil.newInstance(getActivity()).put("acache_key_homepage_app_plugin",  (Serializable) plugins);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag key joins a prefix, the workspace id, an underscore and the
                        // user id; handlePluginList writes it from getIsmobileplugin.
                        if (SharedPreferencesUtil.getInt(getActivity(), ESNConstants.PrefsConfig.PREFS_KEY_IS_SHOW_APPPLUGIN + UserInfoManager.getInstance().getQzId() + "_" + UserInfoManager.getInstance().getMuserId(), 0) == 1 && plugins.size() > 0) {
                            if (appAdapter.getPluginListView() != null)
                                appAdapter.getPluginListView().setVisibility(View.VISIBLE);
                            appAdapter.setPlugins(plugins);
                            appAdapter.setPluginVisible(true);
                            // Plugins with showtype 1 are skipped, as are those whose
                            // getIscountfromserver is not 0; each remaining plugin gets one count
                            // request.
                            for (final AppPlugin plugin : plugins) {
                                if (plugin.getShowtype() != 1) {
                                    if (plugin.getIscountfromserver() == 0) {
                                        HashMap<String, String> params = new HashMap<>();
                                        String countUrl = plugin.getCounturl();
                                        // apptype 0 or 1 uses the user's access token. Any other
                                        // apptype sends authCode, which is null if no code has
                                        // arrived.
                                        if (plugin.getApptype() != 0 && plugin.getApptype() != 1) {
                                            params.put("code", authCode);
                                        } else {
                                            params.put("access_token", UserInfoManager.getInstance().getAccessToken());
                                        }
                                        //获取计数
                                        final String pluginId = plugin.getId();
                                        AppDataManager.getInstance().doGet(countUrl, params, new MAsyncTask.OnTaskListener() {
                                            @Override
                                            public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {

                                            }

                                            @Override
                                            public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String result) {
                                                try {
                                                    JSONObject response = new JSONObject(result);
                                                    // 获取插件计数
                                                    int nRet = response.optInt("error_code", 1);
                                                    if (nRet == 0) {
                                                        int count = 0;
                                                        JSONObject data = response.optJSONObject("data");
                                                        count = data != null ? data.optInt("count", 0) : 0;
                                                        final HashMap<String, Integer> kv = new HashMap<>();
                                                        kv.put("count", count);
                                                        // The row update runs on a pool thread, while the
                                                        // in-memory plugin and the cached list are updated
                                                        // directly so that the section redraws with the new
                                                        // count.
                                                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                AppPluginDb.getInstance().update(AppPlugin.class, kv, "id", pluginId);
                                                            }
                                                        });
                                                        plugin.setCount(count);
                                                        CacheUtil.newInstance(getActivity()).put("acache_key_homepage_app_plugin",  (Serializable) plugins);
                                                        if(appAdapter != null) {
                                                            appAdapter.refreshPluginSection();
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    // A reply that is not JSON is only printed, and the
                                                    // old count stays.
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            if (appAdapter.getPluginListView() != null) {
                                appAdapter.getPluginListView().setVisibility(View.GONE);
                                appAdapter.setPluginVisible(false);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes no touch; returning false lets the view handle the event.
        switch (event.getAction()) {
            default:
                break;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the app center result, request code 16, is handled; it reloads the list when its
        // extra says the apps changed.
        switch (requestCode) {
            case 16:
                if (data != null && data.getBooleanExtra("extra_is_app_change", false)) {
                    refreshAppList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sorts the adapter's display order values in ascending order and assigns them by current
     * position, so the first tile gets the smallest value. For example, after a drag the orders
     * [5, 2, 9] become [2, 5, 9], and tiles 0, 1 and 2 get 2, 5 and 9, each saved to its app row.
     * The order list needs at least as many entries as the app list, and nothing is saved when it
     * is null or empty.
     */
    private void saveAppOrder() {
        if (appAdapter != null) {
            List<App> apps = appAdapter.getApps();
            if (appAdapter.getDisplayOrders() != null && appAdapter.getDisplayOrders().size() > 0) {
                Collections.sort(appAdapter.getDisplayOrders());
                for (int i = 0; i < apps.size(); i++) {
                    apps.get(i).setDisplay_order(appAdapter.getDisplayOrders().get(i));
                    AppDb.getInstance().update(apps.get(i));
                }
            }
        }
    }

    public void onAppChanged() {

    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface action) {
        // Only YYFAX_GETYYFAX shows the loading dialog here.
        switch (action) {

            case YYFAX_GETYYFAX:
                if (progressDialog != null) {
                    progressDialog.showProgressDialog(R.string.load_data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A non-zero or missing error code is only logged. Banner, ad and plugin list replies are
     * handled, and other replies are ignored. Any exception raised while handling, including JSON
     * errors, is caught and printed.
     */
    public void handleResponse(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface ri, Jmodel data) {
        try {
            if (!"0".equals(data.getError_code())) {
                MLog.e(tag, "action is " + ri + " error_code: " + data.getError_code() + " error_des: " + data.getError_description());
            } else {
                switch (ri) {
                    case INVOE_GET_BANNER:
                        List<Banner> bannerList = (List<Banner>) data.getData();
                        // A null list, or one that Banner.bannerEquals finds equal, leaves the
                        // header as it is. A new list switches to image mode and caches status 0
                        // together with the list.
                        if (bannerList != null && !Banner.bannerEquals(banners, bannerList)) {
                            banners = bannerList;
                            showBanners(banners);
                            CacheUtil.newInstance(getActivity()).put("acache_key_homepage_app_banner_status_" + UserInfoManager.getInstance().getQzId(), 0);
                            CacheUtil.newInstance(getActivity()).put("acache_key_homepage_app_banner_" + UserInfoManager.getInstance().getQzId(), (Serializable) banners);
                            }
                        break;

                    case INVOE_GET_AD_H5:
                        JSONObject json = new JSONObject(data.toJson());
                        JSONObject dataJson = json.optJSONObject("data");
                        // An h5 value of 1 selects the web banner and caches status 1 with the
                        // URL. Any other value, including a missing one, which optInt reads as 0,
                        // requests the image banners, whose reply returns to the case above.
                        int h5Status = dataJson.optInt("h5");
                        if(h5Status == 1) {//是h5
                            String webUrl = new JSONObject(data.toJson()).optJSONObject("data").optString("h5Url");
                            showH5Banner(webUrl);
                            CacheUtil.newInstance(getActivity()).put("acache_key_homepage_app_banner_status_" + UserInfoManager.getInstance().getQzId(), 1);
                            CacheUtil.newInstance(getActivity()).put("acache_key_homepage_app_banner_" + UserInfoManager.getInstance().getQzId(), webUrl);
                        }else {
                            //不是h5，走banner接口
                            AppDataManager.getInstance().fetchBanners(this);
                        }
                        break;
                    case INVOKE_APP_GET_MOBILE_PLUGIN_LIST:


                        // The language is saved with each plugin list reply, and the list is
                        // handled on a pool thread, off the UI thread.
                        final AppPluginBean appPluginBean = (AppPluginBean)data.getData();
                        SharedPreferencesUtil.saveString(YouPuApplication.getContext(), "sp_language_app_plugin", LanguageUtil.getLanguageString());
                        if(appPluginBean != null) {
                            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    handlePluginList(appPluginBean);
                                }
                            });
                        }
                        break;
                    default:
                        break;


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When ischange is 1, saves the hash and the show flag under keys built from the workspace and
     * user ids, then syncs mobile plugins as type 0 and create plugins as type 1. Whether or not
     * anything changed, fetchAuthCode runs next, which leads to updateRightButton and
     * refreshHomePlugins reading the local copies.
     */
    private void handlePluginList(AppPluginBean appPluginBean){
            if (appPluginBean.getIschange() == 1) {
            List<AppPluginData> mobilePlugins = appPluginBean.getMobilepluginlist();
            SharedPreferencesUtil.saveString(getActivity(), ESNConstants.PrefsConfig.PREFS_KEY_HASH_APP_PLUGHIN + UserInfoManager.getInstance().getQzId() + "_" + UserInfoManager.getInstance().getMuserId(), appPluginBean.getHash());
            SharedPreferencesUtil.saveInt(getActivity(), ESNConstants.PrefsConfig.PREFS_KEY_IS_SHOW_APPPLUGIN + UserInfoManager.getInstance().getQzId() + "_" + UserInfoManager.getInstance().getMuserId(), appPluginBean.getIsmobileplugin());
            UnifyAppManager.getInstance().syncPlugins(mobilePlugins, 0);
            List<AppPluginData> pops = appPluginBean.getCreatepluginlist();
            UnifyAppManager.getInstance().syncPlugins(pops, 1);
        }
        fetchAuthCode();
    }

    /**
     * Mode 0 is the image banner header; a full redraw follows because the header mode may have
     * changed.
     */
    private void showBanners(List<Banner> banners) {
        appAdapter.setHeaderMode(0);
        appAdapter.setBanners(banners);
        appAdapter.notifyDataSetChanged();

    }

    /**
     * Mode 1 is the web banner header. Emptying banners means the next image banner reply is
     * compared against an empty list.
     */
    private void showH5Banner(String url) {
        appAdapter.setHeaderMode(1);
        appAdapter.setWebUrl(url);
        appAdapter.notifyDataSetChanged();
        if(banners != null) {
            banners.clear();
        }

    }


    @Override
    public void updateAppNum() {

    }

    /**
     * Called on a workspace change: reloads cached push counts for the new workspace, then fetches
     * the app list and the plugins again.
     */
    @Override
    public void updateQz() {
        loadPushData();
        AppDataManager.getInstance().fetchAppList();
        AppDataManager.getInstance().fetchAppPlugins(this);
    }

    private void loadPushData(){
        // Null when DataCache holds nothing for this workspace id.
        appPushData = DataCache.getInstance().getAppPushData(UserInfoManager.getInstance().getQzId());
    }

    @Override
    public void onPreExecute2(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface ri) {
        // The app auth request and the fax request both show the loading dialog.
        switch (ri) {
            case INVOKE_APP_GET_APP_APPOAUTH:
            case YYFAX_GETYYFAX:
                if (progressDialog != null) {
                    progressDialog.showProgressDialog(R.string.load_data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostExecute2(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface ri, String data) {
        // Any finished request dismisses the dialog and drops the reference.
        if (progressDialog != null) {
            progressDialog.dismissProgressDialog();
            progressDialog = null;
        }
        switch (ri) {
            // Only the new-number reply is parsed. It replaces appPushData and is stored in
            // DataCache under the current workspace id; a reply that fails to parse is printed and
            // the old data is kept.
            case INVOKE_APP_GET_APP_NEW_NUMS:
                try {
                    appPushData = new AppPushData(data);
                    DataCache.getInstance().putAppPushData(UserInfoManager.getInstance().getQzId(), appPushData);
                } catch (JSONException e) {
                        e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 是否处于删除状态
     */
    public boolean isDeleteStatus() {
        // The flag lives in preferences rather than a field, so every method reads one shared
        // value, which defaults to false.
        return prefs.getBoolean("DELETE_STATUS", false);
    }

    public void setDeleteStatus(boolean status) {
        // commit writes synchronously, so a read right after this call sees the new value.
        prefs.edit().putBoolean("DELETE_STATUS", status).commit();
    }

    /**
     * Loads the current create plugins into the grid and wraps the prebuilt view in a new popup
     * that is 10 dp narrower than the screen on each side, centred and raised 20 dp. For example,
     * on a 1080 px screen at 3x density the popup is 1080 - 30 * 2 = 1020 px wide.
     */
    public void showCreatePopup(){
        if(popupWindow != null) {
            popupWindow = null;
        }

        createPluginAdapter.setPlugins(popPlugins);
        createPluginAdapter.notifyDataSetChanged();
        popupWindow = new PopupWindow(createPluginView, UtlsTools.getwidth(getContext()) - Util.dip2px(getContext(), 10)*2, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.create_pop_anim_style);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, -Util.dip2px(getContext(), 20));
    }

    private void initCreatePopup(){

        // Built once; the listeners set below stay with this view for every popup that wraps it.
        createPluginView = LayoutInflater.from(getContext()).inflate(R.layout.layout_create_plugin_list, null);
        ListenBlankGridView gridview = (ListenBlankGridView)createPluginView.findViewById(R.id.create_plugin_gv);
        // popPlugins may be null here; showCreatePopup sets the current list before each showing.
        createPluginAdapter = new AppPluginAdapter2(popPlugins, getContext());
        gridview.setAdapter(createPluginAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes popPlugins, the same list given to the adapter in showCreatePopup; mode
                // 1 marks a create plugin.
                AppPlugin plugin = popPlugins.get(position);
                UnifyAppManager.getInstance().openPlugin(plugin.getAppid(), 1, new WeakReference<Activity>(getActivity()));
            }
        });

        // A transparent selector, so pressed items show no highlight.
        gridview.setSelector(new ColorDrawable(0));
        gridview.setOnTouchInvalidPositionListener(new ListenBlankGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int motionEvent) {
                closeCreatePopup();
                return true;
            }
        });

        createPluginView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the popup, and returning false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    closeCreatePopup();
                }
                return false;
            }
        });
    }

    /**
     * The host is notified even when no popup was showing.
     */
    private void closeCreatePopup(){
        dismissPopup();
        if (callback != null){
            callback.onPopupClosed();
        }
    }

    /**
     * Does nothing when there is no popup or it is already hidden.
     */
    private void dismissPopup(){
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }


}
