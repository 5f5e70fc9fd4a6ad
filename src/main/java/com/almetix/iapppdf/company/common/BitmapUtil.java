/*
 * Builds bitmaps. It renders text onto a transparent bitmap and stacks two bitmaps vertically
 * after scaling the narrower one to the wider width. addWaterMark combines these steps to put a
 * timestamp strip under an image. groupBitmap recycles both inputs and the scaled copy, so its
 * callers and addWaterMark's callers must not use the bitmaps they passed in afterwards.
 */
package com.almetix.iapppdf.company.common;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.EditText;

import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtil {
    private final static String TAG = "BitmapUtil";

    /**
     * Formats the current time, renders it centred at text size 22, and returns a new bitmap with
     * that strip below bmp.
     */
    public static Bitmap addWaterMark(Bitmap bmp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        Bitmap timeBmp = paintText(str, 22, true);
        Bitmap groupBmp = groupBitmap(timeBmp, bmp);
        return groupBmp;
    }

    /**
     * 将文字转换成图片
     *
     * @param text
     * @param density
     */
    private static Bitmap paintText(String text, float density, boolean isWaterMark) {
        // Bitmap width is the measured text width rounded up; height is the text size plus 8 ×
        // IAppPDFActivity.densityCoefficient, so size 22 with a coefficient of 2 gives 38.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        // 透明度
        paint.setAlpha(100);
        // 字体大小
        paint.setTextSize(density);
        if (isWaterMark) {
            // 默认是居左开始写入的
            paint.setTextAlign(Paint.Align.CENTER);
        } else {
            paint.setTextAlign(Paint.Align.LEFT);
        }
        // 字体长度
        int width = (int) Math.ceil(paint.measureText(text));
        // 字体高度
        int height = (int) (paint.getTextSize() + IAppPDFActivity.densityCoefficient * 8);
        // 生成空的Bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvasText = new Canvas(bitmap);
        canvasText.drawColor(Color.TRANSPARENT);
        float pX = 0;
        // The baseline sits at half the height. With centred alignment, x is the middle of the
        // bitmap, so the text spans its full width.
        if (isWaterMark) {
            pX = width / 2; // 如果在画布的此位置开始写入字符串，则默认是完全居中的
        }
        canvasText.drawText(text, pX, height / 2, paint);// 绘制上去字，开始未知x,y采用那只笔绘制
        canvasText.save();
        canvasText.restore();
        return bitmap;
    }

    /**
     * 将文字转换成图片
     *
     * @param editText
     */
    public static Bitmap getTextBitmap(EditText editText) {
        // Left alignment at size 24, so x = 0 in paintText starts the text at the left edge.
        return paintText(editText.getEditableText().toString(), 24, false);
    }

    /**
     * 将bmp1拼接在bmp2的底部
     */
    public static Bitmap groupBitmap(Bitmap bmp1, Bitmap bmp2) {
        Bitmap afterBmp = null;
        boolean flag = false;
        // Whichever bitmap is narrower gets scaled up to the other's width; equal widths take the
        // else branch with a rate of 1.
        if (bmp1.getWidth() < bmp2.getWidth()) {
            flag = true;
        }
        int width = 0;
        if (flag) {
            width = bmp2.getWidth();
        } else {
            width = bmp1.getWidth();
        }
        int height = 0;
        if (flag) {// bmp2的宽大于bmp1
            // For example, if bmp1 is 200 wide and bmp2 is 800 wide, bmp1 is scaled by 4, which
            // also multiplies its height by 4.
            afterBmp = scaleBitmap(bmp1, bmp2.getWidth() / (float) bmp1.getWidth());// 缩放
            height = bmp2.getHeight() + afterBmp.getHeight();
        } else {// bmp1的宽大于bmp2,bmp1不缩放
            afterBmp = scaleBitmap(bmp2, bmp1.getWidth() / (float) bmp2.getWidth());// 缩放
            height = bmp1.getHeight() + afterBmp.getHeight();
        }
        // 生成空的Bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (flag) {
            canvas.drawBitmap(bmp2, 0, 0, null);
            canvas.drawBitmap(afterBmp, 0, bmp2.getHeight(), null);
        } else {
            canvas.drawBitmap(afterBmp, 0, 0, null);
            canvas.drawBitmap(bmp1, 0, afterBmp.getHeight(), null);
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // The inputs are recycled only after drawing into the new bitmap, which is the only bitmap
        // the caller may use afterwards.
        recycle(bmp1);
        recycle(bmp2);
        recycle(afterBmp);
        return bitmap;
    }

    /**
     * 缩放图片
     *
     * @param bmp1
     * @param rate
     */
    public static Bitmap scaleBitmap(Bitmap bmp1, float rate) {
        Matrix matrix = new Matrix();
        matrix.postScale(rate, rate); //长和宽放大缩小的比例
        // Scales both axes by the same rate with filtering, so a rate of 0.5 turns 400×300 into
        // 200×150.
        Bitmap resizeBmp = Bitmap.createBitmap(bmp1, 0, 0, bmp1.getWidth(),
                bmp1.getHeight(), matrix, true);
        return resizeBmp;
    }

    /**
     * 回收bmp
     */
    public static void recycle(Bitmap bmp) {
        // Null and already recycled bitmaps are ignored, so a second call on the same bitmap does
        // nothing.
        if (null == bmp) {
            return;
        }
        if (!bmp.isRecycled()) {
            bmp.recycle();  //回收图片所占的内存
        }
    }
}
