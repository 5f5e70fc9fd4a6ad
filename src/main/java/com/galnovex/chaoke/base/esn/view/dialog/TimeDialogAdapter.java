/*
 * Builds a bottom-sheet date and time picker from five scrolling wheels for year, month, day, hour
 * and minute. The constructors only record preset values, the mode and the year range. The wheels
 * exist only once getContentView has inflated the layout, so the getCurrent methods, visibleTitle
 * and updateDays need that call to have happened first. Scrolling the year, month, hour or minute
 * wheel calls onChanged, which rebuilds the day wheel so its length matches the chosen month. The
 * nested adapters add a unit label to each number and highlight one preset entry.
 */
package com.galnovex.chaoke.base.esn.view.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.R;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class TimeDialogAdapter extends DialogAdapter implements OnWheelChangedListener {

    private WheelView mWheelYear;
    private WheelView mWheelMonth;
    private WheelView mWheelDay;
    private WheelView mWheelHour;
    private WheelView mWheelMinute;
    private View.OnClickListener mOnClickListener;
    private int mTag;
    /**
     * Preset day and month are 1-based and year is a full year; zero in any of them means no
     * preset, and the matching wheel then starts from mCalendar.
     */
    private int day;
    private int month;
    private int year;
    private LinearLayout mLtTitle;
    /**
     * A value of -1 means no preset, so getContentView uses the hour or minute taken from
     * mCalendar.
     */
    int hour = -1;
    int minute = -1;
    private Mode mMode = Mode.NORMAL;
    /**
     * Number of years past the current year that the year wheel extends to.
     */
    private int yearNumRight = 0;

    /**
     * First year on the year wheel; only the constructor taking minYear changes it from 1900.
     */
    private int mMinYear = 1900;

    private int visibleItems = 4;

    /**
     * With no preset year and yearNumRight of 0, the year wheel runs from minYear to the current
     * year and starts on the current year.
     */
    public TimeDialogAdapter(Context context, View.OnClickListener onClickListener, int minYear) {
        super(context);
        mOnClickListener = onClickListener;
        mMinYear = minYear;
    }

    /**
     * For example, fromNowYearNum 2 in 2024 gives a year wheel from 1900 to 2026, and year 2000
     * starts it at index 100.
     */
    public TimeDialogAdapter(Context context, View.OnClickListener onClickListener, int year,
                             int month, int day, int fromNowYearNum) {
        super(context);
        mOnClickListener = onClickListener;
        this.day = day;
        this.month = month;
        this.year = year;
        this.yearNumRight = fromNowYearNum;
    }

    public TimeDialogAdapter(Context context, View.OnClickListener onClickListener, int year,
                             int month, int day, int fromNowYearNum, int hour, int minute, Mode mode) {
        super(context);
        mOnClickListener = onClickListener;
        this.day = day;
        this.month = month;
        this.year = year;
        this.yearNumRight = fromNowYearNum;
        this.hour = hour;
        this.mMode = mode;
        this.minute = minute;
    }

    public TimeDialogAdapter(Context context, View.OnClickListener onClickListener, Mode mode) {
        super(context);
        mOnClickListener = onClickListener;
        mMode = mode;
    }

    public TimeDialogAdapter(Context context, View.OnClickListener onClickListener, Mode mode, int visibleItems) {
        super(context);
        mOnClickListener = onClickListener;
        mMode = mode;
        this.visibleItems = visibleItems;
    }

    public TimeDialogAdapter(Context context, View.OnClickListener onClickListener) {
        this(context, onClickListener, Mode.NORMAL);
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * getContentView has already set mCalendar's year to mMinYear, so with mMinYear 1900 an index
     * of 124 gives 2024.
     */
    public int getCurrentYear() {
        return mCalendar.get(Calendar.YEAR) + mWheelYear.getCurrentItem();
    }

    /**
     * Returns a 0-based month, as Calendar.MONTH does, unlike the 1-based month argument the
     * constructors take.
     */
    public int getCurrentMonth() {
        return mWheelMonth.getCurrentItem();
    }

    /**
     * The day wheel starts at 1, so index 0 is day 1.
     */
    public int getCurrentDay() {
        return mWheelDay.getCurrentItem() + 1;
    }

    /**
     * The hour and minute wheels start at 0, so the index is the value itself.
     */
    public int getCurrentHour() {
        return mWheelHour.getCurrentItem();
    }

    public int getCurrentMinute() {
        return mWheelMinute.getCurrentItem();
    }

    public int getTag() {
        return mTag;
    }

    public void setTag(int tag) {
        mTag = tag;
    }

    /**
     * Taken when the adapter is created. Its month, day, hour and minute supply the default
     * positions and highlighted entries, and getContentView overwrites its year with mMinYear.
     */
    private Calendar mCalendar = (Calendar) Calendar.getInstance().clone();

    /**
     * Works only after getContentView has assigned mLtTitle.
     */
    public void visibleTitle() {
        mLtTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public int getDialogTheme() {
        return R.style.action_sheet;
    }

    @Override
    public View getContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ckp_dialog_time, null);
        mLtTitle = (LinearLayout) view.findViewById(R.id.lt_title);
        // Cancel and confirm share one listener, which tells them apart by the clicked view.
        view.findViewById(R.id.tv_time_cancel).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.tv_time_ok).setOnClickListener(mOnClickListener);
        mWheelYear = (WheelView) view.findViewById(R.id.year);
        mWheelMonth = (WheelView) view.findViewById(R.id.month);
        mWheelDay = (WheelView) view.findViewById(R.id.day);
        mWheelHour = (WheelView) view.findViewById(R.id.hour);
        mWheelMinute = (WheelView) view.findViewById(R.id.minute);

        // year
        mCalendar.set(Calendar.YEAR, mMinYear);
        int nowYear = Calendar.getInstance().get(Calendar.YEAR);
        // Example: current year 2024, yearNumRight 2 and mMinYear 1900 give rightOffset 126. That
        // makes 127 entries from 1900 to 2026, and the last one is highlighted.
        int rightOffset = nowYear + yearNumRight - mCalendar.get(Calendar.YEAR);
        mWheelYear.setVisibleItems(visibleItems);
        mWheelYear.setViewAdapter(new YearAdapter(mContext, mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.YEAR) + rightOffset, rightOffset));
        // A preset year changes only the starting index; the highlighted entry stays at the end of
        // the range.
        if (year != 0) {
            rightOffset = year - mCalendar.get(Calendar.YEAR);
        }
        mWheelYear.setCurrentItem(rightOffset);
        mWheelYear.addChangingListener(this);
        // month
        mWheelMonth.setViewAdapter(new MonthAdapter(mContext, 1, 12, mCalendar.get(Calendar.MONTH)));
        mWheelMonth.setVisibleItems(visibleItems);
        // Starts on the month in mCalendar, which is 0-based, while a preset month is 1-based and
        // so is reduced by one.
        mWheelMonth.setCurrentItem(mCalendar.get(Calendar.MONTH));
        if (month != 0) {
            mWheelMonth.setCurrentItem(month - 1);
        }
        mWheelMonth.addChangingListener(this);
        // Must run after the year and month wheels are positioned, because it reads them to size
        // the day wheel. The day wheel has no adapter until this call, so its current item is set
        // only afterwards.
        updateDays();
        // day
        mWheelDay.setVisibleItems(visibleItems);
        // Index is the day minus one, so day 15 sits at index 14.
        mWheelDay.setCurrentItem(mCalendar.get(Calendar.DAY_OF_MONTH) - 1);
        if (day != 0) {
            mWheelDay.setCurrentItem(day - 1);
        }
        // hour
        mWheelHour.setViewAdapter(new HourAdapter(mContext, 0, 23, mCalendar.get(Calendar.HOUR_OF_DAY)));
        if (hour != -1) {
            mWheelHour.setCurrentItem(hour);
        } else {
            mWheelHour.setCurrentItem(mCalendar.get(Calendar.HOUR_OF_DAY));
        }
        mWheelHour.setVisibleItems(visibleItems);
        mWheelHour.addChangingListener(this);
        // minute
        mWheelMinute.setViewAdapter(new MinuteAdapter(mContext, 0, 59, mCalendar.get(Calendar.MINUTE)));
        if (minute != -1) {
            mWheelMinute.setCurrentItem(minute);
        } else {
            mWheelMinute.setCurrentItem(mCalendar.get(Calendar.MINUTE));
        }
        mWheelMinute.setVisibleItems(visibleItems);
        mWheelMinute.addChangingListener(this);
        // Only these visibilities are set. NORMAL leaves the visibility the layout defines, HOUR
        // forces the time wheels visible beside the date, and HOUR_AND_MINUTE also hides the three
        // date wheels.
        if (mMode == Mode.HOUR) {
            mWheelHour.setVisibility(View.VISIBLE);
            mWheelMinute.setVisibility(View.VISIBLE);
        } else if (mMode == Mode.HOUR_AND_MINUTE) {
            mWheelHour.setVisibility(View.VISIBLE);
            mWheelMinute.setVisibility(View.VISIBLE);
            mWheelDay.setVisibility(View.GONE);
            mWheelMonth.setVisibility(View.GONE);
            mWheelYear.setVisibility(View.GONE);
        }


        mWheelYear.setDrawShadow(false);
        mWheelMonth.setDrawShadow(false);
        mWheelDay.setDrawShadow(false);
        mWheelHour.setDrawShadow(false);
        mWheelMinute.setDrawShadow(false);
        return view;
    }


    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        updateDays();
    }

    private void updateDays() {
        // Works on a copy so that mCalendar's year stays at mMinYear. Adding the wheel index to
        // mCalendar itself would add the index again on every change.
        Calendar calendar = (Calendar) mCalendar.clone();
        // start from the first day so that changing year/month does not roll over into the next month
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Year is mMinYear plus the wheel index, the same sum getCurrentYear uses.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + mWheelYear.getCurrentItem());
        calendar.set(Calendar.MONTH, mWheelMonth.getCurrentItem());
        // For example, year 2023 and month index 1 give 28, while 2024 gives 29.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The highlighted index always comes from mCalendar's day, whatever month is chosen.
        mWheelDay.setViewAdapter(new DayAdapter(mContext, 1, days, mCalendar.get(Calendar.DAY_OF_MONTH) - 1));
        // Keeps the selected day within the new month. Day 31 (index 30) moved to a 30-day month
        // gives min(30, 31) = 30, so the wheel scrolls to index 29.
        int current = Math.min(days, mWheelDay.getCurrentItem() + 1);
        mWheelDay.setCurrentItem(current - 1, true);
    }

    @Override
    public int getWindowAnimations() {
        return R.style.action_sheet_animation;
    }

    @Override
    public int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Chooses which wheels getContentView forces visible or hides.
     */
    public enum Mode {
        NORMAL(0), HOUR(1), HOUR_AND_MINUTE(2);
        private int mIntValue;

        Mode(int intValue) {
            mIntValue = intValue;
        }

        int getIntValue() {
            return mIntValue;
        }
    }

    class MinuteAdapter extends UnitAdapter {
        protected MinuteAdapter(Context context, int minValue, int maxValue, int currentValue) {
            super(context, minValue, maxValue, currentValue);
        }

        @Override
        public CharSequence getItemText(int index) {
            // Appends the unit string resource to the number the numeric adapter produces; the
            // other unit adapters below do the same with their own unit.
            return super.getItemText(index) + context.getString(R.string.time_dialog_min);
        }
    }

    class HourAdapter extends UnitAdapter {
        protected HourAdapter(Context context, int minValue, int maxValue, int currentValue) {
            super(context, minValue, maxValue, currentValue);
        }

        @Override
        public CharSequence getItemText(int index) {
            return super.getItemText(index) + context.getString(R.string.time_dialog_hour);
        }
    }

    class DayAdapter extends UnitAdapter {

        protected DayAdapter(Context context, int minValue, int maxValue, int currentValue) {
            super(context, minValue, maxValue, currentValue);
        }

        @Override
        public CharSequence getItemText(int index) {
            return super.getItemText(index) + context.getString(R.string.time_dialog_day);
        }
    }

    class MonthAdapter extends UnitAdapter {

        protected MonthAdapter(Context context, int minValue, int maxValue, int currentValue) {
            super(context, minValue, maxValue, currentValue);
        }

        @Override
        public CharSequence getItemText(int index) {
            return super.getItemText(index) + context.getString(R.string.time_dialog_month);
        }
    }

    class YearAdapter extends UnitAdapter {

        protected YearAdapter(Context context, int minValue, int maxValue, int currentValue) {
            super(context, minValue, maxValue, currentValue);
        }

        @Override
        public CharSequence getItemText(int index) {
            return super.getItemText(index) + context.getString(R.string.time_dialog_year);
        }
    }

    /**
     * Base for the unit adapters. It sets the text size and colours the one item whose index
     * matches the preset.
     */
    class UnitAdapter extends NumericWheelAdapter {

        /**
         * mCurrentValue is a wheel index, not a displayed value. For the year wheel it is
         * rightOffset, and for months it is the 0-based month. mCurrentItem holds the index of the
         * item being built.
         */
        private int mCurrentValue;
        private int mCurrentItem;

        protected UnitAdapter(Context context, int minValue, int maxValue, int currentValue) {
            super(context, minValue, maxValue);
            mCurrentValue = currentValue;
            // Every wheel uses the same text size of 17.
            setTextSize(17);
        }


        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // The matching index gets color_26 and every other item gets color_ad.
            if (mCurrentItem == mCurrentValue) {
                view.setTextColor(context.getResources().getColor(R.color.color_26));
            } else {
                view.setTextColor(context.getResources().getColor(R.color.color_ad));
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the index before the superclass builds the item. configureTextView receives
            // only the TextView, so it needs this field to know which entry it is styling.
            mCurrentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

}
