/*
 * Image picker: a GridView of images, three columns by default, with a full-size preview ImageView
 * stacked above it that stays hidden until showImageView and hides again on tap. The path property
 * fills the grid through an ImageSelectorAdapter, listing image files from one folder or, for an
 * empty path, every image in the device MediaStore. columns, selectonchange and selectedimages are
 * handled here and other properties go to a ThirdControl; cleanInternalCache empties a fixed
 * folder on external storage.
 */
package com.galnovex.uap.um.control;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.control.image.ImageItem;
import com.galnovex.uap.um.control.image.ImageSelectorAdapter;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageSelector extends FrameLayout implements UMThirdControl {
	private GridView mGrid = null;
	private ImageView mShow = null;
	private static final int SPACING = 2;
	/**
	 * Nothing in this class assigns it, so getRowHeight returns WRAP_CONTENT.
	 */
	private int mRowHeight = LayoutParams.WRAP_CONTENT;
	public static final String PATH = "path";
	private String mPath = "";
	private ImageSelectorAdapter imageSelectorAdapter;
	/**
	 * Kept so it can be applied to an adapter created later by a path property.
	 */
	private String setlect_method;
	private static final String COLUMNS = "columns";
	public static final String SELECTED = "selectedimages";
	private String sortType = "ascending";
	private static final String SETLECT_METHOD = "selectonchange";
	protected ThirdControl mControl = new ThirdControl(this);
	/**
	 * Resolved once, when the class loads, from the external storage directory.
	 */
	private static String mSdRootPath = Environment.getExternalStorageDirectory()
			.getPath() + "/UAPImage";
	private Context mContext;

	public ImageSelector(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	public static void cleanInternalCache() {
		deleteFilesByDirectory(new File(mSdRootPath));
	}
	/**
	 * Deletes only the direct entries; File.delete returns false for a non-empty subfolder and
	 * that result is ignored. A missing folder does nothing.
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}

	private void initView(Context context) {
		mGrid = new GridView(context);
		mGrid.setVerticalSpacing(SPACING);
		mGrid.setHorizontalSpacing(SPACING);
		mGrid.setNumColumns(3);
		addView(mGrid, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mShow = new ImageView(context);
		mShow.setBackgroundColor(Color.BLACK);
		mShow.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mShow.setVisibility(GONE);
		mShow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});
		// Added after the grid, so it draws on top and covers the grid while visible.
		addView(mShow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	}
	@Override
	public void setEvent(String arg0, OnEventListener arg1) {
		mControl.setEvent(arg0, arg1);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}
	private List<ImageItem> getImages(String dir_path) {
		List<ImageItem> images = new ArrayList<ImageItem>();
		// An empty path and this one literal path both list the MediaStore instead of a folder.
		if (TextUtils.isEmpty(dir_path)||"/data/data/com.galnovex.mutilimage/all/".equals(dir_path)) {
			images = buildImagesBucketList(getContext());

		} else {
			File file = new File(dir_path);
			// listFiles gives null when the path is missing or not a folder, which returns an
			// empty list.
			File[] files = file.listFiles();
			if (files == null) {
				return images;
			}
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isDirectory()) {
					String imagePath = files[i].getName();
					// The extension test ignores case: "Photo.JPG" passes, "a.gif" does not.
					// Subfolders are not searched.
					if (imagePath.trim().toLowerCase().endsWith(".jpg")
							|| imagePath.trim().toLowerCase().endsWith(".png")
							|| imagePath.trim().toLowerCase().endsWith(".jpeg")) {
						// Joined through File, so dir_path may end with a separator or not.
						imagePath = new File(dir_path, imagePath).getPath();
						ImageItem item = new ImageItem();
						File file1 = new File(imagePath);
						item.setImagePath(imagePath);
						images.add(item);
					}

				}
			}
			// Puts the item with the larger getLastTime first; MediaStore results skip this sort
			// and keep the query order.
			Collections.sort(images, new Comparator<ImageItem>() {
								@Override
				public int compare(ImageItem img1, ImageItem img2) {
					long time1 = img1.getLastTime();
					long time2 = img2.getLastTime();
					return Long.compare(time2, time1);
				}
			});
		}
		return images;
	}

	List<ImageItem> buildImagesBucketList(Context context) {
		List<ImageItem> images = new ArrayList<ImageItem>();
		long start_time = System.currentTimeMillis();
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.PICASA_ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATE_TAKEN
		};

		// Sorted newest DATE_TAKEN first; only the DATA column, the file path, reaches the items,
		// and the other columns are only logged.
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
		 // An empty result skips the loop and returns an empty list.
		 if (cursor.moveToFirst()) {
			 int _idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			 int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			 int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
			 int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
			 int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
			 int bucketNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			 int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
			 int picasaIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.PICASA_ID);
			 int dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);

			 int count = cursor.getCount();
			 do {
				 String _id1 = cursor.getString(_idColumn);
				 String name1 = cursor.getString(nameColumn);
				 String path = cursor.getString(dataColumn);
				 String title1 = cursor.getString(titleColumn);
				 String size1 = cursor.getString(sizeColumn);
				 String bucketName1 = cursor.getString(bucketNameColumn);
				 String bucketId1 = cursor.getString(bucketIdColumn);
				 String picasaId1 = cursor.getString(picasaIdColumn);
				 String date1 = cursor.getString(dateColumn);
				 Log.d("imagescan", "_id :" + _id1 + ", name: " + name1 + ", path: " + path
						 + ", title: " + title1 + ", size: " + size1 + ", bucketName: " + bucketName1
						 + ", bucketId: " + bucketId1 + ", picasaId: " + picasaId1 + ", time: " + date1);
				 ImageItem imageItem = new ImageItem();
				 imageItem.setImagePath(path);
				 images.add(imageItem);
			 } while (cursor.moveToNext());
		}
		cursor.close();
		long end_time = System.currentTimeMillis();
		return images;
	}

	@Override
	public void setProperty(String arg0, String arg1) {
		if (arg0.equalsIgnoreCase(COLUMNS)) {
			try{
				// A value that is not an integer is ignored and the column count stays as it was.
				mGrid.setNumColumns(Integer.valueOf(arg1));
			}catch(Exception ex)
			{
				
			}
		}
		// Kept and applied to the adapter, now or once a "path" property creates it.
		if (arg0.equalsIgnoreCase(SETLECT_METHOD)) {
			setlect_method = arg1;
			if (imageSelectorAdapter != null)
				imageSelectorAdapter.setSelectMethod(setlect_method);
		}
		// Only this test has an else, so columns and selectonchange values are passed on to
		// mControl as well.
		if (arg0.equalsIgnoreCase(PATH)) {
			mPath = arg1;
			// Empty path: the adapter gets every MediaStore image.
			if(TextUtils.isEmpty(mPath)){
				imageSelectorAdapter = new ImageSelectorAdapter(
						getContext(), this, getImages(mPath));
				mGrid.setAdapter(imageSelectorAdapter);
				mGrid.setOnScrollListener(imageSelectorAdapter.listener);
			}else {
				// A path not starting with / is placed beside the app files directory by replacing
				// "files" in its path with the value: with files dir /data/data/app/files and
				// value pics, mPath becomes /data/data/app/pics/. String.replace changes every
				// occurrence of "files" in that path.
				if ("".equals(mPath) || !mPath.substring(0, 1).contains("/"))
					mPath = mContext.getFilesDir().getAbsolutePath()
							.replace("files", arg1) + "/";
				imageSelectorAdapter = new ImageSelectorAdapter(
						getContext(), this, getImages(mPath));
				mGrid.setAdapter(imageSelectorAdapter);
				mGrid.setOnScrollListener(imageSelectorAdapter.listener);
			}
			// Applies a select method that was set before this path arrived.
			if (setlect_method != null)
				imageSelectorAdapter.setSelectMethod(setlect_method);
			} else {

			mControl.setProperty(arg0, arg1);
		}
	}

	@Override
	public void setProperty(UMAttributeSet arg0) {
		mControl.setProperty(arg0);

	}

	@Override
	public String getProperty(String arg0) {
		if (arg0.equalsIgnoreCase(COLUMNS)) {
			return mGrid.getNumColumns() + "";
		}
		if (arg0.equalsIgnoreCase(PATH)) {
			return mPath;
		}
		if (arg0.equalsIgnoreCase(SELECTED)) {
			// Empty string until a path property has created the adapter.
			return imageSelectorAdapter == null ? "" : imageSelectorAdapter
					.getSelectImage();
		}

		return mControl.getProperty(arg0);

	}

	public int getRowHeight() {
		return mRowHeight;
	}

	/**
	 * Loads the file through BitmapUtil and shows it over the grid; a tap on the preview hides it
	 * again.
	 */
	public void showImageView(String path) {
		mShow.setImageDrawable(new BitmapDrawable(
				BitmapUtil.loadFileImage(path, getContext())));
		mShow.setVisibility(View.VISIBLE);
	}
	@Override
	public String getAllProperty() {
		return mControl.toString();
	}
}
