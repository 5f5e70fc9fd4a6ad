/*
 * A single tab bar button: its text sits under an icon that is drawn onto a larger bitmap, with a
 * red count badge in the top-right corner when one is set. The constructor reads the per-button
 * configure and falls back to themeConfigure for the icons, colors and text, then shows the normal
 * state. A tap (down and up close together) sets every button in the shared MLPSheets container to
 * normal, selects this one and reports its position to the listener. setTabBtnNum and refresh
 * redraw the current state, which is how a badge change becomes visible.
 */
package com.draveto.summer.control.molibar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.emm.util.DensityUtil;
import com.galnovex.emm.util.ResourceUtil;
import com.galnovex.emm.util.image.YYBitmapUtil;
import com.draveto.summer.util.FileUtils;

import org.json.JSONObject;

/**
 * Tabbar的单个按钮
 *
 */
public class MLTabbarButton extends TextView implements View.OnTouchListener {

    public static final String NORMAL = "0";
    public static final String PRESS = "1";
    /**
     * Holds NORMAL or PRESS once initConfig has run; an empty value passed to setChkStatus keeps
     * the previous one.
     */
    private String chkStatus;
    private Bitmap iconImg;
    private Bitmap iconPressImg;
    /**
     * Badge text; when it is null or empty no badge is drawn.
     */
    private String tabBtnNum;
    /**
     * Container whose children are all cast to MLTabbarButton when a tap resets the other buttons.
     */
    private MLPSheets tabbar;
    /**
     * 当前按钮，所对应的Fragment
     */
    private Fragment relativeFragment = null;
    private JSONObject configure = null;
    private JSONObject themeConfigure = null;
    private int iconWidth = 0;
    private int iconHeight = 0;
    /**
     * Down-event coordinates, compared on the up event to tell a tap from a swipe.
     */
    private float oldx = 0;
    private float oldy = 0;
    private OnTabbarClickListener tabbarClickListener;
    private int position;
    private int textColor;
    private int textPressColor;

    public MLTabbarButton(Context context, JSONObject configure, JSONObject themeConfigure) {
        super(context);
        this.configure = configure;
        this.themeConfigure = themeConfigure;
        init();
    }

    public Fragment getRelativeFragment() {
        return relativeFragment;
    }

    public void setRelativeFragment(Fragment relativeFragment) {
        this.relativeFragment = relativeFragment;
    }

    private void init() {
        setOnTouchListener(this);
        // Weight 1.0 with match_parent makes sibling buttons share the bar's width equally.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        setGravity(Gravity.CENTER);
        setTextSize(12);
        setBackgroundColor(Color.TRANSPARENT);
        initConfig();
    }

    /**
     * 根据configure以及themeConfigure配置文件来进行样式设置
     */
    private void initConfig() {
        // A non-empty value in configure wins, otherwise themeConfigure is used; the name is
        // appended to the personal "file" directory path.
        String iconName = !TextUtils.isEmpty(configure.optString("icon")) ? configure.optString("icon") : themeConfigure.optString("icon");
        iconImg = YYBitmapUtil.getBitmap(this.getContext(), FileUtils.getPersonalPath(this.getContext(), "file") + iconName);
        iconName = !TextUtils.isEmpty(configure.optString("iconActive")) ? configure.optString("iconActive") : themeConfigure.optString("iconActive");
        iconPressImg = YYBitmapUtil.getBitmap(this.getContext(), FileUtils.getPersonalPath(this.getContext(), "file") + iconName);
        // Every drawing size is derived from this 25dp square.
        iconWidth = DensityUtil.dip2px(this.getContext(), 25);
        iconHeight = DensityUtil.dip2px(this.getContext(), 25);
        // A color that resolves to 0 from configure counts as unset and is taken from
        // themeConfigure instead.
        textColor = ResourceUtil.getColor(configure.optString("color")) != 0 ? ResourceUtil.getColor(configure.optString("color")) : ResourceUtil.getColor(themeConfigure.optString("color"));
        textPressColor = ResourceUtil.getColor(configure.optString("colorActive")) != 0 ? ResourceUtil.getColor(configure.optString("colorActive")) : ResourceUtil.getColor(themeConfigure.optString("colorActive"));
        setText(!TextUtils.isEmpty(configure.optString("text")) ? configure.optString("text") : themeConfigure.optString("text"));
        // Must come last, because drawing the icon needs the bitmaps, sizes and colors set above.
        setChkStatus("0");
    }

    /**
     * 根据传入的图片，重绘加上数字
     *
     * @param img
     */
    private void drawTextIcon(Bitmap img) {
        if (img != null) {
            // The canvas is 1.5 by 1.25 icon sizes. With a 50px icon it is 75x62, and the icon
            // fills (12,12)-(62,62), which leaves room at the top right for the badge.
            Bitmap bitmap = Bitmap.createBitmap(iconWidth * 3 / 2, iconHeight * 5 / 4, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(img, null, new Rect(iconWidth / 4, iconHeight * 1 / 4, iconWidth * 5 / 4, iconHeight * 5 / 4), paint);
            //绘制数字角标
            if (!TextUtils.isEmpty(tabBtnNum)) {
                drawIndexNumBitmap(canvas, paint);
            }
            // The bounds must be set by hand because setCompoundDrawables uses them as given; the
            // drawable goes above the text.
            Drawable draw = new BitmapDrawable(bitmap);
            draw.setBounds(0, 0, iconWidth * 3 / 2, iconHeight * 5 / 4);
            this.setCompoundDrawables(null, draw, null, null);
        }
    }

    /**
     * 设置数字角标并刷新
     *
     * @param txt
     */
    public void setTabBtnNum(String txt) {
        this.tabBtnNum = txt;
        // The status stays as it is; only the icon is redrawn, with the new badge.
        refresh();
    }

    /**
     * 绘制数字角标
     *
     * @param canvas
     * @param paint
     */
    private void drawIndexNumBitmap(Canvas canvas, Paint paint) {
        if (paint == null) {
            paint = new Paint();
        }
        // With a 50px icon the badge spans (37,0)-(75,37). The corner radii are larger than half
        // of that box, so it is drawn fully rounded.
        RectF oval3 = new RectF(iconWidth * 3 / 4, 0, iconWidth * 3 / 2, iconHeight * 3 / 4);// 设置个新的长方形，扫描测量
        paint.setColor(Color.parseColor("#FF3738"));
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        canvas.drawRoundRect(oval3, iconWidth, iconHeight, paint);//绘制圆圈
        // The text is half the icon height, 25px for a 50px icon.
        paint.setTextSize(iconHeight * 16 / 32);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        // Text that is not an integer is drawn as given. Above
        // 99 an ellipsis is drawn, placed higher because the dots sit on the baseline.
        boolean showText;
        try {
            // Only reached with non-empty text; a negative number also passes this check.
            showText = Integer.parseInt(tabBtnNum) <= 99;
        } catch (NumberFormatException e) {
            showText = true;
        }
        if (showText) {
            // The x position of 36/32 of the width (56 for 50px) is the centre of the badge box,
            // (37+75)/2.
            canvas.drawText(tabBtnNum + "", iconWidth * 36 / 32, iconHeight * 18 / 32, paint);//绘制数字
        } else {
            canvas.drawText("...", iconWidth * 36 / 32, iconHeight * 13 / 32, paint);//绘制数字
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oldx = event.getX();
                oldy = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float newx = event.getX();
                float newy = event.getY();
                float xdis = newx - oldx;
                float ydis = newy - oldy;
                // Movement under 90px on both axes counts as a tap; a larger move selects nothing
                // and calls no listener.
                if (Math.abs(xdis) < 90 && Math.abs(ydis) < 90) {
                    if (tabbar != null) {
                        for (int i = 0; i < tabbar.getChildCount(); i++) {
                            MLTabbarButton tempBtn = (MLTabbarButton) tabbar
                                    .getChildAt(i);
                            tempBtn.setChkStatus("0");
                        }
                    }
                    setChkStatus("1");
                    if (tabbarClickListener != null) {
                        tabbarClickListener.onTabbarClick(position);
                    }
                }
                break;
            default:
                break;
        }
        // Returning false lets the TextView's own touch handling and click listener run as well.
        return false;
    }

    public void setTabbar(MLPSheets tabbar) {
        this.tabbar = tabbar;
    }

    public void refresh() {
        // An empty status keeps the current state, so this only redraws.
        setChkStatus("");
    }

    public void setChkStatus(String chkStatus) {
        if (!TextUtils.isEmpty(chkStatus)) {
            this.chkStatus = chkStatus;
        }
        // A status other than "0" or "1" is stored but changes neither color nor icon.
        if (this.chkStatus.equalsIgnoreCase(PRESS)) {
            setTextColor(textPressColor);
            drawTextIcon(iconPressImg);
        } else if (this.chkStatus.equalsIgnoreCase(NORMAL)) {
            setTextColor(textColor);
            drawTextIcon(iconImg);
        }
    }

    public void setOnTabbarClickListener(OnTabbarClickListener tabbarListener, int position) {
        // The position is the one passed back to the listener on a tap; MoliTabBar passes the
        // child index.
        this.position = position;
        this.tabbarClickListener = tabbarListener;
    }

    public interface OnTabbarClickListener {
        void onTabbarClick(int position);
    }

    public String getChkStatus() {
        return chkStatus;
    }
}
