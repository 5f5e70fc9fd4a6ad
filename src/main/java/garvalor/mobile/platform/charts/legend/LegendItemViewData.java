/*
 * Measures one legend item, made of a marker and a text, and builds the commands that draw them
 * side by side. The constructor fixes the text, marker and total sizes. setOffset must be called
 * before createDrawCommand, which shifts the given origin by that offset. The marker goes first,
 * and the text follows after the legend's text offset.
 */
package garvalor.mobile.platform.charts.legend;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.Legend;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.PositionedTextDrawCommand;

public class LegendItemViewData {

	private ILegendItem legendItem;

	private Dimension size;
	private Dimension textSize;
	private Dimension markerSize;

	private Legend legend;

	private boolean textVisible;
	private boolean markerVisible;

	private Point offset;

	public LegendItemViewData(Legend legend, ILegendItem legendItem) {
		super();
		this.legend = legend;
		this.legendItem = legendItem;

		textSize = TextMeasurer.measureString(legendItem.getText(), legendItem.getFont());
		markerSize = legendItem.getMarkerSize();

		// Each part counts as visible when either the item or the legend enables it.
		textVisible = legendItem.isTextVisible() || legend.isTextVisible();
		markerVisible = legendItem.isMarkerVisible() || legend.isMarkerVisible();
		// Width is the sum of the visible parts plus the gap when both show, and height is the
		// larger of the two. Example: text 50x12, marker 10x10 and gap 4 give 64x12.
		size = new Dimension();
		if (textVisible) {
			size.width = textSize.width;
			size.height = textSize.height;
		}

		if (markerVisible) {
			size.width += markerSize.width;
			if (markerSize.height > size.height) {
				size.height = markerSize.height;
			}
		}
		if (textVisible && markerVisible)
			size.width += legend.getTextOffset();
	}

	public Legend getLegend() {
		return legend;
	}

	public ILegendItem getItem() {
		return legendItem;
	}

	public void setOffset(Point offset) {
		// Stores a copy, so later changes to the caller's Point do not move the item.
		this.offset = new Point(offset);
	}

	public Dimension getSize() {
		return size;
	}

	public DrawCommand createDrawCommand(PointF origin) {

		PointF textOrigin, markerOrigin;
		RectF markerBounds = new RectF();
		PointF offsetedOrigin = new PointF(origin.x, origin.y);
		offsetedOrigin.offset(offset.x, offset.y);

		if (markerVisible) {
			// Centres the shorter of text and marker vertically. Example: text height 12 and
			// marker height 10 give dy 1, which moves the marker down 1; text height 8 gives dy
			// -1, which moves the text down 1.
			float dy = (textSize.height - markerSize.height) / 2;
			float offsetTextY = 0, offsetMarkerY = 0;
			if (dy < 0)
				offsetTextY = -dy;
			else
				offsetMarkerY = dy;

			markerOrigin = offsetedOrigin;

			textOrigin = new PointF(offsetedOrigin.x + markerSize.width + legend.getTextOffset(),
					offsetedOrigin.y + offsetTextY);

			// Marker bounds are set only when both the legend and the item enable the marker;
			// otherwise the empty RectF is passed on.
			if (legend.isMarkerVisible() && legendItem.isMarkerVisible()) {
				markerBounds = new RectF(markerOrigin.x, markerOrigin.y + offsetMarkerY, markerOrigin.x + markerSize.width,
						markerOrigin.y + offsetMarkerY + markerSize.height);
			}
		} else {
			textOrigin = offsetedOrigin;
		}

		DrawCommand container = new ContainerDrawCommand();
		DrawCommand markerCommand = legendItem.createDrawCommand(markerBounds);
		container.addChildCommand(markerCommand);
		// Text is drawn according to the item's own flag only.
		if (legendItem.isTextVisible()) {
			PositionedTextDrawCommand textCommand = new PositionedTextDrawCommand(legendItem.getText(),
					legendItem.getFont(), legendItem.getTextColor(), textOrigin);
			container.addChildCommand(textCommand);
		}

		return container;
	}
}
