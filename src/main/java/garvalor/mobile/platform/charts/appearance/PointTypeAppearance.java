package garvalor.mobile.platform.charts.appearance;

/**
 * Theme colours of one kind of element. Point markers: border.
 */
public class PointTypeAppearance extends AppearanceElement {
}
