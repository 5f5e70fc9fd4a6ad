/*
 * Holds gradient settings (direction, start, middle and end colours, visibility, transparency,
 * radial offsets and an optional polygon) that ChartBrush reads when it builds a shader. assign
 * copies every field, sharing the colour objects and the polygon array. Each draw method copies
 * this gradient into the brush of the given graphics and then calls rectangle or polygon on it, so
 * that brush keeps these settings afterwards.
 */
package garvalor.mobile.platform.charts.graphics;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

public class Gradient extends GraphicsElement {
	private GradientMode direction = GradientMode.LeftToRight;
	private DrawColor startColor = DrawColor.GOLD;
	private DrawColor middleColor = DrawColor.GRAY;
	private DrawColor endColor = DrawColor.WHITE;
	protected boolean visible = true;
	private boolean useMiddle;
	private double angle = 0;
	private int transparency = 0;
	private Point[] customTargetPolygon = null;
	private int radialX = 0;
	private int radialY = 0;

	public Gradient() {
		super();
	}

	/**
	 * useMiddle stays false here, so the default middle colour is not used until middle is turned
	 * on.
	 */
	public Gradient(DrawColor sc, DrawColor ec) {
		this.startColor = sc;
		this.endColor = ec;
	}

	public Gradient(DrawColor sc, DrawColor ec, GradientMode mode) {
		this.startColor = sc;
		this.endColor = ec;
		this.direction = mode;
	}

	public void assign(Gradient g) {
		this.angle = g.angle;
		this.direction = g.direction;
		this.startColor = g.startColor;
		this.middleColor = g.middleColor;
		this.endColor = g.endColor;
		this.radialX = g.radialX;
		this.radialY = g.radialY;
		this.customTargetPolygon = g.customTargetPolygon;
		this.useMiddle = g.useMiddle;
		this.visible = g.visible;
		this.transparency = g.transparency;
	}

	public int getTransparency() {
		return transparency;
	}

	public void setTransparency(int transparency) {
		this.transparency = transparency;
	}

	public GradientMode getDirection() {
		return direction;
	}

	public void setDirection(GradientMode direction) {
		if (this.direction != direction)
			this.direction = direction;
	}

	public DrawColor getStartColor() {
		return startColor;
	}

	public void setStartColor(DrawColor startColor) {
		this.startColor = startColor;
	}

	public boolean getUseMiddle() {
		return useMiddle;
	}

	public void setUseMiddle(boolean useMiddle) {
		this.useMiddle = useMiddle;
	}

	public DrawColor getMiddleColor() {
		return middleColor;
	}

	public void setMiddleColor(DrawColor middleColor) {
		// Only a different reference updates the colour. That update turns useMiddle on for a
		// non-empty colour and off for null or EMPTY. Passing the current colour again leaves a
		// value set by setUseMiddle unchanged.
		if (this.middleColor != middleColor) {
			this.middleColor = middleColor;
			this.useMiddle = !DrawColor.isEmpty(middleColor);
		}
	}

	public DrawColor getEndColor() {
		return endColor;
	}

	public void setEndColor(DrawColor endColor) {
		this.endColor = endColor;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getRadialX() {
		return radialX;
	}

	public void setRadialX(int radialX) {
		this.radialX = radialX;
	}

	public int getRadialY() {
		return radialY;
	}

	public void setRadialY(int radialY) {
		this.radialY = radialY;
	}

	public Point[] getCustomTargetPolygon() {
		return customTargetPolygon;
	}

	public void setCustomTargetPolygon(Point[] customTargetPolygon) {
		this.customTargetPolygon = customTargetPolygon;
	}

	/**
	 * A transparency of 0 returns the same instance; any other value builds a new colour through
	 * transparentColor.
	 */
	public DrawColor correctColor(DrawColor color) {
		if (this.transparency != 0)
			return color.transparentColor(this.transparency);
		return color;
	}

	public void draw(IGraphics graphics, RectF bounds) {
		// getGradient creates the brush's gradient if it has none, and assign then makes its
		// visibility follow this one's.
		graphics.getBrush().getGradient().assign(this);
		graphics.rectangle(bounds);
	}

	public void draw(IGraphics graphics, PointF[] points) {
		graphics.getBrush().getGradient().assign(this);
		graphics.polygon(points);
	}
}
