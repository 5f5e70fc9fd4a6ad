package com.galnovex.email.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * 图片内存优化
 */

public class ImageMemoryOptimize {
	/**
	 * 采用软引用，优化显示Logo(加载BItmap)
	 * @param imagePath 路径
	 * @param image bitmap
	 * @param imageView ImageView
	 * @return 是否成功显示
	 */
public static boolean setLogoBitmap(String imagePath, Bitmap image,ImageView imageView) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true; 
		BitmapFactory.decodeFile(imagePath, options);
		options.inSampleSize = calculateInSampleSize(options, 80, 80);
		options.inJustDecodeBounds = false; 
		Bitmap softbitmap = BitmapFactory.decodeFile(imagePath, options);
		SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(softbitmap);
		Bitmap bit = softReference.get();
		if(bit != null){
			imageView.setImageBitmap(bit);
		    return true;
		}return false;
	}
	/**
	 * 
	* @Title: calculateInSampleSize 
	* @Description: 根据需要的宽和高,对图片进行合理的缩放
	* @param options
	* @param reqWidth
	* @param reqHeight
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Rounded ratios, smaller one kept. For 400x300 at 80x80, heightRatio is round(3.75)=4 and
        // widthRatio is 5, so 4 is used, giving 100x75.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
	}
	/**
	 * 
	* @Title: getSmallBitmapForPath 
	* @Description: 根据需要的宽和高,对图片进行合理的缩放
	* @param context
	* @param path
	* @param w
	* @param h
	 */
	public static Bitmap getSmallBitmapForPath(Context context, String path,
			int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();// 解析位图的附加条件
		opts.inJustDecodeBounds = true;// 不去解析返回一个bitmap对象,而是解析bitmap的尺寸,存到outwidth,outHeight
		BitmapFactory.decodeFile(path, opts);

		int scale = getCompressSize(context, opts, w, h);

		opts.inJustDecodeBounds = false;// 此时参数对象中就能解析完成

		opts.inSampleSize = scale;// 设置缩放的系数，设置为4的时候相当于高和宽都进行1/4处理的压缩,内存中也就占用原来的1/16
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 获取图片的压缩系数，最小为1
	 * 
	 * @param context
	 * @param opts
	 * @param dstWidth
	 * @param dstHeight
	 */
	private static int getCompressSize(Context context,
			BitmapFactory.Options opts, int dstWidth, int dstHeight) {
		final int width = opts.outWidth;
		final int height = opts.outHeight;
		// 尺寸未知时不压缩
		if (height == 0 || width == 0) {
			return 1;
		}
		int inSampleSize = 1;
		// Integer ratios, larger one kept, so the result fits within the target. For 1000x600 into
		// 200x200 the ratios are 5 and 3, so 5 is used, giving 200x120. A zero target dimension
		// throws ArithmeticException.
		if (height / dstHeight > width / dstWidth) {// 取较大的比例
			inSampleSize = height / dstHeight;
		} else {
			inSampleSize = width / dstWidth;
		}
		return inSampleSize > 1 ? inSampleSize : 1;
	}
}
