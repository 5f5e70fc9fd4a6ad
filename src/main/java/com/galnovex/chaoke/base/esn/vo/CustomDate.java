package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A calendar day: year, month (1 to 12), day of month and the column (week day) it is shown in.
 */
public class CustomDate implements Serializable {

    public int year;
    public int month;
    public int day;
    public int week;

    /** Today. */
    public CustomDate() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** The same month of the given date, on another day. */
    public static CustomDate modifiDayForObject(CustomDate date, int day) {
        return new CustomDate(date.year, date.month, day);
    }

    /** The date that many months later (earlier if negative), on the same day where it exists. */
    public CustomDate addMonth(int months) {
        Calendar c = toCalendar();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, max));
        return of(c);
    }

    /** The date that many days later (earlier if negative). */
    public CustomDate addDay(int days) {
        Calendar c = toCalendar();
        c.add(Calendar.DAY_OF_MONTH, days);
        return of(c);
    }

    /** Milliseconds of this day's start in the default time zone. */
    public long getTime() {
        return toCalendar().getTimeInMillis();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    private Calendar toCalendar() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    private static CustomDate of(Calendar c) {
        return new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
