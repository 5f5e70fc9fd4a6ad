package com.draveto.summer.util;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import org.apache.cordova.CordovaPlugin;

/**
 * Runtime permissions for a plugin: the answer comes back through the host's
 * onRequestPermissionsResult to the plugin.
 */
public class PermissionHelper {

	public static boolean hasPermission(CordovaPlugin plugin, String permission) {
		return ContextCompat.checkSelfPermission(plugin.cordova.getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
		ActivityCompat.requestPermissions(plugin.cordova.getActivity(), permissions, requestCode);
	}
}
