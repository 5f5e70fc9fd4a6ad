/*
 * Lists the contents of external storage, starting at its root. Tapping a directory lists that
 * directory. Tapping a file returns its path as the "filePath" extra with RESULT_OK and closes the
 * screen. items (display names) and paths (full paths) are parallel lists, rebuilt on each
 * listing, and a list position indexes both.
 */
package com.galnovex.chaoke.base.esn.attachment;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyFileManagerActivity extends ListActivity {
    /**
     * This is passed to each new adapter; -1 means nothing is selected yet.
     */
    private int mSelectedPosition = -1;
    private BaseAdapter FileAdapter;
    private TextView mPath;
    private NavBar navBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ckp_fileselect);

        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(mAntiFastClickListener);

        mPath = (TextView) findViewById(R.id.mPath);
        // The root found here replaces the field's default before the first listing. Every later
        // listing compares against it.
        rootPath = Environment.getExternalStorageDirectory().getPath();
        getFileDir(rootPath);
    }

    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            int id = v.getId();
            if(id == R.id.nav_left_bt) {
                onBackPressed();
            }
        }
    };
    /**
     * 存放名字
     */
    private List<String> items = null;

    /**
     * 存放路径
     */
    private List<String> paths = null;

    /**
     * Both defaults are set when the object is built, which is before onCreate. curPath then
     * follows the last tapped entry.
     */
    private String rootPath = "/sdcard/";
    private String curPath = "/";

    /**
     * Rebuilds both lists for filePath. Below the root, the first two rows are "b1", which leads
     * to the root, and "b2", which leads to the parent. For example, listing root/Download gives
     * b1 → root, then b2 → root, then the entries. listFiles returns null when the path can't be
     * read, which leaves only those rows.
     */
    private void getFileDir(String filePath) {
        mPath.setText(filePath);
        items = new ArrayList<String>();
        paths = new ArrayList<String>();
        File f = new File(filePath);
        File[] files = f.listFiles();

        if (!filePath.equals(rootPath)) {
            items.add("b1");
            paths.add(rootPath);

            items.add("b2");
            paths.add(f.getParent());
        }

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // File.length() is zero for empty files, so those are not listed. For directories
                // the value depends on the file system, so a directory can be left out too.
                if (file.length() > 0) {
                    items.add(file.getName());
                    paths.add(file.getPath());
                }
            }
        }
        FileAdapter = new MyFileAdapter(this, items, paths, mSelectedPosition);
        setListAdapter(FileAdapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        System.out.println("<<<<<<<<" + mSelectedPosition);
        try {
            // The position indexes paths, so the b1 and b2 rows navigate like directories. Any
            // exception here is only logged.
            File file = new File(paths.get(position));
            if (file.isDirectory()) {
                curPath = paths.get(position);
                v.setBackgroundColor(Color.WHITE);
                getFileDir(paths.get(position));
            } else {
                v.setSelected(true);
                // A file was chosen: its path is returned and the activity finishes at once.
                mSelectedPosition = position;
                curPath = paths.get(position);
                Intent data = new Intent();
                data.putExtra("filePath", curPath);
                this.setResult(RESULT_OK, data);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
