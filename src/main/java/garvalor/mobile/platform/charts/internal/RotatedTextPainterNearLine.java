/*
 * Places a label beside a base point, on the side given by a near-text position, rotated by an
 * angle. Bounds and drawing both start from the same unrotated text rectangle, whose top-left is
 * chosen from side and angle, and from the same pivot on it. calculateAcutalBounds rotates the
 * rectangle's corners about that pivot to get an enclosing box. createDrawCommand translates the
 * canvas to the pivot and rotates there, so both describe the same placed text. All geometry is
 * derived from basePoint on each call.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.ITextPropertiesProvider;
import garvalor.mobile.platform.charts.NearTextPosition;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.RotateDrawCommand;
import garvalor.mobile.platform.charts.draw.SaveStateDrawCommand;
import garvalor.mobile.platform.charts.draw.TranslateDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.TextRoation;

public  class RotatedTextPainterNearLine extends TextPainterBase {
	
	/**
	 * Stored without copying, so offset moves the caller's PointF too.
	 */
	private PointF basePoint;
	private NearTextPosition nearTextPosition;
	private float degreeAngle;
	private float radianAngle;
	
	public RotatedTextPainterNearLine(String text, Dimension dimension, ITextPropertiesProvider textPropertyProvider, PointF basePoint, NearTextPosition nearTextPosition, float degreeAngle) {
		super(text, dimension, textPropertyProvider);
		this.basePoint = basePoint;
		this.nearTextPosition = nearTextPosition;
				
		// normalize the angle into [0, 360)
		int factor = (int)degreeAngle / 360;
		// The int cast truncates toward zero, so negatives need the fix-up below: -450 gives
		// factor -1 and -90, then 270; 725 gives factor 2 and 5.
		this.degreeAngle = degreeAngle - factor * 360;
		if (this.degreeAngle < 0)
			this.degreeAngle = 360 + this.degreeAngle;

		radianAngle = this.degreeAngle * (float)Math.PI / 180;
	}
	
	@Override
	protected RectF calculateAcutalBounds() {
		// Min and max over the four rotated corners give the axis-aligned box that encloses the
		// rotated text.
		float minTop = Float.MAX_VALUE;
		float maxBottom = -Float.MAX_VALUE;
		RectF textRect = initialTextRect();
		TextRoation roation = calculateTextRoation();
		
		PointF[] points = calculatePoints(roation, textRect, radianAngle);
		
		float maxx = -Float.MAX_VALUE;
		float minx = Float.MAX_VALUE;
 		for (PointF point : points) {
 			if (point.x < minx)
 				minx = point.x;
 			if (point.x > maxx)
 				maxx = point.x;
			
			if (point.y < minTop)
				minTop = point.y;
			if (point.y > maxBottom)
				maxBottom = point.y;
		}
 		RectF rotateRect = new RectF(minx, minTop, maxx, maxBottom);
 		
		return rotateRect;
	}

	/**
	 * First rotates each corner of textRect about its center, with y pointing down so a positive
	 * angle turns clockwise. Then it adds trans, the difference between rotating about the chosen
	 * pivot and rotating about the center. Example: a 40x10 rect at (0,0) at 90° gives corners
	 * spanning x 15..25 and y -15..25. With LeftCenter, trans is (-20,20), which moves them to x
	 * -5..5 and y 5..45, the text hanging down from its left-center point (0,5).
	 */
	private PointF[] calculatePoints(TextRoation roation, RectF textRect, float radianAngle){
		float materialWidth = textRect.width() / 2;
		float materialHeight = textRect.height() / 2;
		float sin = (float)Math.sin(radianAngle);
		float cos = (float)Math.cos(radianAngle);
		
		float rectLeft = textRect.left;
		float rectTop =  textRect.top;
		float rectRight = textRect.right;
		float rectBottom = textRect.bottom;
		
		ArrayList<PointF> rotatePoints = new ArrayList<PointF>();
		
		PointF leftTopPoint = new PointF(rectLeft + materialHeight * sin + (1 - cos) * materialWidth, 
				rectTop + (1 - cos) * materialHeight - materialWidth * sin);
		
		PointF rightTopPoint = new PointF(rectRight + materialHeight * sin - (1 - cos) * materialWidth, 
				rectTop + materialWidth * sin + (1 - cos) * materialHeight);
		
		PointF rightBottomPoint = new PointF(rectRight - materialHeight * sin - (1 - cos) * materialWidth, 
				rectBottom + materialWidth *sin - (1 - cos) * materialHeight);
		
		PointF leftBottomPoint = new PointF(rectLeft - materialHeight * sin + (1 - cos) * materialWidth, 
				rectBottom - (1 - cos) * materialHeight - materialWidth * sin);
	
		rotatePoints.add(leftTopPoint);
		rotatePoints.add(rightTopPoint);
		rotatePoints.add(rightBottomPoint);
		rotatePoints.add(leftBottomPoint);
		
		PointF trans;
		// CenterCenter falls to the default zero shift, matching the corners already being rotated
		// about the center.
		switch (roation) {
		case LeftTop:
			trans = new PointF(-materialWidth * (1 - cos) - materialHeight * sin,
					 materialWidth * sin - materialHeight * (1 - cos));
			break;
		case CenterTop:
			trans = new PointF(- materialHeight * sin,  - materialHeight * (1 - cos));
			break;	
		case RightTop:
			trans = new PointF((1 - cos) * materialWidth -  materialHeight * sin, - materialWidth * sin-  materialHeight * (1 - cos));
			break;
			
		case LeftCenter:
			trans = new PointF(-materialWidth * (1 - cos), materialWidth * sin);
			break;
		case RightCenter:
			trans = new PointF((1 - cos) * materialWidth, - materialWidth * sin);
			break;	
			
		case LeftBottom:
			trans = new PointF(-materialWidth * (1 - cos) + materialHeight * sin,
					 materialWidth * sin + materialHeight * (1 - cos));
			break;
		case CenterBottom:
			trans = new PointF(materialHeight * sin,  materialHeight * (1 - cos));
			break;	
		case RightBottom:
			trans = new PointF((1 - cos) * materialWidth +  materialHeight * sin,
 - materialWidth * sin +  materialHeight * (1 - cos));
			break;
			
		default:
			trans = new PointF();
			break;
			
		}
		
		for (PointF point : rotatePoints) {
			point.x = point.x + trans.x;
			point.y = point.y + trans.y;
		}
		return rotatePoints.toArray(new PointF[rotatePoints.size()]);
	}
	
	/**
	 * Picks the pivot so that the rest of the text extends away from the base point. For Bottom,
	 * angles in (0,180) pivot on the left end, since sin > 0 makes the right end lower; larger
	 * angles pivot on the right end for the same reason. Top mirrors this upward, and Right and
	 * Left do the same with cos. Angles that keep the text parallel to that side pivot on the
	 * center. Any position other than Top, Right or Bottom counts as Left.
	 */
	private TextRoation calculateTextRoation(){
		TextRoation roation;
		switch (nearTextPosition) {
		case Top:
			roation = calculateRotationForTopNearPosition();
			break;
		case Right:
			roation = calculateRotationForRightNearPosition();
			break;
		case Bottom:
			roation = calculateRotationForBottomNearPosition();
			break;
		default:
			roation = calculateRotationForLeftNearPosition();
			break;
		}
		return roation;
	}
	
	private TextRoation calculateRotationForBottomNearPosition(){
		TextRoation roation;
		if(degreeAngle == 0 || degreeAngle == 180)
			roation = TextRoation.CenterCenter;
		else if(degreeAngle < 180)
			roation = TextRoation.LeftCenter;
		else
			roation = TextRoation.RightCenter;
		return roation;
	}
	
	private TextRoation calculateRotationForRightNearPosition(){
		TextRoation roation;
		if(degreeAngle == 90 || degreeAngle == 270)
			roation = TextRoation.CenterCenter;
		else if(degreeAngle < 90 || degreeAngle > 270)
			roation = TextRoation.LeftCenter;
		else
			roation = TextRoation.RightCenter;
		return roation;
	}
	
	private TextRoation calculateRotationForTopNearPosition(){
		TextRoation roation;
		if(degreeAngle == 0 || degreeAngle == 180)
			roation = TextRoation.CenterCenter;
		else if(degreeAngle < 180)
			roation = TextRoation.RightCenter;
		else
			roation = TextRoation.LeftCenter;
		return roation;
	}
	
	private TextRoation calculateRotationForLeftNearPosition(){
		TextRoation roation;
		if(degreeAngle == 90 || degreeAngle == 270)
			roation = TextRoation.CenterCenter;
		else if(degreeAngle < 90 || degreeAngle > 270)
			roation = TextRoation.RightCenter;
		else
			roation = TextRoation.LeftCenter;
		return roation;
	}
	
	private RectF initialTextRect(){
		PointF leftTopPoint = calculateLeftTopPoint();
		RectF bounds = new RectF(leftTopPoint.x, leftTopPoint.y, leftTopPoint.x + width, leftTopPoint.y + height);
		return bounds;
	}
	
	private PointF calculateLeftTopPoint(){
		PointF leftTopPoint;
		switch (nearTextPosition) {
		case Top:
			leftTopPoint = calculateLeftTopPointForTopNearPosition();
			break;
		case Right:
			leftTopPoint = calculateLeftTopPointForRightNearPosition();
			break;
		case Bottom:
			leftTopPoint = calculateLeftTopPointForBottomNearPosition();
			break;
		default:
			leftTopPoint = calculateLeftTopPointForLeftNearPosition();
			break;
		}
		return leftTopPoint;
	}

	/**
	 * Level text is centered under the base point with its top on it. Otherwise the rect starts at
	 * base x (below 180°) or ends there, and its top rises by half the height times abs(sin),
	 * truncated to int. At 90° with height 10 the top is base y - 5, which puts the left-center
	 * pivot on the base point.
	 */
	private PointF calculateLeftTopPointForBottomNearPosition(){
        PointF leftTopPoint;
		if(degreeAngle == 0 || degreeAngle == 180)
        	leftTopPoint = new PointF(basePoint.x - (width / 2.0f), basePoint.y);
    	else if(degreeAngle < 180){
    		leftTopPoint = new PointF(basePoint.x,  basePoint.y - (int)((height / 2) * Math.sin(radianAngle)));
		}
		else{
			leftTopPoint = new PointF(basePoint.x - width, basePoint.y - (int)((height / 2) * Math.sin(radianAngle - Math.PI)));
		}
        return leftTopPoint;
	}
	
	/**
	 * materialWidth is half the text height, and the rect stays vertically centered on base y. At
	 * 90° or 270° its center sits half a height right of base x. Otherwise the left edge starts
	 * abs(h/2 sin) right of base x (under 90° or over 270°), or the right edge ends that far
	 * right, because cos(a-90°) equals sin a.
	 */
	private PointF calculateLeftTopPointForRightNearPosition(){
		PointF leftTopPoint;

		float materialWidth = height / 2;
		
        if(degreeAngle == 90 || degreeAngle == 270)
        	leftTopPoint = new PointF(basePoint.x - (width / 2.0f) + materialWidth, basePoint.y - materialWidth);
        else if(degreeAngle < 90 || degreeAngle > 270){
        	leftTopPoint = new PointF(basePoint.x + (int)Math.abs(materialWidth * Math.sin(radianAngle)), basePoint.y - materialWidth);
        }
		else{
        	leftTopPoint = new PointF(basePoint.x - width + (int)Math.abs(materialWidth * Math.cos(radianAngle - Math.PI / 2)), basePoint.y - materialWidth);
        }
        return leftTopPoint;
	}

	/**
	 * Level text is centered with its bottom on the base point. Otherwise the rect ends at base x
	 * (below 180°) or starts there, and its top is raised by h/2 times (1 + abs(cos a)).
	 */
	private PointF calculateLeftTopPointForTopNearPosition(){
		PointF leftTopPoint;

		float materialHeight = height / 2;
		float materialWidth = width / 2;
		
        if(degreeAngle == 0 || degreeAngle == 180)
        	leftTopPoint = new PointF(basePoint.x - materialWidth, basePoint.y - height);
		else if(degreeAngle < 180)
        	leftTopPoint = new PointF(basePoint.x - width, basePoint.y - (materialHeight + Math.abs((float)Math.cos(radianAngle) * materialHeight)));
        else
        	leftTopPoint = new PointF(basePoint.x, basePoint.y - (int)(materialHeight + Math.abs(materialHeight * Math.cos(radianAngle - Math.PI))));
        return leftTopPoint;
	}
	
	/**
	 * Mirrors the Right case. At 90° or 270° the center sits half a height left of base x.
	 * Otherwise the right edge ends abs(h/2 sin a) left of base x (under 90° or over 270°), or the
	 * left edge starts that far left.
	 */
	private PointF calculateLeftTopPointForLeftNearPosition(){
		PointF leftTopPoint;

		float materialWidth = height / 2;
		
        if(degreeAngle == 90 || degreeAngle == 270)
        	leftTopPoint = new PointF(basePoint.x - (width / 2.0f) - materialWidth, basePoint.y - materialWidth);
        else if(degreeAngle < 90 || degreeAngle > 270)
        	leftTopPoint = new PointF(basePoint.x - (width + Math.abs((float)Math.sin(radianAngle)*materialWidth)), basePoint.y - materialWidth);
		else
        	leftTopPoint = new PointF(basePoint.x - Math.abs((float)Math.cos(radianAngle - Math.PI / 2)*materialWidth), basePoint.y - materialWidth);
 
        return leftTopPoint;
	}
	
	@Override
	public void offset(float dx, float dy){
		basePoint.x += dx;
		basePoint.y += dy;
		
		calculateBounds();
	}

	/**
	 * Uses the same pivot that calculatePoints assumes, so the drawn text matches the computed
	 * bounds.
	 */
	@Override
	public DrawCommand createDrawCommand(DrawColor labelBackColor) {
		RectF originalTextRect = initialTextRect();
		PointF point;
		
		float originalLeft = originalTextRect.left;
		float originalTop = originalTextRect.top;
		float originalWidth = originalTextRect.width();
		float originalHeight = originalTextRect.height();
		float originalCenterX = originalTextRect.centerX();
		float originalCenterY = originalTextRect.centerY();

		TextRoation roation = calculateTextRoation();
		switch (roation) {
		case LeftTop:
			point = new PointF(originalLeft, originalTop);
			break;
		case CenterTop:
			point = new PointF(originalCenterX, originalTop);
			break;	
		case RightTop:
			point = new PointF(originalLeft + originalWidth, originalTop);
			break;
			
		case LeftCenter:
			point = new PointF(originalLeft, originalCenterY);
			break;
		case CenterCenter:
			point = new PointF(originalCenterX, originalCenterY);
			break;
		case RightCenter:
			point = new PointF(originalLeft + originalWidth, originalCenterY);
			break;	
			
		case LeftBottom:
			point = new PointF(originalLeft, originalTop + originalHeight);
			break;
		case CenterBottom:
			point = new PointF(originalCenterX, originalTop + originalHeight);
			break;	
		case RightBottom:
			point = new PointF(originalLeft + originalWidth, originalTop + originalHeight);
			break;
			
		default:
			point =new PointF(0,0);
			break;	
		}
		
		// This makes the rect relative to the pivot. Translate must come before rotate, because
		// with the order swapped the rotation would turn about the canvas origin instead of the
		// pivot.
		originalTextRect.offset(-point.x, -point.y);
		DrawCommand drawCommand = new ContainerDrawCommand();
		{
			DrawCommand stateDrawCmd = new SaveStateDrawCommand();
			stateDrawCmd.addChildCommand(new TranslateDrawCommand(point.x, point.y));
			stateDrawCmd.addChildCommand(new RotateDrawCommand(degreeAngle));
			stateDrawCmd.addChildCommand(createDrawCommandInternal(originalTextRect, labelBackColor));
			drawCommand.addChildCommand(stateDrawCmd);
		}
		return drawCommand;

	}
}
