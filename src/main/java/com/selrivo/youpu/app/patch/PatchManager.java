/*
 * Manages resource patches kept under a respatch folder in the external cache. A downloaded zip is
 * unpacked into a folder named after the patch version, and the path of the active folder is
 * stored in shared preferences. applyPatch builds the new folder, starting incremental patches
 * from a copy of the active one, unzips over it and applies the patch's delete handling. It then
 * switches the stored path and removes the old folder and the zip. getVersion and getIndexPath
 * read whatever folder the stored path points to, so they change only after a successful apply.
 */
package com.selrivo.youpu.app.patch;

import android.text.TextUtils;

import com.selrivo.youpu.app.AppDataManager;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.log.EsnLogger;
import com.galnovex.chaoke.base.esn.util.ContextUtils;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.FileUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ZipUtils;
import com.galnovex.chaoke.base.esn.vo.ResPatch;
import com.galnovex.chaoke.base.esn.vo.ResPatchFolder;

import java.io.File;
import java.io.IOException;

public class PatchManager
{
    private static final String LOG_TAG = PatchManager.class.getSimpleName();

    private static String getPatchDir()
    {
        return ContextUtils.getExternalCacheDir().getPath() + File.separator + "respatch";
    }

    /**
     * Each call names a different file by prefixing the current milliseconds, as in
     * <millis>_patch.zip, while applyPatch reads the fixed patch.zip from getPatchZipFile.
     */
    public static File newPatchFile()
    {
        return new File(getPatchDir(), System.currentTimeMillis() + "_" + "patch.zip");
    }

    public static File getPatchZipFile()
    {
        return new File(getPatchDir(), "patch.zip");
    }

    /**
     * 解压补丁包
     */
    public synchronized static void applyPatch(ResPatch patch)
    {
        File desDir;

        String desc = "子线程处理补丁包 onPatchDownloadSuccess " + Thread.currentThread().getName() + " 补丁包：" + patch.toString();
        EsnLogger.d(LOG_TAG, desc);

        // getVersion gives -1 when no patch folder is active, so a first patch is applied unless
        // the server also reports -1.
        if (getVersion().equals(patch.getLatestVersion()))
        {
            MLog.i(LOG_TAG, "当前版本和服务器返回版本一致 :" + patch.getLatestVersion());
            return;
        }

        boolean fullUpdate = patch.isFullUpdate();
        desDir = getVersionDir(patch.getLatestVersion()); // desDir为对应版本号的解压文件夹
        // The version becomes a folder name, so a value such as "../x" or "." whose canonical path
        // is not strictly inside respatch is reported and rejected before anything is deleted.
        if (!isInPatchDir(desDir))
        {
            EsnLogger.d(LOG_TAG, "补丁包版本号无效:" + patch.getLatestVersion());
            AppDataManager.getInstance().reportPatchError("版本号无效", patch.getLatestVersion(), patch.getPatchUrl());
            return;
        }

        // 删除新B指向的文件夹
        if (desDir.exists())
        {
            // Clearing the target first means the copy and unzip start from an empty folder, with
            // nothing left from an earlier attempt at the same version.
            FileUtils.deleteDir(desDir); // 删除路径文件夹B
        }
        MLog.i(LOG_TAG, "新补丁包的解压文件夹:" + desDir.getAbsolutePath());
        EsnLogger.d(LOG_TAG, "新补丁包的解压文件夹:" + (desDir != null ? desDir.toString() : "desDir为空"));

        boolean success;

        // 拷贝资源目录
        File srcDir = getUnzippedDir(); // 当前patch解压文件夹
        EsnLogger.d(LOG_TAG, "当前补丁包的解压文件夹:" + (srcDir != null ? srcDir.toString() : "srcDir为空"));
        if (srcDir != null && fullUpdate)
        {
            // 全量更新不需要拷贝资源
            MLog.e(LOG_TAG, "全量更新 " + patch.getLatestVersion());
            EsnLogger.d(LOG_TAG, "全量更新 " + patch.toString());
        }

        if (srcDir != null)
        {
            MLog.i(LOG_TAG, "当前补丁包解压文件夹:" + srcDir.getAbsolutePath());
        }

        // With no active folder, or with a full update, the new folder is built from the zip
        // alone; otherwise the active folder's files are copied in first.
        if (srcDir == null || fullUpdate)
        {
            success = true;
        }
        else
        {
            // 拷贝srcDir的资源文件到desDir
            try
            {

                EsnLogger.d(LOG_TAG, "增量更新，复制当前补丁包的文件到新补丁包文件夹");
                success = FileUtils.copyOrMoveDir(srcDir, desDir, false);
            }
            catch (Exception e)
            {
                EsnLogger.d(LOG_TAG, "增量更新,复制文件夹出现异常" + e.getMessage());
                AppDataManager.getInstance().reportPatchError("文件夹复制", "复制失败异常", e.getMessage());
                // A copy exception stops the apply with the stored path unchanged, so the old
                // folder stays active.
                return;
            }

        }

        MLog.i(LOG_TAG, "复制成功了吗?" + success);
        // A false result from the copy is reported and also leaves the stored path untouched.
        if (!success)
        {
            AppDataManager.getInstance().reportPatchError("文件夹复制", "复制失败", "");
            return;
        }

        // 解压zip包
        try
        {
            File zipFile = getPatchZipFile();
            EsnLogger.d(LOG_TAG, "下载的zip包：" + zipFile.toString());
            success = ZipUtils.unzipFile(zipFile, desDir);
            if (success)
            {
                EsnLogger.d(LOG_TAG, "解压成功");
                MLog.i(LOG_TAG, "解压成功");
                // 增量更新时按delete.list删除新文件夹中对应的文件
                if (!fullUpdate)
                {
                    EsnLogger.d(LOG_TAG, "增量更新，读取B路径下delete.list文件， 逐行读取并删除B下对应文件");
                    ResPatchFolder desPatchFolder = new ResPatchFolder(desDir);
                    // delFileIfNeed runs only after the unzip, so it works on the folder holding
                    // both the copied and the unzipped files.
                    desPatchFolder.delFileIfNeed(patch.getLatestVersion());
                }
                // 存储解压路径到SharedPreferences
                saveUnzipPath(desDir.getAbsolutePath());
                
                // The stored path is switched to the new folder before the old one is deleted, so
                // it never points at a removed folder; from then on getVersion and getIndexPath
                // read the new folder.
                MLog.i(LOG_TAG, "更改原指向资源文件夹PATH=A为PATH=B");
                // 解析文件成功后，删除老文件
                FileUtils.deleteDir(srcDir); // 删除A路径文件夹

                // The zip is deleted only on success. After a failed unzip it remains, the stored
                // path is unchanged, and the partly built version folder stays until a later apply
                // for that version clears it.
                FileUtils.deleteFile(zipFile);
            }
            else
            {
                EsnLogger.d(LOG_TAG, "解压失败:" + patch);
                MLog.i(LOG_TAG, "解压失败");
                AppDataManager.getInstance().reportPatchError("解压失败", "", patch.getPatchUrl());
            }
        }
        catch (IOException e)
        {
            EsnLogger.d(LOG_TAG, "出现异常:" + e.getMessage());
            MLog.i(LOG_TAG, "出现异常" + e.getMessage());
            e.printStackTrace();
            AppDataManager.getInstance().reportPatchError("解压异常", e.getMessage(), patch.getPatchUrl());
        }

    }

    private static ResPatchFolder getPatchFolder()
    {
        File patchDir = getUnzippedDir();
        EsnLogger.d(LOG_TAG, "获取补丁包文件夹对象 getPatchFolder patchDir=" + (patchDir != null ? patchDir.toString() : "patchDir null"));
        return patchDir != null ? new ResPatchFolder(patchDir) : null;
    }

    /**
     * Returns null when no path is stored or the stored folder no longer exists, which callers
     * treat as having no active patch.
     */
    private static File getUnzippedDir()
    {
        String filepath = loadUnzipPath();
        if (!TextUtils.isEmpty(filepath))
        {
            File file = new File(filepath);
            if (file.exists())
            {
                return file;
            }
        }
        return null;
    }

    private static File getVersionDir(String version)
    {
        File destDir;
        if (!TextUtils.isEmpty(version))
        {
            destDir = new File(getPatchDir(), version);
        }
        else
        {
            // An empty version falls back to a folder named from the current time.
            destDir = new File(getPatchDir(), DateUtil.getTimeFormat7(System.currentTimeMillis()));
        }
        return destDir;
    }

    private static boolean isInPatchDir(File dir)
    {
        try
        {
            String base = new File(getPatchDir()).getCanonicalPath();
            // Appending the separator makes the base folder itself, or a sibling such as
            // respatch2, fail the test.
            return dir.getCanonicalPath().startsWith(base + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    private static void saveUnzipPath(String path)
    {       
        EsnLogger.d(LOG_TAG, "保存当前资源补丁包的解压目录路径:" + path);
        SharedPreferencesUtil.saveString(ESNBaseApplication.getContext(), 
            "res_patch_unzip_path", path);
    }

    private static String loadUnzipPath()
    {

        return SharedPreferencesUtil.getString(ESNBaseApplication.getContext(),
            "res_patch_unzip_path", "");
    }

    public static String getVersion()
    {
        ResPatchFolder patchFolder = getPatchFolder();
        EsnLogger.d(LOG_TAG, "获取版本号 getVersion patchFolder =" + (patchFolder != null ? patchFolder.toString() : "patchFolder null"));
        // Falls back to "-1" when there is no active folder or when it reports no version.
        return patchFolder != null && !TextUtils.isEmpty(patchFolder.getVersion()) ? patchFolder.getVersion() : "-1";
    }

    public static String getIndexPath()
    {
        ResPatchFolder patchFolder = getPatchFolder();
        // An empty string means no patch folder is active.
        return patchFolder != null ? patchFolder.getIndexPath() : "";
    }
}
