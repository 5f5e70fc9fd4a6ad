/*
 * Text input control that routes property strings, event names and data binding through a shared
 * ThirdControl helper, and adds input-specific properties of its own. Text changes flow through
 * the textWatcher field, which init attaches. Through its UMEditTextWatcher superclass, that
 * watcher pushes each changed value into the binder and fires oninput. Programmatic setText calls
 * suppress that event by toggling isOpenWatch. Focus changes shift the owning window by a
 * configured keyboard offset, and losing focus fires onblur. Several methods cast the context to
 * UMActivity, so the view must live in one.
 */
package com.galnovex.uap.um.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMTextBinder;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.UMWindow;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 文本输入框
 */
public class UMEditText extends EditText implements UMControl , IBindingAble {

    /**
     * Event name fired by UMEditTextWatcher after a real text change; it is public because the
     * watcher reads it from its own class.
     */
    public static final String ONWATCHER = "oninput";
    /**
     * Event name fired through mControl each time this field loses focus.
     */
    private static final String ONBLUR = "onblur";

    /**
     * Text colour applied in init and restored when setEditTextReadOnly clears read-only mode.
     */
    protected static final int defaultColor = Color.parseColor("#3c3c3c");

    protected Object element;
    protected boolean enabled;
    protected int id;
    protected String width;
    protected String height;
    protected String type;
    protected boolean visible;
    protected boolean display;

    /**
     * Text before and after the latest edit, written by textWatcher and compared in its
     * afterTextChanged to skip callbacks where nothing changed.
     */
    public String oldValue = "";
    public String newValue = "";

    /**
     * Rebuilt on every onTextChanged from the activity's event pool; here it is only filled and
     * logged.
     */
    private UMEventArgs args;
    /**
     * Last focus state seen in onFocusChanged, returned by focusable().
     */
    private boolean isfocusable;

    /**
     * Pixel offset from the KeyBoardOffset property. Focus changes move the window only after
     * isOffset has been set by that property.
     */
    protected int mOffset = 0;
    private boolean isOffset;
    /**
     * No-op listener registered on the window page the first time an offset is applied, then kept
     * so it is not registered again.
     */
    private UMWindow.onKybdsChangeListener mListener;

    private IBinder mBinder = null;

    private final static String TAG = "UMEditText";
    /**
     * Position used by the most recent insertContent call.
     */
    private int insetIndex;
    /**
     * Read by UMEditTextWatcher: while false, edits still reach the binder, but oninput is not
     * fired unless UMEditTextWatcher.isopen is set.
     */
    private boolean isOpenWatch = true;
    
    public boolean isOpenWatch() {
		return isOpenWatch;
	}

	public void setOpenWatch(boolean isOpenWatch) {
		this.isOpenWatch = isOpenWatch;
	}

	private Context mContext;
    /**
     * Each override calls super first. So in afterTextChanged the base watcher has already pushed
     * the text to the binder and fired oninput before collectData runs.
     */
    public TextWatcher textWatcher = new UMEditTextWatcher(this) {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            super.beforeTextChanged(s, start, count, after);
            oldValue = s.toString();
            Log.d(TAG, "beforeTextChanged - " + s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            super.onTextChanged(s, start, before, count);
            // The cast assumes a UMActivity context; any other context throws ClassCastException
            // on every text change.
            args = UMEventArgs.obtain((UMActivity) getContext());
            args.put("oldvalue", oldValue);
            newValue = s.toString();
            args.put("newvalue", newValue);
            Log.d(TAG, "onTextChanged - " + args.toJSONObject().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // Callbacks where the before and after strings match skip collection.
            if (!oldValue.equals(newValue))
                collectData(s.toString());
        }
    };

    public ThirdControl mControl = new ThirdControl(this);

    /**
     * 采集数据
     */
    private void collectData(String str) {
        // Pushes the text only when a binder exists and is set to collect automatically; with no
        // binder nothing happens.
        IBinder binder = this.getBinder();
        if (binder == null)
            return;
        if (binder.isAutoCollect())
            binder.dataCollect(str);
    }

    /**
     * 设置只读属性
     */
    public static void setEditTextReadOnly(TextView tv, boolean flag) {
        // Read-only mode greys the text and, for EditText only, hides the cursor and blocks focus
        // by touch or keys; any other TextView only changes colour.
        if (flag) {
            tv.setTextColor(tv.getResources().getColor(android.R.color.darker_gray));
            if (tv instanceof EditText) {
                tv.setCursorVisible(false);
                tv.setFocusable(false);
                tv.setFocusableInTouchMode(false);
            }
        } else {
            tv.setTextColor(defaultColor);
            if (tv instanceof EditText) {
                tv.setCursorVisible(true);
                tv.setFocusable(true);
                tv.setFocusableInTouchMode(true);
            }
        }

    }

    /**
     * 设置最大长度
     */
    public void setMaxLength(int max) {
        // Replaces every existing input filter with a single length cap, so filters set earlier
        // are dropped.
        InputFilter[] filters = {new InputFilter.LengthFilter(max)};
        this.setFilters(filters);
    }

    public UMEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public UMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public UMEditText(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
    	  // With the watch off during super.setText, programmatic updates still reach the binder
    	  // through the watcher but do not fire oninput; the watch is switched back on right
    	  // after.
    	  setOpenWatch(false);
    	super.setText(text, type);
    	  setOpenWatch(true);
    }
    
    
    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The window is shifted by mOffset on focus and reset to zero on blur, so the shift lasts
        // only while this field has focus.
        if (focused) {
            isfocusable = true;
            if (isOffset)
                setWindowKeyBoardOffset(mOffset);
        } else {
            isfocusable = false;
            if (isOffset)
                setWindowKeyBoardOffset(0);
            mControl.onEvent(ONBLUR, this, null);
        }
    }

    /**
     * Moves the window page by the negated value, e.g. an mOffset of 120 px gives
     * setKeyBoardOffset(-120). With a null activity or page nothing changes.
     */
    private void setWindowKeyBoardOffset(int value) {
        UMActivity activity = (UMActivity) getContext();
        if (activity != null) {
            UMWindow page = activity.getWindowPage();
            if (mListener == null && page != null) {
                mListener = new UMWindow.onKybdsChangeListener() {
                    @Override
                    public void onKeyBoardStateChange(int state) {

                    }
                };
                page.setOnKybdsChangeListener(mListener);
            }
            if (page != null)
                page.setKeyBoardOffset(-1 * value);
        }

    }

    public boolean focusable() {
        return isfocusable;
    }

    /*************************************** UMControl *************************************************/

    @SuppressWarnings("deprecation")
    public void init() {

        // mControl is initialised before the watcher is attached and the colour set; removing the
        // background drops the platform EditText drawable.
        mControl.init();
        // Edits made before init neither reach the binder nor fire oninput, because the watcher is
        // not yet attached.
        addTextChangedListener(textWatcher);
        setTextColor(defaultColor);
        setBackgroundDrawable(null);
    }

    public void setup() {
        mControl.setup();
    }

    public void setEvent(String name, OnEventListener listener) {
        mControl.setEvent(name, listener);
    }

    /**
     * Handles input-specific names itself and passes all others to mControl. Most names match
     * case-insensitively, but min-height must be written exactly in lower case.
     */
    public void setProperty(String name, String value) {
        if (name.equalsIgnoreCase("hideinput")) {
            // Only the exact string "true" hides the keyboard; any other value is ignored and does
            // not show it again.
            if (value.equals("true"))
                hideSoftInputMethod(this, mContext);
        } else if (name.equalsIgnoreCase("setcursor")) {
            Editable etext = getText();
            // Moves the cursor to the end of the current text; the value is ignored.
            Selection.setSelection(etext, etext.length());

        } else if (name.equals("min-height")) {
            int minheight = UMAttributeHelper.getSize(value);
            setMinHeight(minheight);

        } else if (name.equalsIgnoreCase("placeholder")) {
            setHint(value);
        } else if (name.equalsIgnoreCase("KeyBoardOffset")) {
            try {
                // isOffset is set before parsing, so if getSize throws, offsetting is still
                // enabled with an offset of zero.
                isOffset = true;
                mOffset = UMAttributeHelper.getSize(value);
            } catch (Exception e) {
                mOffset = 0;
            }
        } else if (name.equalsIgnoreCase("attr")) {
            // The value is parsed as a float horizontal text scale; a non-numeric value throws
            // NumberFormatException, which is not caught here.
            setTextScaleX(Float.parseFloat(value));
        } else if (name.equalsIgnoreCase("autofocus")) {
            // Focus is requested only when the value is exactly "autofocus", as in
            // autofocus="autofocus"; other values leave focus alone.
            if ("autofocus".equals(value)) {
                this.setFocusable(true);
                this.setFocusableInTouchMode(true);
                this.requestFocus();
            }
        } else
            mControl.setProperty(name, value);
    }

    /**
     * mControl stores the whole set first. Then at most one of padding, padding-left, padding-top,
     * padding-right, padding-bottom or autofocus is popped and applied, checked in that order. For
     * example {padding=10, padding-left=4} applies getSize("10") to all four sides and leaves
     * padding-left unapplied in the control's attributes. When none is present, the set is handed
     * to mControl a second time.
     */
    public void setProperty(UMAttributeSet attributes) {

        mControl.setProperty(attributes);
        if (mControl.getAttributes().containsKey("padding")) {
            String strPadding = new String(mControl.getAttributes().pop(
                    "padding"));
            int px = UMAttributeHelper.getSize(strPadding);
            this.setPadding(px, px, px, px);
        } else if (mControl.getAttributes().containsKey(
                "padding-left")) {
            String strPadding = new String(mControl.getAttributes().pop(
                    "padding-left"));
            int px = UMAttributeHelper.getSize(strPadding);
            this.setPadding(px, this.getPaddingTop(), this.getPaddingRight(),
                    this.getPaddingBottom());
        } else if (mControl.getAttributes().containsKey(
                "padding-top")) {
            String strPadding = new String(mControl.getAttributes().pop(
                    "padding-top"));
            int px = UMAttributeHelper.getSize(strPadding);
            this.setPadding(this.getPaddingLeft(), px, this.getPaddingRight(),
                    this.getPaddingBottom());
        } else if (mControl.getAttributes().containsKey(
                "padding-right")) {
            String strPadding = new String(mControl.getAttributes().pop(
                    "padding-right"));
            int px = UMAttributeHelper.getSize(strPadding);
            this.setPadding(this.getPaddingLeft(), this.getPaddingTop(), px,
                    this.getPaddingBottom());
        } else if (mControl.getAttributes().containsKey(
                "padding-bottom")) {
            String strPadding = new String(mControl.getAttributes().pop(
                    "padding-bottom"));
            int px = UMAttributeHelper.getSize(strPadding);
            this.setPadding(this.getPaddingLeft(), this.getPaddingTop(), this
                    .getPaddingRight(), px);
        } else if (mControl.getAttributes().containsKey(
                "autofocus")) {
            String strPadding = new String(mControl.getAttributes().pop(
                    "autofocus"));
            setProperty("autofocus", strPadding);
        } else {
            mControl.setProperty(attributes);
        }

    }

    /**
     * value, content and text all return the current text, or an empty string when there is none.
     * Padding sides are converted from pixels to dp, and cursorPosition is the selection start, -1
     * when there is no selection.
     */
    public String getProperty(String name) {
        if (name.equalsIgnoreCase("value")
                || name.equalsIgnoreCase("content")
                || name.equalsIgnoreCase("text")) {
            String text = this.getText().toString();
            if (!TextUtils.isEmpty(text))
                return this.getText().toString();
            else
                return "";
        } else if (name.equalsIgnoreCase("padding-left")) {
            int pl = this.getPaddingLeft();
            return new StringBuilder(String.valueOf(UMAttributeHelper
                    .px2dp(pl))).toString();
        } else if (name.equalsIgnoreCase("padding-right")) {
            int pr = this.getPaddingRight();
            return new StringBuilder(String.valueOf(UMAttributeHelper
                    .px2dp(pr))).toString();
        } else if (name.equalsIgnoreCase("padding-top")) {
            int pt = this.getPaddingTop();
            return new StringBuilder(String.valueOf(UMAttributeHelper
                    .px2dp(pt))).toString();
        } else if (name.equalsIgnoreCase("padding-bottom")) {
            int pb = this.getPaddingBottom();
            return new StringBuilder(String.valueOf(UMAttributeHelper
                    .px2dp(pb))).toString();
        } else if (name.equalsIgnoreCase("cursorPosition")) {
            return new StringBuilder(String.valueOf(this.getSelectionStart()))
                    .toString();
        } else
            return mControl.getProperty(name);
    }

    @Override
    public void setTextSize(float size) {
        // Sizes given to this control are treated as dp rather than the platform default of sp, so
        // setTextSize(14) means 14 dp.
        super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    @Override
    public IBinder getBinder(boolean autocreate) {
        return mControl.getBinder(this, UMTextBinder.class, autocreate);
    }

    @Override
    public IBinder getBinder() {
        return mControl.getBinder(this, UMTextBinder.class);
    }

    @Override
    public void setBinder(IBinder binder) {
        mControl.setBinder(binder);

    }

    @Override
    public String getAllProperty() {
        // Copies the current text into the control's value property first, so the serialised
        // string reflects what is on screen.
        mControl.setProperty("value", this.getText().toString());
        return mControl.toString();
    }

    /**
     * 插入内容
     */
    public void insertContent(int index, String value) {
        // An index of 0 means "insert at the cursor", so this call cannot target the very start
        // unless the cursor is already there. E.g. with text abc and the cursor after b,
        // insertContent(0, "X") gives abXc.
        if (index == 0) {
            insetIndex = this.getSelectionStart();
        } else {
            insetIndex = index;
        }
        this.getText().insert(insetIndex, value);
    }

    /**
     * 关闭软键盘
     */
    public void hideSoftInputMethod(EditText editText, Context context) {
        ((UMActivity) context).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The window's soft input mode is forced to always hidden first. Then the field is stopped
        // from opening the keyboard on focus according to the API level: 16 and up uses
        // setShowSoftInputOnFocus, 14 and 15 use setSoftInputShownOnFocus, both found by
        // reflection, and older levels use TYPE_NULL input.
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        String methodName = null;
        if (currentVersion >= 16) {
            // 4.1
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= 14) {
            // 4.0
            methodName = "setSoftInputShownOnFocus";
        }

        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName,
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                // When the method is not found on the device, this takes the same TYPE_NULL route
                // as older API levels.
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
    }

}
