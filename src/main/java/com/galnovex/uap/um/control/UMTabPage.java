/*
 * Represents one page of a tabbed layout as a LinearLayout that carries a tag, an indicator label
 * and two image ids, filled in through string name/value properties. setProperty maps known names
 * onto those fields or onto the view's background, and hands every other name to mControl.
 * Lifecycle calls, events and attribute sets also go to mControl, and getAllProperty reports
 * mControl's string form rather than the fields held here.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

import java.io.IOException;
import java.io.InputStream;

public class UMTabPage extends LinearLayout implements UMControl {

    /**
     * Returned by getTag below, which overrides View.getTag with a String result. setTag(String)
     * is only an overload, so a View.setTag(Object) call stores into View's own slot, not into
     * this field.
     */
    private String tag = null;

    private String indicator = null;

    /**
     * Stays -1 until setInitImage runs or setProperty receives "initimage" in any letter case.
     */
    private int initImage = -1;

    private int selectedImage = -1;

    public UMTabPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UMTabPage(Context context) {
        super(context);
    }

    /**
     * Field initializers run after the super constructor returns, so mControl exists before any
     * setProperty or lifecycle call can reach it.
     */
    ThirdControl mControl = new ThirdControl(this);

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getIndicator() {
        return indicator;
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }

    public int getInitImage() {
        return initImage;
    }

    public void setInitImage(int initImage) {
        this.initImage = initImage;
    }

    public int getSelectedImage() {
        return selectedImage;

    }

    public void setSelectedImage(int selectedImage) {
        this.selectedImage = selectedImage;
    }

    @Override
    public void init() {
        mControl.init();

    }

    @Override
    public void setup() {
        mControl.setup();
    }

    @Override
    public void setProperty(String name, String value) {

        // The first four names are matched case-sensitively with equals, and the later ones with
        // equalsIgnoreCase. So "id" and "tag" both set the tag, and "title" and "indicator" both
        // set the indicator.
        if (name.equals("id")) {
            setTag(value);
        } else if (name.equals("title")) {
            setIndicator(value);
        } else if (name.equals("background-image")) {

            // value is a class-loader resource path, not a file path. The stream is closed in
            // finally whether or not decoding succeeds, and an IOException from close is ignored.
            ClassLoader loader = this.getClass().getClassLoader();
            InputStream inputStream = loader.getResourceAsStream(value);
            Drawable drawable;
            try {
                drawable = new BitmapDrawable(inputStream);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // nothing more to do once the bitmap is decoded
                    }
                }
            }
            this.setBackgroundDrawable(drawable);

        } else if (name.equals("background")) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for text it cannot parse.
            int color = Color.parseColor(value);
            setBackgroundColor(color);
        } else if (name.equalsIgnoreCase("tag")) {
            setTag(value);
        } else if (name.equalsIgnoreCase("indicator")) {
            setIndicator(value);
        } else if (name.equalsIgnoreCase("initimage")) {
            // Integer.parseInt throws NumberFormatException for non-numeric text such as "icon",
            // and nothing here catches it.
            setInitImage(Integer.parseInt(value));
        } else if (name.equalsIgnoreCase("selectedimage")) {
            setSelectedImage(Integer.parseInt(value));
        } else {
            mControl.setProperty(name, value);
        }

    }

    @Override
    public void setProperty(UMAttributeSet attrs) {
        mControl.setProperty(attrs);
    }

    @Override
    public void setEvent(String name, OnEventListener listener) {
        mControl.setEvent(name, listener);
    }

    @Override
    public String getProperty(String strName) {
        return null;
    }

    @Override
    public String getAllProperty() {
        return mControl.toString();
    }
}
