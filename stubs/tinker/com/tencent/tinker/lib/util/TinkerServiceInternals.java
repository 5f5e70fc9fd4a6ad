// Stand-in for Tencent Tinker: patch work runs in this process here, so there is no patch process to end.
package com.tencent.tinker.lib.util;

import android.content.Context;

public class TinkerServiceInternals {
    public static void killTinkerPatchServiceProcess(Context context) {
    }
}
