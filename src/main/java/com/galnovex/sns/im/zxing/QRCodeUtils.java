/*
 * Converts between QR images and text with ZXing. Decoding reads an image file at reduced scale,
 * turns its pixels into luminance data and runs a QR reader, returning null for an empty path, an
 * unreadable file or no readable code. Encoding renders text into an opaque black-and-white bitmap
 * of the requested square size, choosing UTF-8 only for text outside Latin-1, and can draw an icon
 * at its centre.
 */
package com.galnovex.sns.im.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 二维码工具类
 */

public class QRCodeUtils {

    /**
     * 解析二维码图片
     *
     * @param picturePath 二维码图片路径
     */
    public static Result scanningImage(String picturePath) {
        if (TextUtils.isEmpty(picturePath)) {
            return null;
        }

        Result result;
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); //设置二维码内容的编码

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight without decoding pixels, so the scale
        // can be chosen before any bitmap memory is allocated.
        options.inJustDecodeBounds = true; // 先获取原大小
        BitmapFactory.decodeFile(picturePath, options);
        options.inJustDecodeBounds = false; // 获取新的大小

        // Scales the image toward a height of about 200 pixels: a 1000-pixel-high image gives 1000
        // / 200 = 5, while heights under 200, or bounds from a file that could not be read, give 0
        // or less and are clamped to 1.
        int sampleSize = (int) (options.outHeight / (float) 200);

        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        Bitmap scanBitmap = BitmapFactory.decodeFile(picturePath, options);
        if (scanBitmap == null) {
            return null;
        }
        int width = scanBitmap.getWidth();
        int height = scanBitmap.getHeight();
        int[] pixels = new int[width * height];
        // Pixels are copied row by row with a stride of width, the row-major layout
        // RGBLuminanceSource is built from.
        scanBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            // Any failure to find or decode a code becomes a null result instead of an exception.
            result = reader.decode(bitmap1, hints);
        } catch (Exception e) {
            result = null;
        }

        return result;

    }

    /**
     * 创建二维码图片
     *
     * @param content        二维码文本
     * @param size           二维码大小
     * @param qrcodeCenterIcon 二维码图片中间插图
     */
    public static Bitmap encodeTextToQRCode(String content, int size, Bitmap qrcodeCenterIcon) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // 对二维码图片指定编码格式
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(content);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        Bitmap bitmap = null;
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (Exception iae) {
            return null;
        }

        // The pixel array follows the matrix's own dimensions rather than the requested size.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        if (qrcodeCenterIcon != null) {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // 插图边长为二维码宽度的1/8，居中绘制
            canvas.drawBitmap(qrcodeCenterIcon, null, new Rect(width / 2 - width / 8 / 2, height / 2 - width / 8 / 2, width / 2 + width / 8 / 2, height / 2 + width / 8 / 2), paint);
        }

        return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        // 对二维码图片指定编码格式
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

}
