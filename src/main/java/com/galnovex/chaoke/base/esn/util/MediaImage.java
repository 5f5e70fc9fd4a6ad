/*
 * Reads image rows from the system MediaStore external-images table, newest by DATE_TAKEN first,
 * and turns each row into a MediaModel holding path, title, display name, DATE_ADDED, byte size
 * and pixel size. The two list methods walk at most the first 100 rows and drop rows with a zero
 * size or an empty path. When the stored width is not positive, they read the file itself instead;
 * the second list method also marks rows found in an already chosen list. getFirstMediaImageByTime
 * reads only the newest row, for use as an album cover. The column-index fields and isAdd are
 * instance state rewritten on every row, not per-call locals.
 */
package com.galnovex.chaoke.base.esn.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.model.MediaModel;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Android自带数据库查询功能，获取系统相册Image的方法
 */
public class MediaImage {
	// 扫描结果DisplayName
	private int mNameColumnIndex;
	// 扫描结果Path
	private int mDataColumnIndex;
	// 扫描结果Size
	private int mSizeColumnIndex;
	// 扫描结果Title
	private int mTitleColumnIndex;
	// 扫描结果DateAdded
	private int mDateColumnIndex;
	// 扫描结果Width
	private int mWidthColumnIndex;
	// 扫描结果Height
	private int mHeightColumnIndex;

	private final Uri MEDIA_EXTERNAL_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private final Uri MEDIA_INTERNAL_CONTENT_URI = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
	/**
	 * Each column name below is both requested in the projections and looked up by name on the
	 * cursor, so the two uses must stay in step.
	 */
	private final String MEDIA_DATA = MediaStore.Images.Media.DATA;
	private final String MEDIA_SIZE = MediaStore.Images.Media.SIZE;
	private final String MEDIA_DISPLAYNAME = MediaStore.Images.Media.DISPLAY_NAME;
	private final String MEDIA_TITLE = MediaStore.Images.Media.TITLE;
	private final String MEDIA_DATEADD = MediaStore.Images.Media.DATE_ADDED;
	private final String MEDIA_WIDTH = MediaStore.Images.Media.WIDTH;
	private final String MEDIA_HEIGHT = MediaStore.Images.Media.HEIGHT;

	private Context mContext;

	public MediaImage(Context context) {
		mContext = context;
	}

	/**
	 * Set to true at the start of each row and to false when the fallback size read is used; in
	 * that case the row is kept only if the fallback produced a result.
	 */
	boolean isAdd = true;
	/**
	 * 按拍摄时间逆序获取照片，最多100张
	 */
	public ArrayList<MediaModel> getAllMediaImageByTime(){
		// Rows collect here. Any exception is caught below, including the one getCount throws if
		// the query returns null, so the caller gets the rows gathered so far, possibly none, and
		// never null.
		ArrayList<MediaModel> mediaImages = new ArrayList<MediaModel>();
		ContentResolver mContentResolver = mContext.getContentResolver();
		Cursor cursor = null;
		try {
			//以下是获取图片
			//必须要有这个权限,path这个是图片存放地址 比如 /mnt/sdcard/example.png
			String [] thumbColumns = {MEDIA_DATA,MEDIA_TITLE, MEDIA_DISPLAYNAME,MEDIA_DATEADD,
					MEDIA_SIZE,MEDIA_WIDTH,MEDIA_HEIGHT};
			// No selection is given, so every external image comes back, ordered by DATE_TAKEN
			// descending, while each model stores DATE_ADDED as its date.
			cursor = mContentResolver.query(MEDIA_EXTERNAL_CONTENT_URI, thumbColumns, null,
					null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
			Rect rect = null;
			if(cursor.getCount() > 0){
				int count = cursor.getCount();
				int countEnd = 0;
                // Caps the walk at 100 rows: 250 rows give countEnd 100, and 37 rows give 37. The
                // cap counts rows visited, not rows kept, so filtered rows make the result
                // shorter.
                if(count > 100){
                    countEnd = 100;
                }else{
                	countEnd = cursor.getCount();
                }
				for (int i = 0; i < countEnd; i++) {
					cursor.moveToPosition(i);
					mDataColumnIndex = cursor.getColumnIndex(MEDIA_DATA);
					mSizeColumnIndex = cursor.getColumnIndex(MEDIA_SIZE);
					mNameColumnIndex = cursor.getColumnIndex(MEDIA_DISPLAYNAME);
					mTitleColumnIndex = cursor.getColumnIndex(MEDIA_TITLE);
					mDateColumnIndex = cursor.getColumnIndex(MEDIA_DATEADD);
					mWidthColumnIndex = cursor.getColumnIndex(MEDIA_WIDTH);
					mHeightColumnIndex = cursor.getColumnIndex(MEDIA_HEIGHT);
					String path = cursor.getString(mDataColumnIndex);
					long size = cursor.getLong(mSizeColumnIndex);
					String name = cursor.getString(mNameColumnIndex);
					String title = cursor.getString(mTitleColumnIndex);
					long dateAdded = cursor.getLong(mDateColumnIndex);
					int width = cursor.getInt(mWidthColumnIndex);
					int height = cursor.getInt(mHeightColumnIndex);
					// These start as the stored size and change only when the fallback below
					// obtains a Rect.
					int tempWidth = width;
					int tempHeight = height;
					isAdd = true;
					//为空时获取图片尺寸
                    if(width <= 0 && !TextUtils.isEmpty(path)){
                    	// A stored width of zero or less sends this row to
                    	// BitmapUtils.getImageRect on its path instead, and isAdd drops to false
                    	// so the row survives only if a Rect comes back.
                    	rect = BitmapUtils.getImageRect(path);
                    	isAdd = false;
                    	ExifInterface exif = null;
                    	// A failed EXIF read only prints the trace; exif stays null, so the stored
                    	// width and height are kept even when a Rect was found.
                    	try {
                    		exif = new ExifInterface(path);
            			} catch (IOException e) {
            				e.printStackTrace();
            			}
                    	if(exif != null){
                    		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    		if(rect != null){
                    			// ROTATE_90 and ROTATE_270 swap the decoded sides so the model
                    			// holds the size as displayed: a 4000x3000 Rect tagged ROTATE_90
                    			// gives tempWidth 3000 and tempHeight 4000. ROTATE_180 and every
                    			// other or missing tag keep the decoded order.
                    			switch (orientation){
                    			case ExifInterface.ORIENTATION_ROTATE_90:
                    				tempHeight = rect.width();
                    				tempWidth = rect.height();
                    				break;
                    			case ExifInterface.ORIENTATION_ROTATE_270:
                    				tempHeight = rect.width();
                    				tempWidth = rect.height();
                    				break;
                    			case ExifInterface.ORIENTATION_ROTATE_180:
                    				tempHeight = rect.height();
                    				tempWidth = rect.width();
                    				break;
                    			default:
                    				tempHeight = rect.height();
                    				tempWidth = rect.width();
                    				break;
                    			}
                    		}
                    	}
                    }
					MediaModel mediaModel = new MediaModel(path, false,title, name, dateAdded, size, "image/*", tempWidth, tempHeight);
					// A row needs a positive byte size and a non-empty path. Rows that used the
					// fallback also need a non-null Rect, while rows with a stored width go
					// straight in.
					if(size > 0 && !TextUtils.isEmpty(path)){
						if(isAdd){
							mediaImages.add(mediaModel);
						}else{
							if(rect != null){
								mediaImages.add(mediaModel);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return mediaImages;
	}
	
	/**
	 * 按时间逆序获取多媒体图片，已在checkedList中的图片标记为选中
	 */
	public ArrayList<MediaModel> getAllMediaImageByTime(ArrayList<MediaModel> checkedList){
		// Same query, 100-row cap and size and path filters as the method above; only the fallback
		// and the checked marking differ.
		ArrayList<MediaModel> mediaImages = new ArrayList<MediaModel>();
		ContentResolver mContentResolver = mContext.getContentResolver();
		Cursor cursor = null;
		try {
			//以下是获取图片
			//必须要有这个权限,path这个是图片存放地址 比如 /mnt/sdcard/example.png
			String [] thumbColumns = {MEDIA_DATA,MEDIA_TITLE, MEDIA_DISPLAYNAME,MEDIA_DATEADD,
					MEDIA_SIZE,MEDIA_WIDTH,MEDIA_HEIGHT};
			cursor = mContentResolver.query(MEDIA_EXTERNAL_CONTENT_URI, thumbColumns, null,
					null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
			
			Bitmap bitmap = null;
			
			if(cursor.getCount() > 0){
				int count = cursor.getCount();
				int countEnd = 0;
                if(count > 100){
                    countEnd = 100;
                }else{
                	countEnd = cursor.getCount();
                }
				for (int i = 0; i < countEnd; i++) {
					cursor.moveToPosition(i);
					mDataColumnIndex = cursor.getColumnIndex(MEDIA_DATA);
					mSizeColumnIndex = cursor.getColumnIndex(MEDIA_SIZE);
					mNameColumnIndex = cursor.getColumnIndex(MEDIA_DISPLAYNAME);
					mTitleColumnIndex = cursor.getColumnIndex(MEDIA_TITLE);
					mDateColumnIndex = cursor.getColumnIndex(MEDIA_DATEADD);
					mWidthColumnIndex = cursor.getColumnIndex(MEDIA_WIDTH);
					mHeightColumnIndex = cursor.getColumnIndex(MEDIA_HEIGHT);
					String path = cursor.getString(mDataColumnIndex);
					long size = cursor.getLong(mSizeColumnIndex);
					String name = cursor.getString(mNameColumnIndex);
					String title = cursor.getString(mTitleColumnIndex);
					long dateAdded = cursor.getLong(mDateColumnIndex);
					int width = cursor.getInt(mWidthColumnIndex);
					int height = cursor.getInt(mHeightColumnIndex);
					isAdd = true;
                    if(width <= 0 && !TextUtils.isEmpty(path)){
                    	// This fallback loads the whole file through BitmapUtils.loadFromFile only
                    	// to decide whether to keep the row. The model still gets the cursor's
                    	// width and height, so such rows keep a width of zero or less.
                    	bitmap = BitmapUtils.loadFromFile(path);
                    	isAdd = false;
                    }
					MediaModel mediaModel = new MediaModel(path,false, title, name, dateAdded, size, "image/*", width, height);
					if(size > 0 && !TextUtils.isEmpty(path)){
						// Marks the model checked when any checkedList entry has an equal getUrl.
						// A match never unchecks, and an empty list marks nothing. A null
						// checkedList throws here, and the catch then returns the rows gathered so
						// far.
						for (int j = 0; j < checkedList.size(); j++) {
							if(checkedList.get(j).getUrl().equals(mediaModel.getUrl())){
								mediaModel.setChecked(true);
							}
						}
						if(isAdd){
							mediaImages.add(mediaModel);
						}else{
							if(bitmap != null){
								mediaImages.add(mediaModel);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return mediaImages;
	}
	
	/**
	 * 获取按时间逆序的第一张图片，--相册用于展示相册封面
	 */
	public MediaModel getFirstMediaImageByTime(){
		// Stays null when the cursor is empty or the query fails, so callers must check for null.
		MediaModel mediaModel = null;
		ContentResolver mContentResolver = mContext.getContentResolver();
		Cursor cursor = null;
		try {
			String [] thumbColumns = {MEDIA_DATA,MEDIA_TITLE, MEDIA_DISPLAYNAME,MEDIA_DATEADD,
					MEDIA_SIZE,MEDIA_WIDTH,MEDIA_HEIGHT};
			cursor = mContentResolver.query(MEDIA_EXTERNAL_CONTENT_URI, thumbColumns, null,null,
					MediaStore.Images.Media.DATE_TAKEN + " DESC");
			if(cursor.getCount() > 0){
				// The loop runs once, reading only position 0, the newest row. No size, path or
				// width checks apply here, unlike in the list methods.
				int count = 1;
				for (int i = 0; i < count; i++) {
					cursor.moveToPosition(i);
					mDataColumnIndex = cursor.getColumnIndex(MEDIA_DATA);
					mSizeColumnIndex = cursor.getColumnIndex(MEDIA_SIZE);
					mNameColumnIndex = cursor.getColumnIndex(MEDIA_DISPLAYNAME);
					mTitleColumnIndex = cursor.getColumnIndex(MEDIA_TITLE);
					mDateColumnIndex = cursor.getColumnIndex(MEDIA_DATEADD);
					mWidthColumnIndex = cursor.getColumnIndex(MEDIA_WIDTH);
					mHeightColumnIndex = cursor.getColumnIndex(MEDIA_HEIGHT);
					String path = cursor.getString(mDataColumnIndex);
					long size = cursor.getLong(mSizeColumnIndex);
					String name = cursor.getString(mNameColumnIndex);
					String title = cursor.getString(mTitleColumnIndex);
					long dateAdded = cursor.getLong(mDateColumnIndex);
					int width = cursor.getInt(mWidthColumnIndex);
					int height = cursor.getInt(mHeightColumnIndex);
					mediaModel = new MediaModel(path,false, title, name, dateAdded, size, "image/*", width, height);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return mediaModel;
	}

}
