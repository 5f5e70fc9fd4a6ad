package garvalor.mobile.platform.charts.appearance;

/**
 * Theme colours of one kind of element. Funnel and pyramid series: fill.
 */
public class FunnelTypeAppearance extends AppearanceElement {
}
