/*
 * A square grid cell that loads a picture from a file path on a background task, shows it, and
 * toggles a red selection frame and icon when tapped. loadImageFromPath queues an ImageViewLoader
 * with ImageLoaderManager; the loader decodes a downsampled bitmap and calls back, and the
 * callback caches it in the adapter and posts it to the UI thread. Selection changes go through
 * setSelectedItem, which updates the adapter by image path and redraws. The icon and paint used by
 * onDraw are static and shared by every instance.
 */
package com.galnovex.uap.um.control.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.BitmapUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * ImageSelectorItem extends ImageView and shows the selection state of a grid item
 * 
 */
public class ImageSelectorItem extends ImageView {
	public static final String TAG = ImageSelectorItem.class.getName();
	/**
	 * Read by onDraw; changed only through setSelectedItem, which refuses while mImagePath is
	 * empty.
	 */
	private boolean mIsSelectedItem = false;
	/**
	 * Key used for both the adapter's bitmap cache and its selection record; while empty, the item
	 * cannot be selected.
	 */
	private String mImagePath = "";
	private int mPosition = -1;
	private OnClickListener mOnClick = null;
	private static Bitmap select_icon = null;
	private static Paint select_paint = null;
	private ImageSelectorAdapter adapter = null;
	/**
	 * When true, loader callbacks that arrive later neither cache nor display their bitmap.
	 */
	private boolean isLoaded = false;

	static {
		// Built once at class load: the icon is scaled to UMAttributeHelper.getSize("30") on both
		// sides, and the paint is a 4 px red stroke used for the frame.
		select_icon = Bitmap.createScaledBitmap(BitmapUtil.getBitmapFromSrc("", "icon_data_select.png"),
				UMAttributeHelper.getSize("30"), UMAttributeHelper.getSize("30"), true);
		select_paint = new Paint();
		select_paint.setColor(0xffff0000);
		select_paint.setStyle(Paint.Style.STROKE);
		select_paint.setStrokeWidth(4);
	}

	public ImageSelectorItem(ImageSelectorAdapter adapter, Context context) {
		super(context);
		this.adapter = adapter;
		this.setScaleType(ScaleType.CENTER_CROP);
	}

	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
	}

	/**
	 * The callback runs on the loader's thread, so the bitmap is set through runOnUiThread; the
	 * view's context must be an Activity for that cast to succeed.
	 */
	public synchronized void loadImageFromPath(int position, String path) {
		mImagePath = path;
		ImageViewLoader loader = new ImageViewLoader(path, new ImageLoaderCallback() {

			@Override
			public void callback(Bitmap bitmap) {
				// A failed decode or a cancelled task yields no display and no cache entry.
				if (bitmap == null) {
					return;
				}
				if (!isLoaded) {
					adapter.addBitmapCache(path, bitmap);
					final Activity context = (Activity) getContext();
					final ImageSelectorItem item = ImageSelectorItem.this;
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							item.setImageBitmap(bitmap);
						}
					});
				}
			}
		});
		Log.d("ImageLoader", "loading - " + position + " to View - " + getId());
		ImageLoaderManager.instance().addTask(position, loader);
	}

	public boolean isSelectedItem() {
		return mIsSelectedItem;
	}

	/**
	 * With an empty path this does nothing, so neither the flag nor the adapter changes.
	 */
	public void setSelectedItem(boolean isChecked) {
		if (!TextUtils.isEmpty(mImagePath)) {
			Log.d("selectItem", "selectItem - " + mPosition + " -> " + isChecked);
			this.mIsSelectedItem = isChecked;
			adapter.setSelectItem(mImagePath, isChecked);
			invalidate();
		}
	}

	/**
	 * Replaces View's listener handling: onTouchEvent never calls super, so the listener is
	 * reached only through this field, after the selection has already toggled.
	 */
	public void setOnClickListener(OnClickListener clicker) {
		this.mOnClick = clicker;
	}

	private void _switch() {
		setSelectedItem(!isSelectedItem());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down shrinks the view to 92%; up restores it, toggles selection and fires the listener;
		// cancel only restores. Returning true for every action keeps the rest of the gesture
		// coming here.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.setScaleX(0.92f);
			this.setScaleY(0.92f);
			break;
		case MotionEvent.ACTION_UP:
			resetScale();
			_switch();

			if (this.mOnClick != null) {
				mOnClick.onClick(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			resetScale();
			break;
		}
		return true;
	}

	private void resetScale() {
		this.setScaleX(1f);
		this.setScaleY(1f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is ignored and the height is set to the width, giving square cells.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Any exception while drawing is caught and printed, so a failed draw leaves the cell
		// blank instead of throwing.
		try {
			super.onDraw(canvas);
			if (isSelectedItem()) {
				// The frame follows the clip bounds, and the icon sits at a fixed offset of 70 by
				// 10 pixels.
				canvas.drawRect(canvas.getClipBounds(), select_paint);
				canvas.drawBitmap(select_icon, 70, 10, select_paint);
			}
		} catch (Exception e) {
			System.out.println("MyImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
		}
	}

	private String getImageName(String path) {
		// Returns the text after the last '/', so "a/b/c.jpg" gives "c.jpg" and a path without '/'
		// is returned whole.
		return path.split("/")[path.split("/").length - 1];
	}

	/**
	 * Also stores the bitmap as the view's tag and makes the view clickable.
	 */
	private void runUI(Activity activity, final ImageSelectorItem item, final Bitmap bitmap) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				item.setImageBitmap(bitmap);
				item.setTag(bitmap);
				item.setClickable(true);
			}
		});
	}

	/**
	 * Returns the smaller of the rounded width and height ratios against reqWidth. For a 1200x800
	 * image with reqWidth 300: 4 and 2.67, which rounds to 3, so it returns 3. It returns 1 when
	 * reqWidth is 0 or both sides fit within reqWidth.
	 */
	private int computeScale(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int scale = 1;
		if (reqWidth == 0 || reqWidth == 0)
			return scale;
		int outHeight = options.outHeight;
		int outWidth = options.outWidth;
		if (outWidth > reqWidth || outHeight > reqWidth) {
			scale = Math.round((float) outWidth / reqWidth);
			int hScale = Math.round((float) outHeight / reqWidth);
			if (scale >= hScale) {
				scale = hScale;
			}
		}
		return scale;
	}

	// 调用此方法来压缩图片，解决bitmap OOM等问题
	public static Bitmap compressImage(Bitmap bitmap, String path) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		// Quality steps 100, 90, down to 0; once it passes 0 the loop stops, so the result can
		// still be over 100 KB.
		int options = 100;
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset(); // 重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos); // 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10; // 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray()); // 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bm = BitmapFactory.decodeStream(isBm, null, null); // 把ByteArrayInputStream数据生成图片
		return bm;
	}

	/**
	 * First decodes only the bounds to size the sample, then decodes the sampled bitmap. It checks
	 * for interruption between steps, so a cancelled task returns without invoking the callback.
	 */
	public class ImageViewLoader implements Runnable {
		private ImageLoaderCallback callback;
		private String path = "";
		private Bitmap bitmap = null;

		public ImageViewLoader(String path, ImageLoaderCallback callback) {
			this.callback = callback;
			this.path = path;
		}

		@Override
		public void run() {
			long start = System.currentTimeMillis();
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			BitmapFactory.decodeFile(path, options);
			// A target of 300 by 200 feeds computeScale.
			options.inSampleSize = computeScale(options, 300, 200);
			options.inJustDecodeBounds = false;
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			if (!Thread.currentThread().isInterrupted()) {
				bitmap = BitmapFactory.decodeFile(path, options);
				if (bitmap != null && !Thread.currentThread().isInterrupted()) {
					Log.d(TAG, "load image  - " + (System.currentTimeMillis() - start));
					if (!Thread.currentThread().isInterrupted()) {
						callback.callback(bitmap);
					}
				}
			}
		}

	}

	/**
	 * Setting true makes pending loader callbacks drop their result.
	 */
	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	private static FileUtils fileUtils;

	/**
	 * Used only in the selection log message.
	 */
	public void setPosition(int position) {
		this.mPosition = position;
	}

	/**
	 * A non-empty path enables selection without starting a load.
	 */
	public void setImagePath(String imagePath) {
		this.mImagePath = imagePath;
	}
}
