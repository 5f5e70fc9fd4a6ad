/*
 * Holds a minimum and a maximum value; both are 0 when the default constructor is used.
 */
package garvalor.mobile.platform.charts.internal;

public final class DoubleRange
{
	public double min;

	public double max;
	
	public DoubleRange()
	{
	}

	public DoubleRange(double min, double max)
	{
		this.min = min;
		this.max = max;
	}
	
	public double getCenter()
	{
		return 0.5 * (min + max);
	}

	public DoubleRange union(double min, double max)
	{
		// union leaves this range unchanged and returns a new one. Example: 2..5 with 1..3 gives
		// 1..5.
		double rangeMin = min < this.min ? min : this.min;
		double rangeMax = max > this.max ? max : this.max;
		
		return new DoubleRange(rangeMin, rangeMax);
	}
}
