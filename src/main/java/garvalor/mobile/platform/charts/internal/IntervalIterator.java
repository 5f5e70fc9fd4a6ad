package garvalor.mobile.platform.charts.internal;

/**
 * Walks the values of an axis range step by step; current() is valid before the first next().
 */
public abstract class IntervalIterator {
	public abstract boolean next();

	public abstract double current();
}
