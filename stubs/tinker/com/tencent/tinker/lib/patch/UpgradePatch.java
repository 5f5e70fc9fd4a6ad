// Stand-in for Tencent Tinker: the patch step; code cannot be patched in this process, so every attempt fails.
package com.tencent.tinker.lib.patch;

import android.content.Context;

import com.tencent.tinker.lib.service.PatchResult;

public class UpgradePatch {
    public PatchResult tryPatch(Context context, String rawPatchFilePath) {
        PatchResult result = new PatchResult();
        result.isSuccess = false;
        result.rawPatchFilePath = rawPatchFilePath;
        result.e = new UnsupportedOperationException("hot patching is not available");
        return result;
    }
}
