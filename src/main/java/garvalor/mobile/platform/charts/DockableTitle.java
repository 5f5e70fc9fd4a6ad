/*
 * A chart title with a dock side that takes part in dock layout. measure builds a TitleLabelItem
 * and creates its text painter, layout moves that painter to a point inside the assigned bounds,
 * and createDrawCommand asks the label for its drawing. The label is state shared by these three
 * calls, so measure must run first: before it, layout does nothing and createDrawCommand returns
 * null.
 */
package garvalor.mobile.platform.charts;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;

public abstract class DockableTitle extends TitleItem implements IDockableLayoutItem, ITextPropertiesProvider {

	private DockStyle _dockStyle;
	TitleLabelItem _labelItem;

	protected DockableTitle(ChartElement owner) {
		super(owner);
	}

	protected DockableTitle(ChartElement owner, String text) {
		super(owner, text);
	}

	/**
	 * Defaults to empty text docked at the bottom; the constructors that take an owner leave the
	 * dock style null.
	 */
	public DockableTitle() {
		this("", DockStyle.Bottom);
	}

	public DockableTitle(String text, DockStyle dockStyle) {
		super(null, text);
		this._dockStyle = dockStyle;
	}

	public DockStyle getDockStyle() {
		return this._dockStyle;
	}

	public void setDockStyle(DockStyle value) {
		this._dockStyle = value;
	}

	//
	// IDockableLayoutItem
	//
	public Dimension measure(Dimension availableSize) {
		// Replaces any label from an earlier measure, so the size returned always comes from a
		// freshly created painter.
		this._labelItem = new TitleLabelItem(this);
		this._labelItem.createTextPainter();
		return new Dimension(this._labelItem.getBounds());
	}

	public void layout(RectF bounds) {
		// Horizontally the point is always the center; vertically it is the center except for Top
		// docking, where it is the top edge.
		float x = bounds.centerX();
		float y = bounds.centerY();
		if (this._labelItem != null) {
			if (this.getDockStyle() == DockStyle.Top) {
				y = bounds.top;
			}
			if (this._labelItem.getPainter() != null) {
				this._labelItem.getPainter().offset(x, y);
			}
		}
	}

	//
	// Rendering
	//
	protected boolean getDefaultVisible() {
		return true;
	}

	protected DrawFont getDefaultFont() {
		return DefaultFonts.getDefaultFont();
	}

	public DrawColor getBackColor() {
		return DrawColor.EMPTY;
	}

	/**
	 * Ignores defaultColor and always uses the title's actual text color.
	 */
	public DrawColor getTextColor(DrawColor defaultColor) {
		return getActualTextColor();
	}

	public DrawColor getBorderColor(DrawColor defaultColor) {
		return DrawColor.EMPTY;
	}

	public FillStyle getFillStyle() {
		return null;
	}

	public BorderStyle getBorderStyle() {
		return null;
	}

	protected TitleLabelItem getLabelItem() {
		return this._labelItem;
	}


	//
	// Drawing
	//
	public DrawCommand createDrawCommand() {
		return this._labelItem == null ? null : this._labelItem.createDrawCommand();
	}

}
