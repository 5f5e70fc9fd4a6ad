/*
 * Picks a storage root, which is external storage when it is mounted read-write and otherwise the
 * app cache directory, and creates named directories beneath it on demand. getOrCreateDirPath
 * nests under getAppDir, giving root/APP_DIR_NAME/dirName. deleteRecursively removes a file or a
 * whole directory tree, depth first.
 */
package com.pelmetia.util;

import android.content.Context;
import android.os.Environment;

import com.pelmetia.AppConstants;

import java.io.File;

public class StorageUtils {
    public static File getExternalStorageDir() {
        String state = Environment.getExternalStorageState();
        // A read-only mount reports a different state, so it also returns null.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory();
        }
        else {
            // 外部存储未挂载时返回null
            return null;
        }
    }

    /**
     * 返回外部存储目录,不可用时返回应用的cache目录
     */
    public static File getStorageDir(Context context) {
        File dir = getExternalStorageDir();
        if(dir == null)
            dir = context.getCacheDir();
        return dir;
    }

    /** 递归删除目录下的文件和文件夹 */
    public static void deleteRecursively(File rubbish) {
        if(rubbish.isFile()) {
            // The results of delete are ignored, so failures are silent. A path that is neither a
            // file nor a directory is left alone.
            rubbish.delete();
        }
        else if(rubbish.isDirectory()) {
            File[] files;
            files = rubbish.listFiles();
            // 空目录或无法列出内容时直接删除
            if(files == null || files.length == 0) {
                rubbish.delete();
                return;
            }
            else {
                for(File i : files) {
                    deleteRecursively(i);
                }
                // 删除了目录下的所有文件和文件夹
            }
            // This runs only after every child has been visited, because a directory must be empty
            // before it can be deleted.
            rubbish.delete(); // 把自身也删除
        }
    }

    /** 在存储目录下建立应用目录用来放置app的文件 */
    public static File getAppDir(Context context) {
        return StorageUtils.getOrCreateDir(context, AppConstants.APP_DIR_NAME);
    }

    /** 在存储目录下建立指定名称的目录 */
    public static File getOrCreateDir(Context context, String dirName) {
        File dir = new File(getStorageDir(context), dirName);
        if(!dir.exists()) {
            // The result of mkdirs is not checked, so the File is returned whether or not creation
            // succeeded.
            dir.mkdirs();
        }
        return dir;
    }

    /** 在应用目录下建立指定名称的子目录并返回其绝对路径 */
    public static String getOrCreateDirPath(Context context, String dirName) {
        File dir = new File(getAppDir(context), dirName);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

}
