/*
 * Edit-text date field that shows a date string, opens a picker dialog on tap and clears itself on
 * long press. Properties arrive through setProperty: "value" splits a date from an optional time
 * part, "format" sets how the date is shown, and other keys toggle the enabled state, are stored
 * in map or go to the parent. writeValue is the write path: it updates the text, re-attaches any
 * stored time part, pushes the value to the binder and fires "onchange" through mControl when the
 * value changed. getProperty("value") rebuilds the full value from the stored date and time part.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEditText;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.WriteValueAble;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.control.calendar.DateTimePickDialogUtil;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.util.DateFormatUtil;

import java.util.HashMap;

public class UMDateEdit extends UMEditText implements UMControl, WriteValueAble {
    /**
     * Tokens of the last "value" property split on spaces; index 1, when present, is the time part
     * that writeValue and getProperty re-attach to the date.
     */
    private String[] dateStr;
    private boolean canEditable = true;
    private boolean canUse = true;
    private HashMap<String, String> map = new HashMap<String, String>();
    /**
     * Starts at 99, and each "format" call that matches a listed pattern adds that pattern's step,
     * so the total builds up over repeated calls: "yyyy-MM" set once gives 103.
     */
    private int DATE_STYLE = 99;
    private String format;
    /**
     * Date part only, without time; set by the "value" property and by writeValue.
     */
    private String date = "";
    String time = "00:00:00";
    private DateTimePickDialogUtil datdialog;

    public UMDateEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public UMDateEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Only this constructor registers the click and long-click listeners; canUse and canEditable
     * still hold their true defaults here because no property has been applied yet.
     */
    public UMDateEdit(Context context) {
        super(context);
        init(context);
        if (canUse) {
            if (canEditable) {
                this.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setOnClick();
                    }
                });
                this.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // Long press clears the value through writeValue, so the binder and
                        // onchange both see an empty date.
                        writeValue("");
                        return true;
                    }
                });
            } else {
                Toast.makeText(getContext(), "目前处于只读状态，无法更新日期！", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void setEvent(String e, OnEventListener event) {
        this.mControl.setEvent(e, event);
    }

    @Override
    public void init() {
        this.mControl.init();
    }

    @Override
    public void setup() {
        this.mControl.setup();
    }

    @Override
    public void writeValue(String value) {
        // Read before setText so that the change check compares the previous text with the new
        // value.
        String oldtime = getText().toString();
        date = value;
        this.setText(value);

        // Re-attach the time part from the last "value" property to both sides: with dateStr[1]
        // equal to "08:30:00", writeValue of D compares and binds "D 08:30:00".
        if (dateStr != null && dateStr.length > 1) {
            time = dateStr[1].toString();
            oldtime = oldtime + " " + time;
            value = value + " " + time;
        }

        // The binder receives the full date-time pattern, whatever the display format is.
        IBinder binder = getBinder();
        if (binder != null)
            binder.dataCollect(DateFormatUtil.formatToString(value, "yyyy-MM-dd HH:mm:ss"));

        // 触发onchange事件
        if (!oldtime.equals(value)) {
            // The context must be a UMActivity here or the cast throws.
            UMEventArgs e = UMEventArgs.obtain((UMActivity) this.getContext());
            // An empty old value is passed as is; a non-empty one is normalized to the full
            // date-time pattern.
            if (TextUtils.isEmpty(oldtime)) {
                e.put("oldvalue", oldtime);
            } else {
                oldtime = DateFormatUtil.formatToString(oldtime, "yyyy-MM-dd HH:mm:ss");
                e.put("oldvalue", oldtime);
            }
            if (TextUtils.isEmpty(value)) {
                value = DateFormatUtil.formatToString(value, "yyyy-MM-dd HH:mm:ss");
                e.put("newvalue", value);
            } else {
                value = DateFormatUtil.formatToString(value, "yyyy-MM-dd HH:mm:ss");
                e.put("newvalue", value);
            }

            this.mControl.onEvent("onchange", this, e);
        }
    }

    @Override
    public void setProperty(String key, String value) {
        // Only the first token is kept in date; the text is reformatted here only when a format is
        // already set and the value has no time part, so the order of the "format" and "value"
        // calls matters.
        if (key.equals("value")) {
            dateStr = value.split(" ");
            date = dateStr[0].toString();
            if (!TextUtils.isEmpty(format) && !value.contains(" ")) {
                value = DateFormatUtil.formatToString(value, format);
                this.setText(value);
            }
        } else if (key.equals("format")) {
            this.format = value;

            if (value.equalsIgnoreCase("yyyy-MM-dd")) {
                DATE_STYLE += 1;
            } else if (value.equalsIgnoreCase("yyyy-M-d")) {
                DATE_STYLE += 2;
            } else if (value.equalsIgnoreCase("yy-M-d")) {
                DATE_STYLE += 3;
            } else if (value.equalsIgnoreCase("yyyy-MM")) {
                DATE_STYLE += 4;
            } else if (value.equalsIgnoreCase("yyyy年M月d日")) {
                DATE_STYLE += 5;
            } else if (value.equalsIgnoreCase("yyyy年M月")) {
                DATE_STYLE += 6;
            } else if (value.equalsIgnoreCase("M月d日")) {
                DATE_STYLE += 7;
            }

            // Reformat an already stored date with the new pattern so the shown text follows the
            // format.
            if (!TextUtils.isEmpty(date)) {
                this.setText(DateFormatUtil.formatToString(date, format));
            }

            this.map.put(key, value);

        } else {
            // "disabled" also changes canUse, and because it is not part of the chain below it
            // reaches super.setProperty as well.
            if (key.equals("disabled")) {
                if (value.equalsIgnoreCase("disabled")) {
                    this.setEnabled(false);
                    this.canUse = false;
                } else {
                    this.setEnabled(true);
                    this.canUse = true;
                }
            }

            if (key.equals("readonly")) {
                // Only the exact strings "true" and "false" change the state; any other value
                // leaves the enabled flag as it was.
                if (value.equals("true")) {
                    this.setEnabled(false);
                } else if (value.equals("false")) {
                    this.setEnabled(true);
                }
            } else if (key.equalsIgnoreCase("show-style")) {
                // show-style, min and max are only recorded in map and never passed to the parent.
                this.map.put(key, value);
            } else if (key.equalsIgnoreCase("min")) {
                this.map.put(key, value);
            } else if (key.equalsIgnoreCase("max")) {
                this.map.put(key, value);
            } else {
                super.setProperty(key, value);
            }
        }
    }

    @Override
    public void setProperty(UMAttributeSet properties) {
        // onchange and then value are taken out and handled first through this class's own
        // setProperty, before the remaining attributes go to the parent.
        if (properties.containsKey("onchange")) {
            this.setProperty("onchange", properties.pop("onchange"));
        }

        if (properties.containsKey("value")) {
            this.setProperty("value", properties.pop("value"));
        }
        super.setProperty(properties);
    }

    private void init(Context context) {
        this.setPadding(this.getPaddingLeft(), 0, this.getPaddingRight(), 0);
        // Without touch focus, a tap does not put the field into typing mode and goes to the click
        // listener instead.
        this.setFocusableInTouchMode(false);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    @SuppressLint("InlinedApi")
    public void setOnClick() {
        // The dialog is created once and reused, and the context must be an Activity for the cast.
        if (datdialog == null) {
            datdialog = new DateTimePickDialogUtil((Activity) getContext());
        }

        // Reapply background and border-radius from the stored properties before opening the
        // dialog.
        String background = this.mControl.getProperty("background");
        if (!TextUtils.isEmpty(background)) {
            this.setProperty("background", background);
        }

        String borderradius = this.mControl.getProperty("border-radius");
        if (!TextUtils.isEmpty(borderradius)) {
            this.setProperty("border-radius", borderradius);
        }

        // The current text and format seed the dialog's starting value.
        datdialog.dateTimePicKDialog(this, 2, getText().toString(), format);
    }

    @Override
    public String getProperty(String name) {
        if (name.equals("value")) {
            // Returns the date joined with the stored time part and formatted with format.
            if (dateStr != null && dateStr.length > 1) {
                return DateFormatUtil.formatToString(date + " " + dateStr[1].toString(), format);
            } else {
                return DateFormatUtil.formatToString(date, format);
            }
        } else if (name.equalsIgnoreCase("type")) {
            return "date";
        } else {
            return super.getProperty(name);
        }
    }
}
