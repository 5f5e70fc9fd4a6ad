/*
 * Screen hosting a clickable folder list whose init and item-click handlers are empty; the
 * openFolder helper opens MemailBoxActivity for one folder.
 */
package com.galnovex.chaoke.micromail.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.galnovex.chaoke.base.esn.MFragmentActivity2;

public class MemailFolderActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener{
    @Override
    protected void init(Bundle savedInstanceState) {
    }

    /**
     * Puts the folder id and name into the intent with MB_TYPE 5, then starts the box screen for a
     * result with request code 0.
     */
    protected void openFolder(int folderId, String folderName) {
        Intent intent = new Intent(this, MemailBoxActivity.class);
        intent.putExtra("MB_TYPE", 5);
        intent.putExtra("FOLDER_ID", folderId);
        intent.putExtra("FOLDER_NAME", folderName);
        startActivityForResult(intent,0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }
}
