package garvalor.mobile.platform.charts.appearance;

/**
 * Theme colours of one kind of element. Pie series: fill.
 */
public class PieTypeAppearance extends AppearanceElement {
}
