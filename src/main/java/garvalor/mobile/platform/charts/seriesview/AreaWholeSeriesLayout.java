package garvalor.mobile.platform.charts.seriesview;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * An area series as a whole: the closed area path and the points of its upper edge.
 */
public class AreaWholeSeriesLayout extends WholeSeiesLayout {
	private final Path path;
	private final ArrayList<PointF> points;

	public AreaWholeSeriesLayout(SeriesLayout seriesLayout, Path path, ArrayList<PointF> points) {
		super(seriesLayout);
		this.path = path;
		this.points = points;
	}

	public Path getPath() {
		return path;
	}

	public ArrayList<PointF> getPoints() {
		return points;
	}
}
