package com.draveto.summer.control.imageselects.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.draveto.summer.control.imageselects.util.Bimp;
import com.draveto.summer.control.imageselects.util.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to "max" images of the device's album; "完成" puts them in {@link Bimp#tempSelectBitmap}
 * and answers RESULT_PICKED.
 */
public class AlbumActivity extends Activity {
	public static final int RESULT_PICKED = 9090321;

	private final List<ImageItem> images = new ArrayList<ImageItem>();
	private ListView list;
	private int max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			max = Integer.parseInt(getIntent().getStringExtra("max"));
		} catch (Exception e) {
			max = 9;
		}
		Bimp.max = max;
		loadImages();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishPicking();
			}
		});
		root.addView(done);
		list = new ListView(this);
		list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		List<String> names = new ArrayList<String>();
		for (ImageItem item : images) {
			names.add(item.imagePath);
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private void loadImages() {
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				images.add(new ImageItem(c.getString(0), c.getString(1)));
			}
		} finally {
			c.close();
		}
	}

	public List<ImageItem> getImages() {
		return images;
	}

	/** Hands the checked images on; more than max are refused with a toast. */
	public void finishPicking() {
		List<ImageItem> picked = new ArrayList<ImageItem>();
		for (int i = 0; i < images.size(); i++) {
			if (list.isItemChecked(i)) {
				picked.add(images.get(i));
			}
		}
		if (max > 0 && picked.size() > max) {
			Toast.makeText(this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		Bimp.tempSelectBitmap.clear();
		Bimp.tempSelectBitmap.addAll(picked);
		setResult(RESULT_PICKED);
		finish();
	}
}
