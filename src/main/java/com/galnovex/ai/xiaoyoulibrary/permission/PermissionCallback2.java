package com.galnovex.ai.xiaoyoulibrary.permission;

import android.support.annotation.NonNull;

/**
 * The answer to PermissionsUtil.requestPermission.
 */
public interface PermissionCallback2 {
    void onGranted(@NonNull String[] permissions);

    void onDenied(@NonNull String[] permissions);
}
