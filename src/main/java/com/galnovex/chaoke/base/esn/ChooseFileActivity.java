package com.galnovex.chaoke.base.esn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selrivo.youpu.library.activity.LibraryMultiSelectActivity;

/**
 * The file picker of the file library, opened from chats and web pages for a result: the library
 * in its choose mode, which hands the files checked back under SELECT_MODEL ("select_model").
 */
public class ChooseFileActivity extends LibraryMultiSelectActivity {

    /**
     * Opens the picker for a result; type is its plug_type (1: choose files), from a web page.
     */
    public static void startInstance(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, ChooseFileActivity.class);
        intent.putExtra("plug_type", type);
        intent.putExtra("from_type", 2);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A chat opens the picker with no extras: the choose mode, from IM
        if (!getIntent().hasExtra("plug_type")) {
            getIntent().putExtra("plug_type", 1);
        }
        super.onCreate(savedInstanceState);
    }
}
