package garvalor.mobile.platform.charts;

import android.graphics.RectF;

/**
 * A region of the plot under a touch and the object (a series point) drawn there.
 */
public class HitTestItem {
	private final RectF bounds;
	private final Object object;

	public HitTestItem(RectF bounds, Object object) {
		this.bounds = bounds;
		this.object = object;
	}

	public RectF getRect() {
		return bounds;
	}

	public Object getItem() {
		return object;
	}
}
