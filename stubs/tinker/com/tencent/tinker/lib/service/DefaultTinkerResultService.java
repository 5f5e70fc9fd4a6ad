// Stand-in for Tencent Tinker: service that receives a patch result (extra "patch_result") and hands it to onPatchResult.
package com.tencent.tinker.lib.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

public class DefaultTinkerResultService extends IntentService {
    public static final String EXTRA_RESULT = "patch_result";

    public DefaultTinkerResultService() {
        super("TinkerResultService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        onPatchResult((PatchResult) intent.getSerializableExtra(EXTRA_RESULT));
    }

    public void onPatchResult(PatchResult result) {
    }

    public void deleteRawPatchFile(File rawFile) {
        if (rawFile != null && rawFile.isFile()) rawFile.delete();
    }

    public boolean checkIfNeedKill(PatchResult result) {
        return result != null && result.isSuccess;
    }
}
