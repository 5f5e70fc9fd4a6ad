/*
 * Receives the outcome of Tinker's patch merge and stops the patch service process. On success it
 * deletes the raw patch file. When Tinker says a kill is needed, it kills the app at once if the
 * app is in the background. If the app is in the foreground, it instead sets TinkerManager's
 * needKillProcess flag. A null result is logged and ignored.
 */
package com.selrivo.youpu.tinker;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.SystemUtil;
import com.galnovex.chaoke.base.esn.util.Util;

import java.io.File;

public class TinkerResultService extends DefaultTinkerResultService {
    private static final String TAG = "TinkerResultService";

    /**
     * 监听补丁 包合成后的操作
     */
    @Override
    public void onPatchResult(PatchResult result) {
        if (result == null) {
            MLog.e(TAG, "onPatchResult result is null!");
            return;
        }
        MLog.i(TAG, "onPatchResult result=" + result.toString());

        // The patch service process is stopped for every non-null result, successful or not.
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

        if (result.isSuccess) {
            MLog.i(TAG, "onPatchResult success");

            //补丁合并成功后删除补丁包
            deleteRawPatchFile(new File(result.rawPatchFilePath));

            // checkIfNeedKill comes from DefaultTinkerResultService and is false when the newly
            // merged patch version is already the one loaded.
            if (checkIfNeedKill(result)) {
                boolean foreground = Util.isAppOnForeground(getApplicationContext());
                if (!foreground) {
                    MLog.i(TAG, "onPatchResult it is in background, just kill process");
                    killAppProcess();
                } else {
                    // In the foreground the process is not killed here. The flag is left for code
                    // that reads getNeedKillProcess.
                    TinkerManager.getInstance().setNeedKillProcess(true);
                }
            } else {
                //ロード成功時はkillしない = 既に新しく適用されたパッチバージョンの場合。
                MLog.i(TAG, "onPatchResult already install the newly patch version!");
            }
        } else {
            MLog.i(TAG, "onPatchResult fail");
        }
    }

    private void killAppProcess() {
        MLog.i(TAG, "killProcess");
        SystemUtil.killProcess();
    }
}
