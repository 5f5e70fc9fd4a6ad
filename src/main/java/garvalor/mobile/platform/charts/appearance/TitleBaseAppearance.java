package garvalor.mobile.platform.charts.appearance;

/**
 * Theme colours of one kind of element. A title's or labels' text colour.
 */
public class TitleBaseAppearance extends AppearanceElement {
}
