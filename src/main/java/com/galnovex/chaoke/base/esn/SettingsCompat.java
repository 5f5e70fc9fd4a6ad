package com.galnovex.chaoke.base.esn;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the system settings pages the app needs: its own details, floating windows, settings.
 */
public class SettingsCompat {

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the page where the user allows this app to draw over other apps.
     */
    public static void manageDrawOverlays(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
        } else {
            intent = appDetails(context);
        }
        start(context, intent);
    }

    /**
     * Opens this app's details page, where its permissions are granted.
     */
    public static void gotoPermissionSetting(Context context) {
        start(context, appDetails(context));
    }

    public static void startSettings(Context context) {
        start(context, new Intent(Settings.ACTION_SETTINGS));
    }

    private static Intent appDetails(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
    }

    private static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
