/*
 * Builds default avatar bitmaps: a 200×200 colored square showing one or two characters of a name,
 * a colored square padded around an icon, and a circular crop of an existing image with a white
 * ring. Name and team backgrounds come from colorMap, keyed by the first character of
 * MD5Util2.getMd5Str of the input, with "def" used when that character has no entry.
 * getRandomColor and getAvatarBgColor instead hand out color resource ids from LOGO_COLORS.
 */
package com.galnovex.chaoke.base.esn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.R;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 创建头像
 */
public class AvatarUtil {

    /**
     * Chooses where createDefaultUserBitmap(String, Type) puts its text: the four corner values
     * shift one character at size 90, newcenter centers one character at size 60, and center (or
     * any other value) centers up to two characters at size 60.
     */
    public static enum Type {
        leftTop, rigitTop, leftBottom, rigitBottom, newcenter,center
    }
    /**
     * These are color resource ids, not color values; callers resolve them through Resources.
     */
    private static int[] LOGO_COLORS = {R.color.ckp_logo_0, R.color.ckp_logo_1, R.color.ckp_logo_2,
            R.color.ckp_logo_3, R.color.ckp_logo_4, R.color.ckp_logo_5, R.color.ckp_logo_6, R.color.ckp_logo_7};
    /**
     * Keys are single characters plus "def"; values are "#RRGGBB" strings passed to
     * Color.parseColor.
     */
    public final static HashMap<String, String> colorMap = new HashMap<String, String>();
    static {
        colorMap.put("a", "#E14C46");
        colorMap.put("b", "#00B39E");
        colorMap.put("c", "#47BAEE");
        colorMap.put("d", "#85D266");
        colorMap.put("e", "#FFBB37");
        colorMap.put("f", "#E14C46");
        colorMap.put("g", "#00B39E");
        colorMap.put("h", "#47BAEE");
        colorMap.put("i", "#85D266");
        colorMap.put("j", "#FFBB37");
        colorMap.put("k", "#E14C46");
        colorMap.put("l", "#00B39E");
        colorMap.put("m", "#47BAEE");
        colorMap.put("n", "#85D266");
        colorMap.put("o", "#FFBB37");
        colorMap.put("p", "#E14C46");
        colorMap.put("1", "#00B39E");
        colorMap.put("r", "#47BAEE");
        colorMap.put("s", "#85D266");
        colorMap.put("t", "#FFBB37");
        colorMap.put("u", "#E14C46");
        colorMap.put("v", "#00B39E");
        colorMap.put("w", "#47BAEE");
        colorMap.put("x", "#85D266");
        colorMap.put("y", "#FFBB37");
        colorMap.put("z", "#E14C46");
        
        colorMap.put("0", "#00B39E");
        colorMap.put("1", "#47BAEE");
        colorMap.put("2", "#85D266");
        colorMap.put("3", "#FFBB37");
        colorMap.put("4", "#E14C46");
        colorMap.put("5", "#00B39E");
        colorMap.put("6", "#47BAEE");
        colorMap.put("7", "#85D266");
        colorMap.put("8", "#FFBB37");
        colorMap.put("9", "#E14C46");
        
        // 其他或者中文
        colorMap.put("def", "#00B39E");
    }
    private static ConcurrentLinkedQueue<Integer> linkedQueue = new ConcurrentLinkedQueue<Integer>();
    
    /**
     * Refills the queue with all eight ids whenever it is empty, then polls one, so successive
     * calls cycle through LOGO_COLORS in order and the ninth call returns the first id again.
     */
    public static int getRandomColor() {
        if (linkedQueue.isEmpty()) {
            for (int i : LOGO_COLORS) {
                linkedQueue.offer(i);
            }
        }
        return linkedQueue.poll();
    }

    public static Bitmap createDefaultUserBitmap(String defaultcontentTemp, Type type) {
        String defaultcontent = "";
        String subdefaultcontent = "";
        // Example "张三丰": defaultcontent becomes "三" (second-to-last character) and
        // subdefaultcontent "丰" (last); input shorter than two characters is used whole as
        // defaultcontent.
        if (!TextUtils.isEmpty(defaultcontentTemp) && defaultcontentTemp.length() >= 2) {
            defaultcontent = defaultcontentTemp.substring(defaultcontentTemp.length() - 2,
                    defaultcontentTemp.length() - 1);
            subdefaultcontent = defaultcontentTemp.substring(defaultcontentTemp.length() - 1);
        } else {
            defaultcontent = defaultcontentTemp;
        }

        // 背景图
        String common = "";
        if (!TextUtils.isEmpty(defaultcontentTemp)) {

            String md5str = MD5Util2.getMd5Str(defaultcontentTemp);
            if (!TextUtils.isEmpty(md5str)) {
                common = md5str.substring(0, 1);
            }
        }
        // Example: an MD5 string starting with "7" gives "#85D266"; a null or empty input leaves
        // common as "", which is not a key, so "def" applies.
        String mapcolor = colorMap.get(common);
        if (TextUtils.isEmpty(mapcolor)) {
            mapcolor = colorMap.get("def");
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        RectF rect = new RectF(0f, 0f, 200f, 200f);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas checkcanvas = new Canvas(bitmap);
        if(!TextUtils.isEmpty(mapcolor)){
            checkcanvas.drawColor(Color.parseColor(mapcolor));
        }
        Paint.FontMetricsInt fm = null;
        int baseline = 0;
        float defaultLeft = 100;
        float defaultTop = 0;
        String defalutStr = "";
        paint.setTextSize(90f);
        fm = paint.getFontMetricsInt();
        // Centers the text box vertically: fm.bottom - fm.top is the text height, half the
        // leftover space is added below the top, and subtracting the negative fm.top moves from
        // the box top down to the baseline.
        baseline = (int) (rect.top + (rect.bottom - rect.top - fm.bottom + fm.top) / 2 - fm.top);
        // With CENTER alignment, x = 100 is the horizontal middle of the 200-pixel bitmap.
        paint.setTextAlign(Paint.Align.CENTER);
        defaultTop = baseline;
        defalutStr = defaultcontent;

        // The input must be non-null here. Names made only of ASCII letters, digits, underscore
        // and space show their first character ("ab cd" gives "a"); other names show the last
        // character, or defaultcontent when there is none.
        if (defaultcontentTemp.matches("^[a-zA-Z0-9_ ]+$")) {
            defalutStr = defaultcontentTemp.substring(0,
                    defaultcontentTemp.length() >= 1 ? 1 : defaultcontentTemp.length());
        } else {
            defalutStr = subdefaultcontent;
            if (TextUtils.isEmpty(subdefaultcontent)) {
                defalutStr = defaultcontent;
            }
        }
        // Corner types scale the centered position: leftTop draws at x 120 and 1.15 × baseline,
        // rigitBottom at x 85 and 0.8 × baseline.
        if (type.equals(Type.leftTop)) {
            defaultLeft *= 1.2;
            defaultTop *= 1.15;
        }else if(type.equals(Type.leftBottom)){
            defaultLeft *= 1.2;
            defaultTop *= 0.8;
        }else if(type.equals(Type.rigitTop)){
            defaultLeft *= 0.85;
            defaultTop *= 1.15;
        }else if(type.equals(Type.rigitBottom)){
            defaultLeft *= 0.85;
            defaultTop *= 0.8;
        }else if(type.equals(Type.newcenter)){
            paint.setTextSize(60f);
            fm = paint.getFontMetricsInt();
            defaultTop = (int) (rect.top + (rect.bottom - rect.top - fm.bottom + fm.top) / 2 - fm.top);
        }else{
            paint.setTextSize(60f);
            fm = paint.getFontMetricsInt();
            defaultTop = (int) (rect.top + (rect.bottom - rect.top - fm.bottom + fm.top) / 2 - fm.top);
            if (defaultcontentTemp.matches("^[a-zA-Z0-9_ ]+$")) {
                defalutStr = defaultcontentTemp.substring(0,
                        defaultcontentTemp.length() >= 2 ? 2 : defaultcontentTemp.length());
            } else {
                defalutStr = defaultcontent+subdefaultcontent;
            }
        }
        checkcanvas.drawText(defalutStr, defaultLeft, defaultTop, paint);

        return bitmap;
    }

    /**
     * Same as the Type.center case: up to two characters at text size 60.
     */
    public static Bitmap createDefaultUserBitmap(String defaultcontentTemp) {
        return createDefaultUserBitmap(defaultcontentTemp, Type.center);
    }

    /**
     * Uses the same color rule as the text avatar, keyed on defaultcontentTemp, and draws the icon
     * decoded from iconResourceId on that color.
     */
    public static Bitmap createDefaultTeamBitmap(Context context,
            String defaultcontentTemp,
            int iconResourceId) {

        String common = "";
        if (!TextUtils.isEmpty(defaultcontentTemp)) {

            String md5str = MD5Util2.getMd5Str(defaultcontentTemp);
            if (!TextUtils.isEmpty(md5str)) {
                common = md5str.substring(0, 1);
            }
        }
        
        String mapcolor = colorMap.get(common);
        if (TextUtils.isEmpty(mapcolor)) {
            mapcolor = colorMap.get("def");
        }
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                iconResourceId);
        return createDefaultUserBitmap(Color.parseColor(mapcolor), icon);
    }

    /**
     * The output is the icon plus a 45-pixel margin on every side: a 110×110 icon gives a 200×200
     * bitmap with the icon drawn unscaled at (45, 45)–(155, 155).
     */
    public static Bitmap createDefaultUserBitmap(int bgColor, Bitmap icon) {

        // 图片对应distance
        float distance = 45f;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        Rect rect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        Rect rectF = new Rect((int) distance, (int) distance, (int) distance
                + icon.getWidth(), (int) distance + icon.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(icon.getWidth() + (int) distance
                * 2, icon.getHeight() + (int) distance * 2,
                Bitmap.Config.ARGB_8888);
        Canvas checkcanvas = new Canvas(bitmap);

        checkcanvas.drawColor(bgColor);
        checkcanvas.drawBitmap(icon, rect, rectF, paint);

        return bitmap;
    }

    /**
     * 从图片的中心向四边截取最大的正方形并剪切为圆头像,源图片会被回收
     * 
     * @param src
     * @param roundPixels
     * @return
     */
    public static Bitmap toRoundBitmap(Bitmap src, int roundPixels) {
        int width = src.getWidth();
        int height = src.getHeight();
        float srcleft;
        float srctop;
        float srcright;
        float srcbottom;
        float dstleft;
        float dsttop;
        float dstright;
        float dstbottom;
        // Takes the centered square whose side is min(width, height): for 100×160, srctop is (160
        // - 100) / 2 = 30, so the source square spans rows 30 to 130. For odd differences, integer
        // division drops the half pixel.
        if (width <= height) {
            srcleft = 0;
            srctop = (height - width) / 2;
            srcright = width;
            srcbottom = height - srctop;
            
            dstleft = 0 + roundPixels;
            dsttop = 0 + roundPixels;
            dstright = width + roundPixels;
            dstbottom = width + roundPixels;
            
            height = width;
        } else {
            srcleft = (width - height) / 2;
            srctop = 0;
            srcright = width - srcleft;
            srcbottom = height;
            
            dstleft = 0 + roundPixels;
            dsttop = 0 + roundPixels;
            dstright = height + roundPixels;
            dstbottom = height + roundPixels;
            
            width = height;
        }

        // After the branch, width and height are equal, so the bitmap is a square of side min + 2
        // × roundPixels, and the crop is drawn inset by roundPixels.
        Bitmap bitmap = Bitmap.createBitmap(height + roundPixels * 2, width + roundPixels * 2,
                Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);

            final int color = 0xffffffff;
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color);
            // 剪切为圆
            float r = bitmap.getWidth() / 2;
            // This circle of radius min / 2 is the mask; SRC_IN then keeps only the part of src
            // that falls inside it.
            canvas.drawCircle(r, r, height/2, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            
            Rect src1 = new Rect((int)srcleft, (int)srctop, (int)srcright, (int)srcbottom);
            Rect dst1 = new Rect((int)dstleft, (int)dsttop, (int)dstright, (int)dstbottom);
            
            canvas.drawBitmap(src, src1, dst1, paint);

            Paint paintbg = new Paint();
            paintbg.setAntiAlias(true);
            paintbg.setColor(0xffffffff);
            // 在圆形下方绘制白色背景
            float rbg = bitmap.getWidth() / 2;
            // DST_OVER paints the full-size white circle beneath what is already drawn, which
            // leaves a white ring roundPixels wide around the photo.
            paintbg.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            canvas.drawCircle(rbg, rbg, rbg, paintbg);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // src is recycled even when drawing failed, so the caller must not use it after
                // this call.
                if (!src.isRecycled()) {
                    src.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
    
    public static int getAvatarBgColor(int index) {
        // The index must not be negative, since a negative remainder is an invalid array index; 10
        // gives LOGO_COLORS[2].
        return LOGO_COLORS[index % LOGO_COLORS.length];
    }
}
