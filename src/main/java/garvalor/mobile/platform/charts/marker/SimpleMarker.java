/*
 * Turns a MarkerKind into an Android Path centred on the origin and wraps it, with colors given
 * per call, in a MarkerDrawCommand. createDrawCommand sizes the shape from the smaller side of the
 * bounds, calculatePolygon traces the outline for the current kind, and the marker's fill and
 * border styles are cloned before the colors and thickness are applied. assign and
 * createObjectForClone carry kind and size between copies.
 */
package garvalor.mobile.platform.charts.marker;

import android.graphics.Path;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.MarkerKind;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.MarkerDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;

public class SimpleMarker extends MarkerBase {
	
	/**
	 * Used when no size is given; the protected constructor sets only the size and leaves kind
	 * null.
	 */
	public final transient static int DEFAULTSIZE = 12;
	public final transient static MarkerKind DEFAULTKIND = MarkerKind.Ellipse;
	
	private int size;
	private MarkerKind kind;
	
	protected SimpleMarker() {
		size = DEFAULTSIZE;
	}
	
	public SimpleMarker(ChartElement owner, MarkerKind shape, int size) {
		super(owner);
		this.kind = shape;
		this.size = size;
	}
	
	public SimpleMarker(ChartElement owner) {
		this(owner, DEFAULTKIND, DEFAULTSIZE);
	}
	@Override
	protected ChartElement createObjectForClone() {
		return new SimpleMarker();
	}
	@Override
	public DrawCommand createDrawCommand(RectF grapBounds, DrawColor foreColor, DrawColor color2, DrawColor borderColor,
			int borderThickness) {
		// A square from the smaller side keeps shapes from stretching: bounds of 20 by 12 give a
		// 12 by 12 path.
		final float dimension = Math.min(grapBounds.width(), grapBounds.height());
		final Path globalPath = calculatePolygon(new Dimension(dimension, dimension));
		if (globalPath == null) {
			return null;
		}
		// Color2, border color and thickness are set on the clones, not on the objects returned by
		// getFillStyle and getBorderStyle.
		FillStyle fillStyle = (FillStyle)getFillStyle().clone();
		fillStyle.setColor2(color2);
		BorderStyle borderStyle = (BorderStyle)getBorderStyle().clone();
		borderStyle.setColor(borderColor);
		borderStyle.setThickness(borderThickness);
		return new MarkerDrawCommand(grapBounds, globalPath, foreColor, fillStyle, borderStyle);
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public MarkerKind getKind() {
		return kind;
	}
	public void setKind(MarkerKind shape) {
		this.kind = shape;
	}
	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		if(getClass().isInstance(source)) {
			SimpleMarker marker = (SimpleMarker)source;
			kind = marker.kind;
			size = marker.size;
		}
	}
	private Path calculatePolygon(Dimension markerSize) {
		final Path globalPath;
		// Half the size; for a 12 by 12 marker this is 6, giving rect (-6, -6, 6, 6), so every
		// vertex below is relative to the marker centre.
		final Dimension centeredPoint = new Dimension(markerSize.width / 2.0F, markerSize.height / 2.0F);
		RectF rect = new RectF(-centeredPoint.width, -centeredPoint.height, -centeredPoint.width + markerSize.width, -centeredPoint.height + markerSize.height);
		globalPath = new Path();
		
		switch(kind){
		// Uses the middle of each side of rect: (0, 6), (6, 0), (0, -6), (-6, 0) for size 12.
		case Diamond:
			globalPath.moveTo(0, rect.bottom);			
			globalPath.lineTo(rect.right, 0);
			globalPath.lineTo(0, rect.top);
			globalPath.lineTo(rect.left, 0);
			globalPath.close();
			break;
		// Two open diagonals drawn as separate subpaths by the second moveTo; Plus and Snow build
		// their strokes the same way.
		case Cross:
			globalPath.moveTo(rect.left, rect.bottom);
			globalPath.lineTo(rect.right, rect.top);
			globalPath.moveTo(rect.right, rect.bottom);
			globalPath.lineTo(rect.left, rect.top);
			break;
		case Dash:
			globalPath.moveTo(rect.left, 0);
			globalPath.lineTo(rect.right, 0);
			break;
		case Ellipse:
			globalPath.addOval(rect, Path.Direction.CW);
			break;
		case Hexagon: {
			// n is the horizontal offset and n1 half the vertical half-size: for size 12, n is
			// about 5.196 and n1 is 3, giving six vertices from (0, 6).
			float n = centeredPoint.width * 0.8660254f;
			float n1 = centeredPoint.height / 2.0f;
			globalPath.moveTo(0, rect.bottom);
			globalPath.lineTo(n, n1);
			globalPath.lineTo(n, -n1);
			globalPath.lineTo(0, rect.top);
			globalPath.lineTo(-n, -n1);
			globalPath.lineTo(-n, n1);
			globalPath.close();
			break;
		}
		case Pentagon: {
			// Starts at the bottom centre and steps through four more vertices scaled from the
			// half-width and half-height, then closes.
			globalPath.moveTo(0, rect.bottom);
			globalPath.lineTo(centeredPoint.width * 0.95105654f, centeredPoint.height * 0.309017f);
			globalPath.lineTo(centeredPoint.width * 0.58778524f, -centeredPoint.height * 0.809017f);
			globalPath.lineTo(-centeredPoint.width * 0.58778524f, -centeredPoint.height * 0.809017f);
			globalPath.lineTo(-centeredPoint.width * 0.95105654f, centeredPoint.height * 0.309017f);
			globalPath.close();
			break;
		}
		case Plus:
			globalPath.moveTo(0, rect.bottom);
			globalPath.lineTo(0, rect.top);
			globalPath.moveTo(rect.left, 0);
			globalPath.lineTo(rect.right, 0);
			break;
		case Rectangle:
			globalPath.addRect(rect, Path.Direction.CW);
			break;
		case Snow: {
			float n = centeredPoint.width * 0.8660254f;
			float n1 = centeredPoint.height / 2.0f;
			globalPath.moveTo(0, rect.bottom);
			globalPath.lineTo(0, rect.top);
			globalPath.moveTo(n, -n1);
			globalPath.lineTo(-n, n1);
			globalPath.moveTo(-n, -n1);
			globalPath.lineTo(n, n1);
			globalPath.close();
			break;
		}
		case Star: {
			// Ten vertices alternate between outer points, with the same factors as Pentagon, and
			// inner points nearer the centre, then the path closes.
			globalPath.moveTo(0, rect.bottom);
			globalPath.lineTo(centeredPoint.width * 0.224514f, centeredPoint.height * 0.309017f);
			globalPath.lineTo(centeredPoint.width * 0.95105654f, centeredPoint.height * 0.309017f);
			globalPath.lineTo(centeredPoint.width * 0.36327127f, -centeredPoint.height * 0.11803399f);
			globalPath.lineTo(centeredPoint.width * 0.58778524f, -centeredPoint.height * 0.809017f);
			globalPath.lineTo(0, -centeredPoint.height * 0.38196602f);
			globalPath.lineTo(-centeredPoint.width * 0.58778524f, -centeredPoint.height * 0.809017f);
			globalPath.lineTo(-centeredPoint.width * 0.36327127f, -centeredPoint.height * 0.11803399f);
			globalPath.lineTo(-centeredPoint.width * 0.95105654f, centeredPoint.height * 0.309017f);
			globalPath.lineTo(-centeredPoint.width * 0.224514f, centeredPoint.height * 0.309017f);
			globalPath.close();
			break;
		}
		case Triangle:{
			float n = centeredPoint.width * 0.8660254f;
			float n1 = centeredPoint.height / 2.0f;

			// Apex at (0, rect.bottom) and base at y = -n1: for size 12 the vertices are (0, 6),
			// (5.196, -3) and (-5.196, -3).
			globalPath.moveTo(0, rect.bottom);
			globalPath.lineTo(n, -n1);
			globalPath.lineTo(-n, -n1);
			globalPath.close();
			break;
		}
		// Kinds not listed leave the path empty, and that empty path is still returned.
		default:
		}
		return globalPath;
	}
}
