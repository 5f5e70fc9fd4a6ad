package garvalor.mobile.platform.charts.appearance;

/**
 * Theme colours of one kind of element. Bar series: fill and border.
 */
public class BarTypeAppearance extends AppearanceElement {
}
