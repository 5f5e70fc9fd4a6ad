package com.galnovex.sns.im.util.common;

import android.content.Context;
import android.os.Environment;

import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMSessionManager;

import java.io.File;

/**
 * Where the IM keeps its files: under the app's external files folder (internal when there is
 * none), one cache folder per user, file type and chat.
 */
public class YMStorageUtil {

    private static File root() {
        Context context = YYIMChat.getInstance().getAppContext();
        File base = null;
        if (context != null) {
            base = isSdcardExist() ? context.getExternalFilesDir(null) : null;
            if (base == null) {
                base = context.getFilesDir();
            }
        }
        if (base == null) {
            base = new File(System.getProperty("java.io.tmpdir"));
        }
        File dir = new File(base, "yyim");
        dir.mkdirs();
        return dir;
    }

    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean checkDirPath(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean isFileExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    private static File userDir() {
        String user = YYIMSessionManager.getInstance().getUserId();
        File dir = new File(root(), user == null || user.length() == 0 ? "anonymous" : user);
        dir.mkdirs();
        return dir;
    }

    /** The cache folder of one file type (message type number) of one chat or attachment. */
    public static File getCachePath(int fileType, String id) {
        File dir = new File(new File(new File(userDir(), "cache"), String.valueOf(fileType)), id == null ? "" : id);
        dir.mkdirs();
        return dir;
    }

    public static String getExternalImagePath() {
        File dir = new File(root(), "images");
        dir.mkdirs();
        return dir.getPath();
    }

    public static File getLogPath() {
        return new File(root(), "log");
    }

    /** Removes every cached file of the user. */
    public static void clearCache() {
        deleteFolder(new File(userDir(), "cache"));
    }

    /** Removes the cached files of one chat. */
    public static void clearCache(String chatId) {
        File cache = new File(userDir(), "cache");
        File[] types = cache.listFiles();
        if (types == null) {
            return;
        }
        for (File type : types) {
            deleteFolder(new File(type, chatId));
        }
    }

    public static void deleteFolder(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
        file.delete();
    }
}
