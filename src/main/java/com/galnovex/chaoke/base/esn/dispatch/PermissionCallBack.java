package com.galnovex.chaoke.base.esn.dispatch;

/**
 * Result of a runtime permission request: the granted and the refused permissions (null when
 * none).
 */
public interface PermissionCallBack {
    void permissionResult(String[] grantedPermissions, String[] deniedPermissions);
}
