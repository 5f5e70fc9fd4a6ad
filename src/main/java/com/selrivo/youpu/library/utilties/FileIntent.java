package com.selrivo.youpu.library.utilties;

import android.content.Intent;

import com.galnovex.chaoke.base.esn.util.FileUtil;

/**
 * Intents that open a downloaded library file in an app for its type.
 */
public class FileIntent {
    /** Opens the file by the type of its extension; extflag is the library's file kind. */
    public static Intent openFile(String path, int extflag) {
        return FileUtil.openFile(path);
    }
}
