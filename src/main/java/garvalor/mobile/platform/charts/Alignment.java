package garvalor.mobile.platform.charts;

/**
 * Alignment along one direction: start, middle or end.
 */
public enum Alignment {
	Near, Center, Far
}
