/*
 * Describes a fill (colour, optional gradient, optional image) and turns it into an Android Paint.
 * getPaint(RectF) chooses a shader in order: a visible gradient first, then an image as a mirrored
 * BitmapShader, else plain colour. getPaint(PointF[]) skips the image and sizes the gradient from
 * the points' bounding box. Every overload reuses one lazily made Paint and one bounds RectF, so
 * each call overwrites what an earlier call returned. Hatch, style, image mode, wrap and
 * foreground settings are only stored and returned here.
 */
package garvalor.mobile.platform.charts.graphics;

import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

public class ChartBrush extends GraphicsElement {
	protected boolean visible = true;
	/**
	 * Created on the first preparePaint call and reused afterwards.
	 */
	private transient Paint paint;
	private transient Image hatchImage;

	private boolean imageTransparent;
	private transient Image image;
	private Gradient gradient;
	private DrawColor foregroundColor = DrawColor.SILVER;
	protected DrawColor color = DrawColor.WHITE;
	private ImageMode imageMode = ImageMode.STRETCH;
	private boolean solid = true;
	private HatchStyle style = HatchStyle.BACKWARDDIAGONAL;
	private boolean wrapTile = true;
	/**
	 * Used by the no-argument getPaint, so a gradient there spans an empty rectangle.
	 */
	private final RectF zeroRect = new RectF(0, 0, 0, 0);
	private final transient RectF polyBounds = new RectF(0, 0, 0, 0);

	protected transient int internalTransparency = 0;
	protected transient boolean defaultVisible;
	protected transient DrawColor defaultColor;

	public ChartBrush(DrawColor color, boolean visible) {
		super();
		this.color = color;
		// The default fields record the values given at construction; the setters below do not
		// change them.
		this.defaultColor = this.color;
		this.visible = visible;
		this.defaultVisible = this.visible;
	}

	public ChartBrush() {
		this(DrawColor.WHITE);
	}

	public ChartBrush(DrawColor color) {
		this(color, true);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public DrawColor getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(DrawColor foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public ImageMode getImageMode() {
		return imageMode;
	}

	public void setImageMode(ImageMode imageMode) {
		this.imageMode = imageMode;
	}

	public boolean isImageTransparent() {
		return imageTransparent;
	}

	public void setImageTransparent(boolean imageTransparent) {
		this.imageTransparent = imageTransparent;
	}

	public boolean isSolid() {
		return solid;
	}

	public void setSolid(boolean solid) {
		this.solid = solid;
	}

	public HatchStyle getStyle() {
		return style;
	}

	public void setStyle(HatchStyle style) {
		this.style = style;
	}

	public boolean isWrapTile() {
		return wrapTile;
	}

	public void setWrapTile(boolean wrapTile) {
		this.wrapTile = wrapTile;
	}

	public Image getHatchImage() {
		return hatchImage;
	}

	public void setHatchImage(Image hatchImage) {
		this.hatchImage = hatchImage;
	}

	/**
	 * After this call gradient is never null, so getGradientVisible then follows the Gradient's
	 * own visible flag, which starts true.
	 */
	public Gradient getGradient() {
		if (gradient == null)
			gradient = new Gradient();
		return gradient;
	}

	/**
	 * null clears the gradient. Otherwise the fields are copied into this brush's own Gradient, so
	 * the caller's object is not kept.
	 */
	public void setGradient(Gradient g) {
		if (g == null) {
			this.gradient = null;
		} else {
			getGradient().assign(g);
		}
	}

	public DrawColor getColor() {
		return color;
	}

	public void setColor(DrawColor color) {
		this.color = color;
	}

	public Paint getPaint(PointF[] points) {
		if (getGradientVisible())
			return preparePaint(getGradientShader(polygonBounds(points)));
		return preparePaint(null);
	}

	/**
	 * An empty array gives an all-zero rect. right and bottom start at the first point and only
	 * grow. For example, (10,10) and (20,30) give left 10, top 10, right 20, bottom 30.
	 */
	private RectF polygonBounds(PointF[] points) {
		// Reuses the shared polyBounds, so the returned rect is overwritten by the next polygon
		// call.
		RectF result = polyBounds;
		result.setEmpty();
		int pointCount = points.length;
		if (pointCount == 0) {
			result.left = 0;
			result.top = 0;
		} else {
			result.left = points[0].x;
			result.top = points[0].y;
			result.right = points[0].x;
			result.bottom = points[0].y;
			for (int i = 1; i < pointCount; i++) {
				float px = points[i].x;
				float py = points[i].y;
				if (px < result.left) {
					result.left = px;
				} else {
					if (px > result.right) {
						result.right = px;
					}
				}
				if (py < result.top) {
					result.top = py;
				} else {
					if (py > result.bottom) {
						result.bottom = py;
					}
				}
			}
		}
		return result;
	}

	public Paint getPaint() {
		// With no rectangle given, a visible gradient is laid out over the all-zero zeroRect.
		return getPaint(zeroRect);
	}

	public Paint getPaint(RectF rect) {
		if (getGradientVisible())
			return preparePaint(getGradientShader(rect));
		else if (image != null)
			return preparePaint(new BitmapShader(image.bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));
		else
			return preparePaint(null);
	}

	/**
	 * Style, colour, shader and dither are set on every call because the same Paint is shared by
	 * all getPaint calls. Dither is on only when a shader is given.
	 */
	private Paint preparePaint(Shader shader) {
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color.getRGB());
		paint.setShader(shader);
		paint.setDither(shader != null);
		return paint;
	}

	public boolean getGradientVisible() {
		return gradient != null && gradient.getVisible();
	}

	private enum GradientDirection {
		HORIZONTAL, VERTICAL, RADIAL, BACKDIAGONAL, FORWARDDIAGONAL
	}

	/**
	 * Angles 0 and 90 run along the top or left edge. Other angles run through the rectangle's
	 * centre, lengthened to cover the corners. For 45° on a 100×100 rect: tan 1, length 141.4 +
	 * (100−100)·0.707 = 141.4, ends at centre ±50, i.e. (0,0) to (100,100). For 180°: cos −1,
	 * length = width, so it runs from the right edge to the left.
	 */
	private Shader getLinearGradientShaer(RectF rect, float angleInDeg, int[] colors) {
		double angleInRadian;
		double gradientW; // 渐变区域宽度
		double gradientH;
		PointF[] points = new PointF[2]; // 渐变的起点和终点
		float centerX, centerY;
		if (angleInDeg == 0) {
			points[0] = new PointF(rect.left, rect.top);
			points[1] = new PointF(rect.right, rect.top);
		} else if (angleInDeg == 90) {
			points[0] = new PointF(rect.left, rect.top);
			points[1] = new PointF(rect.left, rect.bottom);
		} else {
			angleInRadian = Math.PI * angleInDeg / 180;
			double tangent = Math.tan(angleInRadian);
			double cosValue = Math.cos(angleInRadian);
			double sinValue = Math.sin(angleInRadian);
			if (Math.abs(tangent) <= 1) { // 倾斜角小于45°
				gradientW = rect.width() / Math.abs(cosValue);
				gradientH = rect.height();
				gradientW = gradientW + (gradientH - Math.abs(tangent) * rect.width()) * Math.abs(sinValue);
				points[0] = new PointF(rect.centerX() - (float) (gradientW * cosValue / 2), rect.centerY()
						- (float) (gradientW * sinValue / 2));
				points[1] = new PointF(rect.centerX() + (float) (gradientW * cosValue / 2), rect.centerY()
						+ (float) (gradientW * sinValue / 2));
			} else { // 倾斜角大于等于45°
				// Steep angles are turned back by 90° and the same formula is used with height in
				// place of width. For −90°: the angle becomes −180°, cos −1, sin 0, so points[1]
				// is (centreX, top) and points[0], its mirror through the centre, is (centreX,
				// bottom).
				angleInRadian -= Math.PI / 2;
				sinValue = Math.sin(angleInRadian);
				cosValue = Math.cos(angleInRadian);
				tangent = Math.tan(angleInRadian);
				gradientH = rect.height() / Math.abs(cosValue);
				gradientW = rect.width();
				gradientH = gradientH + (gradientW - Math.abs(tangent) * rect.height()) * Math.abs(sinValue);
				centerX = rect.centerX() - (float) (gradientH * sinValue / 2);
				centerY = rect.centerY() + (float) (gradientH * cosValue / 2);
				points[1] = new PointF(centerX, centerY);
				points[0] = new PointF(2 * rect.centerX() - centerX, rect.centerY()
						- (centerY - rect.centerY()));
			}
		}
		// With null positions the colours are spread evenly along the line; CLAMP repeats the end
		// colours beyond it.
		return new LinearGradient(points[0].x, points[0].y, points[1].x, points[1].y, colors, null,
				Shader.TileMode.CLAMP);
	}

	private Shader getRadialGradientShaer(RectF rect, float angleInDeg, int[] colors) {
		// The radius is the rectangle's diagonal, e.g. 50 for a 30×40 rect.
		float radius = (float) Math.hypot(rect.width(), rect.height());
		PointF center = new PointF(rect.centerX(), rect.centerX());
		float centerX = center.x + gradient.getRadialX();
		float centerY = center.y + gradient.getRadialY();
		return new RadialGradient(centerX, centerY, radius, colors, null, Shader.TileMode.CLAMP);
	}

	/**
	 * Maps the GradientMode to an angle in degrees, where 0 points right and 90 points down the
	 * canvas. Modes not listed keep 0°, left to right.
	 */
	private Shader getGradientShader(RectF rect) {
		float angleInDeg = 0;
		int[] colors;
		GradientDirection direction = GradientDirection.HORIZONTAL;
		switch (gradient.getDirection()) {
		case TopToBottom:
			direction = GradientDirection.VERTICAL;
			angleInDeg = 90f;
			break;
		case BottomToTop:
			direction = GradientDirection.VERTICAL;
			angleInDeg = -90f;
			break;
		case LeftToRight:
			angleInDeg = 0f;
			direction = GradientDirection.HORIZONTAL;
			break;
		case RightToLeft:
			direction = GradientDirection.HORIZONTAL;
			angleInDeg = 180f;
			break;
		case TopLeftToBottomRight:
			direction = GradientDirection.FORWARDDIAGONAL;
			angleInDeg = 45f;
			break;
		case BottomRightToTopLeft:
			direction = GradientDirection.BACKDIAGONAL;
			angleInDeg = -135f;
			break;
		case TopRightToBottomLeft:
			direction = GradientDirection.HORIZONTAL;
			angleInDeg = 135f;
			break;
		case BottomLeftToTopRight:
			direction = GradientDirection.BACKDIAGONAL;
			angleInDeg = -45f;
			break;
		default:
			break;
		}
		// Start, middle and end colours are used when useMiddle is set; otherwise only start and
		// end.
		if (gradient.getUseMiddle()) {
			colors = new int[] { gradient.getStartColor().getRGB(), gradient.getMiddleColor().getRGB(),
					gradient.getEndColor().getRGB() };
		} else {
			colors = new int[] { gradient.getStartColor().getRGB(), gradient.getEndColor().getRGB() };
		}
		// The direction only picks the shader builder; a linear gradient's orientation comes from
		// angleInDeg alone.
		if (direction != GradientDirection.RADIAL) {
			return getLinearGradientShaer(rect, angleInDeg, colors);
		} else {
			return getRadialGradientShaer(rect, angleInDeg, colors);
		}
	}
}
