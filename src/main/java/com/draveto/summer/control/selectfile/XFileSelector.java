package com.draveto.summer.control.selectfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A popup file browser: starts in rootPath (external storage when empty), ".." goes up, a folder
 * opens, a file (ending in suffix, when one is given) is handed to the listener and closes it.
 */
public class XFileSelector extends PopupWindow {

	public interface XFileSelectorListener {
		void selectorListener(File file);
	}

	private final XFileSelectorListener listener;
	private final String suffix;
	private final ArrayAdapter<String> adapter;
	private final List<File> files = new ArrayList<File>();
	private File current;

	public XFileSelector(Context context, XFileSelectorListener listener, String rootPath, String suffix) {
		super(context);
		this.listener = listener;
		this.suffix = suffix == null ? "" : suffix.toLowerCase();
		ListView list = new ListView(context);
		list.setBackgroundColor(Color.WHITE);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(position);
			}
		});
		setContentView(list);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		File root = TextUtils.isEmpty(rootPath) ? Environment.getExternalStorageDirectory() : new File(rootPath);
		open(root);
	}

	public File getCurrentDirectory() {
		return current;
	}

	public List<File> getFiles() {
		return files;
	}

	private void open(File dir) {
		current = dir;
		files.clear();
		adapter.clear();
		if (dir.getParentFile() != null) {
			files.add(dir.getParentFile());
			adapter.add("..");
		}
		File[] children = dir.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File f : children) {
				if (f.isDirectory() || suffix.length() == 0 || f.getName().toLowerCase().endsWith(suffix)) {
					files.add(f);
					adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** Opens the folder of a row, or hands its file to the listener. */
	public void select(int position) {
		File f = files.get(position);
		if (f.isDirectory()) {
			open(f);
		} else {
			dismiss();
			if (listener != null) {
				listener.selectorListener(f);
			}
		}
	}
}
