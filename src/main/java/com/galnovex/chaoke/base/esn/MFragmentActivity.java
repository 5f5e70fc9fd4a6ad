/*
 * Base activity that clears all notifications on creation, reports lifecycle events to StatUtil
 * and keeps app font size fixed. It also runs two dialogs: a progress dialog that can be shown
 * after a delay, and a custom FeedDialog that MHandler can dismiss after a timeout. Both are
 * dismissed on pause, on stop and in finish. Runtime permission requests store their callback by
 * request code in mPermissionMap. Granted permissions accumulate in mSuccessList, which is shared
 * between requestPermission and onRequestPermissionsResult and cleared after each delivery.
 */
package com.galnovex.chaoke.base.esn;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.galnovex.chaoke.base.AppResourceIds;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.InputMethodUtil;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.StatUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class MFragmentActivity extends FragmentActivity implements IProgressDialog {

    /**
     * Delay in milliseconds used by showProgressDialogWithDefDelay.
     */
    private final static int PROGRESS_DIALOG_DELAY = 200;

    private ProgressDialog mDialog;

    /**
     * Pending delayed show, kept so that a newer delayed show or any dismiss can cancel it before
     * it fires.
     */
    private ProgressDialogRunnable mProgressDialogRunnable;

    private ProgressDialog mCustomDialog;

    /**
     * Read only when a progress dialog is created, so changing it does not affect a dialog already
     * showing.
     */
    private boolean cancelable;

    public Context context;

    private SparseArray<PermissionCallBack> mPermissionMap;

    private ArrayList<String> mSuccessList;


    public static final int GET_LOCATION_CODE = 17;


    /**
     * Holds the activity weakly so a pending delayed message does not keep a destroyed activity
     * alive. Any message it receives dismisses the custom dialog.
     */
    private static class MHandler extends Handler {
        WeakReference<MFragmentActivity> activityReference;

        public MHandler(MFragmentActivity activity) {
            activityReference = new WeakReference<MFragmentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MFragmentActivity activity = activityReference.get();
            if (activity != null) {
                super.handleMessage(msg);
                activity.dismissCostomDialog();
            }
        }
    }

    private MHandler mMHandler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Failures from the notification service are swallowed so creation always continues.
        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        } catch (Exception e) {

        }
    }

    protected void onStart() {
        super.onStart();
        StatUtil.onStart(this);
    }

    protected void onResume() {
        super.onResume();
        StatUtil.onResume(this);
    }

    protected void onPause() {
        super.onPause();

        dismissProgressDialog();
        dismissCostomDialog();
        StatUtil.onPause(this);
    }

    protected void onStop() {
        super.onStop();

        dismissProgressDialog();
        dismissCostomDialog();
        StatUtil.onStop(this);
    }


    public void requestPermission(int requestCode, String permission, PermissionCallBack callBack) {
        requestPermission(requestCode, new String[]{permission}, callBack);
    }

    /**
     * On API 23 and above, each permission falls into one of three cases. Already granted goes to
     * mSuccessList. Previously denied, with a rationale due, triggers one notice dialog and is
     * neither requested nor reported. Anything else is requested. Example: with A granted, B
     * denied before and C new, the dialog shows once, only C is requested, and A is delivered
     * alongside C's result. If every permission needs a rationale, the callback is not called.
     * Below API 23 every permission is reported as granted.
     */
    public void requestPermission(int requestCode, String[] permissions, PermissionCallBack callBack) {
        if (callBack != null) {
            initPermission();

            ArrayList<String> requestList = new ArrayList<>();
            boolean isNotify = false;
            if (Build.VERSION.SDK_INT >= 23) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        mSuccessList.add(permission);
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            if (!isNotify) {
                                //权限被拒绝过
                                permissionNotify();
                                isNotify = true;
                            }
                        } else {
                            requestList.add(permission);
                        }

                    }
                }

                if (requestList.size() > 0) {
                    // The callback is stored only when a system request is made;
                    // onRequestPermissionsResult looks it up by the same code.
                    mPermissionMap.put(requestCode, callBack);
                    ActivityCompat.requestPermissions(this, requestList.toArray(new String[requestList.size()]), requestCode);
                } else {
                    if (mSuccessList.size() > 0) {
                        callBack.permissionResult(mSuccessList.toArray(new String[mSuccessList.size()]), null);
                        // Cleared after delivery so the next request does not report these again.
                        mSuccessList.clear();
                    }
                }

            } else {
                callBack.permissionResult(permissions, null);
            }
        }
    }

    /**
     * Both collections are created together, so mSuccessList is non-null whenever the map is.
     */
    private void initPermission() {
        if (mPermissionMap == null) {
            mPermissionMap = new SparseArray<>();
            mSuccessList = new ArrayList<>();
        }
    }

    /**
     * 获取系统权限返回参数，并进行回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults[i] is paired with permissions[i]. The delivered grant list also includes
        // permissions found already granted in requestPermission. Empty arrays are passed to the
        // callback as null. PermissionManager is notified in both branches. The stored callback is
        // not called when grantResults is empty, which Android reports when the request is
        // interrupted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        initPermission();
        ArrayList<String> refuseList = new ArrayList<>();
        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    mSuccessList.add(permissions[i]);
                } else {
                    refuseList.add(permissions[i]);
                }
            }

            // 系统权限申请回调
            PermissionManager.getInstance().permissionResult(requestCode, Arrays.asList(permissions),
                    mSuccessList);

            PermissionCallBack callBack = mPermissionMap.get(requestCode);
            if (callBack != null) {
                callBack.permissionResult(mSuccessList.size() > 0 ? mSuccessList.toArray(new String[mSuccessList.size()]) : null,
                        refuseList.size() > 0 ? refuseList.toArray(new String[refuseList.size()]) : null);
                if (mSuccessList.size() > 0) mSuccessList.clear();

            }

        } else {
            // 系统权限申请回调
            PermissionManager.getInstance().permissionResult(requestCode, Arrays.asList(permissions),
                    mSuccessList);
        }

    }

    /**
     * The dialog only informs the user; OK just closes it and no request follows.
     */
    private void permissionNotify() {
        new AlertDialog.Builder(this)
                .setTitle(getPermissionTitle())
                .setMessage(getPermissionMessage())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    public String getPermissionTitle() {
        return getString(AppResourceIds.StringRes.permission_title);
    }

    public String getPermissionMessage() {
        return getString(AppResourceIds.StringRes.permission_message);
    }

    public void showProgressDialog(int messageId) {
        String message = getString(messageId);
        showProgressDialog(message);
    }

    public void showProgressDialog(String msg) {
        //防止activity已经finish后dialog依旧执行，报错
        if (isFinishing() || context == null) {
            return;
        }
        // If a dialog is already showing, the new message is ignored rather than applied to it.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        mDialog = new ProgressDialog(context, AppResourceIds.StyleRes.ckp_FullScreenDialog);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
        // The layout is set after show() so it replaces the default content the dialog installs
        // when first shown.
        mDialog.setContentView(AppResourceIds.LayoutIds.galnovex_progress_dialog);
        TextView text = (TextView) mDialog.findViewById(AppResourceIds.IdRes2.dialog_text);
        if (text != null) {
            // An empty or null message hides the text view and shows only the indicator.
            if (!TextUtils.isEmpty(msg)) {
                text.setText(msg);
            } else {
                text.setVisibility(View.GONE);
            }
        }
    }

    public void setProgressCancelable(boolean isCancelable) {
        this.cancelable = isCancelable;
    }

    /**
     * 显示进度对话框
     *
     * @param resId
     */
    protected void showProgressDialogWithDefDelay(int resId) {
        String text = getString(resId);
        showProgressDialogDelay(text, PROGRESS_DIALOG_DELAY);
    }

    /**
     * A positive delay replaces any pending show. Example: showProgressDialogWithDefDelay posts a
     * show for 200 ms later; if dismissProgressDialog runs within those 200 ms it removes the
     * runnable, and the dialog never appears.
     */
    private void showProgressDialogDelay(String msg, int delayMillis) {
        if (delayMillis > 0) {
            removeProgressDialogRunnable();
            mProgressDialogRunnable = new ProgressDialogRunnable(msg);
            ESNBaseApplication.getMainHandler().postDelayed(mProgressDialogRunnable, delayMillis);
        } else {
            showProgressDialog(msg);
        }
    }

    /**
     * Only valid once a progress dialog has been created, because mDialog is null until then.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
    }

    /**
     * 显示自定义Dialog
     */
    @Override
    public void showCustomDialog(String msg, long delayedMillis) {
        if (isFinishing()) {
            return;
        }

        if (mCustomDialog != null && mCustomDialog.isShowing()) {
            return;
        }
        mCustomDialog = new FeedDialog(this, AppResourceIds.StyleRes.feed_dialog);
        mCustomDialog.setCanceledOnTouchOutside(false);
        mCustomDialog.setMessage(msg);
        mCustomDialog.show();
        if (mMHandler != null) {
            mMHandler.removeMessages(0);
        }
        if (delayedMillis > 0) {
            if (mMHandler == null) {
                mMHandler = new MHandler(this);
            }
            mMHandler.sendEmptyMessageDelayed(0, delayedMillis);
        }
    }

    private class ProgressDialogRunnable implements Runnable {

        private String mMsg;

        public ProgressDialogRunnable(String msg) {
            mMsg = msg;
        }

        @Override
        public void run() {
            showProgressDialog(mMsg);
        }
    }

    private void removeProgressDialogRunnable() {
        if (mProgressDialogRunnable != null) {
            ESNBaseApplication.getMainHandler().removeCallbacks(mProgressDialogRunnable);
            mProgressDialogRunnable = null;
        }
    }

    public void dismissProgressDialog() {
        // The pending delayed show is cancelled even when the activity is finishing, so it cannot
        // fire afterwards.
        removeProgressDialogRunnable();
        //防止activity已经finish后dialog依旧执行，报错
        if (isFinishing()) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void dismissCostomDialog() {
        if (!isFinishing() && mCustomDialog != null && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        dismissCostomDialog();
        dismissProgressDialog();
        super.finish();
    }

    public void clearData() {
        SharedPreferences sharePrefer = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharePrefer.edit();
        editor.putBoolean("islogin", false);
        // commit writes synchronously, so the logged-out flag is stored before user info is
        // cleared.
        editor.commit();
        UserInfoManager.getInstance().clearLoginInfo();
        UserInfoManager.getInstance().clear();
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy so it runs while the activity is still intact.
        InputMethodUtil.fixInputMethodManagerLeak(this);
        super.onDestroy();
    }

    @Override
    public Resources getResources() {
        // When the system font scale differs from 1.0, for example 1.3, the resources are updated
        // to a default configuration whose fontScale is 1.0, so text renders at normal size.
        Resources res = super.getResources();    //保持应用字体大小不随系统字体设置改变
        if (res.getConfiguration().fontScale != 1.0f) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1.0f) {
            // Called only for its side effect of resetting the font scale.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }


}
