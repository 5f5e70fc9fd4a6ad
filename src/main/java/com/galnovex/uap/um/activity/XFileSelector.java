package com.galnovex.uap.um.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a file for UMFile.openFileSelector: starts in the "path" extra (external storage when
 * empty), shows folders and the files ending in the "filter" extra; ".." goes up. A picked file
 * is answered with result code 0x700 and its path as "file".
 */
public class XFileSelector extends ListActivity {
	public static final int RESULT_FILE = 0x700;

	private final List<File> files = new ArrayList<File>();
	private String filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filter = getIntent().getStringExtra("filter");
		filter = filter == null ? "" : filter.toLowerCase();
		String path = getIntent().getStringExtra("path");
		open(TextUtils.isEmpty(path) ? Environment.getExternalStorageDirectory() : new File(path));
	}

	private void open(File dir) {
		files.clear();
		List<String> names = new ArrayList<String>();
		if (dir.getParentFile() != null) {
			files.add(dir.getParentFile());
			names.add("..");
		}
		File[] children = dir.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File f : children) {
				if (f.isDirectory() || filter.length() == 0 || f.getName().toLowerCase().endsWith(filter)) {
					files.add(f);
					names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = files.get(position);
		if (f.isDirectory()) {
			open(f);
		} else {
			Intent data = new Intent();
			data.putExtra("file", f.getAbsolutePath());
			setResult(RESULT_FILE, data);
			finish();
		}
	}
}
