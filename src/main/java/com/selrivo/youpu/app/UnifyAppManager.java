/*
 * Keeps the local tables of workspace apps, app classifies and plugins in step with lists from the
 * server, and opens an app or plugin when asked. handleAppInfo flattens the server's AppInfo list
 * into classifies and apps. It then either bulk-writes them into an empty table or merges them
 * through syncApps and syncClassifies, and finally posts UnifyAppUpdateEvent; syncPlugins merges
 * plugins for one location in the same way. Opening runs in two steps. openApp or openPlugin first
 * finds the record locally or fetches it from the server and stores it in currentAppDate or
 * currentPlugin. Then openAppByType or openPluginByType branches on the record's type to an oauth
 * request, a native launch, a web page or an SDK-specific opener. Both current fields are shared
 * state that asynchronous callbacks read, so a new open before a callback returns changes what an
 * uncaptured read sees.
 */
package com.selrivo.youpu.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.auth.NcJumpHelper;
import com.selrivo.youpu.app.checking.CheckingMainActivity;
import com.selrivo.youpu.app.checking3.SignMainActivity2;
import com.selrivo.youpu.app.diworkchecking.SignMainActivity;
import com.selrivo.youpu.app.schedule2.NewCreateScheduleActivity;
import com.selrivo.youpu.app.topic.TopicDetailActivity;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.cache2.LoginPrefs;
import com.selrivo.youpu.cache2.SummerAppManager;
import com.selrivo.youpu.rn.RnActivity;
import com.selrivo.youpu.vo.AppDate;
import com.selrivo.youpu.vo.AppInfo;
import com.selrivo.youpu.vo.AppPluginData;
import com.selrivo.youpu.vo.ImAppDate;
import com.selrivo.youpu.vo.UploadAppReq;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.db.AppPluginDb;
import com.galnovex.chaoke.base.esn.db.CommonDb;
import com.galnovex.chaoke.base.esn.events.CloseCreatePluginWindowEvent;
import com.galnovex.chaoke.base.esn.events.UnifyAppUpdateEvent;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.vo.App;
import com.galnovex.chaoke.base.esn.vo.AppClassify;
import com.galnovex.chaoke.base.esn.vo.AppPlugin;
import com.galnovex.chaoke.base.esn.vo.ImApp;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.app.RnAppData;
import com.galnovex.chaoke.base.esn.vo.app.SummerAppData;
import com.galnovex.chaoke.base.esn.vo.app.SummerAppPluginData;
import com.galnovex.chaoke.base.esn.vo.serialize.AppUrlData;
import com.galnovex.chaoke.micromail.ui.AddMemailActivity;
import com.galnovex.chaoke.micromail.ui.MemailBoxActivity;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.uap.um.runtime.UMEMMService;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lazily created singleton reached through getInstance; the constructor is public as well, and any
 * separately built instance keeps its own lists and current selection.
 */
public class UnifyAppManager {
    /**
     * Rebuilt from scratch on each handleAppInfo call, one entry per AppInfo received.
     */
    private List<AppClassify> appClassifies;
    /**
     * Flat list of every app nested under all classifies from the last handleAppInfo call.
     */
    private List<AppDate> appDates;
    /**
     * Application context, not an activity, so any activity started directly from it needs
     * FLAG_ACTIVITY_NEW_TASK, as openUpesnLink does.
     */
    private Context context;
    /**
     * App being opened, written by setCurrentApp or setCurrentImApp just before openAppByType
     * reads it.
     */
    private AppDate currentAppDate;
    /**
     * Plugin being opened, written by openPlugin (locally or in its fetch callback) and read by
     * openPluginByType and by that method's callbacks.
     */
    private AppPlugin currentPlugin;
    /**
     * Handle to the private "unifyapp" preferences file, opened once when the instance is built.
     */
    private SharedPreferences preferences;
    private static UnifyAppManager instance;

    public static UnifyAppManager getInstance() {
        // The first caller creates the instance; later calls return the same object.
        if (instance == null) {
            instance = new UnifyAppManager();
        }
        return instance;
    }

    public UnifyAppManager() {
        // Reads the application context at construction, so YouPuApplication must already hold its
        // context before the first getInstance call.
        this.context = YouPuApplication.getContext();
        this.appDates = new ArrayList();
        this.appClassifies = new ArrayList();
        this.preferences = getSharedPreferences2();
    }

    public SharedPreferences getSharedPreferences2() {
        // Opens the "unifyapp" file with MODE_PRIVATE through the application context on every
        // call, not through the cached field.
        return YouPuApplication.getContext().getSharedPreferences("unifyapp", Context.MODE_PRIVATE);
    }

    // Merges the server app list into the local table: updates changed apps, inserts new ones, removes missing ones.
    private void syncApps(List<AppDate> datas) {
        int i;
        // Loads every local row once; both the match pass and the delete pass compare against this
        // snapshot, so rows written later in the method do not affect matching.
        List<App> locals = AppDb.getInstance().queryForAll(App.class);
        int size = datas.size();
        int sizel = locals.size();
        // Declared outside the loop, so if parsing fails for one app these keep whatever the
        // previous matched app left in them, or 0 for the first.
        long local_mtime = 0;
        long online_mtime = 0;
        // The inner loop sets this to false for each non-matching row and to true on a match
        // before breaking, so after the loop it tells whether the server id was found locally.
        boolean isExist = true;
        List<AppDate> insertList = new ArrayList();
        for (i = 0; i < size; i++) {
            // With an empty local table every server app goes straight to the insert list.
            if (sizel != 0) {
                for (int j = 0; j < sizel; j++) {
                    // Ids are compared with equals on the server value, so every server app must
                    // carry a non-null id.
                    if (datas.get(i).getId().equals(locals.get(j).getId())) {
                        isExist = true;
                        int local_status_bar_style = locals.get(j).getStatus_bar_style();
                        String local_tint_color = locals.get(j).getTint_color();
                        String local_title_color = locals.get(j).getTitle_color();
                        int online_status_bar_style = datas.get(i).getStatusBarStyle();
                        String online_tint_color = datas.get(i).getTintColor();
                        String online_title_color = datas.get(i).getTitleColor();
                        boolean isUpdate = false;
                        // A local status bar style of 0 while the server has a non-zero one forces
                        // an update regardless of mtime. For example, local 0 and online 2 gives
                        // an update even when both mtimes are equal.
                        if (local_status_bar_style == 0 && online_status_bar_style != 0) {
                            isUpdate = true;
                        }
                        // An empty local title or tint colour that the server now fills in also
                        // forces an update.
                        if ((!isUpdate && !TextUtils.isEmpty(online_title_color) && TextUtils.isEmpty(local_title_color)) || (!isUpdate && !TextUtils.isEmpty(online_tint_color) && TextUtils.isEmpty(local_tint_color))) {
                            isUpdate = true;
                        }
                        // Both mtimes are parsed as longs; a non-numeric value throws
                        // NumberFormatException, which is caught and printed, and the finally
                        // block still makes the update decision.
                        try {
                            local_mtime = Long.valueOf(locals.get(j).getMtime()).longValue();
                            online_mtime = Long.valueOf(datas.get(i).getMtime()).longValue();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } finally {
                            // The server copy wins when any style rule fired or its mtime is
                            // newer. For example, local "100" and online "120" gives 120 > 100, so
                            // the row is rewritten.
                            if (isUpdate || online_mtime > local_mtime) {
                                isUpdate = true;
                            }
                            if (isUpdate) {
                                // A fresh App is built from the server record and replaces the
                                // stored row through update, keyed by id.
                                App app = new App();
                                app.setId(datas.get(i).getId());
                                app.setApp_company(datas.get(i).getApp_company());
                                // App type, classify id and is_home are parsed from strings here,
                                // so a non-numeric value throws out of syncApps and is caught by
                                // saveAppsAndClassifies.
                                app.setApp_type(Integer.valueOf(datas.get(i).getApp_type()));
                                app.setClassify_id(Integer.valueOf(datas.get(i).getClassify_id()));
                                app.setDisplay(datas.get(i).getDisplay());
                                app.setHighest_ver(datas.get(i).getHighest_ver());
                                app.setLowest_ver(datas.get(i).getLowest_ver());
                                app.setIcon(datas.get(i).getIcon());
                                app.setIs_home(Integer.parseInt(datas.get(i).getIs_home()));
                                app.setMtime(datas.get(i).getMtime());
                                app.setName(datas.get(i).getName());
                                app.setNavColor(datas.get(i).getNavColor());
                                app.setStatus_bar_style(datas.get(i).getStatusBarStyle());
                                app.setTint_color(datas.get(i).getTintColor());
                                app.setTitle_color(datas.get(i).getTitleColor());
                                app.setPower(datas.get(i).getPower());
                                app.setQz_id(datas.get(i).getQz_id());
                                app.setUrl(urlOrAndroidTarget(datas.get(i)));
                                // is_increaseapp is taken from the stored row rather than the
                                // server record, so the flag set on first insert survives every
                                // later update.
                                app.setIs_increaseapp(AppDb.getInstance().query(App.class, "id", app.getId()).getIs_increaseapp());
                                // is_store is filled from the server's is_home value.
                                app.setIs_store(datas.get(i).getIs_home());
                                app.setDes(datas.get(i).getDes());
                                app.setDisplay_order(datas.get(i).getDisplay_order());
                                app.setDisplay_classify_order(datas.get(i).getDisplay_classify_order());
                                app.setIs_new_first(datas.get(i).getIs_new_first());
                                app.setPackagetype(datas.get(i).getPackagetype());
                                app.setOpen_appid(datas.get(i).getOpen_appid());
                                AppDb.getInstance().update(app);
                            }
                        }
                        // Stops at the first matching local row, leaving isExist true for this
                        // server app.
                        break;
                    } else {
                        isExist = false;
                    }
                }
                // No local row had this id, so the app is new and is queued for insertion.
                if (!isExist) {
                    insertList.add(datas.get(i));
                }
            } else {
                insertList.add(datas.get(i));
            }
        }
        // Second pass: a local row whose id no server app carries is queued for deletion. For
        // example, locals {a, b, c} against server {a, c} deletes b.
        List<App> deleteList = new ArrayList();
        isExist = true;
        // When the server list is empty the inner loop never runs and isExist stays true, so
        // nothing is queued here; the check at the end clears the table instead.
        for (i = 0; i < sizel; i++) {
            for (int j = 0; j < size; j++) {
                if (datas.get(j).getId().equals(locals.get(i).getId())) {
                    isExist = true;
                    break;
                }
                isExist = false;
            }
            if (!isExist) {
                deleteList.add(locals.get(i));
            }
        }
        int insertSize = insertList.size();
        if (insertSize != 0) {
            // The cast holds because insertList was created as an ArrayList above.
            insertApps(insertSize, (ArrayList) insertList);
        }
        int deleteSize = deleteList.size();
        if (deleteSize != 0) {
            for (i = 0; i < deleteSize; i++) {
                // Single quotes in the id are doubled so it stays one SQL string literal; an id
                // O'x becomes 'O''x'.
                AppDb.getInstance().delete("delete from app where id = '" + String.valueOf(deleteList.get(i).getId()).replace("'", "''") + "'");
            }
        }
        // An empty server list wipes the whole app table, since the delete pass above queues
        // nothing in that case.
        if (size == 0) {
            AppDb.getInstance().execSQL("delete from app");
        }
    }

    // Merges the server plugin list into the local plugins of the given location (0 home, 1 pop).
    public void syncPlugins(List<AppPluginData> datas, int source) {
        // source picks the local subset to compare against, and the same number is stored as each
        // plugin's type and used by the final table clear.
        int i;
        List<AppPlugin> locals;
        if (source == 0) {
            locals = AppPluginDb.getInstance().getHomePluginsFromLocal();
        } else if (source == 1) {
            locals = AppPluginDb.getInstance().getPopPluginsFromLocal();
        } else {
            locals = null;
        }
        int size = datas.size();
        // Only sources 0 and 1 load a local list.
        int sizel = locals.size();
        boolean isExist = true;
        AppPluginData appPluginData;
        ArrayList<AppPlugin> insertList = new ArrayList();
        int j;
        for (i = 0; i < size; i++) {
            appPluginData = datas.get(i);
            if (sizel != 0) {
                for (j = 0; j < sizel; j++) {
                    // Local plugin ids are composite "<serverId>_<apptype>"; server id 12 with
                    // apptype 3 matches local id "12_3", so one server id with two app types makes
                    // two rows.
                    if (!(datas.get(i).getId() + "_" + datas.get(i).getApptype()).equals(locals.get(j).getId())) {
                        isExist = false;
                        continue;
                    }
                    isExist = true;
                    // The updated record keeps the local composite id and takes every other field
                    // from the server.
                    AppPlugin appPlugin = new AppPlugin();
                    appPlugin.setId(locals.get(j).getId());
                    appPlugin.setAppid(appPluginData.getAppid());
                    appPlugin.setName(appPluginData.getName());
                    appPlugin.setShowtype(appPluginData.getShowtype());
                    appPlugin.setCounturl(appPluginData.getCounturl());
                    appPlugin.setRedirecturl(appPluginData.getRedirecturl());
                    appPlugin.setApptype(appPluginData.getApptype());
                    appPlugin.setUpdatetime(appPluginData.getUpdatetime());
                    appPlugin.setDisplay_order(appPluginData.getDisplay_order());
                    appPlugin.setIconurl(appPluginData.getIconurl());
                    appPlugin.setIscountfromserver(appPluginData.getIscountfromserver());
                    appPlugin.setOpen_appid(appPluginData.getOpen_appid());
                    appPlugin.setType(source);
                    // With iscountfromserver equal to 1 the server count is used; otherwise the
                    // locally stored count is kept so a badge tracked on the device survives the
                    // resync.
                    if (appPluginData.getIscountfromserver() == 1) {
                        appPlugin.setCount(appPluginData.getCount());
                    } else {
                        appPlugin.setCount(locals.get(j).getCount());
                    }
                    // extend is optional; when it is null the rewritten record carries no
                    // navigation or colour fields.
                    if (appPluginData.getExtend() != null) {
                        appPlugin.setNav_color(appPluginData.getExtend().getNavColor());
                        appPlugin.setNav_show(appPluginData.getExtend().getNavShow());
                        appPlugin.setSupport_horizontal(appPluginData.getExtend().getSupportHorizontal());
                        appPlugin.setStatusbar_style(appPluginData.getExtend().getStatusBarStyle());
                        appPlugin.setTint_color(appPluginData.getExtend().getTintColor());
                        appPlugin.setTitle_color(appPluginData.getExtend().getTitleColor());
                    }
                    // Writes the merged record over the stored one and stops scanning, leaving
                    // isExist true.
                    AppPluginDb.getInstance().update(appPlugin);
                    break;
                }
                if (!isExist) {
                    // A new plugin gets the composite id and the source as its type, with the same
                    // optional extend fields as an update.
                    AppPlugin appPlugin2 = new AppPlugin(appPluginData.getId() + "_" + appPluginData.getApptype(), appPluginData.getAppid(), appPluginData.getName(), appPluginData.getShowtype(), appPluginData.getCounturl(), appPluginData.getRedirecturl(), appPluginData.getApptype(), appPluginData.getUpdatetime(), appPluginData.getDisplay_order(), appPluginData.getIconurl(), appPluginData.getIscountfromserver(), appPluginData.getCount(), appPluginData.getOpen_appid(), source);
                    if (appPluginData.getExtend() != null) {
                        appPlugin2.setNav_color(appPluginData.getExtend().getNavColor());
                        appPlugin2.setNav_show(appPluginData.getExtend().getNavShow());
                        appPlugin2.setSupport_horizontal(appPluginData.getExtend().getSupportHorizontal());
                        appPlugin2.setStatusbar_style(appPluginData.getExtend().getStatusBarStyle());
                        appPlugin2.setTint_color(appPluginData.getExtend().getTintColor());
                        appPlugin2.setTitle_color(appPluginData.getExtend().getTitleColor());
                    }
                    insertList.add(appPlugin2);
                }
            } else {
                // The location has no local plugins yet, so every server plugin is built as new.
                AppPlugin appPlugin3 = new AppPlugin(appPluginData.getId() + "_" + appPluginData.getApptype(), appPluginData.getAppid(), appPluginData.getName(), appPluginData.getShowtype(), appPluginData.getCounturl(), appPluginData.getRedirecturl(), appPluginData.getApptype(), appPluginData.getUpdatetime(), appPluginData.getDisplay_order(), appPluginData.getIconurl(), appPluginData.getIscountfromserver(), appPluginData.getCount(), appPluginData.getOpen_appid(), source);
                if (appPluginData.getExtend() != null) {
                    appPlugin3.setNav_color(appPluginData.getExtend().getNavColor());
                    appPlugin3.setNav_show(appPluginData.getExtend().getNavShow());
                    appPlugin3.setSupport_horizontal(appPluginData.getExtend().getSupportHorizontal());
                    appPlugin3.setStatusbar_style(appPluginData.getExtend().getStatusBarStyle());
                    appPlugin3.setTint_color(appPluginData.getExtend().getTintColor());
                    appPlugin3.setTitle_color(appPluginData.getExtend().getTitleColor());
                }
                insertList.add(appPlugin3);
            }
        }
        // Local plugins whose composite id no server plugin produces are queued for deletion,
        // using the same rule as syncApps.
        List<AppPlugin> deleteList = new ArrayList();
        isExist = true;
        for (i = 0; i < sizel; i++) {
            for (j = 0; j < size; j++) {
                if ((datas.get(j).getId() + "_" + datas.get(j).getApptype()).equals(locals.get(i).getId())) {
                    isExist = true;
                    break;
                }
                isExist = false;
            }
            if (!isExist) {
                deleteList.add(locals.get(i));
            }
        }
        // i is reused here to hold the list sizes.
        i = insertList.size();
        if (i != 0) {
            insertPlugins(i, insertList);
        }
        i = deleteList.size();
        if (i != 0) {
            for (j = 0; j < i; j++) {
                // Quotes in the id are doubled so the id stays inside the SQL string literal.
                AppPluginDb.getInstance().delete("delete from appplugin where id = '" + String.valueOf(deleteList.get(j).getId()).replace("'", "''") + "'");
            }
        }
        // An empty server list clears only the rows of this location's type, leaving the other
        // location untouched.
        if (size == 0) {
            if (source == 0) {
                AppPluginDb.getInstance().execSQL("delete from appplugin where type=0");
            } else if (source == 1) {
                AppPluginDb.getInstance().execSQL("delete from appplugin where type=1");
            }
        }
    }

    /**
     * A null list clears both tables. A non-null list with isHasChanged false leaves the database
     * alone and only empties the in-memory lists. Every path that finishes posts
     * UnifyAppUpdateEvent(true). A non-numeric classify display_order throws out of this method
     * before the event is posted.
     */
    public void handleAppInfo(List<AppInfo> datas, boolean isHasChanged) {
        this.appDates.clear();
        this.appClassifies.clear();
        if (datas == null) {
            AppDb.getInstance().deleteApps();
            AppDb.getInstance().deleteAppClassis();
        } else if (isHasChanged) {
            // Each AppInfo becomes one classify, and its nested apps are appended to the flat app
            // list.
            for (AppInfo appInfo : datas) {
                AppClassify appClassify = new AppClassify();
                appClassify.setName(appInfo.getName());
                appClassify.setMtime(appInfo.getMtime());
                appClassify.setDisplay_order(Integer.parseInt(appInfo.getDisplay_order()));
                appClassify.setIcon(appInfo.getIcon());
                appClassify.setId(appInfo.getId());
                this.appClassifies.add(appClassify);
                List<AppDate> app_datas = appInfo.getApp_datas();
                if (app_datas != null) {
                    for (AppDate appDate : app_datas) {
                        this.appDates.add(appDate);
                    }
                }
            }
            // Writes from the freshly built fields, so the in-memory lists and the tables agree
            // after a changed update.
            saveAppsAndClassifies(this.appDates, this.appClassifies);
        }
        EventBus.getDefault().post(new UnifyAppUpdateEvent(true));
    }

    private void saveAppsAndClassifies(List<AppDate> appDates, List<AppClassify> appClassifies) {
        try {
            // Merging is chosen only when the app table exists and has rows; otherwise both apps
            // and classifies take the bulk path, so classifies are merged only when apps already
            // exist.
            if (AppDb.getInstance().isExsits("app") && AppDb.getInstance().queryCount("select count(*) from app") > 0) {
                syncApps(appDates);
                syncClassifies(appClassifies);
            } else {
                saveAll(appDates, appClassifies);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void insertPlugins(int size, ArrayList<AppPlugin> plugins) {
        // createBatch gets an empty AppPlugin alongside the list; the size argument only guards
        // against an empty batch.
        if (size != 0) {
            AppPluginDb.getInstance().createBatch(plugins, new AppPlugin());
        }
    }

    private void saveAll(List<AppDate> appDates, List<AppClassify> appClassifies) {
        // Bulk path for an empty app table: every app and classify is written with createOrUpdate.
        insertAllApps(appDates);
        saveClassifies(appClassifies);
    }

    /**
     * Apps added by a merge are flagged is_increaseapp "1", while the first full load in
     * insertAllApps writes "0". The status bar, tint and title colours are not copied here, so a
     * new app whose server style is non-zero is rewritten by the style rule in syncApps on the
     * next sync.
     */
    private void insertApps(int size, ArrayList<AppDate> apps) {
        if (size != 0) {
            // Loops over the list's own size; the size argument only decides whether the loop
            // runs.
            for (int i = 0; i < apps.size(); i++) {
                App app = new App();
                app.setId(apps.get(i).getId());
                app.setApp_company(apps.get(i).getApp_company());
                app.setApp_type(Integer.valueOf(apps.get(i).getApp_type()));
                app.setClassify_id(Integer.valueOf(apps.get(i).getClassify_id()));
                app.setDisplay(apps.get(i).getDisplay());
                app.setDisplay_order(apps.get(i).getDisplay_order());
                app.setHighest_ver(apps.get(i).getHighest_ver());
                app.setLowest_ver(apps.get(i).getLowest_ver());
                app.setIcon(apps.get(i).getIcon());
                app.setIs_home(Integer.valueOf(apps.get(i).getIs_home()));
                app.setMtime(apps.get(i).getMtime());
                app.setName(apps.get(i).getName());
                app.setNavColor(apps.get(i).getNavColor());
                app.setPower(apps.get(i).getPower());
                app.setQz_id(apps.get(i).getQz_id());
                app.setUrl(urlOrAndroidTarget(apps.get(i)));
                app.setIs_increaseapp("1");
                app.setIs_store(apps.get(i).getIs_home());
                app.setDes(apps.get(i).getDes());
                app.setDisplay_classify_order(apps.get(i).getDisplay_classify_order());
                app.setIs_new_first(apps.get(i).getIs_new_first());
                app.setPackagetype(apps.get(i).getPackagetype());
                app.setOpen_appid(apps.get(i).getOpen_appid());
                AppDb.getInstance().createOrUpdate(app);
            }
        }
    }

    /**
     * First load into an empty table: every app is written with is_increaseapp "0", and the same
     * numeric string fields are parsed as in syncApps.
     */
    private void insertAllApps(List<AppDate> appDates) {
        int size = appDates.size();
        for (int i = 0; i < size; i++) {
            App app = new App();
            app.setId(appDates.get(i).getId());
            app.setApp_company(appDates.get(i).getApp_company());
            app.setApp_type(Integer.valueOf(appDates.get(i).getApp_type()));
            app.setClassify_id(Integer.valueOf(appDates.get(i).getClassify_id()));
            app.setDisplay(appDates.get(i).getDisplay());
            app.setDisplay_order(Integer.valueOf(appDates.get(i).getDisplay_order()));
            app.setHighest_ver(appDates.get(i).getHighest_ver());
            app.setLowest_ver(appDates.get(i).getLowest_ver());
            app.setIcon(appDates.get(i).getIcon());
            app.setIs_home(Integer.valueOf(appDates.get(i).getIs_home()));
            app.setMtime(appDates.get(i).getMtime());
            app.setName(appDates.get(i).getName());
            app.setNavColor(appDates.get(i).getNavColor());
            app.setPower(appDates.get(i).getPower());
            app.setQz_id(appDates.get(i).getQz_id());
            app.setUrl(urlOrAndroidTarget(appDates.get(i)));
            app.setIs_increaseapp("0");
            app.setIs_store(appDates.get(i).getIs_home());
            app.setDes(appDates.get(i).getDes());
            app.setDisplay_classify_order(appDates.get(i).getDisplay_classify_order());
            app.setIs_new_first(appDates.get(i).getIs_new_first());
            app.setPackagetype(appDates.get(i).getPackagetype());
            app.setOpen_appid(appDates.get(i).getOpen_appid());
            AppDb.getInstance().createOrUpdate(app);
        }
    }

    /**
     * The app's url, or its android target when the url is empty and a target is given.
     */
    private static String urlOrAndroidTarget(AppDate appDate) {
        // Keeps the url when it is present. With an empty url and an Android target of "a.b", the
        // target "a.b" is used; with both empty the empty url is returned.
        String supportURL = appDate.getUrl();
        String androidURL = appDate.getAndroidTarget();
        if (StringUtil.isEmptyOrNull(supportURL) && !StringUtil.isEmptyOrNull(androidURL)) {
            supportURL = androidURL;
        }
        return supportURL;
    }

    private void saveClassifies(List<AppClassify> classies) {
        // Creates or updates each classify by its key with no comparison against stored rows.
        int size = classies.size();
        for (int i = 0; i < size; i++) {
            AppDb.getInstance().createOrUpdate(classies.get(i));
        }
    }

    /**
     * A matched classify first gets a partial update carrying only id, display order, icon and
     * name. If its trimmed server mtime is newer, the whole server record is then written. For
     * example, a local "5" against a server " 7 " gives 7 > 5 and a full write. A missing or
     * non-numeric mtime counts as 0.
     */
    private void syncClassifies(List<AppClassify> classies) {
        int i;
        List<AppClassify> localClassifies = AppDb.getInstance().queryForAll(AppClassify.class);
        int size = classies.size();
        int sizel = localClassifies.size();
        boolean isExist = true;
        List<AppClassify> insertList = new ArrayList();
        // Carries the matched row's mtime out of the inner loop to the comparison below.
        String local_mtime = "0";
        for (i = 0; i < size; i++) {
            if (sizel != 0) {
                for (int j = 0; j < sizel; j++) {
                    if (classies.get(i).getId().equals(localClassifies.get(j).getId())) {
                        isExist = true;
                        local_mtime = localClassifies.get(j).getMtime();
                        // A failed partial update is printed and does not stop the merge.
                        try {
                            AppClassify appClassify = new AppClassify();
                            appClassify.setId(classies.get(i).getId());
                            appClassify.setDisplay_order(classies.get(i).getDisplay_order());
                            appClassify.setIcon(classies.get(i).getIcon());
                            appClassify.setName(classies.get(i).getName());
                            AppDb.getInstance().update(appClassify);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    } else {
                        isExist = false;
                    }
                }
                if (!isExist) {
                    insertList.add(classies.get(i));
                } else if (classies.get(i) != null && StringUtil.parseLong(StringUtil.trim(classies.get(i).getMtime()), 0) > StringUtil.parseLong(local_mtime, 0)) {
                    AppDb.getInstance().update(classies.get(i));
                }
            } else {
                insertList.add(classies.get(i));
            }
        }
        // Local classifies missing from the server list are removed as objects, using the same
        // matching rule as the other sync methods.
        List<AppClassify> deleteList = new ArrayList();
        isExist = true;
        for (i = 0; i < sizel; i++) {
            for (int j = 0; j < size; j++) {
                if (classies.get(j).getId().equals(localClassifies.get(i).getId())) {
                    isExist = true;
                    break;
                }
                isExist = false;
            }
            if (!isExist) {
                deleteList.add(localClassifies.get(i));
            }
        }
        int insertSize = insertList.size();
        if (insertSize != 0) {
            for (i = 0; i < insertSize; i++) {
                AppDb.getInstance().createOrUpdate(insertList.get(i));
            }
        }
        int deleteSize = deleteList.size();
        if (deleteSize != 0) {
            for (i = 0; i < deleteSize; i++) {
                AppDb.getInstance().remove(deleteList.get(i));
            }
        }
    }

    public void saveImApps(List<ImAppDate> imApps) {
        // A null or empty list is ignored; otherwise each app is converted with its own qz_id and
        // the whole list is written in one batch.
        if (imApps != null && imApps.size() > 0) {
            List<ImApp> list = new ArrayList();
            for (ImAppDate imAppDate : imApps) {
                list.add(toImApp(imAppDate, imAppDate.getQz_id()));
            }
            CommonDb.getInstance().createBatch(list, new ImApp());
        }
    }

    /**
     * Lookup goes to the App table first, then the ImApp table, then the server. A failing App
     * query returns with nothing opened. Each path sets currentAppDate before openAppByType and
     * records one "click" through DataCollectionManager. The listener is only passed on to
     * openAppByType.
     */
    public void openApp(final String appId, final String qzId, final WeakReference<Activity> activityReference, final StringTaskListener listener) {
        App app = null;
        try {
            app = AppDb.getInstance().query(App.class, "id", appId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (app != null) {
            setCurrentApp(app);
            openAppByType(qzId, activityReference, listener);
            DataCollectionManager.getInstance().collectionData(app.getAppIdOrOpenAppId(), "click", "0");
            return;
        }
        ImApp imApp = CommonDb.getInstance().query(ImApp.class, "id", appId);
        if (imApp != null) {
            setCurrentImApp(imApp);
            openAppByType(qzId, activityReference, listener);
            DataCollectionManager.getInstance().collectionData(imApp.getAppIdOrOpenAppId(), "click", "0");
            return;
        }
        // The server fetch runs asynchronously; its result is cached in CommonDb before opening,
        // so the next openApp for this id finds it in the ImApp table.
        AppDataManager.getInstance().fetchAppById(new MAsyncTask.NewOnTaskListener() {
            @Override
            public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface task) {
            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface task, Object result) {
                handleResult(msg, task, (Jmodel) result);
            }

            public void handleResult(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface task, Jmodel mo) {
                // Error code "0" with data present counts as success; any other reply opens
                // nothing and reports nothing here.
                if ("0".equals(mo.getError_code()) && mo.getData() != null) {
                    ImAppDate appDate = (ImAppDate) mo.getData();
                    if (appDate != null) {
                        // The caller's qzId, not a value from the fetched record, is stored as the
                        // app's qz_id.
                        ImApp imApp = UnifyAppManager.this.toImApp(appDate, qzId);
                        CommonDb.getInstance().createOrUpdate(imApp);
                        UnifyAppManager.this.setCurrentImApp(imApp);
                        DataCollectionManager.getInstance().collectionData(imApp.getAppIdOrOpenAppId(), "click", "0");
                        UnifyAppManager.this.openAppByType(qzId, activityReference, listener);
                    }
                }
            }
        }, appId, qzId);
    }

    public void openPlugin(final String appId, int type, final WeakReference<Activity> activityReference) {
        // Looks up by app id and location type (0 home, 1 pop); when nothing is stored,
        // currentPlugin stays null until the server reply sets it.
        this.currentPlugin = AppPluginDb.getInstance().getPluginByAppidAndLocation(appId, type);
        if (this.currentPlugin != null) {
            openPluginByType(appId, activityReference);
        } else {
            AppDataManager.getInstance().fetchPluginById(new MAsyncTask.NewOnTaskListener() {
                @Override
                public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface task) {
                }

                @Override
                public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface task, Object result) {
                    handleResult(msg, task, (Jmodel) result);
                }

                public void handleResult(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface task, Jmodel mo) {
                    // Only a successful reply with data sets currentPlugin and opens it; other
                    // replies are dropped silently.
                    if ("0".equals(mo.getError_code()) && mo.getData() != null) {
                        AppPlugin appPlugin = (AppPlugin) mo.getData();
                        if (appPlugin != null) {
                            UnifyAppManager.this.currentPlugin = appPlugin;
                            UnifyAppManager.this.openPluginByType(appId, activityReference);
                        }
                    }
                }
            }, appId);
        }
    }

    private void openAppByType(final String qzId, final WeakReference<Activity> activityReference, final StringTaskListener listener) {
        // App types "3" and "4" ask the server for launch data through appOauth before opening;
        // type "1" opens through the record's own openApp, except id "900"; every other case is
        // chosen by id below.
        if (this.currentAppDate == null || "3".equals(this.currentAppDate.getApp_type()) || "4".equals(this.currentAppDate.getApp_type())) {
            // Captured so the callback opens the app that started the request even if
            // currentAppDate is replaced while the request runs.
            final AppDate oauthAppDate = this.currentAppDate;
            AppDataManager.getInstance().appOauth(this.currentAppDate.getId(), qzId, "", "", new ExecCallback() {
                @Override
                public void onPreExecute() {
                    // Reports the oauth request's start to the optional listener under
                    // INVOKE_APP_GET_APP_APPOAUTH.
                    if (listener != null) {
                        listener.onPreExecute2(null, ESNConstants.RequestInterface.INVOKE_APP_GET_APP_APPOAUTH);
                    }
                }

                @Override
                public void onResult(int code, Object result) {
                    handleResult(code, (String) result);
                }

                public void handleResult(int code, String result) {
                    // The listener's finish callback fires before the reply is parsed, whatever
                    // the outcome.
                    if (listener != null) {
                        listener.onPostExecute2(null, ESNConstants.RequestInterface.INVOKE_APP_GET_APP_APPOAUTH, "");
                    }
                    // Parses the reply as AppUrlData to read the SDK type; for "iuap" and "rn" the
                    // same JSON is parsed again into the type-specific data class.
                    Jmodel mo = GsonUtils.getJmodel(result, AppUrlData.class);
                    if (mo != null) {
                        if ("0".equals(mo.getError_code())) {
                            final AppUrlData appUrlData = (AppUrlData) mo.getData();
                            if (appUrlData == null) {
                                return;
                            }
                            // "iuap" goes to SummerAppManager under the app's id, "rn" launches
                            // RnActivity with bundle and module names plus extendInfo and appid,
                            // and anything else goes to openAppByUrl.
                            if (StringUtil.equals("iuap", appUrlData.getSdkType())) {
                                SummerAppData appData = (SummerAppData) GsonUtils.getJmodel(result, SummerAppData.class).getData();
                                SummerAppManager.getInstance().openApp(appData, oauthAppDate.getId(), null);
                            } else if (StringUtil.equals("rn", appUrlData.getSdkType())) {
                                RnAppData rnAppData = (RnAppData) GsonUtils.getJmodel(result, RnAppData.class).getData();
                                String bundleName = rnAppData.getBundleName();
                                String moduleName = rnAppData.getModuleName();
                                String extendInfo = rnAppData.getExtendInfo();
                                Bundle bundle = new Bundle();
                                bundle.putString("extendInfo", extendInfo);
                                bundle.putString("appid", rnAppData.getAppid());
                                RnActivity.launch((Context) activityReference.get(), bundleName, moduleName, bundle);
                            } else {
                                // openAppByUrl is run on the main thread through the application's
                                // main handler.
                                YouPuApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UnifyAppManager.this.openAppByUrl(appUrlData, oauthAppDate, activityReference);
                                    }
                                });
                            }
                        }
                        // Runs for every parsed reply, success included; HttpResultUtil decides
                        // from the model's tip level what, if anything, is shown.
                        final Jmodel jmodel = mo;
                        YouPuApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                HttpResultUtil.showErrorByTipLevel((Context) activityReference.get(), jmodel);
                            }
                        });
                    }
                }
            });
            return;
        }
        // Type "1" lets the AppDate open itself with the current activity.
        if ("1".equals(this.currentAppDate.getApp_type()) && !"900".equals(this.currentAppDate.getId())) {
            this.currentAppDate.openApp(activityReference.get());
            return;
        }
        // Remaining apps are routed by id, with a web page as the default.
        switch (this.currentAppDate.getId()) {
            case "900":
                // Asks the YYFAX interface for launch data; the TaskMessage carries the app name
                // as obj, which becomes the page title.
                MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(1, this.currentAppDate.getName()), ESNConstants.InvokeRequestCategory.YYFAX, ESNConstants.RequestInterface.YYFAX_GETYYFAX, null, new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface task) {
                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface task, String jsonData) {
                        try {
                            StringBuilder postParams = new StringBuilder();
                            // Builds "&jsondata=<enc>&jsonsessiontoken=<enc>" from the reply's
                            // data object, each name and value URL-encoded as UTF-8, and passes it
                            // to the browser as postData.
                            postParams.append("&").append(URLEncoder.encode("jsondata", "utf-8")).append("=").append(URLEncoder.encode(new JSONObject(jsonData).optJSONObject("data").optString("jsondata"), "utf-8")).append("&").append(URLEncoder.encode("jsonsessiontoken", "utf-8")).append("=").append(URLEncoder.encode(new JSONObject(jsonData).optJSONObject("data").optString("jsonsessiontoken"), "utf-8"));
                            System.out.print(postParams);
                            Intent intent = new Intent((Context) activityReference.get(), WebBrowserActivity.class);
                            // The page url is the "url" field of data.jsondata, which is itself
                            // parsed as JSON; for jsondata {"url":"u"} the browser opens "u".
                            intent.putExtra("url", new JSONObject(new JSONObject(jsonData).optJSONObject("data").optString("jsondata")).optString("url"));
                            intent.putExtra("requestStyle", WebBrowserActivity.REQUEST_STYLE_GET);
                            intent.putExtra("nav_title", (String) msg.obj);
                            intent.putExtra("postData", postParams.toString());
                            activityReference.get().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return;
            case "haopengtest":
                // Opens a fixed custom-scheme URI with a VIEW intent; if no installed activity
                // handles it, the exception is caught, its url query parameter is printed and
                // nothing else happens.
                Uri uri = Uri.parse("hipalsports://p?appName=DemoApp&url=http://m.partner.example&email=user@mail.example&cloudType=GalnoVex");
                try {
                    activityReference.get().startActivity(new Intent("android.intent.action.VIEW", uri));
                    return;
                } catch (ActivityNotFoundException e) {
                    String url = uri.getQueryParameter("url");
                    System.out.print(url);
                    e.printStackTrace();
                    return;
                }
            default:
                // Default: shows the stored url in WebBrowserActivity with the app name as title
                // and the app's status bar style, tint and title colours.
                Intent intent = new Intent((Context) activityReference.get(), WebBrowserActivity.class);
                intent.putExtra("url", this.currentAppDate.getUrl());
                intent.putExtra("nav_title", this.currentAppDate.getName());
                intent.putExtra("statusBarStyle", this.currentAppDate.getStatusBarStyle());
                intent.putExtra("tintColor", this.currentAppDate.getTintColor());
                intent.putExtra("titleColor", this.currentAppDate.getTitleColor());
                activityReference.get().startActivity(intent);
                return;
        }
    }

    private void openPluginByType(final String appId, final WeakReference<Activity> activityReference) {
        // Records the click with the plugin's type as the third value. Apptype 0 opens an internal
        // link, 1 a web page with the access token, 2 an oauth code flow, and 3 an app oauth flow;
        // any other apptype only records the click.
        DataCollectionManager.getInstance().collectionData(this.currentPlugin.getOpenAppIdOrAppid(), "click", "" + this.currentPlugin.getType());
        if (this.currentPlugin.getApptype() == 0) {
            // Closes the create-plugin window before opening; an empty redirect url opens nothing.
            EventBus.getDefault().post(new CloseCreatePluginWindowEvent());
            if (!TextUtils.isEmpty(this.currentPlugin.getRedirecturl())) {
                // Goes through the singleton rather than this instance, so the link is started
                // from the singleton's application context.
                getInstance().openUpesnLink(this.currentPlugin.getRedirecturl(), this.currentPlugin.getType());
            }
        } else if (this.currentPlugin.getApptype() == 1) {
            EventBus.getDefault().post(new CloseCreatePluginWindowEvent());
            // Chooses the separator from whether the url already has a query. For example,
            // "page?x=1" becomes "page?x=1&token=T&qzId=Q", while "page" becomes
            // "page?token=T&qzId=Q".
            String operator = "?token=";
            if (this.currentPlugin.getRedirecturl().indexOf("?") != -1) {
                operator = "&token=";
            }
            openWebBrowser(this.currentPlugin.getName(), this.currentPlugin.getRedirecturl() + operator + UserInfoManager.getInstance().getAccessToken() + "&qzId=" + UserInfoManager.getInstance().getQzId(), activityReference);
        } else if (this.currentPlugin.getApptype() == 2) {
            // Name and url are captured now because currentPlugin can be replaced before the
            // callback runs.
            final String pluginName = this.currentPlugin.getName();
            final String pluginUrl = this.currentPlugin.getRedirecturl();
            AppDataManager.getInstance().fetchPluginOauth(new MAsyncTask.OnTaskListener() {
                @Override
                public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface task) {
                }

                @Override
                public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface task, String json) {
                    Jmodel mo = GsonUtils.getJmodel(json, new TypeToken<SummerAppPluginData>() {
                    }.getType());
                    if (mo != null) {
                        SummerAppPluginData appData = (SummerAppPluginData) mo.getData();
                        // A non-"0" code or missing data is logged with the server's code and
                        // description, and nothing opens.
                        if (!mo.getError_code().equals("0") || appData == null) {
                            MLog.e("UnifyAppManager", "get code error error_code: " + mo.getError_code() + " error_des: " + mo.getError_description());
                            return;
                        }
                        String code = appData.getCode();
                        SummerAppData app;
                        // Any SDK type other than "iuap" opens the redirect url in the browser
                        // with the oauth code and qzId appended, using "?" or "&" by the same rule
                        // as apptype 1.
                        if (TextUtils.isEmpty(appData.getSdkType()) || !"iuap".equals(appData.getSdkType())) {
                            EventBus.getDefault().post(new CloseCreatePluginWindowEvent());
                            if (pluginUrl.indexOf("?") != -1) {
                                UnifyAppManager.this.openWebBrowser(pluginName, pluginUrl + "&code=" + code + "&qzId=" + UserInfoManager.getInstance().getQzId(), activityReference);
                                return;
                            } else {
                                UnifyAppManager.this.openWebBrowser(pluginName, pluginUrl + "?code=" + code + "&qzId=" + UserInfoManager.getInstance().getQzId(), activityReference);
                                return;
                            }
                        }
                        // For "iuap", the plugin reply is copied field by field into a
                        // SummerAppData for SummerAppManager.
                        app = new SummerAppData();
                        app.setAccount(appData.getAccount());
                        app.setAppid(appData.getId());
                        app.setCode(code);
                        app.setCompanyId(appData.getCompanyId());
                        app.setEmmUrl(appData.getEmmUrl());
                        app.setExtId(appData.getExtId());
                        app.setPassword(appData.getPassword());
                        app.setRegisterName(appData.getRegisterName());
                        app.setSummerHomePage(appData.getSummerHomePage());
                        app.setSdkType(appData.getSdkType());
                        app.setExtend(appData.getExtend());
                        app.setExtendInfo(appData.getExtendInfo());
                        // The create-plugin window is closed only when UMEMMService reports a true
                        // status for the plugin's ext id; otherwise it stays open while
                        // SummerAppManager opens the app.
                        if (UMEMMService.getAppStatusById(YouPuApplication.getContext(), appData.getExtId())) {
                            EventBus.getDefault().post(new CloseCreatePluginWindowEvent());
                        }
                        // Reads currentPlugin when the reply arrives: type 1 (pop) opens under
                        // "<appId>_create_plugin", anything else under "<appId>_home_plugin".
                        if (UnifyAppManager.this.currentPlugin.getType() == 1) {
                            SummerAppManager.getInstance().openApp(app, appId + "_create_plugin", null);
                        } else {
                            SummerAppManager.getInstance().openApp(app, appId + "_home_plugin", null);
                        }
                    }
                }
            }, this.currentPlugin.getServerPluginId());
        } else if (this.currentPlugin.getApptype() == 3) {
            // Apptype 3 requests launch data with the plugin's app id and empty extra arguments,
            // then opens like an app of type "3" but with the plugin's display settings.
            final String pluginId = this.currentPlugin.getAppid();
            AppDataManager.getInstance().appOauth(pluginId, "", "", "", new ExecCallback() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onResult(int code, Object result) {
                    handleResult(code, (String) result);
                }

                public void handleResult(int code, String result) {
                    Jmodel mo = GsonUtils.getJmodel(result, AppUrlData.class);
                    if (mo != null) {
                        if ("0".equals(mo.getError_code())) {
                            AppUrlData data = (AppUrlData) mo.getData();
                            if (data != null) {
                                // An "iuap" reply is parsed again as SummerAppData and opened
                                // under the same key suffixes as apptype 2.
                                if (StringUtil.equals("iuap", data.getSdkType())) {
                                    SummerAppData appData = (SummerAppData) GsonUtils.getJmodel(result, SummerAppData.class).getData();
                                    if (UMEMMService.getAppStatusById(YouPuApplication.getContext(), appData.getExtId())) {
                                        EventBus.getDefault().post(new CloseCreatePluginWindowEvent());
                                    }
                                    if (UnifyAppManager.this.currentPlugin.getType() == 1) {
                                        SummerAppManager.getInstance().openApp(appData, appId + "_create_plugin", null);
                                        return;
                                    } else {
                                        SummerAppManager.getInstance().openApp(appData, appId + "_home_plugin", null);
                                        return;
                                    }
                                }
                                EventBus.getDefault().post(new CloseCreatePluginWindowEvent());
                                Intent intent = new Intent((Context) activityReference.get(), WebBrowserActivity.class);
                                intent.putExtra("url", data.getUrl());
                                intent.putExtra("nav_title", UnifyAppManager.this.currentPlugin.getName());
                                // nav_color must be a string Color.parseColor accepts, such as
                                // "#RRGGBB"; otherwise it throws inside this callback.
                                if (!TextUtils.isEmpty(UnifyAppManager.this.currentPlugin.getNav_color())) {
                                    intent.putExtra("nav_bg", Color.parseColor(UnifyAppManager.this.currentPlugin.getNav_color()));
                                }
                                // A nav_show of "2" hides the browser's menu.
                                if ("2".equals(UnifyAppManager.this.currentPlugin.getNav_show())) {
                                    intent.putExtra("extra_nav_hidden_menu", true);
                                }
                                intent.putExtra("supportHorizontal", UnifyAppManager.this.currentPlugin.getSupport_horizontal());
                                // Only the plugin with app id "190" keeps the default left
                                // navigation button; every other plugin gets "close".
                                if (!UnifyAppManager.this.currentPlugin.getAppid().equals("190")) {
                                    intent.putExtra("nav_left_mode", "close");
                                }
                                intent.putExtra("statusBarStyle", UnifyAppManager.this.currentPlugin.getStatusbar_style());
                                intent.putExtra("tintColor", UnifyAppManager.this.currentPlugin.getTint_color());
                                intent.putExtra("titleColor", UnifyAppManager.this.currentPlugin.getTitle_color());
                                intent.putExtra("extra_nav_hidden_right", true);
                                // FLAG_ACTIVITY_SINGLE_TOP reuses a browser already at the top of
                                // the task instead of stacking another.
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                activityReference.get().startActivity(intent);
                            }
                        } else {
                            // A non-"0" code is handed to HttpResultUtil on the main thread, which
                            // shows it according to its tip level.
                            final Jmodel jmodel = mo;
                            YouPuApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    HttpResultUtil.showErrorByTipLevel((Context) activityReference.get(), jmodel);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    public void openUpesnLink(String url, int type) {
        if (url.startsWith("upesn://")) {
            String[] strs = url.substring(url.indexOf("upesn://")).split("//");
            if (strs != null && strs.length > 0) {
                Intent intent = null;
                if (strs[1].toLowerCase().equals("memail")) {
                    // For "memail", type 0 opens the mailbox with MB_TYPE 1 and type 1 opens mail
                    // composing; any other type or unknown target leaves intent null and nothing
                    // starts.
                    if (type == 0) {
                        intent = new Intent(this.context, MemailBoxActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("MB_TYPE", 1);
                        intent.putExtras(bundle);
                        intent.setClass(this.context, MemailBoxActivity.class);
                    } else if (type == 1) {
                        intent = new Intent(this.context, AddMemailActivity.class);
                    }
                } else if (strs[1].toLowerCase().equals("mobilesign")) {
                    intent = new Intent(this.context, SignMainActivity2.class);
                    // Both sign-in targets pass extra_action_quick_sign so the screen starts in
                    // quick-sign mode.
                    intent.putExtra("extra_action_quick_sign", true);
                } else if (strs[1].toLowerCase().equals("diworksignin")) {
                    intent = new Intent(this.context, com.selrivo.youpu.app.diworkchecking.SignMainActivity.class);
                    intent.putExtra("extra_action_quick_sign", true);
                } else if (strs[1].toLowerCase().equals("schedule")) {
                    intent = new Intent(this.context, NewCreateScheduleActivity.class);
                }
                if (intent != null) {
                    // The manager holds the application context rather than an activity, so
                    // FLAG_ACTIVITY_NEW_TASK is needed to start from it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Returns the stored ImApp at once, or null when it is missing. In that case it fetches the
     * app asynchronously, stores it with clientId as qz_id, hands it to the listener's
     * onPostExecute and notifies YYIMDBNotifier so IM views reload. A caller that gets null must
     * wait for the listener.
     */
    public ImApp fetchImApp(String mId, String clientId, TaskResultListener<ImApp> resultListener) {
        ImApp imApp = CommonDb.getInstance().query(ImApp.class, "id", mId);
        if (imApp == null) {
            final TaskResultListener<ImApp> taskResultListener = resultListener;
            AppDataManager.getInstance().fetchAppById(new MAsyncTask.NewOnTaskListener() {
                @Override
                public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface task) {
                    // Start of the fetch is forwarded to the optional listener; a failed reply
                    // never reaches onPostExecute.
                    if (taskResultListener != null) {
                        taskResultListener.onPreExecute(msg, task);
                    }
                }

                @Override
                public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface task, Object result) {
                    handleResult(msg, task, (Jmodel) result);
                }

                public void handleResult(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface task, Jmodel mo) {
                    if ("0".equals(mo.getError_code()) && mo.getData() != null) {
                        ImAppDate appDate = (ImAppDate) mo.getData();
                        if (appDate != null) {
                            ImApp _imApp = UnifyAppManager.this.toImApp(appDate, clientId);
                            CommonDb.getInstance().createOrUpdate(_imApp);
                            if (taskResultListener != null) {
                                taskResultListener.onPostExecute(msg, task, _imApp);
                            }
                            YYIMDBNotifier.getInstance().notifyImApp();
                        }
                    }
                }
            }, mId, clientId);
        }
        return imApp;
    }

    /**
     * Copies an ImAppDate into a stored ImApp, taking qz_id from the argument rather than the
     * record. App type, classify id and is_home are parsed with Integer.valueOf, so a non-numeric
     * value throws. The status bar style is parsed with a default of 0, so "abc" becomes 0.
     */
    public ImApp toImApp(ImAppDate app, String qz_id) {
        ImApp imApp = new ImApp();
        imApp.setPackagetype(app.getPackagetype());
        imApp.setIcon(app.getIcon());
        imApp.setApp_company(app.getApp_company());
        imApp.setApp_status(app.getApp_status());
        imApp.setApp_type(Integer.valueOf(app.getApp_type()));
        imApp.setClassify_id(Integer.valueOf(app.getClassify_id()));
        imApp.setDes(app.getDes());
        imApp.setDisplay(app.getDisplay());
        imApp.setExt_id(app.getExt_id());
        imApp.setId(app.getId());
        imApp.setIs_home(Integer.valueOf(app.getIs_home()));
        imApp.setName(app.getName());
        imApp.setUrl(app.getUrl());
        imApp.setWeb_url(app.getWeb_url());
        imApp.setOpen_appid(app.getOpen_appid());
        imApp.setPackagetype(app.getPackagetype());
        imApp.setQz_id(qz_id);
        imApp.setNav_color(app.getNavColor());
        imApp.setNav_show(app.getNavShow());
        imApp.setStatus_bar_style(StringUtil.parseInt(app.getStatusBarStyle(), 0));
        imApp.setTint_color(app.getTintColor());
        imApp.setTitle_color(app.getTitleColor());
        return imApp;
    }

    public List<UploadAppReq> getAppsToUpload() {
        // Collects the apps the app database marks for upload and sends each id with its is_store
        // value as is_home.
        List<App> apps = AppDb.getInstance().getAppsFromLocalToUpload();
        List<UploadAppReq> req = null;
        // A non-null list always passes the size check, so an empty database result gives an empty
        // request list and only a null result gives null.
        if (apps != null && apps.size() >= 0) {
            req = new ArrayList();
            for (App app : apps) {
                UploadAppReq uploadAppReq = new UploadAppReq();
                uploadAppReq.setId(app.getId());
                uploadAppReq.setIs_home(app.getIs_store());
                req.add(uploadAppReq);
            }
        }
        return req;
    }

    private void openWebBrowser(String title, String url, WeakReference<Activity> activityReference) {
        // Opens a plain browser page with the given title and url and none of the colour or
        // navigation extras.
        Intent intent = new Intent((Context) activityReference.get(), WebBrowserActivity.class);
        intent.putExtra("nav_title", title);
        intent.putExtra("url", url);
        activityReference.get().startActivity(intent);
    }

    private void openAppByUrl(AppUrlData urlData, AppDate date, WeakReference<Activity> activityReference) {
        // Does nothing unless both data objects and the activity are present. NcJumpHelper gets
        // the first chance to handle the launch, and when it returns true nothing else runs.
        if (urlData != null && date != null && activityReference != null && activityReference.get() != null) {
            // The stored app url, not the oauth reply's url, decides the native route; the reply's
            // url is the one that gets launched.
            String appUrl = date.getUrl();
            if (!NcJumpHelper.jumpToNc(LoginPrefs.getInstance().getNcUserInfo(), urlData, activityReference.get())) {
                if ("4".equals(date.getApp_type())) {
                    if (!StringUtil.isEmptyOrNull(appUrl)) {
                        if (appUrl.toLowerCase().startsWith("upesn://")) {
                            openCheckingOrSign(date.getId(), appUrl, activityReference);
                        } else if (appUrl.toLowerCase().startsWith("esn://")) {
                            if (appUrl.toLowerCase().startsWith("esn://yytopic?")) {
                                openTopic(appUrl, activityReference);
                            }
                        } else if (!openPackage(urlData.getUrl(), activityReference)) {
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlData.getUrl()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activityReference.get().startActivity(intent);
                            } catch (Exception e) {
                                // If the VIEW intent fails too, the download url is opened when it
                                // is non-empty; a missing handler for it is only printed.
                                try {
                                    if (!TextUtils.isEmpty(urlData.getAndroidDownloadUrl())) {
                                        Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(urlData.getAndroidDownloadUrl()));
                                        activityReference.get().startActivity(intent2);
                                    }
                                } catch (ActivityNotFoundException notFoundE) {
                                    notFoundE.printStackTrace();
                                }
                            }
                        }
                    }
                } else if (date.getApp_type().equals("3")) {
                    // Type "3" shows the oauth reply's url in the browser, styled from the app's
                    // stored navigation and colour fields.
                    Intent intent3 = new Intent((Context) activityReference.get(), WebBrowserActivity.class);
                    intent3.putExtra("url", urlData.getUrl());
                    intent3.putExtra("nav_title", date.getName());
                    if (!TextUtils.isEmpty(date.getNavColor())) {
                        // nav_color must be a string Color.parseColor accepts; otherwise it throws
                        // on the main thread.
                        intent3.putExtra("nav_bg", Color.parseColor(date.getNavColor()));
                    }
                    if ("2".equals(date.getNavShow())) {
                        intent3.putExtra("extra_nav_hidden_menu", true);
                    }
                    intent3.putExtra("supportHorizontal", date.getSupportHorizontal());
                    // Only app id "190" keeps the default left navigation button; every other app
                    // gets "close".
                    if (!date.getId().equals("190")) {
                        intent3.putExtra("nav_left_mode", "close");
                    }
                    intent3.putExtra("statusBarStyle", date.getStatusBarStyle());
                    intent3.putExtra("tintColor", date.getTintColor());
                    intent3.putExtra("titleColor", date.getTitleColor());
                    intent3.putExtra("extra_nav_hidden_right", true);
                    activityReference.get().startActivity(intent3);
                }
            }
        }
    }

    public void openTopic(String url, WeakReference<Activity> activityReference) {
        // The whole url is lowercased before parsing, so a name value also ends up lowercase.
        // Pairs are split on "&" and then on "=", and pairs without a value are skipped.
        String[] strs = url.toLowerCase().substring(url.indexOf("?") + 1).split("&");
        if (strs.length > 0) {
            int id = -1;
            String name = "";
            int idx = 0;
            for (int j = 0; j < strs.length; j++) {
                String[] vs = strs[j].split("=");
                if (vs.length > 1) {
                    if (strs[j].contains("id")) {
                        id = Integer.parseInt(vs[1]);
                    } else if (strs[j].contains("name")) {
                        name = vs[1];
                    } else if (strs[j].contains("is_subject")) {
                        idx = Integer.parseInt(vs[1]);
                    }
                }
            }
            // Starts the topic screen for a result with request code 3; is_subject counts as true
            // only when greater than 0.
            TopicDetailActivity.startTopicDetailForResult(activityReference.get(), id, name, idx > 0, 3);
        }
    }

    public void openCheckingOrSign(String appId, String url, WeakReference<Activity> activityReference) {
        Activity activity = activityReference.get();
        // Does nothing when the activity is gone or the url is empty.
        if (activity != null && !StringUtil.isEmptyOrNull(url)) {
            Intent intent = null;
            // Urls are matched whole and case-insensitively. Only the attendance screen receives
            // the app id, and any other url starts nothing.
            if (url.equalsIgnoreCase("upesn://yonyoukaoqin")) {
                intent = new Intent(activity, CheckingMainActivity.class);
                intent.putExtra("extra_app_id", appId);
            } else if (url.equalsIgnoreCase("upesn://yysignin")) {
                intent = new Intent(activity, SignMainActivity2.class);
            } else if (url.equalsIgnoreCase("upesn://diworksignin")) {
                intent = new Intent(activity, com.selrivo.youpu.app.diworkchecking.SignMainActivity.class);
            }
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }

    // Launches a package ("pkg") or a component ("pkg:class"); returns whether an activity was started.
    public boolean openPackage(String url, WeakReference<Activity> activityReference) {
        // Returns true only after startActivity returns without throwing; any exception is printed
        // and leaves false.
        boolean flag = false;
        Activity activity = activityReference.get();
        if (activity != null && !StringUtil.isEmptyOrNull(url)) {
            String[] arr = url.split(":");
            if (arr == null) {
                return false;
            }
            try {
                ComponentName comp;
                Intent intent;
                if (arr.length == 1) {
                    // getLaunchIntentForPackage returns null for a package that is not installed
                    // or has no launcher entry; the resulting exception is caught and false is
                    // returned.
                    intent = activity.getPackageManager().getLaunchIntentForPackage(arr[0]);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    flag = true;
                } else if (arr.length == 2) {
                    intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    comp = new ComponentName(arr[0], arr[1]);
                    intent.setComponent(comp);
                    activity.startActivity(intent);
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Turns a stored App back into an AppDate; numeric fields become strings so openAppByType can
     * compare them with "1", "3" and "4". Navigation show and horizontal support are not copied.
     */
    public void setCurrentApp(App app) {
        this.currentAppDate = new AppDate();
        this.currentAppDate.setDisplay_order(app.getDisplay_order());
        this.currentAppDate.setDisplay(app.getDisplay());
        this.currentAppDate.setUrl(app.getUrl());
        this.currentAppDate.setPower(app.getPower());
        this.currentAppDate.setNavColor(app.getNavColor());
        this.currentAppDate.setApp_company(app.getApp_company());
        this.currentAppDate.setApp_type(String.valueOf(app.getApp_type()));
        this.currentAppDate.setClassify_id(String.valueOf(app.getClassify_id()));
        this.currentAppDate.setHighest_ver(app.getHighest_ver());
        this.currentAppDate.setLowest_ver(app.getLowest_ver());
        this.currentAppDate.setIcon(app.getIcon());
        this.currentAppDate.setId(app.getId());
        this.currentAppDate.setIs_home(String.valueOf(app.getIs_home()));
        this.currentAppDate.setMtime(app.getMtime());
        this.currentAppDate.setName(app.getName());
        this.currentAppDate.setQz_id(app.getQz_id());
        this.currentAppDate.setUrl(app.getUrl());
        this.currentAppDate.setDes(app.getDes());
        this.currentAppDate.setNewAnnounceNum(app.getNewAnnounceNum());
        this.currentAppDate.setStatusBarStyle(app.getStatus_bar_style());
        this.currentAppDate.setTintColor(app.getTint_color());
        this.currentAppDate.setTitleColor(app.getTitle_color());
        this.currentAppDate.setPackagetype(app.getPackagetype());
        this.currentAppDate.setOpen_appid(app.getOpen_appid());
    }

    /**
     * Builds the current app from an ImApp with fewer fields than setCurrentApp: order, mtime,
     * version, navigation colour and navigation show are not copied, so openAppByUrl's type "3"
     * page gets no nav_bg for an app opened from the ImApp table.
     */
    public void setCurrentImApp(ImApp app) {
        this.currentAppDate = new AppDate();
        this.currentAppDate.setDisplay(app.getDisplay());
        this.currentAppDate.setUrl(app.getUrl());
        this.currentAppDate.setApp_company(app.getApp_company());
        this.currentAppDate.setApp_type(String.valueOf(app.getApp_type()));
        this.currentAppDate.setClassify_id(String.valueOf(app.getClassify_id()));
        this.currentAppDate.setIcon(app.getIcon());
        this.currentAppDate.setId(app.getId());
        this.currentAppDate.setIs_home(String.valueOf(app.getIs_home()));
        this.currentAppDate.setName(app.getName());
        this.currentAppDate.setQz_id(app.getQz_id());
        this.currentAppDate.setUrl(app.getUrl());
        this.currentAppDate.setDes(app.getDes());
        this.currentAppDate.setStatusBarStyle(app.getStatus_bar_style());
        this.currentAppDate.setTintColor(app.getTint_color());
        this.currentAppDate.setTitleColor(app.getTitle_color());
        this.currentAppDate.setPackagetype(app.getPackagetype());
        this.currentAppDate.setOpen_appid(app.getOpen_appid());
    }
}
