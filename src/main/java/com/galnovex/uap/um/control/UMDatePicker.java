/*
 * Date picker control that keeps the chosen year, month and day as strings, with a 1-based month,
 * and shows them either inline or through a DatePickerDialog, depending on the "style" property.
 * setProperty updates these fields and then creates or updates the dialog, or re-initializes the
 * inline picker with a change listener, before forwarding the key to the ThirdControl in mControl.
 * When the user picks a date, both paths store "year-month-day" in the activity's UMContext under
 * the bound field name or under "date", then fire "onchange" with the shared args. The context
 * passed to the constructor must be a UMActivity.
 */
package com.galnovex.uap.um.control;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMDatePickerBinder;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.DateFormatUtil;

import java.util.Calendar;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UMDatePicker extends DatePicker implements UMControl, IBindingAble {

    /**
     * Year, month and day are held as strings, and the month is 1-based here, while the Android
     * picker and dialog take 0-based months, which is the reason for the -1 and +1 conversions
     * below.
     */
    private String mYear = null;
    private String mMonth = null;
    private String mDay = null;
    /**
     * Values of the "style" property: 1 uses a dialog, and 2, the default, shows the picker
     * inline.
     */
    private final int STYLE_DALOG = 1;
    private final int STYLE_SHOWIN = 2;
    private int style = STYLE_SHOWIN;
    private DatePickerDialog datdialog = null;
    private Context mContext = null;

    private boolean isCurrentDate = false;
    private UMActivity activity = null; // umcontext的activity
    int halign, valign;
    /**
     * A single args object is created in the constructor and reused for every onchange event.
     */
    private UMEventArgs args = null;
    protected ThirdControl mControl = null;
    private String timeFormat = "yyyy-MM-dd";
    private String label;

    public UMDatePicker(Context context) {
        super(context);
        mControl = new ThirdControl(this);
        mContext = context;
        // The cast requires the context to be a UMActivity, and both args and the UMContext writes
        // depend on it.
        activity = (UMActivity) mContext;
        args = new UMEventArgs(activity);
        setCurrentDate();
    }

    @Override
    public void setEvent(String e, OnEventListener event) {
        this.mControl.setEvent(e, event);
    }

    @Override
    public void init() {
        // Refresh the fields to today, turning Calendar's 0-based month into a 1-based one, before
        // handing off to mControl.init.
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);// 年份
        int month = ca.get(Calendar.MONTH);// 月份
        int day = ca.get(Calendar.DAY_OF_MONTH);// 日期

        if (month <= 11) {
            month = month + 1;
        } else {
            month = month;
        }
        mYear = String.valueOf(year);
        mMonth = String.valueOf(month);
        mDay = String.valueOf(day);
        mControl.init();
    }

    @Override
    public void setup() {
        this.mControl.setup();
    }

    @Override
    public void setProperty(String key, String property) {
        // "format", "style" and "readonly" stop here without touching the picker or reaching
        // mControl; style must be an integer string or Integer.valueOf throws
        // NumberFormatException.
        if (key.equals("format")) {
            timeFormat = property;
        } else if (key.equals("style")) {
            style = Integer.valueOf(property);
        } else if (key.equals("readonly")) {
            if (property.equals("true")) {
                this.setEnabled(false);
            } else if (property.equals("false")) {
                this.setEnabled(true);
            }
        } else {
            if (key.equals("disabled")) {
                if (property.equalsIgnoreCase("disabled")) {
                    this.setEnabled(false);
                } else {
                    this.setEnabled(true);
                }
            } else if (key.equals("year")) {
                mYear = new String(property);
            } else if (key.equals("month")) {
                mMonth = new String(property);
            } else if (key.equals("day")) {
                mDay = new String(property);
            } else if (key.equals("current-date")) {
                // setCurrentDate runs whatever the parsed flag is, and it resets only the fields,
                // not the widget.
                isCurrentDate = Boolean.parseBoolean(property);
                setCurrentDate();
            }

            // Runs after every other key, so the dialog exists only once "style" is 1 and a later
            // property arrives; the fields must parse as integers or parseInt throws.
            if (style == STYLE_DALOG) {
                if (datdialog == null) {
                    datdialog = new DatePickerDialog(mContext, onDateSetListener, Integer.parseInt(mYear),
                            Integer.parseInt(mMonth) - 1, Integer.parseInt(mDay));
                } else {
                    datdialog.updateDate(Integer.parseInt(mYear), Integer.parseInt(mMonth) - 1, Integer.parseInt(mDay));
                }
            } else if (style == STYLE_SHOWIN) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Inline mode hides the calendar view.
                    setCalendarViewShown(false);
                }

                if (mYear != null && mMonth != null && mDay != null) {
                    // Re-initializes the widget with the stored date and installs a fresh listener
                    // each time this branch runs.
                    this.init(Integer.parseInt(mYear), Integer.parseInt(mMonth) - 1, Integer.parseInt(mDay),
                            new OnDateChangedListener() {
                                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    String timeMonth = String.valueOf(monthOfYear + 1);
                                    String timeDay = String.valueOf(dayOfMonth);
                                    String timeYear = String.valueOf(year);
                                    // Acts only when the picked date differs from the stored
                                    // fields, and then stores and publishes it.
                                    if (!(mYear.endsWith(timeYear) && mMonth.equals(timeMonth) && mDay.equals(timeDay))) {
                                        mYear = timeYear;
                                        mMonth = timeMonth;
                                        mDay = timeDay;
                                        // The bound field name comes from the UMContext, and an
                                        // empty name falls back to the "date" key, both for args
                                        // and for the stored value.
                                        String bindfield = activity.getUMContext().getString("bindfield");
                                        if (!bindfield.equalsIgnoreCase("")) {
                                            args.put(bindfield, mYear + "-" + mMonth + "-" + mDay);
                                            activity.getUMContext().setValue(bindfield, mYear + "-" + mMonth + "-" + mDay);
                                        } else {
                                            args.put("date", mYear + "-" + mMonth + "-" + mDay);
                                            activity.getUMContext().setValue("date", mYear + "-" + mMonth + "-" + mDay);
                                        }
                                        mControl.onEvent("onchange", view, args);
                                    }
                                }
                            });
                }
            }
            // Every key except format, style and readonly is forwarded, including year, month, day
            // and current-date.
            mControl.setProperty(key, property);
        }
    }

    @Override
    public void setProperty(UMAttributeSet properties) {
        mControl.setProperty(properties);
    }

    /**
     * The dialog path turns the 0-based month back into a 1-based one and publishes the date the
     * same way as the inline listener, but it reads bindfield from args instead of from the
     * UMContext.
     */
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            mYear = String.valueOf(year);
            mMonth = String.valueOf(monthOfYear + 1);
            mDay = String.valueOf(dayOfMonth);

            String bindfield = args.getString("bindfield", "");
            if (!bindfield.equalsIgnoreCase("")) {
                args.put(bindfield, mYear + "-" + mMonth + "-" + mDay);
                activity.getUMContext().setValue(bindfield, mYear + "-" + mMonth + "-" + mDay);
            } else {
                args.put("date", mYear + "-" + mMonth + "-" + mDay);
                activity.getUMContext().setValue("date", mYear + "-" + mMonth + "-" + mDay);
            }
            mControl.onEvent("onchange", datePicker, args);
        }
    };

    /**
     * Fills the fields from the current clock with a 1-based month, without updating the widget
     * itself.
     */
    public void setCurrentDate() {
        Calendar ca = Calendar.getInstance();
        mYear = "" + ca.get(Calendar.YEAR);
        mMonth = "" + (ca.get(Calendar.MONTH) + 1);
        mDay = "" + ca.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 显示dateView，只有style="dialog"时有效
     */
    public void show() {
        // Does nothing unless setProperty created a dialog in dialog style.
        if (datdialog != null) {
            datdialog.show();
        }
    }

    public void setUMDataPickerTitle(String label) {
        this.label = label;
        // Only an existing dialog gets the title; the dialog creation in setProperty does not
        // apply the stored label.
        if (datdialog != null) {
            datdialog.setTitle(this.label);
        }
    }

    public String getUMDataPickerTitle() {
        return label;
    }

    public String getValue() {
        // Joins the fields with the current time of day, unpadded, then formats with "yyyy-MM-dd",
        // so only the date part reaches the caller.
        Calendar ca = Calendar.getInstance();
        int h = ca.get(Calendar.HOUR_OF_DAY);
        int m = ca.get(Calendar.MINUTE);
        int s = ca.get(Calendar.SECOND);
        String date = mYear + "-" + mMonth + "-" + mDay + " " + h + ":" + m + ":" + s;
        return DateFormatUtil.formatToString(date, "yyyy-MM-dd");
    }

    public void setDate(String date) {
        // Parses with the "format" property's pattern, stores a 1-based month and moves the widget
        // with the 0-based one.
        Date dat = DateFormatUtil.formatToData(date, timeFormat);
        Calendar ca = Calendar.getInstance();
        ca.setTime(dat);
        int year = ca.get(Calendar.YEAR);// 年份
        int month = ca.get(Calendar.MONTH);// 月份
        int day = ca.get(Calendar.DAY_OF_MONTH);// 日期
        mYear = String.valueOf(year);
        mMonth = String.valueOf(month + 1);
        mDay = String.valueOf(day);
        this.updateDate(year, month, day);

    }

    public void changeDatePickerButtons() {
        ((LinearLayout) super.getChildAt(0)).getChildCount();
    }

    @Override
    public String getProperty(String key) {
        if (key.equals("value")) {
            return getValue();
        } else if (key.equals("year")) {
            // Stored strings take priority, and only when mYear is empty do year, month and day
            // fall back to the widget's getters.
            return TextUtils.isEmpty(mYear) ? "" + this.getYear() : mYear;
        } else if (key.equals("month")) {
            return TextUtils.isEmpty(mYear) ? "" + this.getMonth() : mMonth;
        } else if (key.equals("day")) {
            return TextUtils.isEmpty(mYear) ? "" + this.getDayOfMonth() : mDay;
        } else {
            // Any other key is answered by mControl.
            return mControl.getProperty(key);
        }

    }

    /**
     * 下面是Binder相关的方法
     */

    @Override
    public String getAllProperty() {
        // Returns mControl's string form.
        return mControl.toString();
    }

    @Override
    public IBinder getBinder(boolean refresh) {
        // Binder lookup is delegated to mControl with UMDatePickerBinder as the binder type, and
        // refresh is passed through unchanged.
        return mControl.getBinder(this, UMDatePickerBinder.class, refresh);
    }

    @Override
    public IBinder getBinder() {
        return this.mControl.getBinder(this, UMDatePickerBinder.class);
    }

    @Override
    public void setBinder(IBinder binder) {
        // The binder is kept by mControl.
        this.mControl.setBinder(binder);
    }
}
