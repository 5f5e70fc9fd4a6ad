package com.almetix.iapppdf.common.cache;

import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;

import java.io.File;

/**
 * The viewer's page cache on disk (cache/pages under the app's cache folder).
 */
public class CacheManager {
    public static File getCacheDir() {
        if (AbstractActionActivity.context == null) {
            return null;
        }
        return new File(AbstractActionActivity.context.getCacheDir(), "pages");
    }

    /** Deletes every cached file. */
    public static void clear() {
        File dir = getCacheDir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
