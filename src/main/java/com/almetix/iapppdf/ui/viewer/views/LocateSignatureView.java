/*
 * Draws a draggable, resizable rectangle over another view and reports where it is as the user
 * touches it. The rectangle is kept in floatFrame in unmapped coordinates, and computeLayout maps
 * it through a copy of the target view's matrix into the on-screen areaFrame that onDraw strokes.
 * On touch-down, getFrameState sorts the point into an edge, the interior or nothing. Later move
 * events become moveBy or growBy calls. Every touch event passes floatFrame to the optional
 * ILocatePosition listener.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class LocateSignatureView extends View {
	private Rect areaFrame = new Rect();
	/**
	 * The rectangle that actually moves and grows; areaFrame is recomputed from it after each
	 * change.
	 */
	private RectF floatFrame = new RectF();
	private Matrix matrix;
	enum ModifyMode {
		NONE, MOVE, GROW
	}

	private int frameColor;
	private int growColor;
	private ModifyMode touchMode = ModifyMode.NONE;
	private float lastX, lastY;
	/**
	 * The edge chosen on touch-down; GROW_NONE makes the rest of the gesture do nothing.
	 */
	private int motionEdge = GROW_NONE;
	/**
	 * Each value is a distinct single bit, and getFrameState returns exactly one of them, so ==
	 * tests and & tests in handleMotion agree.
	 */
	private static final int GROW_NONE = 1;
	private static final int GROW_LEFT_EDGE = (1 << 1) ;
	private static final int GROW_RIGHT_EDGE = (1 << 2) ;
	private static final int GROW_TOP_EDGE = (1 << 3) ;
	private static final int GROW_BOTTOM_EDGE = (1 << 4) ;
	private static final int MOVE = 1 << 5;
	// Touch tolerance around the frame edges, in pixels
	private static final float DELTA = 15.0F;

	private Paint paint;
	private RectF screenRect;
	private float screenW;
	private float screenH;
	private ILocatePosition locatePosition;

	public LocateSignatureView(Context context, View v, int screenWidth, int screenHeight,RectF rect) {
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		this.screenW = screenWidth;
		this.screenH = screenHeight;
		// The matrix must exist before init runs, because init calls computeLayout.
		getAreaMatrix(v);
		init(rect);

	}

	private void init(RectF rect) {
		frameColor = Color.parseColor("#7B68EE");
		growColor = Color.parseColor("#87CEEB");
		floatFrame.set(rect);
		areaFrame = computeLayout();
		invalidate();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		if (touchMode != ModifyMode.GROW) {
			paint.setColor(frameColor);
		} else {
			paint.setColor(growColor);
		}
		canvas.drawRect(areaFrame, paint);
		super.onDraw(canvas);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int edge = getFrameState(e.getX(),e.getY());
			if (edge != GROW_NONE) {
				motionEdge = edge;
				lastX = e.getX();
				lastY = e.getY();
				// MOVE switches the stroke to frameColor and any edge switches it to growColor,
				// since onDraw picks the colour from touchMode.
				setMode((motionEdge == MOVE) ? ModifyMode.MOVE : ModifyMode.GROW);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			motionEdge = GROW_NONE;
			setMode(ModifyMode.NONE);
			break;
		case MotionEvent.ACTION_MOVE:
			if (motionEdge != GROW_NONE) {
				handleMotion(motionEdge, e.getX() - lastX, e.getY() - lastY);
				lastX = e.getX();
				lastY = e.getY();
			}
			break;
		default:
			break;
		}
		
		// Reported on every event, including gestures that start outside the frame; returning true
		// keeps the gesture's later events coming to this view.
		if(locatePosition != null){
			locatePosition.setLocatePosition(floatFrame, e.getAction());
		}
		return true;
	}

	@TargetApi(11)
	private void getAreaMatrix(View v) {
		// Below API 11 matrix stays null and computeLayout uses frame coordinates unchanged.
		if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
			matrix = new Matrix(v.getMatrix());
		}
	}

	private void setMode(ModifyMode mode) {
		if (mode != this.touchMode) {
			this.touchMode = mode;
			invalidate();
		}
	}

	/**
	 * Example: a touch 5 px from both the left edge and the top edge returns GROW_TOP_EDGE,
	 * because the top test runs after the left test; any other point inside the rectangle returns
	 * MOVE.
	 */
	private int getFrameState(float x, float y) {
		Rect r = computeLayout();
		int retval = GROW_NONE;
		boolean verticalCheck = (y >= r.top - DELTA && y < r.bottom + DELTA);
		boolean horizCheck = (x >= r.left - DELTA  && x < r.right + DELTA );		
		// Later matches win over earlier ones
		if (Math.abs(r.left - x) < DELTA  && verticalCheck) {
			retval = GROW_LEFT_EDGE;
		}
		if (Math.abs(r.right - x) < DELTA  && verticalCheck) {
			retval = GROW_RIGHT_EDGE;
		}
		if (Math.abs(r.top - y) < DELTA  && horizCheck) {
			retval = GROW_TOP_EDGE;
		}
		if (Math.abs(r.bottom - y) < DELTA  && horizCheck) {
			retval = GROW_BOTTOM_EDGE;
		}
		retval  = (retval != GROW_NONE) ? retval :
		          r.contains((int)x, (int)y) ? MOVE : GROW_NONE;
		return retval;
	}

	private void handleMotion(int edge, float dx, float dy) {
		Rect r = computeLayout();
		if (edge != GROW_NONE) {
			if (edge == MOVE) {
				// Screen deltas are scaled into frame units by the frame-to-screen size ratio, so
				// a frame 100 wide shown 200 px wide turns a 20 px drag into 10.
				moveBy(dx * (floatFrame.width() / r.width()), dy * (floatFrame.height() / r.height()));
			} else {
				dx = dx * (floatFrame.width() / r.width());
				dy = dy * (floatFrame.height() / r.height());
				// Both axes grow by the same amount, taken from the dragged edge's direction
				if (dx != 0.0f || dy != 0.0f) {
						 // Outward drags give positive growth and inward drags negative: moving
						 // the top edge up by 10 gives dx = dy = 10, so each side moves out 10 and
						 // width and height each gain 20.
						 if((edge ==  GROW_TOP_EDGE) || (edge == GROW_BOTTOM_EDGE)) {
						   dx = ((edge & GROW_TOP_EDGE) != 0 ? -1 : 1) * dy;
						   dy = ((edge & GROW_TOP_EDGE) != 0 ? -1 : 1) * dy;
						 } else {       
								dy = ((edge & GROW_LEFT_EDGE) != 0 ? -1 : 1) * dx;
								dx = ((edge & GROW_LEFT_EDGE) != 0 ? -1 : 1) * dx;
						 }
						growBy(dx, dy);
				 }
			}

		}
	}

	/**
	 * Rounds to whole pixels, so areaFrame can be up to half a pixel off the exact mapped
	 * rectangle on each side.
	 */
	private Rect computeLayout() {
         RectF r = new RectF(floatFrame.left, floatFrame.top, floatFrame.right,
                 floatFrame.bottom);
         if(matrix != null){
         matrix.mapRect(r);
         }
         return new Rect(Math.round(r.left), Math.round(r.top),
                 Math.round(r.right), Math.round(r.bottom));
    }

	private void moveBy(float dx, float dy) {
		Rect invalidRect = new Rect(areaFrame);
		RectF rectF = getScreenRect();
		// Keep the frame inside the screen rectangle
		floatFrame.offset(dx, dy);
		// The first offset pulls back a frame that went past the left or top, and the second one
		// that went past the right or bottom; a frame larger than the screen ends flush with the
		// right and bottom.
		floatFrame.offset(
				Math.max(0, rectF.left - floatFrame.left),
				Math.max(0, rectF.top
						- floatFrame.top));
		floatFrame.offset(
				Math.min(0, rectF.right - floatFrame.right),
				Math.min(0, rectF.bottom
						- floatFrame.bottom));
		areaFrame = computeLayout();
		invalidRect.union(areaFrame);
		// The union of the old and new positions, widened by 10 px, is redrawn so the old stroke
		// is erased.
		invalidRect.inset(-10, -10);
		invalidate(invalidRect);
	}

	private void growBy(float dx, float dy) {
		RectF dr = new RectF(floatFrame);
		RectF rectf = getScreenRect();
		
		// Growth is capped so the frame at most fills the screen: width 980 on a 1000-wide screen
		// with dx 20 becomes dx 10; shrinking is not capped here.
		if (dx > 0F && dr.width() + 2 * dx > rectf.width()) {
			dx = (rectf.width() - dr.width()) / 2F;
		}

		if (dy > 0F && dr.height() + 2 * dy > rectf.height()) {
			dy = (rectf.height() - dr.height()) / 2F;

		}
		dr.inset(-dx, -dy);
		// A minimum of 25 units per side is kept, centred, so a width of 20 widens by 2.5 on each
		// side.
		if(dr.width() <25){
			dr.inset((-(25-dr.width()))/2,0);
		}
		if(dr.height() < 25){
			dr.inset(0, (-(25-dr.height()))/2);
		}
		// After resizing, the frame is shifted back inside the screen on each axis, not clipped.
		if(dr.left < rectf.left){
			dr.offset(rectf.left - dr.left, 0);
		} else if(dr.right > rectf.right){
			dr.offset(-(dr.right - rectf.right),0);
		}
		if(dr.top < rectf.top){
			dr.offset(0, rectf.top - dr.top);
		} else if(dr.bottom > rectf.bottom){
			dr.offset(0,-(dr.bottom - rectf.bottom));
		}
		floatFrame.set(dr);
		areaFrame = computeLayout();
		invalidate();
	}
	
	/**
	 * Built once on first use; while either screen size is zero it stays null.
	 */
	private RectF getScreenRect(){
		if(screenRect == null ){
			if(screenW != 0 && screenH != 0){
				screenRect = new RectF(0,0,screenW,screenH);
			}		
		}
		return screenRect;
	}
	

	
	/**
	 * @param locatePosition the locatePosition to set
	 */
	public void setLocatePosition(ILocatePosition locatePosition) {
		this.locatePosition = locatePosition;
	}

	/**
	 * Receives the live floatFrame instance together with the raw MotionEvent action.
	 */
	public interface ILocatePosition{
		void setLocatePosition(RectF position,int action);
	}


}
