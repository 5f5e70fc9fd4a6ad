/*
 * Holds a rectangle and a base point that callers can read and replace through getters and
 * setters. executeInternal draws nothing, so the command only carries these two values.
 */
package garvalor.mobile.platform.charts.draw;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.graphics.IGraphics;

public class RectAnimationDrawCommand extends DrawCommand {
	/**
	 * RectAnimationDrawCommand类名。
	 */
	static final String TAG = "RectAnimationDrawCommand";
	
	protected RectF mRectF;
	protected PointF mBasePoint;

	/**
	 * The given references are stored as they are, so later changes to that RectF or PointF show
	 * through this command.
	 */
	public RectAnimationDrawCommand(final RectF rectF, PointF basePoint) {
		mRectF = rectF;
		mBasePoint = basePoint;
	}
	
	public RectF getRectF() {
		return mRectF;
	}

	public void setRectF(RectF mRectF) {
		this.mRectF = mRectF;
	}
	
	public PointF getBasePoint() {
		return mBasePoint;
	}

	public void setBasePoint(PointF mBasePoint) {
		this.mBasePoint = mBasePoint;
	}

	@Override
	protected void executeInternal(IGraphics graphics) {
		
	}
}
