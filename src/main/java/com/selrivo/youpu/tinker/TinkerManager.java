/*
 * Manages Tinker hot-fix patches through one shared instance. install() sets up Tinker with the
 * default reporters and TinkerResultService. checkPatch() asks the server for patch info. When
 * stat_code is 2 it removes the local patch. Otherwise it compares the server MD5 with the one
 * saved in SharedPreferences under "patch_md5" and downloads when they differ. The download goes
 * to patch.bak in the tinker storage directory. A file whose MD5 matches is copied to patch.zip,
 * handed to Tinker, and its MD5 is saved. fixBugData is shared between the request callback and
 * the download callback.
 */
package com.selrivo.youpu.tinker;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.galderel.http.download.DownLoadData;
import com.galderel.http.download.DownloadManager;
import com.galderel.http.download.DownloadRunnable;
import com.galderel.http.download.listener.DownloadCallback;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.ApplicationLike;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FixBugData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.MD5Util2;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.PhoneNameUtil;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.SystemUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TinkerManager {

    private static final String TAG = "TinkerManager";

    private static TinkerManager instance = null;

    private ApplicationLike applicationLike;
    private final Context context;
    /**
     * Set by TinkerResultService when a patch is merged while the app is in the foreground;
     * cleared by cleanPatch.
     */
    private boolean needKillProcess;

    private final String tinkerDirName = "tinker";
    private final String patchFileName = "patch.zip";
    private final String backupFileName = "patch.bak";
    /**
     * Both paths are fixed at construction: patch.zip is the copy handed to Tinker, and patch.bak
     * receives the raw download.
     */
    private final File patchFile;
    private final File backupFile;

    /**
     * Holds the latest server response. Each checkPatch overwrites it, and the download callback
     * reads its MD5 when the download completes.
     */
    private FixBugData fixBugData;

    private TinkerManager() {
        context = ESNBaseApplication.getContext();

        File tinkerDir = StorageUtil.getStoragePath(tinkerDirName);
        String dirPath = tinkerDir.getAbsolutePath();
        patchFile = new File(dirPath, patchFileName);
        backupFile = new File(dirPath, backupFileName);
    }

    /**
     * The method is synchronized and also double-checks inside a class lock, so only one instance
     * is ever created.
     */
    public static synchronized TinkerManager getInstance() {
        if (instance == null) {
            synchronized (TinkerManager.class) {
                if (instance == null) {
                    instance = new TinkerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before protectFromFastCrash, which returns false while applicationLike is still
     * null.
     */
    public void install(ApplicationLike applicationLike) {
        this.applicationLike = applicationLike;
        TinkerInstaller.install(this.applicationLike
                , new DefaultLoadReporter(this.applicationLike.getApplication())
                , new DefaultPatchReporter(this.applicationLike.getApplication())
                , new DefaultPatchListener(this.applicationLike.getApplication())
                , TinkerResultService.class
                , new UpgradePatch());

        Tinker.with(this.applicationLike.getApplication());
    }

    public void setNeedKillProcess(boolean needKillProcess) {
        this.needKillProcess = needKillProcess;
    }

    public boolean getNeedKillProcess() {
        return needKillProcess;
    }

    /**
     * Fix Bugのデータを照会し、前回のインストールパッケージでFix Bugログを保存し、同じでない場合は、それをダウンロードします
     */
    public void checkPatch() {
        // 参数
        Map<String, String> params = new HashMap<>();
        params.put("from_type", "1");
        params.put("system_version", SystemUtil.getOsVersion());
        params.put("device_name", PhoneNameUtil.getZHName(Build.MANUFACTURER));
        params.put("device_model", Build.MODEL);
        // The member id is sent as a string built by concatenation.
        params.put("member_id", "" + UserInfoManager.getInstance().getMuserId());

        NewRequestModel requestModel = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.NLHOTFIX,
                ESNConstants.RequestInterface.INVOKE_NLHOTFIX_GETPATH, params, 2);

        CommonDataParser fixBugParser = new CommonDataParser(FixBugData.class);

        MLog.i(TAG, String.format("checkPatch begin"));
        MAsyncTask.doGet(requestModel, fixBugParser, new MAsyncTask.NewOnTaskListener() {
            @Override
            public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface) {
            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface method,
                                      Object data) {
                Jmodel fixBugJModel = (Jmodel) data;
                fixBugData = (FixBugData) fixBugJModel.getData();

                MLog.i(TAG, String.format("checkPatch onPostExecute, data=%s",
                        fixBugData != null ? fixBugData.toString() : null));

                // With no data or no MD5 in the response, nothing is changed locally.
                if (fixBugData == null || fixBugData.getPatch_md5() == null) {
                    return;
                }

                if (fixBugData.getStat_code() == 2) {
                    // stat_code 为 2 时删除本地补丁文件并清除已安装的补丁
                    if (patchFile != null) {
                        patchFile.delete();
                    }
                    cleanPatch();
                } else {
                    // 与本地保存的补丁 md5 比较，不同则重新下载
                    String newMd5 = fixBugData.getPatch_md5();
                    // The saved value is empty before any patch was stored and after cleanPatch.
                    // In that case any non-empty server MD5 differs and triggers a download.
                    String oldMd5 = getSavedPatchMd5();
                    if (TextUtils.isEmpty(newMd5)) {
                        MLog.i(TAG, String.format("checkPatch onPostExecute, newMd5 is null, no action."));
                    } else if (!StringUtil.equals(newMd5, oldMd5)) {
                        MLog.i(TAG, String.format("checkPatch onPostExecute, md5 is not equal, begin download. mPatchFile=%s",
                                patchFile != null ? patchFile.getAbsolutePath() : null));
                        if (patchFile != null) {
                            // The old patch.zip is removed before downloading, so a stale patch is
                            // not left behind while the new one is fetched.
                            patchFile.delete();
                        }
                        downloadPatch(fixBugData.getPatch_path());
                    } else {
                        MLog.i(TAG, String.format("checkPatch onPostExecute, md5 is equal, no action."));
                    }
                }
            }
        });
    }

    private void downloadPatch(String patchUrl) {
        String bakName = backupFile.getName();
        long patchFileLen = 0;
        long patchFiletTotalLen = 0;
        int uid = 0;
        int appid = 1;
        int is_slient = 3;
        // A random UUID with its hyphens removed, 32 hex characters, tags this download task.
        String taskTag = UUID.randomUUID().toString().replaceAll("-", "");

        DownLoadData fileInfo = new DownLoadData(bakName, patchFileLen, patchFiletTotalLen, patchUrl,
                DateUtil.getTimeStamp(new Date()), uid, appid, is_slient, taskTag);
        fileInfo.setIsPause(false);

        DownloadCallback callback = new DownloadCallback() {

            @Override
            public void onDownloadSucc(DownloadRunnable task, File outFile) {
                MLog.i(TAG, String.format("downLoadPatch onDownloadSucc, outFile=%s",
                        outFile != null ? outFile.getAbsolutePath() : null));
                if (outFile != null) {
                    String fileMd5;
                    try {
                        fileMd5 = MD5Util2.getFileMD5(outFile);
                        // The downloaded file is checked against the MD5 in fixBugData at
                        // completion time. A mismatch leaves patch.zip and the saved MD5
                        // untouched, so the next checkPatch downloads again.
                        if (fixBugData.getPatch_md5().equals(fileMd5)) {
                            MLog.i(TAG, String.format("downLoadPatch onDownloadSucc, md5 is equal, begin loadPatch. mFixBugData=%s",
                                    fixBugData != null ? fixBugData.toString() : null));
                            FileUtil.copyFile(outFile, patchFile);
                            TinkerInstaller.onReceiveUpgradePatch(context, patchFile.getAbsolutePath());
                            // The MD5 is saved only after the patch is handed to Tinker. A run
                            // that fails earlier therefore leaves the old value, and a later check
                            // retries.
                            savePatchMd5(fileMd5);
                        } else {
                            MLog.i(TAG, String.format("downLoadPatch onDownloadSucc, md5 is not equal, no action. fileMd5=%s, mFixBugData=%s",
                                    fileMd5, fixBugData != null ? fixBugData.toString() : null));
                        }
                        // The raw download is deleted whether or not the MD5 matched. An
                        // IOException from hashing or copying skips this delete.
                        backupFile.delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDownloadFailed(DownloadRunnable task, int errorType, String msg) {
                // A failed download is only logged. The saved MD5 is unchanged, so the next
                // checkPatch tries again.
                MLog.w(TAG, String.format("downLoadPatch onDownloadFailed, errorType=%s, msg=%s",
                        errorType, msg));
            }

        };

        MLog.i(TAG, String.format("downLoadPatch begin, url=%s", patchUrl));
        DownloadManager.getInstance(context).startDownload(is_slient, backupFile,
                taskTag, fileInfo.getUrl(), null, callback, null, fileInfo);
    }

    /**
     * クライアントのパッチをクリア
     */
    public void cleanPatch() {
        // Besides Tinker's own cleanup, the saved MD5 is reset to empty, so a later checkPatch
        // downloads any non-empty server patch again.
        TinkerInstaller.cleanPatch(context);
        // 最後に保存されたパッチバージョンバージョン情報をクリアする
        savePatchMd5("");
        setNeedKillProcess(false);
    }

    private String getSavedPatchMd5() {
        // Returns an empty string when no MD5 has been saved.
        String md5 = SharedPreferencesUtil.getString(context, "patch_md5",  "");
        return md5;
    }

    private void savePatchMd5(String md5) {
        SharedPreferencesUtil.saveString(context, "patch_md5",  md5);
    }

    /**
     * Returns true, after clearing the patch, only when Tinker reports a successful load and the
     * current patch version is non-empty. Otherwise it returns false and changes nothing.
     */
    public boolean protectFromFastCrash() {
        boolean fastCrash = false;
        if (applicationLike != null && applicationLike.getApplication() != null && TinkerApplicationHelper.isTinkerLoadSuccess(applicationLike)) {
            String curVersion = TinkerApplicationHelper.getCurrentVersion(applicationLike);
            if(!TextUtils.isEmpty(curVersion)) {
                fastCrash = true;
                cleanPatch();
                MLog.e(TAG, "fastCrashProtect tinker has fast crash, we just clean patch!");
            }
        }
        return fastCrash;
    }

}
