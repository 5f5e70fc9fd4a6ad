package com.galnovex.chaoke.base.esn.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Bitmap decoding, scaling, rotating and saving.
 */
public class BitmapUtils {

    private static final String THUMB = ".thumb.jpg";
    private static final String MIDDLE = ".middle.jpg";
    private static final String BIG = ".big.jpg";

    /**
     * The middle-size variant of an avatar address.
     */
    public static String getMiddleImg(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return getOriginalImg(url) + MIDDLE;
    }

    /**
     * An avatar address without its size suffix.
     */
    public static String getOriginalImg(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        for (String suffix : new String[]{THUMB, MIDDLE, BIG}) {
            if (url.endsWith(suffix)) {
                return url.substring(0, url.length() - suffix.length());
            }
        }
        return url;
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Decodes a file at about the given size (never smaller), saving memory on large photos.
     */
    public static Bitmap getCompressBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getImage(String path, int reqWidth, int reqHeight) {
        return getCompressBitmap(path, reqWidth, reqHeight);
    }

    public static Bitmap getSmallBitmapForPath(Context context, String path, int reqWidth, int reqHeight) {
        Bitmap bitmap = getCompressBitmap(path, reqWidth, reqHeight);
        int degree = readPictureDegree(path);
        return bitmap != null && degree != 0 ? rotate(bitmap, degree) : bitmap;
    }

    public static Bitmap loadFromFile(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes a picture from a content or file Uri at about the given size.
     */
    public static Bitmap createBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Width and height of an image file, without decoding its pixels.
     */
    public static Rect getImageRect(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Rect(0, 0, options.outWidth, options.outHeight);
    }

    public static String getImageMimeType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outMimeType;
    }

    /**
     * The rotation in degrees that the photo's EXIF data asks for.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotate(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The middle part of bitmap with the aspect of width:height, scaled to width x height.
     */
    public static Bitmap centerSquareRectBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int cropWidth = Math.min(bitmap.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(bitmap.getHeight(), Math.round(height / scale));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
                (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    /**
     * Saves bitmap as JPEG at path, lowering the quality until it is at most maxSizeKb.
     */
    public static void compressAndGenImage(Bitmap bitmap, String path, int maxSizeKb) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024 > maxSizeKb && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        try (FileOutputStream file = new FileOutputStream(path)) {
            out.writeTo(file);
        }
    }

    public static boolean saveBitmap2File(Bitmap bitmap, String path) {
        return FileUtil.saveBitmapToFile(bitmap, new File(path));
    }

    public static Drawable bitmap2Drawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The file as Base64 text, or null when it cannot be read.
     */
    public static String bitmapToBase64(File file) {
        byte[] bytes = FileUtil.getBytesFromFile(file);
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * The first frame of a video at a web address or path.
     */
    public static Bitmap retriveVideoFrameFromVideo(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // already released
            }
        }
    }

    /**
     * A group avatar: up to four member avatars in a grid of width x height.
     */
    public static Bitmap createAvatar(int width, int height, Bitmap[] bitmaps) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.LTGRAY);
        int count = Math.min(bitmaps == null ? 0 : bitmaps.length, 4);
        if (count == 0) {
            return result;
        }
        int columns = count == 1 ? 1 : 2;
        int rows = count <= 2 ? 1 : 2;
        int cellWidth = width / columns;
        int cellHeight = height / rows;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < count; i++) {
            if (bitmaps[i] == null) {
                continue;
            }
            int left = (i % columns) * cellWidth;
            int top = (i / columns) * cellHeight;
            canvas.drawBitmap(bitmaps[i], null, new Rect(left, top, left + cellWidth, top + cellHeight), paint);
        }
        return result;
    }

    /**
     * Draws the note icon and the texts (word, time, note) in the lower left corner of bitmap.
     */
    public static Bitmap addWatermarkBitmap(Context context, Bitmap bitmap, String word, String time,
                                            String note, int iconRes) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        float textSize = Math.max(result.getWidth() / 24f, 12f);
        paint.setTextSize(textSize);
        float y = result.getHeight() - textSize;
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconRes);
        float x = textSize / 2;
        String[] lines = {note, time, word};
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                canvas.drawText(line, x + (icon != null ? textSize * 1.5f : 0), y, paint);
                y -= textSize * 1.4f;
            }
        }
        if (icon != null) {
            canvas.drawBitmap(icon, null, new Rect((int) x, (int) (y + textSize * 0.4f), (int) (x + textSize),
                    (int) (y + textSize * 1.4f)), paint);
        }
        return result;
    }

    /**
     * The file path behind a content Uri, or the Uri's path for file Uris.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Adds a picture file to the media store so the gallery shows it.
     */
    public static void insertImageFileToMedia(Context context, String path, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        try {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            // the media store may refuse; the file itself stays
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /**
     * Copies a picture (a local path, a file:// address, or a web address already in the image
     * loader's disk cache) into the public pictures folder and tells the gallery.
     */
    public static boolean saveImageToAlbum(Context context, String path, boolean isGif) {
        if (path != null && path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        } else if (path != null && path.startsWith("http") && ImageLoader.getInstance().isInited()) {
            File cached = ImageLoader.getInstance().getDiskCache().get(path);
            path = cached == null ? null : cached.getPath();
        }
        if (path == null || !new File(path).isFile()) {
            ToastUtil.showToast(context, "保存失败");
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String name = System.currentTimeMillis() + (isGif ? ".gif" : ".jpg");
        File target = new File(dir, name);
        boolean ok;
        try {
            ok = FileUtil.copyFile(new File(path), target);
        } catch (IOException e) {
            ok = false;
        }
        if (ok) {
            insertImageFileToMedia(context, target.getPath(), isGif ? "image/gif" : "image/jpeg");
        }
        ToastUtil.showToast(context, ok ? "已保存到相册" : "保存失败");
        return ok;
    }

    public static boolean saveImageToAlbum(Context context, String path) {
        return saveImageToAlbum(context, path, false);
    }
}
