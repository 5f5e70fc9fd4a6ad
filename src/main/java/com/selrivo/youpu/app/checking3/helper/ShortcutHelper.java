package com.selrivo.youpu.app.checking3.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Looks up a home-screen shortcut by its title in the launcher's favourites table, where the
 * INSTALL_SHORTCUT broadcast puts it.
 */
public class ShortcutHelper {

    private static final String[] LAUNCHER_AUTHORITIES = {
            "com.android.launcher3.settings", "com.android.launcher2.settings", "com.android.launcher.settings"};

    public static boolean hasShortcut(Context context, String title) {
        if (context == null || title == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        for (String authority : LAUNCHER_AUTHORITIES) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(Uri.parse("content://" + authority + "/favorites?notify=true"),
                        new String[]{"title"}, "title=?", new String[]{title}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                // no readable launcher provider under this authority
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    public static boolean isShortcutInstalled(Context context, String title) {
        return hasShortcut(context, title);
    }
}
