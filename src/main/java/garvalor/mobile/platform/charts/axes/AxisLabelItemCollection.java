package garvalor.mobile.platform.charts.axes;

import java.util.ArrayList;

/**
 * The label items of an axis.
 */
public class AxisLabelItemCollection extends ArrayList<AxisLabelItemBase> {
}
