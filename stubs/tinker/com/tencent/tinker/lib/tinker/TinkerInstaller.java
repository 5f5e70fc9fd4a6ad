// Stand-in for Tencent Tinker: installs the patch setup; a received patch is tried and its (failed) result goes to the result service.
package com.tencent.tinker.lib.tinker;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.loader.app.ApplicationLike;

public class TinkerInstaller {
    public static Tinker install(ApplicationLike applicationLike, DefaultLoadReporter loadReporter,
                                 DefaultPatchReporter patchReporter, DefaultPatchListener listener,
                                 Class<? extends DefaultTinkerResultService> resultServiceClass,
                                 UpgradePatch upgradePatch) {
        Tinker tinker = new Tinker(applicationLike.getApplication(), listener, resultServiceClass, upgradePatch);
        Tinker.install(tinker);
        return tinker;
    }

    public static void onReceiveUpgradePatch(Context context, String patchLocation) {
        Tinker tinker = Tinker.installed();
        if (tinker == null || !tinker.listener.onPatchReceived(patchLocation)) return;
        PatchResult result = tinker.upgradePatch.tryPatch(context, patchLocation);
        Intent intent = new Intent(context, tinker.resultServiceClass);
        intent.putExtra(DefaultTinkerResultService.EXTRA_RESULT, result);
        context.startService(intent);
    }

    public static void cleanPatch(Context context) {
    }
}
