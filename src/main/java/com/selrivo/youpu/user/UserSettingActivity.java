/*
 * Builds the settings screen: it shows the version and cache size, sends taps on each row to the
 * matching screen or action, and handles cache clearing and logout. One anti-fast-click listener
 * serves the nav bar and every row, switching on the view id. The cache size is measured off the
 * main thread and written back to cacheSizeView through runOnUiThread, both at start and after
 * clearing. Logout fires the logout API, then at once clears local login state and finishes with
 * RESULT_OK. onActivityResult also forwards RESULT_OK from child screens, so the caller gets the
 * same signal either way.
 */
package com.selrivo.youpu.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.cache2.SummerAppManager;
import com.selrivo.youpu.check.BuildInfo;
import com.selrivo.youpu.login.GestureManagerActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.AssetsUtils;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.sns.im.util.common.YMStorageUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnTaskListener so the logout request can show a progress dialog in onPreExecute;
 * onItemClick handles list positions 0 to 2.
 */
public class UserSettingActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener, MAsyncTask.OnTaskListener {

    /**
     * Written from background work only through runOnUiThread; it is assigned in init before the
     * size job is submitted, so the worker never reads it as null.
     */
    private TextView cacheSizeView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.user_setting);
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        // The nav bar goes through clickListener, whose nav_left_bt case acts as back.
        navBar.setOnClickListener(clickListener);
        TextView versionNameView = (TextView) findViewById(R.id.tv_version_name);
        // The version label is "V", the version name, ESNConstants.BUILD_CODE and the build
        // revision joined with no separators.
        versionNameView.setText("V" + Util.getVersionName(this) + ESNConstants.BUILD_CODE + BuildInfo.getBuildRevision(this));
        cacheSizeView = (TextView) findViewById(R.id.setting_cache_size);
        // Measuring the reserved storage directory walks its files, so it runs on the shared pool;
        // only the formatted string comes back to the main thread for setText.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String cacheSize = getCacheSize();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        cacheSizeView.setText(cacheSize);
                    }
                });
            }
        });
        // Every row shares clickListener, and its switch on view id picks the action, so a new row
        // needs both an id here and a case there.
        findViewById(R.id.user_mamager_rl).setOnClickListener(clickListener);
        findViewById(R.id.user_gesture_password).setOnClickListener(clickListener);
        findViewById(R.id.user_clear_cache).setOnClickListener(clickListener);
        findViewById(R.id.about).setOnClickListener(clickListener);
        findViewById(R.id.QRCode).setOnClickListener(clickListener);
        findViewById(R.id.user_logout_tv).setOnClickListener(clickListener);
        findViewById(R.id.font_size_row).setOnClickListener(clickListener);
        findViewById(R.id.user_new_message_remind).setOnClickListener(clickListener);
        findViewById(R.id.rl_call_identify).setOnClickListener(clickListener);
        findViewById(R.id.user_feed_back).setOnClickListener(clickListener);
        if (!"16".equals("1") && !"64".equals("1")) {
            findViewById(R.id.user_recommend).setOnClickListener(clickListener);
        } else {
            findViewById(R.id.user_recommend).setVisibility(View.GONE);
        }
        RelativeLayout newVersionRl = (RelativeLayout) findViewById(R.id.new_version_rl);

        // The new-version row is hidden when the check-update flag, turned into a string, equals
        // "1"; any other value leaves it visible.
        if ("1".equals("" + AssetsUtils.isCheckUpdate(this))) {
            newVersionRl.setVisibility(View.GONE);
        }


    }

    /**
     * onValidClick gets the taps passed on by AntiFastClickListener and maps each view id to a
     * screen or action; ids that are not listed fall through to default and do nothing.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.user_mamager_rl:
                    intent = new Intent(UserSettingActivity.this, UserAccountActivity.class);
                    // Only the account screen is started for a result; its RESULT_OK reaches
                    // onActivityResult and is passed on as this screen's result.
                    startActivityForResult(intent, 1);
                    break;
                case R.id.user_new_message_remind:
                    intent = new Intent(UserSettingActivity.this, UserNewMessageRemindActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_call_identify:
                    intent = new Intent(UserSettingActivity.this, CallIdentifyActivity.class);
                    startActivity(intent);
                    break;
                case R.id.font_size_row:
                    intent = new Intent(UserSettingActivity.this, FontSizeActivity.class);
                    startActivity(intent);
                    break;
                case R.id.user_gesture_password:
                    intent = new Intent(UserSettingActivity.this, GestureManagerActivity.class);
                    startActivity(intent);
                    break;
                case R.id.user_recommend:
                    intent = new Intent(UserSettingActivity.this, RecommendActivity.class);
                    startActivity(intent);
                    break;
                case R.id.user_feed_back:
                    FeedbackActivity.start2(UserSettingActivity.this);
                    break;
                case R.id.user_clear_cache:
                    clearCache();
                    break;
                case R.id.about:
                    SettingAboutActivity.start(UserSettingActivity.this);
                    break;
                case R.id.QRCode:
                    intent = new Intent(UserSettingActivity.this, WebBrowserActivity.class);
                    intent.putExtra("nav_title", getString(R.string.group_share_qrcode));
                    intent.putExtra("nav_bg", getResources().getColor(R.color.nav_bg));
                    intent.putExtra("url", ESNConstants.PREFS_KEY_QR_CODE_URL);
                    startActivity(intent);
                    break;
                case R.id.user_logout_tv:
                    // The logout request carries an empty parameter map. logoutUser runs straight
                    // after the request is invoked, so the local logout and finish() do not wait
                    // for the server's reply.
                    Map<String, String> params = new HashMap<String, String>();
                    MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER,
                            ESNConstants.RequestInterface.INVOKE_USER_LOGOUT, params, UserSettingActivity.this);
                    logoutUser();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Position 1 compares the stored newest_version with the installed version name. Any
     * difference, not only a higher version, opens the update dialog; a missing value or an equal
     * name shows the already-latest message instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                UserInfoModifyActivity.launch(this);
                break;
            case 1:
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                String newestVersion = preferences.getString("newest_version", null);
                if(newestVersion != null && !newestVersion.equals(Util.getVersionName(UserSettingActivity.this))) {
                    final String url = preferences.getString("newest_version_url", null);
                    String updateDesc = preferences.getString("newest_version_updesc", null);
                    String versionCode = preferences.getString("newest_version_vercode", null);
                    // The dialog title is the latest_version text followed by the stored version
                    // code; the update button opens the stored url in a browser chooser.
                    new CustomDialog.Builder(context).setTitle(getString(R.string.latest_version) + versionCode).
                            setGrivty(Gravity.LEFT).setMessage(updateDesc).
                            setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    startActivity(Intent.createChooser(intent, "Open Browser"));
                                }
                            }).
                            setNegativeButton(R.string.later_update, null).create().show();
                } else {
                    new CustomDialog.Builder(UserSettingActivity.this).
                            setTitle(getString(R.string.send_msg_hint)).
                            setMessage(getString(R.string.it_is_already_the_latest_version)).
                            setPositiveButton(android.R.string.ok, null).
                            create().show();
                }

                break;
            // Position 2 opens the same about screen as the about row.
            case 2:
                SettingAboutActivity.start(this);
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses the progress dialog that onPreExecute showed for the logout call, clears login
     * info and the list of opened apps, then returns RESULT_OK to the caller and closes.
     */
    private void logoutUser() {
        dismissProgressDialog();
        UserInfoManager.getInstance().logout();
        SummerAppManager.getInstance().clearOpenedApps();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface which) {
        if (which != null) {
            switch (which) {
                case INVOKE_USER_LOGOUT:
                    showProgressDialog(R.string.user_logout);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    /**
     * Asks for confirmation first. Only the positive button deletes, on a new plain thread, and
     * then refreshes the size label. The new size is computed inside the main-thread runnable,
     * after the deletion has finished.
     */
    private void clearCache() {
        new CustomDialog.Builder(this).setMessage(R.string.setting_clear_cache_tip).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Thread() {
                    public void run() {
                        super.run();
                        clearLocalData();
                        onCacheCleared();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                cacheSizeView.setText(getCacheSize());
                            }
                        });

                    }
                }.start();
            }
        }).setPositiveTextColor(R.color.color_fa4f52).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 清空用户数据
     */
    private void clearLocalData() {
        // 清空图片缓存
        FileUtil.deleteFile(StorageUtil.getReservedStoragePath(null));
        // Also clears the IM module's own cache; the launch picture path saved per qz id is then
        // reset to an empty string.
        YMStorageUtil.clearCache();

        // 清除启动界面图片定义的路径
        SharedPreferencesUtil.saveString(this, "launch_picture_based_qz_" + UserInfoManager.getInstance().getQzId(), "");
    }

    private void onCacheCleared() {

    }

    /**
     * Sums the reserved storage directory and formats the total for display. It is the same
     * directory that clearLocalData deletes, so the label drops after clearing.
     */
    private String getCacheSize() {
        return FileUtil.formatFileSize(FileUtil.getDirectorySize(StorageUtil.getReservedStoragePath(null)));
    }

}
