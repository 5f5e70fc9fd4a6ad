package com.galnovex.ai.xiaoyoulibrary.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * A screen without views that asks for the permissions of one PermissionsUtil request and hands
 * the answer to its callback.
 */
public class PermissionActivity extends Activity {
    private static final int REQUEST_CODE = 64;
    private String[] permissions;
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(PermissionsUtil.EXTRA_PERMISSIONS);
        key = getIntent().getStringExtra(PermissionsUtil.EXTRA_KEY);
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
        PermissionCallback2 callback = PermissionsUtil.takeCallback(key);
        if (callback != null) {
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                callback.onGranted(permissions);
            } else {
                callback.onDenied(permissions);
            }
        }
        finish();
    }
}
