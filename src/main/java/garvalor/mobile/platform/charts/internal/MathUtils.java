/*
 * Numeric helpers for rounding to a grid, clamping and solving quadratic equations.
 */
package garvalor.mobile.platform.charts.internal;

public final class MathUtils
{
	public static double cellingTo(double value, double interval)
	{
		// Example: cellingTo(7, 5) is 10 and floorTo(7, 5) is 5; an interval of 0 makes the
		// division give infinity or NaN.
		return Math.ceil(value / interval) * interval;
	}

	public static double floorTo(double value, double interval)
	{
		return Math.floor(value / interval) * interval;
	}

	public static double clamp(double value, double min, double max)
	{
		// max is checked first, so when min is greater than max the result is max.
		if (value > max)
		{
			return max;
		}

		if (value < min)
		{
			return min;
		}

		return value;
	}
	
	public static double[] solveQuadratic(double a, double b, double c)
	{
		// With a equal to 0 the equation is linear and has one root, -c / b; null is returned when
		// b is also 0.
		if (a == 0)
		{
			if (b == 0)
			{
				return null;
			}
			
			return new double[] { -c / b };
		}

        double d = b * b - 4 * a * c;

        if (d >= 0)
        {
            d = Math.sqrt(d);
        	
        	// Example: a = 1, b = -3, c = 2 gives d = 1 and roots 1 and 2; for a positive a the
        	// smaller root comes first. A d of 0 gives the same root twice.
        	return new double[] { (-b - d) / (2 * a), (-b + d) / (2 * a) }; 
        }
        else
        {
        	return null;
        }
	}
}
