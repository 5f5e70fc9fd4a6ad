/*
 * Loads image files downscaled, turned upright from their EXIF orientation and re-encoded as JPEG
 * until they fit about 100 KB, and saves bitmaps as JPEG files named by timestamp. loadImage reads
 * the bounds, picks a sample size, decodes, rotates through readPictureDegree and rotateImageView,
 * then hands off to compressImage. saveBitmapToSDCard first calls createImageFile, which sets the
 * shared static filepath and filename. It then builds the target File from those statics, so
 * createImageFile must run before getFilePath reads them. Files go under "photo/images" on mounted
 * external storage, otherwise under "picture" in the app cache directory.
 */
package com.ralnebex.redpacketui.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtil {

    /**
     * Set by createImageFile and read by saveBitmapToSDCard right after; they hold the most recent
     * save target.
     */
    private static String filepath;// 文件路径
    private static String filename;// 文件名称
    /**
     * Re-encodes at quality 100, then lowers the quality by 10 per step until the output is at
     * most maxkb KB or the quality reaches 0. That is at most ten retries. The result is decoded
     * back into a new Bitmap, so only the JPEG loss carries over.
     */
    private static Bitmap compressImage(Bitmap image, int maxkb) {
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Integer division rounds down, so 102,399 bytes counts as 99 KB and passes a limit of
        // 100.
        while (baos.toByteArray().length / 1024 > maxkb && options > 0){
            baos.reset();
            //第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
            options = options - 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    @SuppressLint("SimpleDateFormat")
    private static String createImageFile(Context context) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date date = new Date();
        String timeStamp = format.format(date);
        String path;// 保存完整的路径
        if (isExistSDCard()) {
            filepath = getExternalPath();
            path = filepath + File.separator + timeStamp + ".png";
            filepath = getExternalPath();
            filename = timeStamp + ".png";
        } else {
            File cacheFile = context.getCacheDir();
            // The "picture" subfolder is not created here; makeRootDirectory in getFilePath
            // creates it before the write.
            String cachePath = cacheFile + "/picture";

            filepath = cachePath;
            path = cachePath + File.separator + timeStamp + ".png";
            filename = timeStamp + ".png";

        }
        return path;
    }

    /**
     * Returns an empty string when storage is not mounted or the directory cannot be created.
     */
    private static String getExternalPath() {
        String filePath = "";
        if (isExistSDCard()) {
            filePath = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "photo" + File.separator + "images";
            File file = new File(filePath);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return "";
                }
            }
        }
        return filePath;
    }

    /**
     * Creates only the last level of filepath, because makeRootDirectory uses mkdir rather than
     * mkdirs.
     */
    private static File getFilePath(String filepath, String filename) {
        File file = null;
        makeRootDirectory(filepath);
        try {
            file = new File(filepath + File.separator + filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    private static boolean isExistSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes at the
     * chosen sample size.
     */
    public static Bitmap loadImage(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        int imageHeight = opts.outHeight;
        int imageWidth = opts.outWidth;

        // 设置缩小比例
        // 计算出实际宽高和目标宽高的比率
        int inSampleSize = 1;
        // For example, a 1920x1080 image gives 1920/480 = 4, and a 1080x1920 image gives
        // (int)(1920/800) = 2. A square image keeps 1. The decoder may round the sample size down
        // to a power of two.
        if (imageWidth > imageHeight
                && imageWidth > 480.0F) {// 如果宽度大的话根据宽度固定大小缩放
            inSampleSize = (int) (opts.outWidth / 480.0F);
        } else if (imageWidth < imageHeight && imageHeight > 800.0F) {// 如果高度高的话根据高度固定大小缩放
            inSampleSize = (int) (opts.outHeight / 800.0F);
        }
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        opts.inSampleSize = inSampleSize;

        // 设置大小
        opts.inJustDecodeBounds = false;
        Bitmap useBitmap = BitmapFactory.decodeFile(path, opts);

        // decodeFile returns null when the file is missing or cannot be decoded.
        if (useBitmap == null){
            return null;
        }
        Bitmap rotateBitmap;
        // A portrait bitmap with no EXIF rotation is still turned 90 degrees, so a 600x800 bitmap
        // becomes 800x600.
        if (useBitmap.getHeight() > useBitmap.getWidth()) {
            int degree = BitmapUtil.readPictureDegree(path);
            if (degree == 0) {
                rotateBitmap = BitmapUtil.rotateImageView(90, useBitmap);
            } else {
                rotateBitmap = BitmapUtil.rotateImageView(degree, useBitmap);
            }
        } else {
            int degree = BitmapUtil.readPictureDegree(path);
            rotateBitmap = BitmapUtil.rotateImageView(degree, useBitmap);
        }
        // Re-encodes the rotated bitmap so its JPEG form is at most 100 KB.
        return  compressImage(rotateBitmap,100);
    }

    /**
     * Any exception is ignored and the mkdir result is not checked, so a failure shows up only
     * when the file is opened.
     */
    private static void makeRootDirectory(String filepath) {
        File file;
        try {
            file = new File(filepath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps the EXIF orientation to 90, 180 or 270 degrees. Normal, mirrored or unreadable
     * orientations give 0.
     */
    private static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    private static Bitmap rotateImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 创建新的图片
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Passing true filters the bitmap while it rotates. A rotation of 90 or 270 degrees swaps
        // the width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Writes the bitmap as JPEG at quality 30. It returns the path on success, or an empty string
     * if compress fails or an exception is thrown.
     */
    public static String saveBitmapToSDCard(Context context, Bitmap bitmap) {
        String path = createImageFile(context);
        path = path.replaceAll(" ", "");
        try {
            // Uses the static filepath and filename that createImageFile set just above, not the
            // local path.
            File file = getFilePath(filepath, filename);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                boolean b = bitmap.compress(Bitmap.CompressFormat.JPEG, 30,
                        fileOutputStream);
                if (b) {
                    return path;
                }
            } finally {
                // Closes the stream even if compress throws; an error while closing is caught by
                // the outer catch.
                fileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
