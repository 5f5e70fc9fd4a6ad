package com.galnovex.sns.im.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.FragmentActivity;

import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.base.permission.PermissionsActivity;
import com.galnovex.sns.im.base.permission.PermissionsChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the IM's screens: init() builds the screen, and a progress dialog can be shown while
 * work runs.
 */
public abstract class BaseActivity extends FragmentActivity {

    private static final int REQUEST_PERMISSIONS = 0x7f01;

    protected Context context;

    private ProgressDialog progressDialog;
    private boolean progressCancelable;
    private final SparseArray<PermissionCallBack> permissionCallBacks = new SparseArray<PermissionCallBack>();
    private final SparseArray<List<String>> pendingGranted = new SparseArray<List<String>>();
    private final SparseArray<List<String>> pendingRefused = new SparseArray<List<String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        init(savedInstanceState);
        String[] permissions = getPermissions();
        if (permissions != null && new PermissionsChecker(this).lacksPermissions(permissions)) {
            PermissionsActivity.startActivityForResult(this, REQUEST_PERMISSIONS, permissions);
        }
    }

    protected abstract void init(Bundle savedInstanceState);

    /** The permissions the screen cannot work without; it closes when they are refused. */
    protected String[] getPermissions() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSIONS && resultCode == PermissionsActivity.RESULT_DENIED) {
            finish();
        }
    }

    /**
     * Asks for the permissions that are not granted yet and tells the callback which were granted
     * and which refused (null for none). Permissions refused before are not asked again: the
     * permission message is shown instead and they count as refused.
     */
    public void requestPermission(int requestCode, String[] permissions, PermissionCallBack callBack) {
        List<String> granted = new ArrayList<String>();
        List<String> refused = new ArrayList<String>();
        List<String> request = new ArrayList<String>();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT < 23
                    || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                refused.add(permission);
            } else {
                request.add(permission);
            }
        }
        if (!refused.isEmpty()) {
            new AlertDialog.Builder(this).setTitle(R.string.permission_title).setMessage(getPermissionMessage())
                    .setPositiveButton(android.R.string.ok, null).show();
        }
        if (!request.isEmpty()) {
            permissionCallBacks.put(requestCode, callBack);
            pendingGranted.put(requestCode, granted);
            pendingRefused.put(requestCode, refused);
            ActivityCompat.requestPermissions(this, request.toArray(new String[request.size()]), requestCode);
        } else if (callBack != null) {
            callBack.permissionResult(toArray(granted), toArray(refused));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallBack callBack = permissionCallBacks.get(requestCode);
        if (callBack == null) {
            return;
        }
        permissionCallBacks.remove(requestCode);
        List<String> granted = pendingGranted.get(requestCode, new ArrayList<String>());
        List<String> refused = pendingRefused.get(requestCode, new ArrayList<String>());
        pendingGranted.remove(requestCode);
        pendingRefused.remove(requestCode);
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : refused).add(permissions[i]);
        }
        callBack.permissionResult(toArray(granted), toArray(refused));
    }

    private static String[] toArray(List<String> list) {
        return list.isEmpty() ? null : list.toArray(new String[list.size()]);
    }

    /** Shown when a permission the screen needs was refused before. */
    public String getPermissionMessage() {
        return getString(R.string.permission_message);
    }

    public void setProgressCancelable(boolean cancelable) {
        progressCancelable = cancelable;
        if (progressDialog != null) {
            progressDialog.setCancelable(cancelable);
        }
    }

    public void showProgressDialog(String message) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(progressCancelable);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }
}
