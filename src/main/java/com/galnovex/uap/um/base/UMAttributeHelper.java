/*
 * Translates string attributes onto Android views and reads them back as strings. The set-based
 * setProperty first pops layout type, margins and padding. It then offers each remaining key to
 * UMTextViewHelper and to the single-key setProperty, and returns the keys neither one accepted.
 * Sizes pass through getSize, which turns dp, xdp, px, sp and unitless numbers into pixels using
 * the display density and a screen size that setDefault caches in static fields; unitless sizes
 * scale with the screen only after setDefault has run. Color, image, border and radius keys all
 * edit one XDrawable kept as the view's background, and getProperty converts pixel values back
 * with px2dp.
 */
package com.galnovex.uap.um.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.binder.BindInfo;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.PropertyBinder;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.control.UMTextArea;
import com.galnovex.uap.um.control.UMTextView;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.XDrawable;

import java.lang.reflect.Method;

/**
 * 基本属性设置
 */
public class UMAttributeHelper {
    private static final String TAG = "UMAttributeHelper";
    /**
     * Keys are compared with equalsIgnoreCase throughout, so the casing of these strings, such as
     * the capital F in the font family key, makes no difference to lookups in this class.
     */
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String MARGIN_TOP = "margin-top";
    public static final String MARGIN_RIGHT = "margin-right";
    public static final String MARGIN_LEFT = "margin-left";
    public static final String MARGIN_BOTTOM = "margin-bottom";
    public static final String PADDING = "padding";
    public static final String PADDING_TOP = "padding-top";
    public static final String PADDING_RIGHT = "padding-right";
    public static final String PADDING_LEFT = "padding-left";
    public static final String PADDING_BOTTOM = "padding-bottom";
    public static final String WEIGHT = "weight";
    public static final String MIN_HEIGHT = "min-height";
    public static final String FONT_SIZE = "font-size";
    public static final String FONT_FAMILY = "font-Family";
    public static final String TEXT = "text";
    public static final String VALUE = "value";
    public static final String BIND_FIELD = "bindfield";
    public static final String CLASS = "class";
    public static final String TOP = "top";
    public static final String LEFT = "left";
    public static final String VISIBLE = "visible";
    public static final String DISABLED = "disabled";
    public static final String DISPLAY = "display";
    public static final String HIDDEN = "hidden";
    public static final String FONT_COLOR = "color";
    public static final String H_ALIGN = "halign";
    public static final String V_ALIGN = "valign";
    public static final String ALIGN = "align";
    public static final String BACKGROUND = "background";
    public static final String BACKGROUND_IMAGE = "background-image";
    public static final String DISABLED_IMG = "background-image-dis";
    public static final String DISABLED_COLOR = "background-color-dis";
    private static final String BORDER_WIDTH = "border-width";
    private static final String BORDER_COLOR = "border-color";
    private static final String ID = "id";
    /**
     * Both stops of a fallback gradient use this fully transparent color when the control has no
     * usable background value.
     */
    private static final int DEFAULT_GRADIENT_COLOR = Color.TRANSPARENT;
    public static final String BORDER_RADIUS = "border-radius";
    public static final String LAYOUT_TYPE = "layout-type";
    public static final String GRADIENT = "gradient";
    public static final String GRADIENT_ORIENTATION = "gradient-orientation";
    public static final String ANGLE = "angle";
    /**
     * The opacity value is parsed as a float and passed straight to View.setAlpha, where 0 is
     * fully clear and 1 is opaque.
     */
    public static final String ALPHA = "opacity";
    public static final String BORDER_TOP_WIDTH = "border-top-width";
    public static final String BORDER_TOP_COLOR = "border-top-color";
    public static final String BORDER_BOTTOM_WIDTH = "border-bottom-width";
    public static final String BORDER_BOTTOM_COLOR = "border-bottom-color";
    public static final String BORDER_LEFT_WIDTH = "border-left-width";
    public static final String BORDER_LEFT_COLOR = "border-left-color";
    public static final String BORDER_RIGHT_WIDTH = "border-right-width";
    public static final String BORDER_RIGHT_COLOR = "border-right-color";
    /**
     * Screen width and height in pixels, shared by every caller. The value -1 means setDefault has
     * not run yet; until then getSize and getPx2xdp skip the 320 and 460 baseline scaling and
     * apply only density.
     */
    private static float width = -1;
    private static float height = -1;

    /**
     * Treats the value as a horizontal size, so unitless numbers scale against the cached screen
     * width.
     */
    public static int getLayoutParameter(String wid) {
        return getLayoutParameter(wid, 0);
    }

    /**
     * Null or empty input and "wrap" give WRAP_CONTENT, and "fill" gives MATCH_PARENT; anything
     * else goes through getSize, where type 1 scales against screen height and any other type
     * against width. For example "match" reaches getSize and comes back as -1, the same value as
     * MATCH_PARENT, while "12abc" makes getSize throw an Error.
     */
    public static int getLayoutParameter(String wid, int type) {
        int ret = LayoutParams.WRAP_CONTENT;
        if (wid != null && !wid.equalsIgnoreCase("")) {
            if (wid.equalsIgnoreCase("fill")) {
                ret = LayoutParams.MATCH_PARENT;
            } else if (!wid.equalsIgnoreCase("wrap")) {
                ret = getSize(wid, type);
            }
        }
        return ret;
    }

    /**
     * Returns null and does nothing when the view is not IBindingAble. Otherwise the view's binder
     * gets a BindInfo parsed from bindString, is stored back on the view and is added to the
     * activity's binder group. The view's context must be a UMActivity, because the cast throws
     * ClassCastException otherwise.
     */
    public static IBinder setBindField(View view, String bindString) {
        boolean isAble = view instanceof IBindingAble;
        IBinder binder = null;
        if (isAble) {
            IBindingAble ba = (IBindingAble) view;
            binder = ba.getBinder(true);
            BindInfo bi = new BindInfo(bindString);
            binder.setBindInfo(bi);
            ba.setBinder(binder);
            UMActivity context = (UMActivity) view.getContext();
            context.addBinderToGroup(binder);
        }
        return binder;
    }

    /**
     * An on* key on a UMThirdControl becomes an event listener that carries args; every other key,
     * including on* keys for other views, goes to the three-argument overload and ignores args.
     */
    public static boolean setProperty(View view, String key, String value,
                                      UMEventArgs args) {
        if (key.startsWith("on") && view instanceof UMThirdControl) {
            // The listener keeps args so that they can be merged into the arguments of each event
            // when it fires.
            SimpleEventListener listener = new SimpleEventListener(value, args);
            ((UMThirdControl) view).setEvent(key, listener);
            // Once the listener is attached, ThirdControl also receives the key, value and args.
            // The key is reported handled whatever that call does.
            ThirdControl.isEventAndProcessTheEvent(view, key, value, args);
            return true;
        } else {
            return setProperty(view, key, value);
        }
    }

    /**
     * Branches are tried in order and only the first matching key runs; the result tells the
     * caller whether the key was consumed. value must be non-null, because it is searched before
     * any emptiness test. Size values go through getSize, whose Error on a bad number is not
     * caught by the catch (Exception) blocks in this method.
     */
    public static boolean setProperty(View view, String key, String value) {
        boolean handled = false;
        // A value with a "#{" marker after its first character and a closing "}" is handed to a
        // PropertyBinder registered with the activity instead of being applied now. This test
        // comes first, so such a value never reaches the key branches below.
        if (value.indexOf("#{") > 0 && value.indexOf("}") > 0
                && view.getContext() instanceof UMActivity
                && !TextUtils.isEmpty(value)) {
            // 使用字段绑定器
            UMActivity context = (UMActivity) view.getContext();
            PropertyBinder binder = new PropertyBinder(context, view, key,
                    value);
            context.addBinderToGroup(binder);
            handled = true;
        } else if (key.startsWith("on") && view instanceof UMThirdControl) {
            ((UMThirdControl) view).setEvent(key,
                    new SimpleEventListener(value, null));
            // This is the same event path as the four-argument overload but without stored
            // arguments, so the listener runs with only the event's own arguments.
            ThirdControl.isEventAndProcessTheEvent(view, key, value);
            handled = true;
        } else if (key.equalsIgnoreCase(BIND_FIELD)
                && view instanceof IBindingAble) {
            // Binding needs the activity's binder group. Outside a UMActivity, or with an empty
            // field name, the key is still reported handled but nothing is bound.
            if (view.getContext() instanceof UMActivity
                    && !TextUtils.isEmpty(value)) {
                // 设置字段绑定
                setBindField(view, value);
            }
            handled = true;
        } else if (key.equalsIgnoreCase(ALPHA)) {
            // An empty value resets the view to fully opaque. A value that does not parse is
            // logged and leaves the current alpha unchanged.
            if (Common.isEmpty(value)) {
                view.setAlpha(1.0f);
            } else {
                try {
                    view.setAlpha(Float.valueOf(value));
                } catch (Exception e) {
                    Log.w(TAG, "alpha value is invaild - " + value);
                }
            }
            handled = true;
        } else if (key.equalsIgnoreCase(WIDTH)) {
            // A view without params first gets default LinearLayout params, because a null layout
            // type falls back to linear. setLayoutParams is called again after the width is
            // written so that the change triggers a layout pass.
            LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = getLayoutParams(null);
                view.setLayoutParams(layoutParams);
            }
            layoutParams.width = getLayoutParameter(value, 0);
            view.setLayoutParams(layoutParams);
            handled = true;
        } else if (key.equalsIgnoreCase(HEIGHT)) {
            LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = getLayoutParams(null);
                view.setLayoutParams(layoutParams);
            }
            // Type 1 makes unitless heights scale against the cached screen height. For example
            // "46" with a 1920 px height at density 3 gives 46*1920/460 = 192, then 192*3+0.5 =
            // 576.5, stored as 576.
            layoutParams.height = getLayoutParameter(value, 1);
            view.setLayoutParams(layoutParams);
            handled = true;
        } else if (key.equalsIgnoreCase(LAYOUT_TYPE)) {
            // The replacement params carry over only width and height, so margins, weight or rules
            // held by the old params are lost. This is why the attribute-set overload applies
            // layout-type before it handles margins and padding.
            LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = getLayoutParams(value);
            } else {
                layoutParams = getLayoutParams(value, layoutParams.width,
                        layoutParams.height);
            }
            view.setLayoutParams(layoutParams);
            handled = true;
        } else if (key.equalsIgnoreCase(WEIGHT)) {
            // Weight needs LinearLayout params, so other params are converted first. A value that
            // is not a number makes parseFloat throw NumberFormatException out of this method.
            LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
            }
            if (!(layoutParams instanceof LinearLayout.LayoutParams)) {
                // The cast selects the LinearLayout constructor that also copies margins; the
                // plain LayoutParams constructor in the else branch copies only width and height.
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    layoutParams = new LinearLayout.LayoutParams(
                            (ViewGroup.MarginLayoutParams) layoutParams);
                } else {
                    layoutParams = new LinearLayout.LayoutParams(layoutParams);
                }
                view.setLayoutParams(layoutParams);
            }

            ((LinearLayout.LayoutParams) layoutParams).weight = Float
                    .parseFloat(value);
            handled = true;
        } else if (key.equalsIgnoreCase(VISIBLE)) {

            // getBoolean accepts true, t or 1 in any case. A false value turns only a VISIBLE view
            // INVISIBLE, so a view that is already GONE stays GONE.
            if (getBoolean(value)) {
                view.setVisibility(View.VISIBLE);
            } else if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
            handled = true;
        } else if (key.equalsIgnoreCase(DISPLAY)) {
            // Only "none" and "block" are acted on, and they are compared case-sensitively.
            // "block" restores a GONE view but leaves an INVISIBLE one alone, and any other value
            // is still reported handled.
            if (value.equals("none")) {
                view.setVisibility(View.GONE);
            } else if (value.equals("block")) {
                if (view.getVisibility() == View.GONE) {

                    view.setVisibility(View.VISIBLE);
                }
            }
            handled = true;
        } else if (key.equalsIgnoreCase(HIDDEN)) {
            // Works like display with "true" and "false": "true" hides with GONE, and "false"
            // brings back only a GONE view, so an INVISIBLE view stays invisible.
            if (value.equals("true")) {
                view.setVisibility(View.GONE);
            } else if (value.equals("false")) {
                if (view.getVisibility() == View.GONE) {

                    view.setVisibility(View.VISIBLE);
                }

            }
            handled = true;
        } else if (key.equalsIgnoreCase(FONT_SIZE)) {
            // 字体大小设置
            if (view instanceof UMTextView) {
                UMTextView txtView = (UMTextView) view;
                // A bare number gets "sp" appended, and getSize returns sp numbers without
                // scaling, so "14" ends up as setTextSize(DIP, 14). Views other than UMTextView
                // and UMEditText leave this key unhandled.
                if (!value.endsWith("sp"))
                    value = value + "sp";
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getSize(value));
                handled = true;
            } else if (view instanceof UMEditText) {
                UMEditText editView = (UMEditText) view;
                if (!value.endsWith("sp"))
                    value = value + "sp";
                editView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getSize(value));
                handled = true;
            }
        } else if (key.equalsIgnoreCase(FONT_COLOR)) {
            // 字体颜色
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                try {
                    // getColor returns 0 for an unparseable color, so a bad value sets fully
                    // transparent text.
                    tv.setTextColor(getColor(value));
                } catch (Exception e) {
                    Log.d(TAG, "color format error - " + value);
                }
                handled = true;
            }
        } else if (key.equalsIgnoreCase(PADDING)) {
            // All four sides get the same converted size, and each side is computed by its own
            // getSize call.
            view.setPadding(getSize(value), getSize(value), getSize(value),
                    getSize(value));
            handled = true;
        } else if (key.equalsIgnoreCase(PADDING_LEFT)) {
            // Each side key keeps the other three sides by reading the view's current padding, so
            // side keys applied after the padding shorthand do not undo it.
            view.setPadding(getSize(value), view.getPaddingTop(),
                    view.getPaddingRight(), view.getPaddingBottom());
            handled = true;
        } else if (key.equalsIgnoreCase(PADDING_RIGHT)) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                    getSize(value), view.getPaddingBottom());
            handled = true;
        } else if (key.equalsIgnoreCase(PADDING_TOP)) {
            view.setPadding(view.getPaddingLeft(), getSize(value),
                    view.getPaddingRight(), view.getPaddingBottom());
            handled = true;
        } else if (key.equalsIgnoreCase(PADDING_BOTTOM)) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                    view.getPaddingRight(), getSize(value));
            handled = true;
        } else if (key.equalsIgnoreCase(MARGIN_TOP)) {
            // The margin is written into the existing MarginLayoutParams object directly, with no
            // setLayoutParams or requestLayout call, and views with other params are left
            // unchanged.
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
                ((MarginLayoutParams) view.getLayoutParams()).topMargin = getSize(value);
        } else if (key.equalsIgnoreCase(MARGIN_RIGHT)) {
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
                ((MarginLayoutParams) view.getLayoutParams()).rightMargin = getSize(value);
        } else if (key.equalsIgnoreCase(MARGIN_BOTTOM)) {
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
                ((MarginLayoutParams) view.getLayoutParams()).bottomMargin = getSize(value);
        } else if (key.equalsIgnoreCase(MARGIN_LEFT)) {
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
                ((MarginLayoutParams) view.getLayoutParams()).leftMargin = getSize(value);
        } else if (key.equalsIgnoreCase(V_ALIGN)) {
            // For a UMControl, the stored halign is combined with the new vertical gravity so that
            // setting one axis keeps the other. For example valign "bottom" with a stored halign
            // of "right" gives BOTTOM|RIGHT.
            if (view instanceof UMControl) {
                UMControl c = (UMControl) view;
                String hv = c.getProperty(H_ALIGN);
                int srcnum = getVAlign(value, view);
                setGravity(view, srcnum | getHAlign(view, hv));
            } else {
                // 对于非UMControl
                setGravity(view, Gravity.CENTER_HORIZONTAL | getVAlign(value, view));
            }
            handled = true;
        } else if (key.equalsIgnoreCase(ALIGN)) {
            // set align
            setGravity(view, getAlign(value));
            handled = true;
        } else if (key.equalsIgnoreCase(H_ALIGN)) {
            // Mirrors the valign branch: a UMControl keeps its stored valign, and any other view
            // is centered vertically. For example halign "left" on a plain view gives
            // CENTER_VERTICAL|LEFT.
            if (view instanceof UMControl) {
                UMControl c = (UMControl) view;
                String hv = c.getProperty(V_ALIGN);
                setGravity(view, getVAlign(hv, view) | getHAlign(view, value));
            } else {
                // 对于非UMControl
                setGravity(view, Gravity.CENTER_VERTICAL | getHAlign(view, value));
            }
            handled = true;
        } else if (key.equalsIgnoreCase(UMAttributeHelper.LEFT)) {
            // left and top are stored as the left and top margins, and requestLayout makes the
            // change take effect. When the params are not MarginLayoutParams the branch falls
            // through and the method returns false.
            LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((MarginLayoutParams) layoutParams).leftMargin = getSize(value);
                view.requestLayout();
                return true;
            }
        } else if (key.equalsIgnoreCase(UMAttributeHelper.TOP)) {
            LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((MarginLayoutParams) layoutParams).topMargin = getSize(value);
                view.requestLayout();
                return true;
            }
        } else if (key.equalsIgnoreCase(BACKGROUND)) {
            // 背景
            if (value.startsWith("#")) {
                // A color goes into the XDrawable already on the view when there is one, so radius
                // and border settings made earlier survive a color change.
                try {
                    XDrawable drawable = getXdDrawable(view);
                    int color = getColor(value);
                    drawable.setBackgroundColor(color);
                    // setBackground exists from API 16 (JELLY_BEAN), and older platforms use
                    // setBackgroundDrawable; every drawable branch below repeats this split.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(drawable);
                    } else {

                        view.setBackgroundDrawable(drawable);
                    }
                    drawable.invalidateSelf();
                } catch (Exception e) {
                    // Any failure while building or attaching the color drawable leaves the view
                    // with a plain white background.
                    view.setBackgroundColor(Color.WHITE);
                }
            } else {
                try {
                    // A value that does not start with # is treated as an image reference for
                    // BitmapUtil. When no bitmap comes back, or loading throws, the method returns
                    // false; a null bitmap also clears the background.
                    Bitmap bm = BitmapUtil
                            .getBitmap(value, view.getContext());
                    if (bm == null) {
                        view.setBackgroundDrawable(null);
                        return handled;

                    } else {
                        XDrawable drawable = getXdDrawable(view);
                        drawable.setBackgroundBitmap(bm);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.setBackground(drawable);
                        } else {

                            view.setBackgroundDrawable(drawable);
                        }
                        drawable.invalidateSelf();
                    }
                } catch (Exception e) {
                    return handled;
                }
            }
            handled = true;
        } else if (key.equalsIgnoreCase(BACKGROUND_IMAGE)) {
            // 背景图像
            try {
                // Unlike background, a missing bitmap here clears the background but leaves the
                // key unhandled, and loading errors are swallowed without logging.
                Bitmap bm = BitmapUtil
                        .getBitmap(value, view.getContext());
                if (bm == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(null);
                    } else {

                        view.setBackgroundDrawable(null);
                    }
                } else {
                    XDrawable drawable = getXdDrawable(view);
                    drawable.setBackgroundBitmap(bm);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(drawable);
                    } else {

                        view.setBackgroundDrawable(drawable);
                    }
                    drawable.invalidateSelf();
                    handled = true;
                }
            } catch (Exception e) {
            }
        } else if (key.equalsIgnoreCase(DISABLED)) {
            // Only the exact string "false" enables the view; every other value disables it. Both
            // branches cast the view to UMControl, which throws ClassCastException for other
            // views.
            if (value.equals("false")) {
                view.setEnabled(true);
                UMControl c = (UMControl) view;
                if (!TextUtils.isEmpty(c
                        .getProperty(UMAttributeHelper.DISABLED_COLOR))) {
                    // Applying the stored normal background again through the control draws over
                    // the disabled color or image. When both a disabled image and a normal image
                    // are stored, the image key is applied again instead of the color.
                    c.setProperty(UMAttributeHelper.BACKGROUND,
                            c.getProperty(UMAttributeHelper.BACKGROUND));
                } else if (!TextUtils.isEmpty(c
                        .getProperty(UMAttributeHelper.DISABLED_IMG))) {
                    if(!TextUtils.isEmpty(c.getProperty(UMAttributeHelper.BACKGROUND_IMAGE))){
                        c.setProperty(UMAttributeHelper.BACKGROUND_IMAGE,
                                c.getProperty(UMAttributeHelper.BACKGROUND_IMAGE));
                    }else{
                        c.setProperty(UMAttributeHelper.BACKGROUND,
                                c.getProperty(UMAttributeHelper.BACKGROUND));
                    }
                }
            } else {
                // setEnabled(false) must run first, because the disabled-color and disabled-image
                // branches that the control calls into draw only when the view is already
                // disabled.
                view.setEnabled(false);
                UMControl c = (UMControl) view;
                if (!TextUtils.isEmpty(c
                        .getProperty(UMAttributeHelper.DISABLED_COLOR))) {
                    c.setProperty(UMAttributeHelper.DISABLED_COLOR,
                            c.getProperty(UMAttributeHelper.DISABLED_COLOR));
                } else if (!TextUtils.isEmpty(c
                        .getProperty(UMAttributeHelper.DISABLED_IMG))) {
                    c.setProperty(DISABLED_IMG,
                            c.getProperty(DISABLED_IMG));
                }
            }
            handled = true;
        } else if (key.equalsIgnoreCase(DISABLED_COLOR)) {
            // 禁用色
            if (!view.isEnabled()) {
                try {
                    view.setEnabled(false);
                    XDrawable drawable = getXdDrawable(view);
                    drawable.setBackgroundColor(getColor(value));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(drawable);
                    } else {

                        view.setBackgroundDrawable(drawable);
                    }
                    drawable.invalidateSelf();
                    handled = true;
                } catch (Exception e) {
                    view.setBackgroundColor(Color.WHITE);
                }
            }
        } else if (key.equalsIgnoreCase(MIN_HEIGHT)) {
            // Unitless values scale against screen width here, because getSize is called with the
            // default width type.
            view.setMinimumHeight(getSize(value));
            handled = true;
        } else if (key.equalsIgnoreCase(DISABLED_IMG)) {
            try {
                // 禁用背景图片
                if (!view.isEnabled()) {
                    view.setEnabled(false);
                    Bitmap bm = BitmapUtil
                            .getBitmap(value, view.getContext());
                    if (bm != null) {
                        XDrawable drawable = getXdDrawable(view);
                        drawable.setBackgroundBitmap(bm);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.setBackground(drawable);
                        } else {

                            view.setBackgroundDrawable(drawable);
                        }
                        drawable.invalidateSelf();
                        handled = true;
                    }
                }
            } catch (Exception ex) {
            }
        } else if (key.equalsIgnoreCase(BORDER_RADIUS)) {
            // The radius, like each border setting below, is stored on the view's XDrawable, which
            // is attached again. Repeated keys therefore build up one drawable rather than
            // replacing each other.
            XDrawable gd = getXdDrawable(view);
            gd.setRadius((getSize(value)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(gd);
            } else {

                view.setBackgroundDrawable(gd);
            }
            gd.invalidateSelf();

        } else if (key.equalsIgnoreCase(BORDER_WIDTH)) {
            XDrawable gd = getXdDrawable(view);
            gd.setBroder_width(getSize(value));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(gd);
            } else {

                view.setBackgroundDrawable(gd);
            }
            gd.invalidateSelf();
        } else if (key.equalsIgnoreCase(BORDER_COLOR)) {
            XDrawable gd = getXdDrawable(view);
            gd.setBroder_color(getColor(value));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(gd);
            } else {

                view.setBackgroundDrawable(gd);
            }
            gd.invalidateSelf();
        } else if (key.equalsIgnoreCase(BORDER_TOP_WIDTH)) {
            XDrawable gd = getXdDrawable(view);
            // Each edge has its own width and color setter, so every edge can differ from the
            // others. Each width passes through getSize and scales against screen width.
            gd.setTop_width((getSize(value)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(gd);
            } else {

                view.setBackgroundDrawable(gd);
            }
            gd.invalidateSelf();
            handled = true;
        } else if (key.equalsIgnoreCase(BORDER_TOP_COLOR)) {
            XDrawable gd = getXdDrawable(view);
            gd.setTop_color(getColor(value));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(gd);
            } else {

                view.setBackgroundDrawable(gd);
            }
            gd.invalidateSelf();
            handled = true;
        } else if (key.equalsIgnoreCase(BORDER_BOTTOM_WIDTH)) {
            XDrawable gd = getXdDrawable(view);
            gd.setBottom_width((getSize(value)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(gd);
            } else {

                view.setBackgroundDrawable(gd);
            }
            gd.invalidateSelf();
            handled = true;
        } else if (key.equalsIgnoreCase(BORDER_BOTTOM_COLOR)) {
            XDrawable gd = getXdDrawable(view);
            gd.setBottom_color(getColor(value));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(gd);
            } else {

                view.setBackgroundDrawable(gd);
            }
            gd.invalidateSelf();
            handled = true;
        } else if (key.equalsIgnoreCase(BORDER_LEFT_WIDTH)) {
            XDrawable gd = getXdDrawable(view);
            gd.setLeft_width((getSize(value)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(gd);
            } else {

                view.setBackgroundDrawable(gd);
            }
            gd.invalidateSelf();
            handled = true;
        } else if (key.equalsIgnoreCase(BORDER_LEFT_COLOR)) {
            XDrawable gd = getXdDrawable(view);
            gd.setLeft_color(getColor(value));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(gd);
            } else {

                view.setBackgroundDrawable(gd);
            }
            gd.invalidateSelf();
            handled = true;
        } else if (key.equalsIgnoreCase(BORDER_RIGHT_WIDTH)) {
            XDrawable gd = getXdDrawable(view);
            gd.setRight_width((getSize(value)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(gd);
            } else {

                view.setBackgroundDrawable(gd);
            }
            gd.invalidateSelf();
            handled = true;
        } else if (key.equalsIgnoreCase(BORDER_RIGHT_COLOR)) {
            XDrawable gd = getXdDrawable(view);
            gd.setRight_color(getColor(value));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(gd);
            } else {

                view.setBackgroundDrawable(gd);
            }
            gd.invalidateSelf();
            handled = true;
        } else if (key.equalsIgnoreCase(GRADIENT_ORIENTATION)) {
            // The view must be a UMThirdControl or the cast throws. Only LEFT_RIGHT and TOP_BOTTOM
            // are recognised, case-insensitively, and any other value leaves the orientation
            // unchanged.
            GradientDrawable gd = getGradientDrawable((UMThirdControl) view,
                    true);
            if (value.equalsIgnoreCase("LEFT_RIGHT")) {
                gd.setOrientation(Orientation.LEFT_RIGHT);
            }
            if (value.equalsIgnoreCase("TOP_BOTTOM")) {
                gd.setOrientation(Orientation.TOP_BOTTOM);
            }
        } else if (key.equalsIgnoreCase(GRADIENT)) {
            // 渐变色设置
            // Each comma-separated part is a color. Example: "#FF0000,#0000FF" gives a two-stop
            // gradient, and an unparseable part becomes transparent.
            String []gradientcolors = value.split(",");
            if(gradientcolors.length==0)
                return handled;
            // The parsed colors replace the stops of the drawable from getGradientDrawable, which
            // is then wrapped in the view's XDrawable. A gradient can therefore coexist with
            // border and radius settings made on that XDrawable earlier. The view must be a
            // UMThirdControl.
            GradientDrawable gd = getGradientDrawable((UMThirdControl) view, true);
            int []color = new int[gradientcolors.length];
            for(int i = 0;i<gradientcolors.length;i++){
                color[i] = getColor(gradientcolors[i]);
            }
            gd.setColors(color);
            XDrawable drawable = getXdDrawable(view);
            drawable.setGradientDrawable(gd);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
            drawable.invalidateSelf();

        }
        return handled;
    }

    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB and its named colors. Any failure, including a
     * null value, returns 0, which is a fully transparent color.
     */
    public static int getColor(String value) {
        int ret = 0;
        try {
            ret = Color.parseColor(value);
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * 尝试在原来视图中获取GradientDrawable
     *
     * @param tn   如果不存在GradientDrawable则创建
     */
    private static GradientDrawable getGradientDrawable(UMThirdControl view,
                                                        boolean tn) {
        // An existing GradientDrawable background is returned as it is, so changes to it show on
        // the view directly. Otherwise, when tn is true, a new gradient is built with both stops
        // set to the control's background color, or transparent, which draws as a solid fill until
        // its colors are replaced.
        Drawable ddrawable = ((View) view).getBackground();
        GradientDrawable drawable;
        if (!(ddrawable instanceof GradientDrawable)) {
            if (!tn)
                return null;
            String colorStr = view.getProperty(UMAttributeHelper.BACKGROUND);
            int[] color;
            if (TextUtils.isEmpty(colorStr)) {
                color = new int[]{DEFAULT_GRADIENT_COLOR,
                        DEFAULT_GRADIENT_COLOR};
            } else {
                try {
                    int col = getColor(colorStr);
                    color = new int[]{col, col};
                } catch (Exception ex) {
                    color = new int[]{DEFAULT_GRADIENT_COLOR,
                            DEFAULT_GRADIENT_COLOR};
                }
            }
            Orientation o = Orientation.TOP_BOTTOM;
            // The orientation property must be non-null here, because equals is called on it
            // directly. Only the exact string "LEFT_RIGHT" changes the default top-to-bottom
            // orientation.
            if (view.getProperty(UMAttributeHelper.GRADIENT_ORIENTATION).equals(
                    "LEFT_RIGHT"))
                o = Orientation.LEFT_RIGHT;
            drawable = new GradientDrawable(o, color);

        } else {
            drawable = (GradientDrawable) ddrawable;
        }
        return drawable;
    }

    /**
     * Trims and lowercases the value, so " TRUE ", "t" and "1" give true and every other string
     * gives false. A null value throws NullPointerException.
     */
    private static boolean getBoolean(String value) {
        value = value.toLowerCase().trim();
        if (value.equals("true") || value.equals("t") || value.equals("1")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Reflection lets any view class with a public setGravity(int), such as TextView or
     * LinearLayout, receive gravity. For a view without one, getMethod throws, and the exception
     * is only logged at info level.
     */
    private static void setGravity(View view, int gravity) {
        try {
            Method m = view.getClass().getMethod("setGravity", int.class);
            if (m != null) {
                m.invoke(view, gravity);
            }
        } catch (Exception e) {
            Log.i(e.getMessage());
        }
    }

    /**
     * An empty value means centered vertically for text views other than UMTextArea and
     * top-aligned for all other views. A non-empty value other than top, bottom or center also
     * gives CENTER_VERTICAL.
     */
    private static int getVAlign(String value, View control) {
        int ret = Gravity.CENTER_VERTICAL;
        if (TextUtils.isEmpty(value)) {
            if (control instanceof TextView && !(control instanceof UMTextArea)) {
                ret = Gravity.CENTER_VERTICAL;
            } else {
                ret = Gravity.TOP;
            }
        } else if ("top".equalsIgnoreCase(value)) {
            ret = Gravity.TOP;
        } else if ("bottom".equalsIgnoreCase(value)) {
            ret = Gravity.BOTTOM;
        } else if ("center".equalsIgnoreCase(value)) {
            ret = Gravity.CENTER_VERTICAL;
        }
        return ret;
    }

    /**
     * An empty value means centered for text views and left-aligned for all other views. A
     * non-empty value other than left, right or center gives CENTER_HORIZONTAL.
     */
    private static int getHAlign(View control, String value) {
        int hgravity = Gravity.CENTER_HORIZONTAL;
        if (TextUtils.isEmpty(value)) {
            if (control instanceof TextView) {
                hgravity = Gravity.CENTER_HORIZONTAL;
            } else {
                hgravity = Gravity.LEFT;
            }
        } else if ("left".equalsIgnoreCase(value)) {
            hgravity = Gravity.LEFT;
        } else if ("right".equalsIgnoreCase(value)) {
            hgravity = Gravity.RIGHT;
        } else if ("center".equalsIgnoreCase(value)) {
            hgravity = Gravity.CENTER_HORIZONTAL;
        }
        return hgravity;
    }

    /**
     * Splits the value on | and maps each part to TOP, BOTTOM, LEFT or RIGHT, ORing the results
     * together. Any other part maps to CENTER, so "top|left" gives TOP|LEFT and "top|middle" gives
     * TOP|CENTER. A null value gives CENTER alone.
     */
    private static int getAlign(String value) {
        int ret = Gravity.CENTER;
        if (value == null) {
            return ret;
        }
        String[] splited = value.split("\\|");
        // 48 80 17 3 5
        for (int i = 0; i < splited.length; i++) {
            int index = Gravity.CENTER;
            if (splited[i].equalsIgnoreCase("TOP")) {
                index = Gravity.TOP;
            } else if (splited[i].equalsIgnoreCase("BOTTOM")) {
                index = Gravity.BOTTOM;
            } else if (splited[i].equalsIgnoreCase("LEFT")) {
                index = Gravity.LEFT;
            } else if (splited[i].equalsIgnoreCase("RIGHT")) {
                index = Gravity.RIGHT;
            }
            if (i == 0) {
                ret = index;
            } else {
                ret = ret | index;
            }
        }
        return ret;
    }

    /**
     * New params built this way start as WRAP_CONTENT in both directions, and their class is
     * chosen by the layout type.
     */
    private static LayoutParams getLayoutParams(String type) {
        return getLayoutParams(type, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 设置视图属性
     *
     * @return 返回无法设置的属性
     */
    public static UMAttributeSet setProperty(View view, UMAttributeSet attris) {
        // layout-type is popped and applied first because it rebuilds the params from width and
        // height alone; applying it after setMargin would discard the margins just written.
        if (attris.containsKey(LAYOUT_TYPE)) {
            setProperty(view, LAYOUT_TYPE, attris.pop(LAYOUT_TYPE));
        }
        // These helpers pop the margin keys, the padding shorthand and any side padding they read.
        // Side padding keys left in the set are applied one by one in the loop below.
        setMargin(view, attris);
        setPadding(view, attris);
        UMAttributeSet jp = new UMAttributeSet();
        boolean isText = view instanceof TextView;
        // 处理设置项
        for (String key : attris.keySet()) {
            String value = attris.get(key);
            // TextView handling gets the first chance, and because || short-circuits, the generic
            // setProperty runs only when UMTextViewHelper declines the key. Keys that neither
            // accepts are copied into jp, the set that is returned.
            if ((isText && UMTextViewHelper.setProperty((TextView) view, key,
                    value)) || setProperty(view, key, value)) {

            } else {
                jp.put(key, value);
            }
        }
        return jp;
    }

    /**
     * When align is present it takes priority over halign and valign. Otherwise the ones present
     * are combined; for example only valign "top" gives TOP with no horizontal part. A TextView
     * with halign right is switched out of single-line mode.
     */
    private static void setGravity(View view, UMAttributeSet attris) {
        if (attris.containsKey(ALIGN)) {
            // 使用align效果
            setGravity(view, getAlign(attris.get(ALIGN)));
            attris.get(H_ALIGN);
            attris.get(V_ALIGN);
        } else {
            // 组合起halign和valign
            String vvalue = attris.get(V_ALIGN, null);
            String hvalue = attris.get(H_ALIGN, null);
            int value = 0;
            if (vvalue != null && hvalue != null) {
                value = getVAlign(vvalue, view) | getHAlign(view, hvalue);
                setGravity(view, value);
            } else if (vvalue != null) {
                value = getVAlign(vvalue, view);
                setGravity(view, value);
            } else if (hvalue != null) {
                value = getHAlign(view, hvalue);
                setGravity(view, value);
            }
            if (view instanceof TextView && hvalue != null && hvalue.equalsIgnoreCase("right")) {
                ((TextView) view).setSingleLine(false);
            }
        }
    }

    /**
     * Starts from the view's current padding, held as strings of pixel counts, so sides that the
     * set does not mention keep their present value.
     */
    private static void setPadding(View view, UMAttributeSet attris) {
        String top = view.getPaddingTop() + "";
        String bottom = view.getPaddingBottom() + "";
        String left = view.getPaddingLeft() + "";
        String right = view.getPaddingRight() + "";
        // 先处理边框
        String padding = attris.pop(PADDING, "");
        // The shorthand gives all four sides one converted size. When that size is nonzero, the
        // side keys are not read below and stay in the set for the caller's loop.
        if (!padding.equalsIgnoreCase("")) {
            top = getSize(padding) + "";
            bottom = top;
            right = top;
            left = top;
        }
        int tnum, ttm, ttp, trm;
        // 处理上边距
        if (top.equals("0")) {
            top = attris.pop(PADDING_TOP, "0");
            ttp = getSize(top);
        } else {
            ttp = Integer.parseInt(top);
        }
        // 处理下边距
        if (bottom.equals("0")) {
            bottom = attris.pop(PADDING_BOTTOM, "0");
            tnum = getSize(bottom);
        } else {
            tnum = Integer.parseInt(bottom);
        }
        // 处理左边距
        if (left.equals("0")) {
            left = attris.pop(PADDING_LEFT, "0");
            ttm = getSize(left);
        } else {
            ttm = Integer.parseInt(left);
        }
        // 处理右边距
        if (right.equals("0")) {
            right = attris.pop(PADDING_RIGHT, "0");
            trm = getSize(right);
        } else {
            trm = Integer.parseInt(right);
        }
        if (!Common.isEmpty(top) || !Common.isEmpty(left)
                || !Common.isEmpty(right) || !Common.isEmpty(bottom)) {
            // setPadding takes left, top, right and bottom in that order, held in ttm, ttp, trm
            // and tnum.
            view.setPadding(ttm, ttp, trm, tnum);
        }
    }

    /**
     * Makes sure the view holds MarginLayoutParams, creating WRAP_CONTENT ones if it has no
     * params, then applies whichever of the four margin keys the set contains. Each key is popped
     * even when it is empty, so margins never reach the caller's loop.
     */
    private static void setMargin(View view, UMAttributeSet attris) {
        LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
        }
        boolean b = layoutParams instanceof ViewGroup.MarginLayoutParams;
        boolean b2 = layoutParams instanceof ViewGroup.LayoutParams;
        if (!b) {
            if (b2) {
                // Wrapping through the plain LayoutParams constructor keeps only width and height,
                // because the declared type picks that overload.
                layoutParams = new MarginLayoutParams(layoutParams);
                view.setLayoutParams(layoutParams);
            } else {
                return;
            }
        }

        String top = attris.pop(MARGIN_TOP, "");
        String bottom = attris.pop(MARGIN_BOTTOM, "");
        String left = attris.pop(MARGIN_LEFT, "");
        String right = attris.pop(MARGIN_RIGHT, "");
        // lp is read again from the view so that it is the MarginLayoutParams instance installed
        // just above.
        MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();

        if (!Common.isEmpty(top)) {
            lp.topMargin = getSize(top);
        }
        if (!Common.isEmpty(bottom)) {
            lp.bottomMargin = getSize(bottom);
        }
        if (!Common.isEmpty(left)) {
            lp.leftMargin = getSize(left);
        }
        if (!Common.isEmpty(right)) {
            lp.rightMargin = getSize(right);
        }
        if (!Common.isEmpty(top) || !Common.isEmpty(left)
                || !Common.isEmpty(right) || !Common.isEmpty(bottom)) {
            view.setLayoutParams(lp);
        }
    }

    /**
     * An empty type counts as linear, and linear, vbox and hbox all give LinearLayout params. list
     * gives AbsListView params, relative gives RelativeLayout params, and any other string gives
     * plain ViewGroup params.
     */
    private static LayoutParams getLayoutParams(String type, int width,
                                                int height) {
        if (Common.isEmpty(type)) {
            type = "linear";
        }
        if (type.equalsIgnoreCase("linear") || type.equalsIgnoreCase("vbox")
                || type.equalsIgnoreCase("hbox")) {
            return new LinearLayout.LayoutParams(width, height);
        } else if (type.equalsIgnoreCase("list")) {
            return new AbsListView.LayoutParams(width, height);
        } else if (type.equalsIgnoreCase("relative")) {
            return new RelativeLayout.LayoutParams(width, height);
        }
        return new LayoutParams(width, height);
    }

    /**
     * Uses the width type, so unitless numbers scale against the cached screen width.
     */
    public static int getSize(String size) {
        return getSize(size, 0);
    }

    /**
     * 获取size
     * 无单位时按320x460的基准随屏幕尺寸缩放
     */
    public static int getSize(String size, int type) {
        // Null or empty input gives 0, "fill" and "match" give -1, and "wrap" gives -2. Every
        // other value must be a number with an optional unit suffix.
        int ret = -1;
        if (size != null && !size.equalsIgnoreCase("")) {
            if (size.equalsIgnoreCase("fill")) {
                ret = -1;
            } else if (size.equalsIgnoreCase("wrap")) {
                ret = -2;
            } else if (!size.equalsIgnoreCase("match")) {
                try {
                    /**
                     * 支持dp，px,xdp,sp
                     */
                    float a;
                    // xdp must be tested before dp, because "10xdp" also ends with dp, and
                    // removing "dp" from it would leave "10x", which does not parse.
                    if (size.endsWith("xdp")) {
                        a = getPx2xdp(Float
                                .parseFloat(size.replace("xdp", "")));
                    } else if (size.endsWith("dp")) {
                        a = getPx2dp(Float.parseFloat(size.replace("dp", "")));
                    } else if (size.endsWith("px")) {
                        a = Float.parseFloat(size.replace("px", ""));
                    } else if (size.endsWith("sp")) {
                        a = Float.parseFloat(size.replace("sp", ""));
                    } else {
                        // A unitless value is scaled to a 320 by 460 baseline, then by density.
                        // For example "10" on a 1080 px wide screen at density 3 gives 10*1080/320
                        // = 33.75, then 33.75*3+0.5 = 101.75, stored as 101.
                        if (width < 0) {
                            a = getPx2dp(Float.parseFloat(size));
                        } else {
                            if (type == 1) {
                                // 当类型为高时,取Y
                                a = Float.parseFloat(size) * height / 460;
                                a = getPx2dp(a);
                            } else {
                                a = Float.parseFloat(size) * width / 320;
                                a = getPx2dp(a);
                            }
                        }
                    }
                    // The cast truncates; for scaled values the +0.5 added inside the density
                    // helpers makes this act as rounding.
                    ret = (int) a;
                } catch (Exception u) {
                    // An Error, not an Exception, is thrown, so catch (Exception) blocks in
                    // callers such as setProperty do not stop an invalid size.
                    throw new Error("无效的尺寸数字 - " + size);
                }
            }
        } else {
            ret = 0;
        }
        return ret;
    }

    /**
     * Caches the default display size on the first call only, and later calls leave it unchanged
     * even if the screen rotates. Until it runs, unitless and xdp sizes are multiplied by density
     * alone.
     */
    public static void setDefault(Activity activity) {
        if (width < 0) {
            width = activity.getWindowManager().getDefaultDisplay().getWidth();
            height = activity.getWindowManager().getDefaultDisplay()
                    .getHeight();
        }
    }

    /**
     * Fills a new Point with the default display's size from the window service. Unlike
     * setDefault, it caches nothing and reads the display again on every call.
     */
    @SuppressLint("NewApi")
    public static Point getWindows(Context context) {
        WindowManager o = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = o.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point;
    }

    /**
     * Reads an attribute back as a string and turns pixel values into density-independent numbers
     * through px2dp. Unknown keys, non-text views for text keys and unmatched states give an empty
     * string.
     */
    public static String getProperty(View view, String key) {
        String ret = "";
        if (key.equalsIgnoreCase(ID)) {
            ret = UMActivity.getViewId(view);
        } else if (key.equalsIgnoreCase(VALUE) || key.equalsIgnoreCase(TEXT)) {
            if (view instanceof TextView) {
                TextView cc = (TextView) view;
                ret = cc.getText().toString();
            }
        } else if (key.equalsIgnoreCase(FONT_SIZE)) {
            if (view instanceof TextView) {
                TextView cc = (TextView) view;
                // getTextSize reports pixels, so the size is divided by density and truncated; 28
                // px at density 2 reads back as "14".
                ret = px2dp((int) cc.getTextSize()) + "";
            }
        } else if (key.equalsIgnoreCase(FONT_FAMILY)) {
            if (view instanceof TextView) {
                TextView cc = (TextView) view;
                if (Typeface.SERIF.equals(cc.getTypeface())) {
                    return "serif";
                } else if (Typeface.SANS_SERIF.equals(cc.getTypeface())) {
                    return "sans";
                } else if (Typeface.MONOSPACE.equals(cc.getTypeface())) {
                    return "monospace";
                }
            }
        } else if (key.equalsIgnoreCase(DISABLED)) {
            // 禁用属性
            if (view.isEnabled()) {
                return "false";
            } else {
                return "true";
            }
        } else if (key.equalsIgnoreCase(FONT_COLOR)) {
            if (view instanceof TextView) {
                // 返回为0xFFFFFFFF
                TextView cc = (TextView) view;
                // A negative int has its alpha high bit set, so toHexString gives eight digits and
                // substring(2) drops the alpha; 0xFF336699 becomes "#336699". A non-negative int
                // is printed as it is, without zero padding.
                if (cc.getCurrentTextColor() < 0) {
                    ret = "#"
                            + Integer.toHexString(cc.getCurrentTextColor())
                            .substring(2);
                } else {
                    ret = "#" + Integer.toHexString(cc.getCurrentTextColor());
                }
            }
        } else if (key.equalsIgnoreCase(VISIBLE)) {
            // Each visibility maps to its own string: "true" for VISIBLE, "gone" for GONE and
            // "false" for INVISIBLE.
            if (view.getVisibility() == View.VISIBLE) {
                return "true";
            } else if (view.getVisibility() == View.GONE) {
                return "gone";
            } else if (view.getVisibility() == View.INVISIBLE) {
                return "false";
            }
        } else if (key.equalsIgnoreCase(BACKGROUND)) {
            // Only a ColorDrawable reads back as a hex color, using the same alpha-dropping rule
            // as the text color. A BitmapDrawable gives "Bitmap", no background gives "", and any
            // other drawable gives its toString.
            Drawable db = view.getBackground();
            if (db instanceof ColorDrawable) {
                ColorDrawable cd = (ColorDrawable) db;
                if (cd.getColor() < 0) {
                    ret = "#"
                            + Integer.toHexString(cd.getColor()).substring(2);
                } else {
                    ret = "#" + Integer.toHexString(cd.getColor());
                }
            } else if (db instanceof BitmapDrawable) {
                ret = "Bitmap";
            } else if (db == null) {
                return "";
            } else {
                return db.toString();
            }
        } else if (key.equalsIgnoreCase(DISPLAY)) {
            // Only GONE and VISIBLE map to "none" and "block"; an INVISIBLE view falls through and
            // reads back as "".
            if (view.getVisibility() == View.GONE) {
                return "none";
            } else if (view.getVisibility() == View.VISIBLE) {
                return "block";
            }
        } else if (key.equalsIgnoreCase(LEFT)) {
            ret = px2dp(getLeft(view)) + "";
        } else if (key.equalsIgnoreCase(TOP)) {
            ret = px2dp(getTop(view)) + "";
        } else if (key.equalsIgnoreCase(MARGIN_TOP)) {
            // Each margin key assumes MarginLayoutParams: other params throw ClassCastException
            // and missing params throw NullPointerException.
            MarginLayoutParams mp = (MarginLayoutParams) view.getLayoutParams();
            ret = px2dp(mp.topMargin) + "";
        } else if (key.equalsIgnoreCase(MARGIN_BOTTOM)) {
            MarginLayoutParams mp = (MarginLayoutParams) view.getLayoutParams();
            ret = px2dp(mp.bottomMargin) + "";
        } else if (key.equalsIgnoreCase(MARGIN_LEFT)) {
            MarginLayoutParams mp = (MarginLayoutParams) view.getLayoutParams();
            ret = px2dp(mp.leftMargin) + "";
        } else if (key.equalsIgnoreCase(MARGIN_RIGHT)) {
            MarginLayoutParams mp = (MarginLayoutParams) view.getLayoutParams();
            ret = px2dp(mp.rightMargin) + "";
        } else if (key.equalsIgnoreCase(PADDING_LEFT)) {
            ret = px2dp(view.getPaddingLeft()) + "";
        } else if (key.equalsIgnoreCase(PADDING_RIGHT)) {
            ret = px2dp(view.getPaddingRight()) + "";
        } else if (key.equalsIgnoreCase(PADDING_TOP)) {
            ret = px2dp(view.getPaddingTop()) + "";
        } else if (key.equalsIgnoreCase(PADDING_BOTTOM)) {
            ret = px2dp(view.getPaddingBottom()) + "";
        } else if (key.equalsIgnoreCase(HEIGHT)) {
            // Negative values are the MATCH_PARENT (-1) and WRAP_CONTENT (-2) markers and are
            // returned as they are, while pixel sizes go through px2dp. Without params the result
            // is null rather than an empty string.
            LayoutParams mp = view.getLayoutParams();
            if (mp == null) {
                return null;
            }
            ret = mp.height < 0 ? mp.height + ""
                    : px2dp(mp.height) + "";
        } else if (key.equalsIgnoreCase(WIDTH)) {
            LayoutParams mp = view.getLayoutParams();
            if (mp == null) {
                return null;
            }
            ret = mp.width < 0 ? mp.width + ""
                    : px2dp(mp.width) + "";
        } else if (key.equalsIgnoreCase(ALPHA)) {
            ret = view.getAlpha() + "";
        } else if (key.equalsIgnoreCase(CLASS)) {
            ret = "";
        }

        return ret;

    }

    /**
     * Reads top as the top margin and gives 0 when the view has no margin params, matching how
     * setProperty stores top.
     */
    private static int getTop(View view) {
        LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return ((MarginLayoutParams) layoutParams).topMargin;
        } else {
            return 0;
        }
    }

    /**
     * Divides by display density and truncates, so 45 px at density 2 gives 22. A density of zero
     * or less returns the input unchanged.
     */
    public static int px2dp(int pxValue) {
        final float scale = ApplicationContext.getDensity();
        if (scale <= 0) {
            return pxValue;
        } else {
            return (int) (pxValue / scale);
        }
    }

    /**
     * Reads left as the left margin, the same place where setProperty stores it, or 0 for views
     * without margin params.
     */
    private static int getLeft(View view) {
        LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return ((MarginLayoutParams) layoutParams).leftMargin;
        } else {
            return 0;
        }
    }

    /**
     * Truncates the rounded float, so 10 at density 1.5 gives 15.5 and then 15.
     */
    public static int getPx2dpInt(int f) {
        return (int) getPx2dp(f);
    }

    /**
     * Multiplies by density and adds 0.5 so that a later int cast rounds. For example 10 at
     * density 2.75 gives 28.0. A density of zero or less returns the input unchanged.
     */
    public static float getPx2dp(float f) {
        if (ApplicationContext.getDensity() <= 0) {
            return f;
        } else {
            return f * ApplicationContext.getDensity() + 0.5f;
        }
    }

    /**
     * Works like getPx2dp but uses the scaled density, which also follows the user's font scale
     * setting.
     */
    public static float getPx2sp(float f) {
        if (ApplicationContext.getScaledDensity() <= 0) {
            return f;
        } else {
            return f * ApplicationContext.getScaledDensity() + 0.5f;
        }

    }

    /**
     * Scales by width/320 when the screen size is known, then by density. For example 16 on a 720
     * px wide screen at density 2 gives 16*720/320 = 36, then 72.5.
     */
    private static float getPx2xdp(float f) {
        if (ApplicationContext.getDensity() <= 0) {
            return f;
        } else {
            return width < 0 ? getPx2dp(f) : getPx2dp(f * width / 320);
        }

    }

    /**
     * Produces the "true" and "false" strings that getBoolean(String) reads back as true and
     * false.
     */
    public static String getBoolean(boolean value) {
        return value ? "true" : "false";
    }

    /**
     * Returns the view's current XDrawable so that color, image, radius and border settings build
     * up on it. Otherwise it returns a new one, which replaces any other kind of background once
     * the caller attaches it.
     */
    private static XDrawable getXdDrawable(View view) {
        if (view.getBackground() instanceof XDrawable) {
            XDrawable gdd = (XDrawable) view.getBackground();
            return gdd;
        } else {
            XDrawable gdd = new XDrawable();
            return gdd;
        }
    }

    /**
     * Turns an on* attribute into an action call: the attribute value names the method that
     * ActionProcessor.execView runs when the event fires, optionally with arguments captured when
     * the listener was made.
     */
    private static class SimpleEventListener implements OnEventListener {

        private UMEventArgs _orginal = null;
        private String _method = "";

        public SimpleEventListener(String method, UMEventArgs orginal) {
            this._method = method;
            this._orginal = orginal;
        }

        @Override
        public void onEvent(View o, UMEventArgs e) {
            // Nothing runs when the method name is empty. With event arguments, a new UMEventArgs
            // for the event's activity is filled with the stored arguments first and the event's
            // second, so an event key overrides a stored key with the same name. With no event
            // arguments, the stored arguments are passed, or null if there are none.
            if (!TextUtils.isEmpty(_method)) {
                UMEventArgs re = null;
                if (e != null) {
                    re = UMEventArgs.obtain(e.getUMActivity());
                    if (_orginal != null) {
                        for (String key : _orginal.keySet()) {
                            re.put(key, _orginal.get(key));
                        }
                    }
                    for (String key : e.keySet()) {
                        re.put(key, e.get(key));
                    }
                    ActionProcessor.execView(o, _method, re);
                } else {
                    if (_orginal != null) {
                        ActionProcessor.execView(o, _method, _orginal);
                    } else {
                        ActionProcessor.execView(o, _method, e);
                    }
                }
            }
        }

    }

    /**
     * If lp is already RelativeLayout params, it is changed in place and the same object is
     * returned. Otherwise the constructor call binds to the ViewGroup.LayoutParams overload
     * because of lp's declared type and copies only width and height, so the four margins are
     * copied by hand.
     */
    public static RelativeLayout.LayoutParams convertToRelativeLayoutParamsAndSetToFill(LayoutParams lp) {
        RelativeLayout.LayoutParams realLayoutParams;
        if (lp instanceof RelativeLayout.LayoutParams) {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
            realLayoutParams = (RelativeLayout.LayoutParams) lp;
        } else {
            realLayoutParams = new RelativeLayout.LayoutParams(lp);
            realLayoutParams.width = LayoutParams.MATCH_PARENT;
            realLayoutParams.height = LayoutParams.MATCH_PARENT;
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                MarginLayoutParams larayout = (MarginLayoutParams) lp;
                realLayoutParams.leftMargin = larayout.leftMargin;
                realLayoutParams.rightMargin = larayout.rightMargin;
                realLayoutParams.topMargin = larayout.topMargin;
                realLayoutParams.bottomMargin = larayout.bottomMargin;
            }
        }
        return realLayoutParams;
    }

}
