/*
 * Shared singleton that checks runtime permissions, asks the system only for the missing ones, and
 * reports once through a PermissionCallback. callBack, activity, needAddSuccess and mSuccessList
 * are single fields, so a new request replaces the pending one. When permissions are missing, the
 * caller must pass the system's grant results to permissionResult later. Otherwise, request calls
 * permissionResult itself.
 */
package com.galnovex.chaoke.base.esn.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PERMISSION_DENIED  没有权限
 * PERMISSION_GRANTED  拥有权限
 */
public class PermissionManager {

    /**
     * authorization callback
     * Applies to 6.0 system higher version. For lower, you can directly use callback.
     */
    public interface PermissionCallback {
        /**
         * return permissionResult
         * @param permissions - put all permissions that will be requested
         * @param results - Permissions that have been granted or have been authorized to
         */
        void permissionResult(int requestCode, @NonNull List<String> permissions, @NonNull List<String> results);
    }

    private static volatile PermissionManager instance;
    private PermissionCallback callBack;
    private Activity activity;
    private boolean needAddSuccess;
    /**
     * Permissions already granted when request ran; they are appended to the pending request's
     * results, or passed as the results themselves when nothing was asked.
     */
    private List mSuccessList = new ArrayList();

    private PermissionManager() {}

    public static PermissionManager getInstance() {
        // volatile on instance lets this double-checked locking publish a fully built object.
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    public void permissionResult(int requestCode, List<String> permissions, List<String>results) {
        // For a request that went to the system, earlier grants are appended. If CAMERA was
        // granted and READ_CONTACTS was asked, results [READ_CONTACTS] becomes [READ_CONTACTS,
        // CAMERA].
        if (needAddSuccess) {
            results.addAll(mSuccessList);
            if (results != mSuccessList) mSuccessList.clear(); // else the callback still needs it; results.clear() below empties it
            needAddSuccess = false;
        }
        if (callBack != null) {
            callBack.permissionResult(requestCode, permissions, results);
        }
        callBack = null;
        activity = null;
        // Callbacks must copy any list they keep, since results is emptied here.
        results.clear();
    }

    public void requestPhoneStatePerm(@NonNull Activity activity, int requestCode, PermissionCallback callBack){
        this.callBack = callBack;
        this.activity = activity;
        request(requestCode,Manifest.permission.READ_PHONE_STATE);
    }

    public void requestCalendarStatus(@NonNull Activity activity, int requestCode, PermissionCallback callBack){
        this.callBack = callBack;
        this.activity = activity;
        request(requestCode,Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR);
    }

    public void requestPermission(@NonNull Activity activity, int requestCode, PermissionCallback callBack,
                                  @NonNull String... perms){
        this.callBack = callBack;
        this.activity = activity;
        request(requestCode,perms);
    }

    private void request(int requestCode, @NonNull String... perms) {
        List<String> permissions = Arrays.asList(perms);
        List<String> mPermissionList = new ArrayList<>();
        // Below Android 6.0 no check is made, and the callback gets mSuccessList, to which this
        // branch adds nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < perms.length; i++) {
                if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), perms[i])
                        == PackageManager.PERMISSION_GRANTED) {
                    mSuccessList.add(perms[i]);
                } else {
                    mPermissionList.add(perms[i]);
                }
            }
            // needAddSuccess tells the later permissionResult call to append the grants found
            // here.
            if (mPermissionList.size() > 0) {
                needAddSuccess = true;
                ActivityCompat.requestPermissions(activity, mPermissionList.toArray(new String[mPermissionList.size()]), requestCode);
            } else {
                permissionResult(requestCode, permissions, mSuccessList);
            }
        } else {
            permissionResult(requestCode, permissions, mSuccessList);
        }
    }

    /**
     * 推送广播权限名
     */
    public  String getPermissionPush(){
        return ESNBaseApplication.getContext().getPackageName() + ".permission.PUSH_BROADCAST_PERSISSION";
    }
}
