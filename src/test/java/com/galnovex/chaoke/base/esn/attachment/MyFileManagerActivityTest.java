package com.galnovex.chaoke.base.esn.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The file manager as the attachment menu opens it (MoreOptionClickListener.onAddFile): a folder of
 * the storage is opened in place and a tapped file is handed back with its path.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFileManagerActivityTest {

    @Test
    public void fileChosenInAFolderIsHandedBack() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Documents");
        folder.mkdirs();
        File report = new File(folder, "report.txt");
        Files.write(report.toPath(), "q4".getBytes(StandardCharsets.UTF_8));

        MyFileManagerActivity manager = Robolectric.buildActivity(MyFileManagerActivity.class, new Intent())
                .setup().get();
        ListView list = manager.getListView();
        tap(list, position(manager, folder));
        tap(list, position(manager, report));

        assertTrue(manager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        assertEquals(report.getPath(), shadowOf(manager).getResultIntent().getStringExtra("filePath"));
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The row of a file in the list now shown (rows are named by the file's name). */
    private static int position(MyFileManagerActivity manager, File file) {
        ListView list = manager.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (file.getName().equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        throw new AssertionError(file + " not listed");
    }
}
