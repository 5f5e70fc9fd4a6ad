/*
 * Hosts a stack of web-app windows. On creation it builds a root layout with an optional launch
 * image and loads the app and theme JSON into the static SummerRes config. It then resolves the
 * app's file path and loads one root SuperSummerFragment, whose kind is chosen from manifest
 * meta-data and the "params" intent extra. The tags in fragmentsList track open windows, and the
 * last tag is treated as the top window, so back keys, new intents, activity and permission
 * results, focus, configuration and saved state are handed to the fragment found under it.
 * Deep-link URIs and soft-keyboard changes become JavaScript calls in a window's web container,
 * and a background thread removes directories recorded from an old version.
 */
package com.draveto.summer.core2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galnovex.emm.core.YYApplication;
import com.galnovex.emm.util.ToastUtils;
import com.galnovex.uap.um.runtime.SoftKeyBoardListener;
import com.draveto.summer.control.molibar.model.NavItem;
import com.draveto.summer.control.molibar.model.Navigation;
import com.draveto.summer.control.molibar.model.Sheet;
import com.draveto.summer.control.tabbar.ConfiguerLoader;
import com.draveto.summer.core.R;
import com.draveto.summer.manager.SummerWindowManager;
import com.draveto.summer.plugin.FrameManager;
import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.FileUtils;
import com.draveto.summer.util.LoadingProgressDialog;
import com.draveto.summer.util.SharedPreferencesHelper;
import com.draveto.summer.util.SummerHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.Fragmentation;
import me.yokeyword.fragmentation.SupportActivity;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础activity
 */
public abstract class SuperSummerActivity extends SupportActivity {
    /**
     * Root window created in onCreate; getPreferences falls back to it when no fragment is found
     * under the top tag.
     */
    private SuperSummerFragment mFragment = null;
    /**
     * Checked once in onCreate, so showLayout(false) only matters if called before that check
     * runs; when false, no root fragment, path setup, cleanup thread or scheme handling happens.
     */
    private boolean isShowLayout = true;
    /**
     * Protected so a subclass can turn the launch image off before onCreate; once false, the
     * intent extra cannot turn it back on.
     */
    protected boolean isShowLaunch = true;
    /**
     * Intent extra key for the app run directory; when present it takes priority over the "www"
     * folder and the personal path.
     */
    public static final String ANDROIDFILEPATH = "AndroidFilePath";

    /**
     * Returns the outer layout built by getSummerView, which also holds the launch image while it
     * is shown.
     */
    public FrameLayout getRootFrameLayout() {
        return root;
    }

    /**
     * Outer FrameLayout; child order is background layer, fragment container, then launch image on
     * top.
     */
    private FrameLayout root;
    /**
     * Tagged "startupPage"; removeStartPage finds it among root's children by that tag.
     */
    private ImageView startupPage;


    private String mUrl = "index.html";
    private String statusBarStyle;
    private boolean fullScreen;   //默认非全屏
    /**
     * Request code used by checkPhonePermission; onRequestPermissionsResult shows a toast for it
     * when the first permission is not granted.
     */
    public static final int MY_PERMISSIONS_REQUEST_CODE = 10001;
    /**
     * Parsed from the "params" intent extra; stays null when the extra is empty or not valid JSON.
     */
    protected JSONObject params;//传入的参数

    //页面跳转提示
    private LoadingProgressDialog progressDialog;
    /**
     * Held only through setBackUpAppView and getBackUpAppView, for callers that need a web view
     * kept outside a fragment.
     */
    private CordovaWebView backUpAppView;
    /**
     * Re-entry guard for startActivityForResult while the call is being handed to the top
     * fragment.
     */
    private boolean mForwardingStartToFragment;

    private String androidFilePath;//app运行目录

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the layout built below is inflated under it.
        setTheme(R.style.SummerAppTheme);
        // The intent extra can only lower the flag: a subclass value of false is kept, and the
        // extra is read before getSummerView uses the flag.
        if (isShowLaunch) {
            isShowLaunch = getIntent().getBooleanExtra("isShowLaunch", true);
        }

        setContentView(getSummerView());


        // Fills the static app and theme config before any fragment is created below.
        initConfigData(this);
        SummerHelper.errorUrl = FileUtils.getMetaDataValue(this, "errorUrl");

        // A malformed "params" string is printed and skipped, leaving params as it was.
        try {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("params")))
                params = new JSONObject(getIntent().getStringExtra("params"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isShowLayout) {
            String stringExtra = getIntent().getStringExtra(ANDROIDFILEPATH);//获取传递过来的androidFilePath
            if (!TextUtils.isEmpty(stringExtra)) {
                SummerRes.configJsonPath = stringExtra;
                setmAndroidFilePath(SummerRes.configJsonPath);
            } else if (new File(SummerRes.getWebAppLoction() + "/www").exists()) {//SummerRes.configJsonPath = file://apps路径/
                SummerRes.configJsonPath = "file://" + SummerRes.getWebAppLoction() + "/www/";
                setmAndroidFilePath(SummerRes.configJsonPath);
            } else {
                setmAndroidFilePath(FileUtils.getPersonalPath(SuperSummerActivity.this, "url"));
            }
            // The root fragment is only created on first launch; after recreation the saved
            // fragments are expected to be restored instead.
            if (savedInstanceState == null) {
                // "_" is the type only when params is null; with params present but no "type" key,
                // optString gives "" and the default fragment is still chosen.
                String type = "_"; // 默认 SummerFragment框架界面
                if (params != null)
                    type = params.optString("type");
                // The manifest "type" meta-data wins over params: with "tabBar" there, a params
                // type of "actionBar" is ignored.
                if ("tabBar".equals(FileUtils.getMetaDataValue(this, "type"))) {   //配置Android显示tabBar模式
                    mFragment = SummerMoliFragment.newInstance(); //加载模版时使用
                } else if ("actionBar".equals(type)) {
                    mFragment = SummerActionBarFragment.newInstance();
                } else if ("externalLink".equals(type)) {
                    mFragment = SummerLinkBarFragment.newInstance();//外链模式
                } else {

                    mFragment = SuperSummerFragment.newInstance();
                }
                mFragment.setParam(params);
                // Params override the manifest flag: with meta-data "true" and params {} the
                // result is setAddBack(false), because addBackListener defaults to false.
                String s = FileUtils.getMetaDataValue(SuperSummerActivity.this, "openKeyBackListener");
                if (s.equals("true")) {
                    mFragment.setAddBack(true);
                }
                if (params != null) {
                    mFragment.setAddBack(params.optBoolean("addBackListener", false));
                    mFragment.setWindowId(params.optString("id"));
                }
                // This style id is reused as a view id; getSummerView gives the fragment container
                // the same value, so both places must change together.
                int s_id = com.pelmetia.R.style.Base_Widget_AppCompat_Button_Borderless_Colored;
                loadRootFragment(s_id, mFragment);


            }

            // Runs off the UI thread because it deletes directories and reads a config file;
            // failures are only printed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deleteOldVersionFile();
                    try {
                        // The IM config is read once per process, since later activities see it
                        // already set.
                        if (SummerHelper.yyim_config == null) {
                            SummerHelper.readIMConfig(SuperSummerActivity.this);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }).start();
            // Handles a deep-link URI that launched the activity; onNewIntent repeats this for
            // later intents.
            setScheme(getIntent());
        }
        // The listener acts on the top window only, found through the last tag in fragmentsList.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // Only the show event stores the height, so the saved value is the last height
                // seen while the keyboard was open.
                SharedPreferencesHelper.saveData(SuperSummerActivity.this, "summer_keyboar_height", height);
                if (fragmentsList.size() >= 1) {
                    SuperSummerFragment topFragment = (SuperSummerFragment) Fragmentation.getFragmentByTag(SuperSummerActivity.this, fragmentsList.getLast());
                    if (topFragment != null && topFragment.getParam() != null) {
                        // The page supplies a function call such as "onKb()"; it becomes
                        // "onKb({'status':'show'})" inside a JavaScript try/catch, so a script
                        // error is swallowed in the page.
                        String addKeyBoardListener = topFragment.getParam().optString("addKeyBoardListener");
                        if (!addKeyBoardListener.equals("")) {
                            String s1 = addKeyBoardListener.replace("()", "({'status':'show'})");
                            topFragment.getWebContainer().loadUrl("javascript:try{" + s1 + "}catch(e){}");
                        }
                    }
                }
            }

            @Override
            public void keyBoardHide(int height) {
                // Mirrors keyBoardShow with status 'hide' and does not store a height.
                if (fragmentsList.size() >= 1) {
                    SuperSummerFragment topFragment = (SuperSummerFragment) Fragmentation.getFragmentByTag(SuperSummerActivity.this, fragmentsList.getLast());
                    if (topFragment != null && topFragment.getParam() != null) {
                        String addKeyBoardListener = topFragment.getParam().optString("addKeyBoardListener");
                        if (!addKeyBoardListener.equals("")) {
                            String s1 = addKeyBoardListener.replace("()", "({'status':'hide'})");
                            topFragment.getWebContainer().loadUrl("javascript:try{" + s1 + "}catch(e){}");
                        }
                    }
                }
            }
        });
    }

    /**
     * 删除旧的文件,集合文件则循环删除
     */
    private void deleteOldVersionFile() {
        // Reads the record of directories left by an old version; an empty string means nothing to
        // delete.
        SharedPreferences preferences = getSharedPreferences("updataversion", Context.MODE_PRIVATE);
        String oldPath = preferences.getString("oldVersionFilePath", "");
        if (!oldPath.equals("")) {
            //防止出现集合的情况
            String split = ",,,";
            // Several paths are joined by ",,,", for example "a,,,b" deletes a then b; a single
            // path gives one element and takes the else branch.
            String[] split1 = oldPath.split(split);
            if (split1.length > 1) {
                for (int i = 0; i < split1.length; i++) {
                    FileUtils.deleteDirectory(split1[i]);
                }
            } else {
                FileUtils.deleteDirectory(oldPath);
            }
            // The record is cleared after the deletions so later starts do not repeat them.
            removeOldVersion();
        }
    }

    /**
     * 删除旧版本的保存记录
     */
    private void removeOldVersion() {
        SharedPreferences preferences = getSharedPreferences("updataversion", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("oldVersionFilePath", "");
        // commit writes synchronously, which is acceptable here because the caller runs on the
        // background thread.
        edit.commit();
    }

    /**
     * 获取启动页
     */
    protected View getSummerView() {
        // Builds the content view; the launch image is added last so it covers the fragment
        // container until removed.
        startupPage = new ImageView(this);
        startupPage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        startupPage.setTag("startupPage");
        root = new FrameLayout(this);
        FrameLayout frameLayout = new FrameLayout(this);

        // Same style id used as the container id in onCreate and openWin; loadRootFragment places
        // fragments into this view.
        int s_id = com.pelmetia.R.style.Base_Widget_AppCompat_Button_Borderless_Colored;
        frameLayout.setId(s_id);
        FrameLayout backLayout = new FrameLayout(this);
        backLayout.setBackgroundColor(Color.WHITE);
        int s_id2 = com.pelmetia.R.style.Base_Widget_AppCompat_PopupMenu;
        backLayout.setId(s_id2);
        // The later color call replaces the white set above, so the background layer ends up
        // transparent.
        backLayout.setBackgroundColor(Color.TRANSPARENT);
        root.addView(backLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        root.addView(frameLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // The launch image needs both the "showLaunch" meta-data set to "true" and isShowLaunch
        // still true from onCreate.
        if (FileUtils.getMetaDataValue(this, "showLaunch").equals("true")&&isShowLaunch) {
            startupPage.setBackgroundResource(R.drawable.launch);
            root.addView(startupPage, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            root.setOnClickListener(null);
            String s = FileUtils.getMetaDataValue(this, "autoHideLaunch");
            // Any value other than "false" hides the image after 3001 ms; with "false" it stays
            // until removeStartPage is called.
            if (!s.equals("false")) {
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        root.removeView(startupPage);
                        setStatusBarStyle();
                    }

                }, 3001);
            }
            // Setting a click listener makes the image clickable, so taps on it are consumed and
            // do not reach the page beneath.
            startupPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("startupPage", "" + view.getId());
                }
            });
        }
        return root;
    }

    /**
     * Applied only when the launch image is removed; "dark" gives black, any other value gray, and
     * below API 21 nothing changes.
     */
    private void setStatusBarStyle() {
        String statusBarStyle = FileUtils.getMetaDataValue(this, "statusBarStyle");
        if (statusBarStyle.equals("dark")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.GRAY);
            }
        }
    }

    /**
     * Searches root's children for the launch image by tag; if it is already gone, nothing
     * happens.
     */
    public void removeStartPage() {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getTag() != null && root.getChildAt(i).getTag().equals(startupPage.getTag())) {
                // Removal is posted to the UI thread, so this method can be called from a non-UI
                // thread.
                SuperSummerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        root.removeView(startupPage);
                        setStatusBarStyle();
                    }
                });
            }
        }
    }


    /**
     * Loads a fresh default window with no params into the main container.
     */
    public void openWin() {
        SuperSummerFragment win = SuperSummerFragment.newInstance();
        int s_id = com.pelmetia.R.style.Base_Widget_AppCompat_Button_Borderless_Colored;
        loadRootFragment(s_id, win);
    }

    /**
     * Same as above but into the container with the given view id, carrying the given params.
     */
    public void openWin(int id, JSONObject params) {
        SuperSummerFragment win = SuperSummerFragment.newInstance();
        win.setParam(params);
        loadRootFragment(id, win);
    }

    /**
     * Loads a caller-built window into the main container after giving it params.
     */
    public void openWin(JSONObject params, SuperSummerFragment win) {
        win.setParam(params);
        int s_id = com.pelmetia.R.style.Base_Widget_AppCompat_Button_Borderless_Colored;
        loadRootFragment(s_id, win);
    }

    public void showLayout(boolean showLayout) {
        isShowLayout = showLayout;
    }

    public boolean getFullScreen() {
        return fullScreen;
    }

    public String getStatusBarStyle() {
        return statusBarStyle;
    }

    /**
     * Reads Cordova preferences from the "root" frame of the top window, or from the onCreate
     * window when no fragment has the last tag; fragmentsList must hold at least one tag for
     * getLast.
     */
    public CordovaPreferences getPreferences() {
        SuperSummerFragment fragmentByTag = (SuperSummerFragment) Fragmentation.getFragmentByTag(this, fragmentsList.getLast());
        if (fragmentByTag != null) {
            return fragmentByTag.getFrameManager().getFrame("root").getWebContainer().getPreferences();
        } else {
            return mFragment.getFrameManager().getFrame("root").getWebContainer().getPreferences();
        }

    }

    /**
     * 按照窗口id 获取fragment
     *
     * @param windowId
     * @return
     */
    public SuperSummerFragment getFragmentByWindowID(String windowId) {
        // Returns the first SuperSummerFragment whose window id equals windowId, or null when none
        // matches; windowId must be non-null because equals is called on it.
        SuperSummerFragment map = null;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (!(fragment instanceof SuperSummerFragment)) {
                continue;
            }
            map = (SuperSummerFragment) fragment;
            if (windowId.equals(map.getWindowId())) {
                return map;
            }
        }
        return null;
    }

    public String getAndroidFilePath() {
        return androidFilePath;
    }

    /**
     * Created lazily and then shared; the back key can cancel it, but touching outside cannot.
     */
    public LoadingProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingProgressDialog(this, "");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        return progressDialog;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Clears the window manager's loading flag whenever the activity leaves the foreground.
        SummerWindowManager.isLoading = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The top window gets the intent first, then the URI is checked for a scheme call.
        if (fragmentsList.size() > 0) {
            SuperSummerFragment fragment = (SuperSummerFragment) Fragmentation.getFragmentByTag(this, fragmentsList.getLast());
            if (fragment != null) {
                fragment.onNewIntent(intent);
            }
        }

        setScheme(intent);
    }

    private void setScheme(Intent intent) {

        // Both a scheme and data URI are needed; otherwise the intent is ignored here.
        String scheme = intent.getScheme();
        Uri uri = intent.getData();

        if (!(scheme == null || uri == null)) {
            // The query value is JSON, for example
            // {"winId":"w1","frameId":"f1","function":"cb()","parameters":{"a":1}}.
            String parametersStr = uri.getQueryParameter("parameters");
            if (TextUtils.isEmpty(parametersStr)) {
                return;
            }

            try {
                JSONObject parameters = new JSONObject(parametersStr);
                JSONObject param = parameters.optJSONObject("parameters");
                String winId = parameters.optString("winId");
                String frameId = parameters.optString("frameId");
                String function = parameters.optString("function");
                // Windows are looked up by tag as this class name plus winId, so "w1" maps to
                // "com.draveto.summer.core2.SuperSummerFragmentw1".
                SuperSummerFragment fragmentByTag = (SuperSummerFragment) Fragmentation.getFragmentByTag(this, "com.draveto.summer.core2.SuperSummerFragment" + winId);
                // With no such window, the inner parameters are kept app-wide under
                // "schemeParameters" for later pickup; a missing parameters object stores nothing.
                if (fragmentByTag == null) {
                    //未打开应用,将数据保存到全局的缓存数据对象
                    if (param != null) {
                        YYApplication.getInstance().setValue("schemeParameters", param.toString());
                    }
                } else {
                    // Only a dotted identifier ending in "()" is accepted, for example "app.cb()";
                    // it becomes "app.cb({"a":1})", or "app.cb(null)" when parameters is absent.
                    if (!function.equals("") && function.matches("[A-Za-z_$][\\w$.]*\\(\\)")) {
                        String s = function.replace("()", "(" + param + ")");
                        FrameManager.loadScript(this, winId, frameId, s);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is judged by the event's key code, not by the keyCode argument.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            SummerWindowManager.isLoading = false;
            int size = fragmentsList.size();
            // With nothing recorded, the current top fragment's tag is added so the lookup below
            // has a target.
            if (size == 0) {
                fragmentsList.add( getTopFragment().getTag());
                size = fragmentsList.size();

            }
            SuperSummerFragment fragment = (SuperSummerFragment) Fragmentation.getFragmentByTag(this, fragmentsList.get(size - 1));
            // A window that asked for back handling gets keyBack() called in its page, and the key
            // is consumed here.
            if (fragment != null && fragment.isAddBack()) {
                fragment.frameView.getWebContainer().loadUrl("javascript:keyBack()");
                return true;
            } else {
                // With one window left, the list is cleared and the activity finishes; with more,
                // only the last tag is popped, e.g. [a,b] becomes [a], and the key then goes to
                // the superclass.
                if (size == 1) {
                    fragmentsList.clear();
                    finish();
                }
                if (fragmentsList.size()>0)
                fragmentsList.removeLast();
            }
        }
        return super.onKeyDown(keyCode, event);
    }





    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes go only to the top window.
        if (fragmentsList.size() > 0) {
            SuperSummerFragment fragment = (SuperSummerFragment) Fragmentation.getFragmentByTag(this, fragmentsList.getLast());
            if (fragment != null) {
                fragment.onWindowFocusChanged(hasFocus);
            }
        }
    }

    //启动activity

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // If the fragment's call routes back into this method, the flag makes that inner call
        // return at once, so the request is not started twice or looped.
        if (mForwardingStartToFragment) {
            return;
        }
        // The activity starts the intent itself, then lets the top window see the same request.
        super.startActivityForResult(intent, requestCode, options);

        if (fragmentsList.size() > 0) {
            SuperSummerFragment fragment = (SuperSummerFragment) Fragmentation.getFragmentByTag(this, fragmentsList.getLast());
            if (fragment != null) {
                mForwardingStartToFragment = true;
                try {
                    fragment.startActivityForResult(intent, requestCode, options);
                } finally {
                    mForwardingStartToFragment = false;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are passed to the top window after the superclass has handled them.
        if (fragmentsList.size() > 0) {
            SuperSummerFragment fragment = (SuperSummerFragment) Fragmentation.getFragmentByTag(this, fragmentsList.getLast());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The top window decides; with no windows recorded, the item is not handled.
        if (fragmentsList.size() > 0) {
            SuperSummerFragment fragment = (SuperSummerFragment) Fragmentation.getFragmentByTag(this, fragmentsList.getLast());
            return fragment.onOptionsItemSelected(item);
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The top window saves its state into the same bundle before the superclass writes its
        // own.
        if (fragmentsList.size() > 0) {
            SuperSummerFragment fragment = (SuperSummerFragment) Fragmentation.getFragmentByTag(this, fragmentsList.getLast());
            if (fragment != null)
                fragment.onSaveInstanceState(outState);
        }
        Log.d("onSaveInstancesState", "onSaveInstancesState--------------------");
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d("onRestoreInstanceState", "supersummeractivity--------------------");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        // Only this two-argument form forwards to the top window, before the superclass restores.
        if (fragmentsList.size() > 0) {
            SuperSummerFragment fragment = (SuperSummerFragment) Fragmentation.getFragmentByTag(this, fragmentsList.getLast());
            if (fragment != null)
                fragment.onRestoreInstanceState(savedInstanceState, persistentState);
        }
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes go only to the top window.
        if (fragmentsList.size() > 0) {
            SuperSummerFragment fragment = (SuperSummerFragment) Fragmentation.getFragmentByTag(this, fragmentsList.getLast());
            if (fragment != null)
                fragment.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        if (fragmentsList.size() > 0) {
            SuperSummerFragment fragment = (SuperSummerFragment) Fragmentation.getFragmentByTag(this, fragmentsList.getLast());
            if (fragment != null) {
                // The top window is told which frame made the request through frameId, which is
                // then reset to "" so a later result does not reuse it.
                fragment.setFrameId(frameId);
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                setFrameId("");
            }

        }
        // For MY_PERMISSIONS_REQUEST_CODE only the first result is checked; an empty result or a
        // denial shows a toast asking the user to grant permissions in settings.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    ToastUtils.showShort(this, "请在手机设置中授予应用所需权限！");
                }
                return;
            }
            default:
                break;
        }
    }

    public void setBackUpAppView(CordovaWebView appView) {
        backUpAppView = appView;
    }

    public CordovaWebView getBackUpAppView() {
        return backUpAppView;
    }


    /**
     * Any exception prints and stops the parsing, leaving whatever was added to the static lists
     * so far; entries are appended to what those lists already hold.
     */
    private void initConfigData(Context activity) {
        JSONObject configure;
        try {
            // The theme file name comes from the app config's "theme" key and is read under
            // "www/".
            configure = ConfiguerLoader.getNewConfigure(activity, ConfiguerLoader.APP_NEW_CONFIGURE);

            JSONObject theme=  ConfiguerLoader.getNewConfigure(activity, "www/" + configure.optString("theme"));

            SummerRes.appConfig = configure;
            SummerRes.themeConfig = theme;
            // These theme-level nav values are fallbacks for each sheet's nav fields that are
            // empty or missing.
            String navText = ""; //默认读取此文字作为标题

            String group_text = ""; //默认读取此颜色作为字体颜色
            String group_line = ""; //默认读取此颜色作为分割线的颜色
            String group_bg = ""; //默认读取此颜色作为背景颜色
            String group_bg_img = ""; //默认读取背景图片作为背景颜色
            if (SummerRes.themeConfig != null) {
                JSONObject nav = SummerRes.themeConfig.optJSONObject("nav");
                if (nav != null) {
                    nav.optString("type");
                    navText = nav.optString("text");
                    group_text = nav.optString("textColor");
                    group_line = nav.optString("lineColor");
                    group_bg = nav.optString("backgroundColor");
                    group_bg_img = nav.optString("backgroundImage");
                }
                JSONObject sheetTheme = SummerRes.themeConfig.optJSONObject("sheetTheme");
                if (sheetTheme != null) {
                    // Sheet tint colors go into the shared instance cache for other code to read
                    // by these keys.
                    SummerRes.instanceCache.put("tint_color", sheetTheme.optString("tintColor"));
                    SummerRes.instanceCache.put("tint_active_color", sheetTheme.optString("tintColorActive"));

                }
            }
            if (SummerRes.appConfig != null) {
                JSONArray sheets = SummerRes.appConfig.optJSONArray("sheets");
                if (sheets != null) {
                    // One Navigation is added per array entry even when the entry is not an object
                    // or has no "nav", while a Sheet is only added for object entries.
                    for (int i = 0; i < sheets.length(); i++) {
                        Navigation navigation = new Navigation();
                        JSONObject pagesObject = sheets.optJSONObject(i);
                        if (pagesObject != null) {
                            Sheet page = new Sheet();
                            page.setType(pagesObject.optString("type"));
                            page.setStartPage(pagesObject.optString("startPage"));
                            page.setAppid(pagesObject.optString("appid"));
                            page.setFrameId(pagesObject.optString("id"));
                            page.setParams(pagesObject.optJSONObject("params"));
                            SummerRes.sheets.add(page);
                            JSONObject nav = pagesObject.optJSONObject("nav");
                            if (nav != null) {
                                // Each field falls back to the theme: with theme textColor "#333"
                                // and a sheet textColor of "", the sheet gets "#333".
                                if (!TextUtils.isEmpty(nav.optString("text"))) {
                                    navigation.setText(nav.optString("text"));
                                } else {
                                    navigation.setText(navText);
                                }
                                if (!TextUtils.isEmpty(nav.optString("textColor"))) {
                                    navigation.setTextColor(nav.optString("textColor"));
                                } else {
                                    navigation.setTextColor(group_text);
                                }
                                if (!TextUtils.isEmpty(nav.optString("lineColor"))) {
                                    navigation.setLineColor(nav.optString("lineColor"));
                                } else {
                                    navigation.setLineColor(group_line);
                                }
                                if (!TextUtils.isEmpty(nav.optString("backgroundColor"))) {
                                    navigation.setBackgroundColor(nav.optString("backgroundColor"));
                                } else {
                                    navigation.setBackgroundColor(group_bg);
                                }
                                if (!TextUtils.isEmpty(nav.optString("backgroundImage"))) {
                                    navigation.setBackgroundImage(nav.optString("backgroundImage"));
                                } else {
                                    navigation.setBackgroundImage(group_bg_img);
                                }


                                JSONArray navItems = nav.optJSONArray("items");
                                List<NavItem> sheetNavItems = new ArrayList<>();
                                if (navItems != null) {

                                    for (int j = 0; j < navItems.length(); j++) {
                                        // getJSONObject throws on a non-object item, which ends
                                        // the whole method through the outer catch.
                                        JSONObject navItemObject = navItems.getJSONObject(j);
                                        NavItem navItem = new NavItem();
                                        navItem.setType(navItemObject.optString("type"));
                                        // An item without its own color uses the theme's nav text
                                        // color, not the sheet's.
                                        if (TextUtils.isEmpty(navItemObject.optString("color"))) {
                                            navItem.setColor(group_text);
                                        } else
                                            navItem.setColor(navItemObject.optString("color"));
                                        navItem.setIcon(navItemObject.optString("icon"));
                                        navItem.setText(navItemObject.optString("text"));
                                        navItem.setPull(navItemObject.optString("pull"));
                                        navItem.setOnclick(navItemObject.optString("onclick"));
                                        navItem.setEventType(navItemObject.optString("eventType"));
                                        // The item background copies the sheet's background color
                                        // after its theme fallback has been applied.
                                        navItem.setBackgroundColor(navigation.getBackgroundColor());
                                        sheetNavItems.add(navItem);
                                    }
                                }
                                navigation.setNavItems(sheetNavItems);
                                navigation.setType(nav.optString("type"));
                                // These cache entries are overwritten for each sheet that has a
                                // nav, so the last such sheet's colors remain.
                                SummerRes.instanceCache.put("action_bg", navigation.getBackgroundColor());
                                SummerRes.instanceCache.put("action_title_color", navigation.getTextColor());
                            }
                        }


                        SummerRes.navigations.add(navigation);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


//检查授权
    private boolean checkPhonePermission(Context context) {
        // Either missing permission triggers one request for both; false means a request was
        // issued and the answer arrives in onRequestPermissionsResult with
        // MY_PERMISSIONS_REQUEST_CODE. The context must be an Activity for the cast.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CODE);

            return false;
        } else {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CODE);

                return false;
            }

        }
        return true;
    }
}
