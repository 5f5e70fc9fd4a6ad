/*
 * Builds and draws the chart legend from the legend items of all data series. measure gathers
 * those items into one LegendItemGroup of view data and sizes the legend through a calculator
 * chosen by dock style. layout then gives each item an offset and fixes the legend rectangle, and
 * createDrawCommand paints the background, border and items from that state. itemGroups and
 * legendSize are written by measure and read by the later calls, so the order measure, layout,
 * draw is required. Colors and fill fall back to the chart's LegendAppearance when the legend's
 * own values are empty.
 */
package garvalor.mobile.platform.charts;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.appearance.LegendAppearance;
import garvalor.mobile.platform.charts.draw.ClippingDrawCommand;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.SaveStateDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;
import garvalor.mobile.platform.charts.legend.ILegendItem;
import garvalor.mobile.platform.charts.legend.LegendItemViewData;
import garvalor.mobile.platform.charts.series.Series;

public class Legend extends ChartElement implements IDockableLayoutItem {

	private boolean visible = true;
	private int textOffset = 2;
	private int verticalIndent = 2;
	private int horizontalIndent = 4;
	private DockStyle dockStyle = DockStyle.Right;
	private boolean markerVisible = true;
	private Dimension markerSize = new Dimension(20.0F, 16.0F);
	private boolean textVisible = true;
	private DrawFont font = DefaultFonts.getSystemFont13();
	private Padding padding = new Padding(2);

	private DrawColor backColor;
	private FillStyle fillStyle;
	private BorderStyle borderStyle;
	private DrawColor textColor;

	/**
	 * Rebuilt by each visible measure and always holding a single group, which is why the offset
	 * methods read only index 0.
	 */
	private ChartCollection<LegendItemGroup> itemGroups;
	/**
	 * Legend rectangle in chart coordinates, set by layout and used for background, border and
	 * clipping.
	 */
	private RectF bounds;
	private Dimension legendSize;


	/**
	 * Used only by createObjectForClone; unlike the public constructor it creates no fill or
	 * border style objects.
	 */
	private Legend() {
		this.backColor = DrawColor.EMPTY;
		this.textColor = DrawColor.EMPTY;
	}


	public Legend(ChartControl chart) {
		super(chart);
		this.fillStyle = new FillStyle();
		this.borderStyle = new BorderStyle();
		this.backColor = DrawColor.EMPTY;
		this.textColor = DrawColor.EMPTY;
	}


	public ChartControl getChart() {
		return (ChartControl)getOwner();
	}

	public DockStyle getDockStyle() {
		return this.dockStyle;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void setVisible(boolean value) {
		this.visible = value;
	}

	public int getTextOffset() {
		return this.textOffset;
	}


	public void setTextOffset(int value) {
		this.textOffset = value;
	}

	public int getVerticalIndent() {
		return this.verticalIndent;
	}

	public void setVerticalIndent(int value) {
		this.verticalIndent = value;
	}

	public int getHorizontalIndent() {
		return this.horizontalIndent;
	}

	public void setHorizontalIndent(int value) {
		this.horizontalIndent = value;
	}

	public boolean isMarkerVisible() {
		return this.markerVisible;
	}

	public void setMarkerVisible(boolean value) {
		this.markerVisible = value;
	}


	public Dimension getMarkerSize() {
		return this.markerSize;
	}

	public void setMarkerSize(Dimension size) {
		this.markerSize = size;
	}

	public boolean isTextVisible() {
		return this.textVisible;
	}

	public void setTextVisible(boolean value) {
		this.textVisible = value;
	}

	public DrawFont getFont() {
		return font;
	}

	public void setFont(DrawFont font) {
		this.font = font;
	}

	public Padding getPadding() {
		return padding;
	}

	public FillStyle getFillStyle() {
		return this.fillStyle;
	}

	public BorderStyle getBorderStyle() {
		return this.borderStyle;
	}

	public DrawColor getBackColor() {
		return this.backColor;
	}


	public void setBackColor(DrawColor backColor) {
		this.backColor = backColor;
	}

	public void setDockStyle(DockStyle dockStyle) {
		// changing and changed fire only when the value differs, so setting the same dock style
		// again sends no notification.
		if (this.dockStyle != dockStyle) {
			this.changing();
			this.dockStyle = dockStyle;
			this.changed();
		}
	}


	public LegendAppearance getAppearance() {
		return getChart().getAppearance().chartAppearance().getLegendAppearance();
	}

	public DrawColor getActualBackColor() {
		// An empty own color means the appearance is used: with no back color set, the legend
		// appearance's back color is returned.
		return this.backColor.isEmpty() ? getAppearance().getBackColor() : this.backColor;
	}

	public DrawColor getActualTextColor() {
		return this.textColor.isEmpty() ? getAppearance().getTextColor() : this.textColor;
	}

	public DrawColor getActualBorderColor() {
		return this.borderStyle.getColor().isEmpty() ? getAppearance().getBorderColor() : this.borderStyle.getColor();
	}

	public FillStyle getActualFillStyle() {
		// A fill mode of None, not a null fill, is what selects the appearance's fill style.
		return this.fillStyle.getFillMode() == FillMode.None ? getAppearance().getFillStyle() : this.fillStyle;
	}

	public Dimension measure(Dimension availableSize) {
		// A hidden legend reports zero size and leaves itemGroups and legendSize as they were.
		if (!this.visible) {
			return new Dimension();
		}
		this.itemGroups = new ChartCollection<LegendItemGroup>();
		List<ILegendItem> items = new ArrayList<ILegendItem>();
		for (Series series : getChart().getDataSeries().toArray(new Series[0])) {
			Collections.addAll(items, series.getSeriesData().getLegendItems());
		}
		LegendItemGroup itemGroup = new LegendItemGroup();
		for(ILegendItem item:items){
			itemGroup.add(new LegendItemViewData(this, item));
		}
		this.itemGroups.add(itemGroup);
		this.legendSize = LegendSizeCalculator.calculate(this, this.itemGroups, availableSize);

		return legendSize;
	}

	public void layout(RectF bounds) {
		if (this.dockStyle == DockStyle.Left || this.dockStyle == DockStyle.Right) {
			this.calculateVerticalOffsets();
		} else {
			this.calculateHorizontalOffsets();
		}
		this.bounds = new RectF(bounds);
		// Only the top-left corner of the given bounds is kept; width and height come from
		// legendSize, so a larger slot is not filled.
		this.bounds.set(bounds.left, bounds.top, bounds.left + this.legendSize.getWidth(), bounds.top
				+ this.legendSize.getHeight());
	}

	private void calculateVerticalOffsets() {
		// Every item sits at the left padding and each next item starts its height plus
		// verticalIndent lower; with top padding 2, heights 16 and indent 2 the items land at y =
		// 2, 20, 38.
		int offsetX = this.padding.left;
		int offsetY = this.padding.top;
		List<LegendItemViewData> itemGroup = this.itemGroups.get(0);
		for (LegendItemViewData item : itemGroup) {
			item.setOffset(new Point(offsetX, offsetY));
			offsetY += item.getSize().getHeight() + this.verticalIndent;
		}
	}

	//根據尺寸，計算this.itemGroups.get(0)中每個item的offsets
	private void calculateHorizontalOffsets() {
		// For Top and Bottom, an item that would pass legendSize.width less the right padding
		// starts a new row. Rows are spaced by horizontalIndent, not verticalIndent.
		int offsetX = this.padding.left;
		int offsetY = this.padding.top;
		List<LegendItemViewData> itemGroup = this.itemGroups.get(0);
		for (LegendItemViewData item : itemGroup) {
			// The offset is set before the wrap test and set again below if the item moves to a
			// new row.
			item.setOffset(new Point(offsetX, offsetY));
			switch (this.dockStyle) {
			case Top:
			case Bottom: {
				// Example: legend width 92, padding 2, indent 4, items 40 wide and 16 high: the
				// first two start at x = 2 and 46, then the third fails 90 + 44 > 90 and goes to x
				// = 2, y = 22.
				if (offsetX + item.getSize().width + this.horizontalIndent > legendSize.width - this.padding.right) {
					// The next row is placed using the height of the item that wraps, not the
					// tallest item of the finished row.
					offsetY += item.getSize().height + this.horizontalIndent;
					offsetX = this.padding.left;
					item.setOffset(new Point(offsetX, offsetY));
				}
				offsetX += item.getSize().getWidth() + this.horizontalIndent;
			}
				break;
			default:
				offsetX += item.getSize().getWidth() + this.horizontalIndent;
				break;
			}

		}
	}

	@Override
	protected ChartElement createObjectForClone() {
		Legend legend = new Legend();
		return legend;
	}

	public DrawCommand createDrawCommand() {
		ContainerDrawCommand drawCommand = new ContainerDrawCommand();
		// Background and border are painted only when the chart uses appearance back colors; items
		// are drawn either way.
		if (this.getChart().isUseAppearanceBackColor()) {
			drawCommand.addChildCommand(this.getActualFillStyle().createDrawCommand(this.bounds,
					(this.getActualBackColor()), this.getActualFillStyle().getColor2()));
			drawCommand.addChildCommand(this.borderStyle.createDrawCommand(this.bounds, this.getActualBorderColor(),
					this.borderStyle.getThickness()));
		}
		// Items are grouped under a save-state command with a clip to the legend rectangle, so
		// drawing that runs past legendSize is cut off.
		SaveStateDrawCommand saveState = new SaveStateDrawCommand();
		saveState.addChildCommand(new ClippingDrawCommand(this.bounds));
		// Item offsets are relative to the legend, so its top-left corner is passed to turn them
		// into chart positions.
		PointF containerOffset = new PointF(this.bounds.left, this.bounds.top);
		for (LegendItemGroup itemGroup : itemGroups) {
			for (LegendItemViewData item : itemGroup) {
				saveState.addChildCommand(item.createDrawCommand(containerOffset));
			}
		}
		drawCommand.addChildCommand(saveState);

		return drawCommand;
	}

	private class LegendItemGroup extends ChartCollection<LegendItemViewData> {

	}

	/**
	 * Sizing strategies for the two layout directions; calculate picks one from the legend's dock
	 * style and returns its width and height.
	 */
	private static abstract class LegendSizeCalculator {
		protected Legend legend;
		protected Dimension bounds;
		protected ChartCollection<LegendItemGroup> itemGroups;

		protected LegendSizeCalculator(Legend legend, ChartCollection<LegendItemGroup> itemGroups, Dimension bounds) {
			this.legend = legend;
			this.itemGroups = itemGroups;
			this.bounds = bounds;
		}

		public static Dimension calculate(Legend legend, ChartCollection<LegendItemGroup> itemGroups, Dimension bounds) {
			LegendSizeCalculator calculator = LegendSizeCalculator.createInstance(legend, itemGroups, bounds);
			Dimension result = calculator.calculateSize();
			return result;
		}

		protected Dimension calculateSize() {
			// Width is evaluated before height because Java evaluates arguments left to right; the
			// horizontal calculator relies on this, since its width pass counts the rows its
			// height pass uses.
			Dimension result = new Dimension(calculateWidth(), calculateHeight());
			return result;
		}

		private static LegendSizeCalculator createInstance(Legend legend, ChartCollection<LegendItemGroup> itemGroups,
				Dimension bounds) {
			LegendSizeCalculator result = null;
			// Left and Right stack items in a column; Top and Bottom lay them out in wrapping
			// rows.
			switch (legend.dockStyle) {
			case Left:
			case Right:
				result = new VLayoutLegendSizeCalculator(legend, itemGroups, bounds);
				break;
			case Top:
			case Bottom:
				result = new HLayoutLegendSizeCalculator(legend, itemGroups, bounds);
				break;
			}
			return result;
		}

		protected abstract float calculateWidth();

		protected abstract float calculateHeight();

	}


	private static class VLayoutLegendSizeCalculator extends LegendSizeCalculator {
		protected VLayoutLegendSizeCalculator(Legend legend, ChartCollection<LegendItemGroup> itemGroups,
				Dimension bounds) {
			super(legend, itemGroups, bounds);
		}

		@Override
		protected float calculateWidth() {
			float result = 0.0f;
			for (LegendItemGroup itemGroup : itemGroups) {
				float width = 0.0f;
				for (LegendItemViewData item : itemGroup) {
					width = Math.max(width, item.getSize().getWidth());
				}
				result += width;
			}
			if (result > 0.0f) {
				result += legend.padding.left + legend.padding.right;
				if (itemGroups.size() > 1) {
					result += legend.horizontalIndent * (itemGroups.size() - 1);
				}
			}
			return result;
		}

		@Override
		protected float calculateHeight() {
			// Height is the tallest group: its item heights plus verticalIndent between items,
			// then vertical padding; three 16-high items with indent 2 and padding 2 give 48 + 4 +
			// 4 = 56.
			float result = 0f;
			for (LegendItemGroup itemGroup : itemGroups) {
				float size = 0f;
				size = itemGroup.size() > 1 ? (legend.verticalIndent * (itemGroup.size() - 1)) : 0;

				for (LegendItemViewData item : itemGroup) {
					size += item.getSize().getHeight();
				}
				result = Math.max(size, result);
			}
			if (result > 0.0f) {
				result += legend.padding.top + legend.padding.bottom;
			}
			return result;
		}

	}


	private static class HLayoutLegendSizeCalculator extends LegendSizeCalculator {
		/**
		 * Row count found by calculateWidth and read by calculateHeight; calculate makes a fresh
		 * instance per call, so the count starts at 1 each time.
		 */
		private int linenumber = 1;

		protected HLayoutLegendSizeCalculator(Legend legend, ChartCollection<LegendItemGroup> itemGroups,
				Dimension bounds) {
			super(legend, itemGroups, bounds);
		}

		@Override
		protected float calculateWidth() {
			// bounds here is the available size passed to measure, so wrapping follows the space
			// offered rather than the final legend width.
			float availableWidth = bounds.width;
			float result = 0f;
			for (LegendItemGroup itemGroup : itemGroups) {
				float size = 0.0f;
				// Seeds the widest-row candidate with the indents between all items of the group.
				size = itemGroup.size() > 1 ? (legend.getHorizontalIndent() * (itemGroup.size() - 1)) : 0;
				float resultgroup = size;
				float availSize = 0;
				for (LegendItemViewData item : itemGroup) {
					// Wraps greedily: availSize is the current row's width, with each item counted
					// with a trailing horizontalIndent. When the next item would pass
					// availableWidth, the row is kept if it is the widest so far and a new row
					// begins. Example: available 100, indent 4, three 40-wide items give rows of
					// 88 and 44, so the width is 88 plus padding.
					if(availableWidth < availSize + item.getSize().getWidth()){
						linenumber++;
						resultgroup = availSize > resultgroup ? availSize:resultgroup;
						availSize = 0;
					}
					availSize += item.getSize().getWidth() + legend.getHorizontalIndent();
				}
				resultgroup = resultgroup > availSize ? resultgroup:availSize;
				result = Math.max(resultgroup, result);
			}
			if (result > 0.0f) {
				result += legend.padding.left + legend.padding.right;
			}
			return result;
		}

		@Override
		protected float calculateHeight() {
			float result = 0.0f;
			for (LegendItemGroup itemGroup : itemGroups) {
				float size = 0.0f;
				for (LegendItemViewData item : itemGroup) {
					size = Math.max(size, item.getSize().getHeight());
				}
				// Every row is given the tallest item's height plus horizontalIndent; with height
				// 16, indent 4 and two rows that is 40, then 44 with padding 2.
				size = (size + legend.getHorizontalIndent()) * linenumber;
				result += size;
			}
			if (result > 0.0f) {
				result += legend.padding.top + legend.padding.bottom;
				if (itemGroups.size() > 1) {
					result += legend.verticalIndent * (itemGroups.size() - 1);
				}
			}
			return result;
		}

	}
}
