/*
 * Steps through values from a start, rounded up to a multiple of the interval, up to an end, one
 * interval at a time; the static helper picks an upper value past the end.
 */
package garvalor.mobile.platform.charts.internal;

public class DoubleIterator extends IntervalIterator
{
	private double current;

	private double interval;
	
	private double end;

	public DoubleIterator(double start, double end, double interval)
	{
		this.current = MathUtils.cellingTo(start, interval);
		this.interval = interval;
		this.end = end;
	}
	
	public static double calculateMaxValue(double start, double end, double interval)
	{
		// Example: start 0, end 10, interval 3 steps 3, 6, 9, 12; 12 is more than 0.75 past 10, so
		// 12 is returned. With end 11.5 the gap is 0.5, so 15 is returned.
		double result = MathUtils.cellingTo(start, interval);
		
		do
		{
			result = result + interval;
		}
		while (result <= end);

		if (result - end < interval / 4.0)
		{
			result += interval;
		}
		
		return result;
	}

	@Override
	public boolean next()
	{
		// current() already returns the rounded start before the first call; each call moves one
		// step and reports whether the new value is still at most end.
		current += interval;
		
		return current <= end;
	}

	@Override
	public double current()
	{
		return current;
	}
}
