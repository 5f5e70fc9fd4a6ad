package garvalor.mobile.platform.charts.appearance;

/**
 * Theme colours of the legend: background, fill, border and text.
 */
public class LegendAppearance extends AppearanceElement {
}
