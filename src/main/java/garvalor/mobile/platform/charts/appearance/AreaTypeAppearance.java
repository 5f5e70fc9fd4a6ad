package garvalor.mobile.platform.charts.appearance;

/**
 * Theme colours of one kind of element. Area series: fill and border.
 */
public class AreaTypeAppearance extends AppearanceElement {
}
