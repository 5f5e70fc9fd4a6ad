/*
 * Reads a JSON push payload from the launching intent, checks that it names an app id, and hands
 * it to the SummerAppManager singleton, which opens or installs the matching app and reports back
 * through a listener. A loading screen is inflated only when that app is not installed yet. Its
 * text and progress bar then follow the install-progress callbacks. When the app is already
 * installed, no layout is set and the view fields stay null. The listener is added before
 * sendPushData and removed in onDestroy, so callbacks reach the activity only while it exists.
 * Failure codes are turned into toast messages. Network loss and preload both close the screen.
 */
package com.selrivo.youpu.summer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.cache2.SummerAppManager;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpringBoardActivity extends MFragmentActivity2 {
    /**
     * Set only on the not-installed path, together with loadingText and loadingBar; on the
     * installed path all three stay null.
     */
    private NavBar navBar;
    private TextView loadingText;
    private ProgressBar loadingBar;
    /**
     * Kept in a field because the same instance must be passed to removeListener in onDestroy.
     */
    private SummerAppManager.SummerListener summerCallback;

    @Override
    protected void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The whole payload arrives as one JSON string under the "push_data" extra.
        String pushData = intent.getStringExtra("push_data");
        JSONObject pushDataJson = null;
        try {
            pushDataJson = new JSONObject(pushData);
            if (pushDataJson == null) {
                finish();
                return;
            }
            // optString returns an empty string when "appid" is missing, so the isEmpty check
            // closes the screen both for a missing id and for an empty one.
            String appId = pushDataJson.optString("appid");
            if (TextUtils.isEmpty(appId)) {
                finish();
                return;
            }
            SummerAppManager manager = SummerAppManager.getInstance();
            // The installed check decides whether any UI is shown. An installed app is opened
            // without a loading screen.
            boolean isAppInstalled = manager.isAppInstalled(appId);
            if (!isAppInstalled) {
                setContentView(R.layout.act_summer_spring_board);
                navBar = (NavBar) findViewById(R.id.nav_bar);
                loadingText = (TextView) findViewById(R.id.tv_loading);
                loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
                // The nav bar's left button only closes this screen. The listener stays registered
                // until onDestroy removes it.
                navBar.getLeftBt().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            // getJSONObject throws JSONException when "params" or "pageParam" is missing. Control
            // then jumps to the catch block instead of reaching finish().
            JSONObject params = pushDataJson.getJSONObject("params");
            if (params == null) {
                finish();
                return;
            }
            JSONObject pageParam = params.getJSONObject("pageParam");
            if (pageParam == null) {
                finish();
                return;
            }
            // The title is "appname" under params.pageParam, or an empty string when that key is
            // absent.
            String appTitle = pageParam.optString("appname");
            // navBar is null when the app was already installed, because no layout was inflated.
            if (navBar != null)
                navBar.setTitle(appTitle);
        } catch (JSONException e) {
            // A JSONException is only logged. The listener is still registered and the payload is
            // still sent: null if parsing itself failed, otherwise the parsed object.
            e.printStackTrace();
        }
        summerCallback = new SummerAppManager.SummerListener() {
            @Override
            public void onPermissionRequired() {
                //检查权限
                PermissionManager.getInstance().requestPhoneStatePerm(SpringBoardActivity.this, 4, new PermissionManager.PermissionCallback() {
                    @Override
                    public void permissionResult(int requestCode, @NonNull List<String> grantedPermissions, @NonNull List<String> deniedPermissions) {
                        // The settings dialog appears only when the denied list is empty.
                        // Confirming it opens the system settings and closes this screen.
                        if (deniedPermissions.size() < 1) {
                            DialogUtil.showDialog(SpringBoardActivity.this, getString(R.string.permission_access), getString(R.string.read_phone_state_alert), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RedirectHelper.startSetting(SpringBoardActivity.this);
                                    dialog.dismiss();
                                    finish();
                                }
                            }, false);
                        }
                    }
                });
            }

            @Override
            public void onStartLoading() {
                // Guarded because loadingText exists only when the loading layout was inflated.
                if (loadingText != null) {
                    loadingText.setText("正在初始化");
                }
            }

            // Nothing is done when the app list has loaded; this screen reacts only to install
            // progress and the other events.
            @Override
            public void onAppListLoaded() {

            }

            @Override
            public void onNetworkUnavailable() {
                // The toast is shown before finish(), so the user sees why the screen closed.
                ToastUtil.showShortToast(SpringBoardActivity.this, R.string.net_disconnect);
                finish();
            }

            @Override
            public void onInstallProgress(String appId, String appName, int progress, int status, boolean success, @Nullable JSONObject responseObject) {
                // progress is substituted into the download_with_progress format. For example, 40
                // fills that format with 40, and the bar is set to 40.
                loadingText.setText(String.format(getString(R.string.download_with_progress), progress));
                loadingBar.setProgress(progress);
                // Only a successful progress report passes responseObject on to open the web app;
                // progress reports without success just update the UI.
                if (success) {
                    SummerAppManager.getInstance().loadWebAppWithParams(responseObject);
                }
            }

            @Override
            public void onPreLoad() {
                // Preload means the manager is taking over, so this screen is closed and is not
                // kept in the back stack.
                finish();
            }

            @Override
            public void onFailed(int error) {
                // Each code maps to one toast message. Codes 11 and 2 share the same message, 14
                // and 15 show nothing, and any unlisted code shows unknown_error. onFailed never
                // closes the screen. Each toast is posted through runOnUiThread and uses the
                // application context, so it runs on the main thread whichever thread delivers the
                // callback.
                switch (error) {
                    case 7://没获取到轻应用信息
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_info_is_empty);
                            }
                        });
                        break;
                    case 10://没获取到yyauth
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.auth_result_is_empty);
                            }
                        });
                        break;
                    case 11://yyauth格式错误
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.auth_result_format_invalid);
                            }
                        });
                        break;
                    case 2:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.auth_result_format_invalid);
                            }
                        });
                        break;
                    case 12: {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.auth_result_status_not_ok);
                            }
                        });
                    }
                    break;
                    case 16: {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_is_empty);
                            }
                        });
                    }
                    break;
                    case 17: {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_format_invalid);
                            }
                        });
                    }
                    break;
                    case 8: {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.push_data_is_empty);
                            }
                        });
                    }
                    break;
                    case 9: {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.push_data_format_invalid);
                            }
                        });
                    }
                    break;
                    case 5:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.initializing);
                            }
                        });
                        break;
                    case 19:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.installing);
                            }
                        });
                        break;
                    case 18:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_fail);
                            }
                        });
                        break;
                    case 6: {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_login_fail);
                            }
                        });
                    }
                    break;
                    case 1: {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_list_is_empty);
                            }
                        });
                    }
                    break;
                    case 3:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_list_fail);
                            }
                        });
                        break;
                    case 4:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.ys_app_info_is_empty);
                            }
                        });
                        break;
                    case 13:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.install_fail);
                            }
                        });
                        break;
                    case 14:
                    // Codes 14 and 15 fall through to the same empty block, so they are silently
                    // ignored.
                    case 15:
                    {
                        break;
                    }
                    default://未知错误
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.unknown_error);
                            }
                        });
                        break;
                }
            }
        };
        // Registering comes before sendPushData, so callbacks raised while the payload is being
        // processed reach this listener.
        SummerAppManager.getInstance().addListener(summerCallback);
        SummerAppManager.getInstance().sendPushData(pushDataJson);

    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the manager stops calling back into a destroyed
        // activity, whose views and finish() would no longer apply.
        SummerAppManager.getInstance().removeListener(summerCallback);
        super.onDestroy();
    }

}
