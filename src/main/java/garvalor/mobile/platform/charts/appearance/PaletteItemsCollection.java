package garvalor.mobile.platform.charts.appearance;

import java.util.ArrayList;

/**
 * The entries of a palette, in order.
 */
public class PaletteItemsCollection extends ArrayList<PaletteItem> {
}
