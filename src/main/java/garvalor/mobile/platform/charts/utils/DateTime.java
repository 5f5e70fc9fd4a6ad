/*
 * Extends GregorianCalendar with calendar-field getters, conversion to and from a millisecond
 * double, locale-dependent formatting and month arithmetic. Instances are mutable, since addMonths
 * changes the object itself. Months use Calendar's zero-based numbering throughout.
 */
package garvalor.mobile.platform.charts.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class DateTime extends GregorianCalendar 
{
    public static final long MINVALUE = 0;
    
    public DateTime(double date)
	{
		this((long)date);
	}
	
	public DateTime(long date)
	{
		super();
		this.setTimeInMillis(date);
	}
	
	/**
	 * Month is zero-based, and the time fields start at zero, which is why getToday yields local
	 * midnight.
	 */
	public DateTime(int year, int month, int day)
	{
		super(year, month, day);
	}
	
    public int getYear() 
    {
      return get(GregorianCalendar.YEAR);
    }

	public int getMonth() 
	{
		return get(GregorianCalendar.MONTH);
	}

	public int getDay()
	{
		return get(GregorianCalendar.DAY_OF_MONTH);
	}
	
	public int getDayOfWeek()
	{
		return get(GregorianCalendar.DAY_OF_WEEK);		
	}
	
	public int getHour()
	{
		return get(GregorianCalendar.HOUR_OF_DAY);
	}
	
	public int getMinute()
	{
		return get(GregorianCalendar.MINUTE);
	}
	
	public int getSecond()
	{
		return get(GregorianCalendar.SECOND);
	}
	
	public int getMillisecond()
	{
		return get(GregorianCalendar.MILLISECOND);
	}
	
	public static DateTime getNow()
    {
    	return new DateTime(Calendar.getInstance().getTimeInMillis());    	
    }
	    
    public String toShortTimeString()
    {
		DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
		return format.format(this.getTime());    	
    }
    
    public String toShortDateString()
    {
    	DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
    	return format.format(this.getTime());
    } 
	
    public static DateTime getMinValue()
    {
    	return new DateTime(MINVALUE);
    }
    
    @Override
    public String toString()
    {
    	return toShortDateString();
    }
    
    public String toString(DateFormat aFormat)
    {
    	return aFormat.format(this.getTime());
    }
    
    /**
     * Builds a default-locale SimpleDateFormat on each call, and an invalid pattern throws
     * IllegalArgumentException.
     */
    public String toString(String aFormat)
    {
    	SimpleDateFormat format = new SimpleDateFormat(aFormat);
    	return format.format(this.getTime());
    }
    
    public static DateTime getToday()
    {
    	DateTime now = getNow();
    	return new DateTime(now.getYear(), now.getMonth(), now.getDay());
    }
    
    public double toDouble()
    {
    	return this.getTimeInMillis();
    }
    
    /**
     * A fresh table is built each call, so the leap-day increment never carries over: February
     * 2024 gives 29, 2023 gives 28, and a month outside 0 to 11 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getDaysInMonth(int Year, int Month)
    {
    	int[] DaysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    	if (Month == Calendar.FEBRUARY)
    	{
    		boolean leapYear = (new DateTime(Year, Month, 1)).isLeapYear(Year);
    		DaysInMonth[1] += (leapYear ? 1 : 0);
    	}	
    	return DaysInMonth[Month];
    }

    /**
     * Changes this instance and returns it for chaining, and Calendar clamps the day, so January
     * 31 plus one month becomes the last day of February.
     */
    public DateTime addMonths(int months)
    {
    	this.add(Calendar.MONTH, months);
    	return this;
    }
}
