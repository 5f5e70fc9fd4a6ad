package com.galnovex.chaoke.base.esn;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * The file picker of the file library, opened from chats and web pages for a result.
 */
public class ChooseFileActivity extends com.selrivo.youpu.library.ChooseFileActivity {

    /**
     * Opens the picker for a result; type is handed to it under TYPE.
     */
    public static void startInstance(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, ChooseFileActivity.class);
        intent.putExtra(TYPE, type);
        intent.putExtra("namelist", new ArrayList<String>());
        activity.startActivityForResult(intent, requestCode);
    }
}
