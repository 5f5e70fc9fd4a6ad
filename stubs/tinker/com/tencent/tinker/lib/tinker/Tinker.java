// Stand-in for Tencent Tinker: the installed patch setup.
package com.tencent.tinker.lib.tinker;

import android.content.Context;

import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;

public class Tinker {
    private static Tinker instance;

    final Context context;
    final DefaultPatchListener listener;
    final Class<? extends DefaultTinkerResultService> resultServiceClass;
    final UpgradePatch upgradePatch;

    Tinker(Context context, DefaultPatchListener listener, Class<? extends DefaultTinkerResultService> resultServiceClass,
           UpgradePatch upgradePatch) {
        this.context = context;
        this.listener = listener;
        this.resultServiceClass = resultServiceClass;
        this.upgradePatch = upgradePatch;
    }

    static synchronized void install(Tinker tinker) {
        instance = tinker;
    }

    public static synchronized Tinker with(Context context) {
        if (instance == null) throw new IllegalStateException("Tinker is not installed");
        return instance;
    }

    static synchronized Tinker installed() {
        return instance;
    }
}
