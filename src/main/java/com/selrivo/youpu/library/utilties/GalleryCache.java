/*
 * Holds video thumbnails in a memory LRU cache keyed by file path and fills it in the background.
 * loadBitmap shows a cached bitmap at once. Otherwise it shows a placeholder and, unless told not
 * to load, starts a BitmapLoaderTask bound to the fragment's adapter. The task builds and scales a
 * thumbnail, caches it and calls notifyDataSetChanged. The list then rebinds, and the next
 * loadBitmap finds the bitmap in the cache. mCurrentTasks holds keys in flight, so one key never
 * has two tasks at once.
 */
package com.selrivo.youpu.library.utilties;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.fragment.AudioFragment;
import com.selrivo.youpu.library.fragment.FileFragment;
import com.selrivo.youpu.library.fragment.VideoFragment;

import java.util.ArrayList;

public class GalleryCache {
	private LruCache<String, Bitmap> mBitmapCache;

	/**
	 * Thumbnails are scaled to mMaxWidth by mMaxWidth pixels.
	 */
	private int mMaxWidth = 0;

	private ArrayList<String> mCurrentTasks;

	public GalleryCache(int matCacheSize, int width, int height) {
		mMaxWidth = width;
		mBitmapCache = new LruCache<String, Bitmap>(matCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts 4 bytes per pixel, so matCacheSize is a byte budget. A 200 by 200
				// thumbnail costs 160,000.
				return value.getHeight() * value.getWidth() * 4;
			}
		};

		mCurrentTasks = new ArrayList<String>();
	}

	private void addBitmapToCache(String key, Bitmap bitmap) {
		// Keeps the first bitmap stored under a key; later ones are dropped.
		if (null == getBitmapFromCache(key)) {
			mBitmapCache.put(key, bitmap);
		}
	}

	private Bitmap getBitmapFromCache(String key) {
		return mBitmapCache.get(key);
	}

	public void loadBitmap(Fragment fragment, String key, ImageView imageView,
			boolean exeNow) {
		final Bitmap bitmap = getBitmapFromCache(key);
		if (null != bitmap) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.ad_bg);
			// With exeNow true, only the placeholder is shown and no load starts. Fragments other
			// than these three types also get no task.
			if (!exeNow && !mCurrentTasks.contains(key)) {
				if (fragment instanceof VideoFragment) {
					BitmapLoaderTask task = new BitmapLoaderTask(key,
							((VideoFragment) fragment).getAdapter());
					task.execute();
				} else if (fragment instanceof FileFragment) {
					BitmapLoaderTask task = new BitmapLoaderTask(key,
							((FileFragment) fragment).getAdapter());
					task.execute();
				}else if (fragment instanceof AudioFragment) {
					BitmapLoaderTask task = new BitmapLoaderTask(key,
							((AudioFragment) fragment).getAdapter());
					task.execute();
				}
			}
		}
	}

	private class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap> {

		private String mImageKey;
		private BaseAdapter mAdapter;

		public BitmapLoaderTask(String imageKey, BaseAdapter adapter) {
			mAdapter = adapter;
			mImageKey = imageKey;
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute and onPostExecute run on the main thread, so mCurrentTasks is changed
			// there. Adding the key before the background work blocks duplicate loads.
			mCurrentTasks.add(mImageKey);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap fileThumbnail = null;
			String videoPath = mImageKey;
			try {
				// Any exception is caught below, so the task yields null instead of failing.
				fileThumbnail =ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND) ;
				if (null != fileThumbnail) {
					// The filter is off and the target is square, so a non-square frame is
					// stretched to fit.
					fileThumbnail = Bitmap.createScaledBitmap(fileThumbnail,
							mMaxWidth, mMaxWidth, false);
					addBitmapToCache(mImageKey, fileThumbnail);
				}
			} catch (Exception e) {
				if (null != e) {
					e.printStackTrace();
				}
				fileThumbnail = null;
			}
			return fileThumbnail;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The key is cleared even on failure, so a later loadBitmap retries it. Only a success
			// refreshes the adapter.
			mCurrentTasks.remove(mImageKey);
			if (null != result && null != mAdapter) {
				mAdapter.notifyDataSetChanged();
			}
		}

	}
}
