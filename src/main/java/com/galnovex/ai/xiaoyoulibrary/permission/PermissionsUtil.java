package com.galnovex.ai.xiaoyoulibrary.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks runtime permissions and asks for missing ones through PermissionActivity.
 */
public class PermissionsUtil {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_KEY = "key";
    private static final Map<String, PermissionCallback2> callbacks = new HashMap<String, PermissionCallback2>();

    /** True when every one of the permissions is held. */
    public static boolean hasPermission(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Context context, PermissionCallback2 callback, String... permissions) {
        if (hasPermission(context, permissions)) {
            callback.onGranted(permissions);
            return;
        }
        String key = String.valueOf(System.nanoTime());
        synchronized (callbacks) {
            callbacks.put(key, callback);
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_KEY, key);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static PermissionCallback2 takeCallback(String key) {
        synchronized (callbacks) {
            return callbacks.remove(key);
        }
    }
}
