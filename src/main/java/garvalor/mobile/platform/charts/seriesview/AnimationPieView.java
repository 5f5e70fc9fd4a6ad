/*
 * Draws a pie chart of a series' first values with a pointer image on one chosen side, and turns
 * the whole view with rotation animations so that a tapped sector comes to rest under that
 * pointer. All layout is built once, on the first onDraw, in a fixed order: the pointer bitmap is
 * sized, the pie rect and radii are fitted around it, the pointer rect and sounds are set up, then
 * paints and the per-sector angle lists are filled. A single tap reported to onSingleTapUp runs
 * onLocationSectorAnimation, which starts a decelerating turn; while the turn runs, a Timer task
 * tracks which sector passes the pointer, beeps and notifies the host view. When the turn ends,
 * startSwing moves the sector found under the pointer onto it with a four-step damped swing, and
 * the last step rebuilds the located sector index. mLastDegree carries the view's rotation through
 * all of these steps, and labels are drawn only while no animation runs.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import com.galnovex.uap.um.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import garvalor.mobile.platform.charts.ChartView;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.utils.CommonUtils;

/**
 * Acts as its own gesture listener and as the listener of each rotation animation it starts, so
 * onAnimationEnd can drive the swing sequence by comparing the ended animation with the stored
 * animation fields.
 */
public class AnimationPieView extends View implements GestureDetector.OnGestureListener,
		Animation.AnimationListener {

	public final static int INDICATOR_LEFT = 1;
	public final static int INDICATOR_TOP = 2;
	public final static int INDICATOR_RIGHT = 3;
	public final static int INDICATOR_BOTTOM = 4;

	private static String TAG = "AnimationPieView";

	private static int MOVE_DURATION = 10;
	/**
	 * Duration in ms of each of the four swing steps started from startSwing and onAnimationEnd.
	 */
	private static int ROTATE_DURATION = 300;
	/**
	 * Period in ms of the Timer that polls the move animation for beeps.
	 */
	private static int BEEP_INTERVAL = 10;
	private GestureDetector mGestureDetector;
	/**
	 * 点下、移动时的临时位置点
	 */
	private PointF mLastPoint;
	private RotateAnimation mTouchSectorAnimation;
	/**
	 * The decelerating turn started by a tap; its start triggers the beep timer and its end starts
	 * the swing.
	 */
	private RotateAnimation mMoveAnimation;

	/**
	 * 扇区逆时针移动动画
	 */
	private RotateAnimation m2ndRotate;
	/**
	 * 扇区顺时针移动动画
	 */
	private RotateAnimation m3rdRotate;
	/**
	 * 扇区逆时针后顺时针归位移动动画
	 */
	private RotateAnimation m4thRotate;
	/**
	 * 扇区顺时针移动动画
	 */
	private RotateAnimation m1stRotate;

	/**
	 * Rotation at which the current move began; MyTimerTask interpolates from it toward
	 * mLastDegree.
	 */
	private float mStartAnimationDegree = 0f;
	/**
	 * True from a tap that starts a move until the last swing step ends; onDraw skips the labels
	 * while it is set.
	 */
	private Boolean mIsAnimating = false;
	/**
	 * 最后的摇摆角度
	 */
	private float mDegreeToSwing = 0f;

	/**
	 * Makes onDraw run the one-time layout setup on its first call only.
	 */
	private boolean mIsInit = true;
	/**
	 * 饼图扇区颜色填充
	 */
	private Paint[] mPaints;
	/**
	 * 饼图扇区百分比
	 */
	public ArrayList<Float> mPercents;
	/**
	 * 占百分比图中角度
	 */
	public ArrayList<Float> mDegrees;
	/**
	 * 扇区角度中心值,用于计算动画
	 */
	public ArrayList<Float> mCenterDegrees;
	/**
	 * 指示器的圆心,即圆环三个圆的圆心
	 */
	private PointF mCenterPoint;
	/**
	 * 饼图文字
	 */
	private Paint textPaint;

	/**
	 * Paint for the sector labels: white text with a one-pixel black shadow.
	 */
	private Paint textPercentsPaint;
	/**
	 * 发亮点背景
	 */
	private Paint bitmapPaint;
	/**
	 * 圆环中心的圆
	 */
	private Paint centerPaint;
	/**
	 * 圆环中心圆的镶边线
	 */
	private Paint circlePaint;
	/**
	 * 上次移动的大扇区角度度数
	 */
	private float mLastDegree = 0;

	/**
	 * 起始位置，若是顶部或底部水平开始画扇区，若是左右两边则垂直开始画扇区
	 */
	private DrawOptions.PointerLocation mIndicatorDirection = DrawOptions.PointerLocation.Bottom;
	/**
	 * Beep polling timer of the running move; cancelled when a new move starts, or by its own task
	 * once the move's duration has passed.
	 */
	private Timer timer = null;

	private Drawable mPieFrameDrawable;
	/**
	 * 饼图指示器位置面板
	 */
	private RectF mIndicatorRect;
	/**
	 * 饼图指示器区域面板Drawable
	 */
	private Bitmap mIndicatorBitmap;
	/**
	 * 饼图指示器缩放
	 */
	private float mIndicatorBitmapScaling;
	/**
	 * 饼图指示器位置面板
	 */
	private Drawable mPieMaskDrawable;
	/**
	 * 饼图区域面板区域
	 */
	private RectF mPieViewRect;

	/**
	 * 饼图半径
	 */
	private float mPieViewRadius;
	/**
	 * 饼图内圆半径
	 */
	private float mInnerRadius;

	/**
	 * Copy of the ring center taken in initPieParams and used as the center of the gradients built
	 * there.
	 */
	private float mCircleCenterX;
	private float mCircleCenterY;

	/**
	 * Square of side 2 * mInnerRadius, inset from mPieViewRect, in which the sectors are drawn.
	 */
	private RectF mBigOval;
	/**
	 * Shift set by setOffset and applied once to the pie and pointer rects on the first draw; it
	 * has no default, so it must be set before that draw.
	 */
	private PointF mOffset;

	/**
	 * For each sector, the offset from mCenterPoint to the inner circle at the sector's start
	 * angle; onDraw draws a line along each.
	 */
	private ArrayList<PointF> mArcLinePoints;
	private int[] colors;
	/**
	 * One fill paint per actual point, indexed like mDegrees.
	 */
	private Paint[] mArcPaints;
	private Paint arcLinePaint;
	private Series mSeries;
	/**
	 * Angle of the pointer in canvas degrees: 0 points right and angles grow clockwise on screen
	 * because y grows downward, so Bottom is 90 and Top is 270. The first sector is centered on
	 * this angle, and every rotation aims a sector's center at it.
	 */
	private float getInitIndicatorCenterDegree() {
		float initdegree = 0;

		switch (mIndicatorDirection) {
		case Bottom:
			initdegree = 90;
			break;
		case Left:
			initdegree = 180;
			break;
		case Top:
			initdegree = 270;
			break;
		case Right:
			initdegree = 0;
			break;
		}
		return initdegree;
	}

	/**
	 * Must be called before the first draw, since initArcLine and the labels read the series'
	 * points.
	 */
	public void setSeries(Series series) {
		this.mSeries = series;
	}

	/**
	 * Turns the series' actual points into the parallel lists mPercents, mDegrees and
	 * mCenterDegrees, one paint and color per point, and the divider offsets. It relies on
	 * initPieParams having created the lists and on mCenterPoint and mInnerRadius set by
	 * offsetDrawrect.
	 */
	public void initArcLine() {
		mArcPaints = new Paint[mSeries.getActualPoints().size()];
		colors = new int[mSeries.getActualPoints().size()];
		// Sum of first values; a zero sum gives every sector 0 percent and 0 degrees rather than a
		// division by zero.
		Float pointsAmount = new Float(0);
		for (SeriesPoint seriesPoint : mSeries.getActualPoints()) {
			pointsAmount = pointsAmount + (float) seriesPoint.firstValue();
		}
		float initdegree = getInitIndicatorCenterDegree();
		Float initdegreeFloat = new Float(initdegree);
		// The first sector's center is the pointer angle itself, matching the layout in onDraw
		// that centers the first sector on the pointer.
		mCenterDegrees.add(initdegreeFloat);
		for (SeriesPoint seriesPoint : mSeries.getActualPoints()) {
			Float percent = new Float(pointsAmount == 0 ? 0 : seriesPoint.firstValue()
					/ pointsAmount.floatValue());
			Float degree = new Float(percent.floatValue() * 360);
			mPercents.add(percent);
			mDegrees.add(degree);

			// Each later center is the previous center plus half of the previous sector and half
			// of this one, wrapped once past 360. Example with Bottom (90) and values 1, 1, 2:
			// degrees are 90, 90, 180 and centers 90, 180, 315.
			if (mPercents.size() > 1) {
				float lastCenterDegree = mCenterDegrees
						.get(mCenterDegrees.size() - 1).floatValue();
				lastCenterDegree += degree / 2;
				// 得到选中扇区所旋转到的角度
				float centerDegree = lastCenterDegree
						+ mDegrees.get(mPercents.size() - 2) / 2;
				Float centerDegreeFloat = new Float(centerDegree);
				if (centerDegreeFloat >= 360) {
					centerDegreeFloat -= 360;
				}
				centerDegree = centerDegreeFloat.floatValue();
				mCenterDegrees.add(centerDegreeFloat);
			}

			Paint p = new Paint();
			final DrawColor seriesColor1 = mSeries.getSeriesView()
					.getPointColor(mPercents.size() - 1);
			final DrawColor seriesColor2 = mSeries.getSeriesView()
					.getPointColor2(mPercents.size() - 1);
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.FILL);
			// Both gradient colors are the point's first color, so each sector fills with one
			// solid color.
			p.setShader(new RadialGradient(mCenterPoint.x, mCenterPoint.y,
					mInnerRadius, seriesColor1.getRGB(), seriesColor1.getRGB(),
					Shader.TileMode.CLAMP));
			p.setStrokeWidth(5);
			// Arrays are indexed by mPercents.size() - 1, the index of the point just added.
			mArcPaints[mPercents.size() - 1] = p;
			colors[mPercents.size() - 1] = seriesColor1.getRGB();

		}
		// An empty series stops here, leaving mArcLinePoints empty.
		if (mDegrees == null || mDegrees.size() == 0)
			return;
		// 起始角度为指示器中心角度减去第一个扇区角度的一半
		float degree = getInitIndicatorCenterDegree() - mDegrees.get(0) / 2;
		// Each divider point lies on the inner circle at a sector's start angle. Example with
		// Bottom and degrees 90, 90, 180: the start is 45, so the points sit at 45, 135 and 225
		// degrees.
		for (int i = 0; i < mDegrees.size(); i++) {
			float dx = (float) (mInnerRadius * Math.cos(degree * Math.PI / 180));
			float dy = (float) (mInnerRadius * Math.sin(degree * Math.PI / 180));
			degree += mDegrees.get(i);
			PointF pf = new PointF(dx, dy);
			mArcLinePoints.add(pf);
		}
	}

	/**
	 * Used only by the public constructors, which also set the radius.
	 */
	private AnimationPieView(Context context) {
		super(context);
	}

	/**
	 * 饼图大小初始化
	 * 
	 * @param drawRadius
	 */
	private void setRadius(float drawRadius) {
		mPieViewRadius = drawRadius;

		// Pointer art is scaled by radius / 300; a radius of 150 gives 0.5.
		mIndicatorBitmapScaling = mPieViewRadius
				/ 150 / 2;
		// Empty rects here; offsetDrawrect and initIndicatorRect fill them on the first draw.
		mPieViewRect = new RectF();
		mIndicatorRect = new RectF();
	}

	public AnimationPieView(Context context, float drawRadius,
			DrawOptions.PointerLocation indicatorDirection) {
		this(context);
		// A null direction keeps the default Bottom.
		if (indicatorDirection != null) {
			mIndicatorDirection = indicatorDirection;
		}
		setRadius(drawRadius);
	}

	public AnimationPieView(Context context, float drawRadius) {
		// Keeps the default Bottom pointer.
		this(context);
		setRadius(drawRadius);
	}

	/**
	 * 饼图组件面板区域初始化
	 */
	private void initIndicatorRect() {

		// Images are read as classpath resources next to ChartView, not from Android resources.
		InputStream is = ChartView.class.getResourceAsStream(String.format(
				"resources/%s.png", "pie_mask"));
		mPieMaskDrawable = new BitmapDrawable(getResources(), is);

		is = ChartView.class.getResourceAsStream(String.format(
				"resources/%s.png", "pie_frame"));

		mPieFrameDrawable = new BitmapDrawable(getResources(), is);
		// Sounds are loaded here, once, during the first draw.
		initSounds();
		// Places the pointer image so that two fifths of it overlap the pie edge on its side and
		// it is centered along that edge; the other three fifths fall in the margin reserved by
		// offsetDrawrect. Only left and top are set, as only these are used when drawing it.
		switch (mIndicatorDirection) {
		case Bottom:
			mIndicatorRect.left = mPieViewRect.left + mPieViewRadius
					- mIndicatorBitmap.getWidth() / 2;
			mIndicatorRect.top = mPieViewRect.bottom - mIndicatorBitmap.getHeight() * 2 / 5;

			break;
		case Left:
			mIndicatorRect.left = mPieViewRect.left
					- mIndicatorBitmap.getWidth() * 3 / 5;
			mIndicatorRect.top = mPieViewRect.top + mPieViewRadius
					- mIndicatorBitmap.getHeight() / 2;

			break;
		case Top:
			mIndicatorRect.left = mPieViewRect.left + mPieViewRadius
					- mIndicatorBitmap.getWidth() / 2;
			mIndicatorRect.top = mPieViewRect.top
					- mIndicatorBitmap.getHeight() * 3 / 5;

			break;
		case Right:
			mIndicatorRect.left = mPieViewRect.right - mIndicatorBitmap.getWidth() * 2 / 5;
			mIndicatorRect.top = mPieViewRect.top + mPieViewRadius
					- mIndicatorBitmap.getHeight() / 2;

			break;
		}
	}

	/**
	 * 饼图组件面板初始化
	 */
	private void initIndicatorBitmap() {
		InputStream is = ChartView.class.getResourceAsStream(String.format(
				"resources/%s.png", "pie_pointer"));
		BitmapDrawable pointerDrawable = new BitmapDrawable(getResources(), is);
		Bitmap tmpBitmap = pointerDrawable.getBitmap();
		// The pointer art is scaled by mIndicatorBitmapScaling and turned 0, 90, 180 or -90
		// degrees for Bottom, Left, Top or Right.
		switch (mIndicatorDirection) {
		case Bottom:
			mIndicatorBitmap = gerZoomRotateBitmap(tmpBitmap,
					mIndicatorBitmapScaling, mIndicatorBitmapScaling, 0);
			break;
		case Left:
			mIndicatorBitmap = gerZoomRotateBitmap(tmpBitmap,
					mIndicatorBitmapScaling, mIndicatorBitmapScaling, 90);
			break;
		case Top:
			mIndicatorBitmap = gerZoomRotateBitmap(tmpBitmap,
					mIndicatorBitmapScaling, mIndicatorBitmapScaling, 180);
			break;
		case Right:
			mIndicatorBitmap = gerZoomRotateBitmap(tmpBitmap,
					mIndicatorBitmapScaling, mIndicatorBitmapScaling, -90);
			break;

		}

		int picWidth = mIndicatorBitmap.getWidth();
		int picHight = mIndicatorBitmap.getHeight();
		for (int i = 0; i < picHight; i++) {
			for (int k = 0; k < picWidth; k++) {
				int bgColor = Color.argb(0, 255, 0, 255);
				mIndicatorBitmap.setPixel(k, i, bgColor);
			}
		}
	}

	/**
	 * 参数初始化
	 */
	private void initPieParams() {
		// Must run after offsetDrawrect, since it copies mCenterPoint and the gradients use
		// mInnerRadius, and before initArcLine, which fills the lists created here.
		mCircleCenterX = mCenterPoint.x;
		mCircleCenterY = mCenterPoint.y;
		mPercents = new ArrayList<Float>();
		mDegrees = new ArrayList<Float>();
		mCenterDegrees = new ArrayList<Float>();
		mArcLinePoints = new ArrayList<PointF>();
		mPaints = new Paint[10];

		// 渐变颜色数组
		mPaints[0] = new Paint();
		mPaints[0].setAntiAlias(true);
		mPaints[0].setStyle(Paint.Style.FILL);

		mPaints[0]
				.setShader(new RadialGradient(mCircleCenterX, mCircleCenterY,
						mInnerRadius, 0xFFFF0000, 0xFFFF88F8, Shader.TileMode.MIRROR));
		mPaints[0].setStrokeWidth(5);

		mPaints[1] = new Paint(mPaints[0]);
		mPaints[1].setShader(new RadialGradient(mCircleCenterX, mCircleCenterY,
				mInnerRadius, 0xFF888800, 0xFF88FF88, Shader.TileMode.MIRROR));

		mPaints[2] = new Paint(mPaints[0]);
		mPaints[2].setStrokeWidth(4);
		mPaints[2].setColor(0xFFFFFFFF);

		mPaints[3] = new Paint(mPaints[2]);
		mPaints[3].setShader(new RadialGradient(mCircleCenterX, mCircleCenterY,
				mInnerRadius, 0xFF888888, 0xFFFFFF88, Shader.TileMode.MIRROR));

		mPaints[4] = new Paint();
		mPaints[4].setAntiAlias(true);
		mPaints[4].setShader(new RadialGradient(mCircleCenterX, mCircleCenterY,
				mInnerRadius, 0xFF000066, 0xFF0000FF, Shader.TileMode.MIRROR));

		mPaints[5] = new Paint();
		mPaints[5].setAntiAlias(true);
		mPaints[5].setShader(new RadialGradient(mCircleCenterX, mCircleCenterY,
				mInnerRadius, 0xFF444444, 0xFFCCCCCC, Shader.TileMode.MIRROR));

		mPaints[6] = new Paint();
		mPaints[6].setAntiAlias(true);
		mPaints[6].setShader(new RadialGradient(mCircleCenterX, mCircleCenterY,
				mInnerRadius, 0xFF888888, 0xFF44FF44, Shader.TileMode.MIRROR));

		mPaints[7] = new Paint();
		mPaints[7].setAntiAlias(true);
		mPaints[7].setColor(0xFFFF00FF);

		mPaints[8] = new Paint();
		mPaints[8].setAntiAlias(true);
		mPaints[8].setColor(0xFFFFFF00);

		mPaints[9] = new Paint();
		mPaints[9].setAntiAlias(true);
		mPaints[9].setColor(0xFF00FFFF);

		textPaint = new Paint();
		textPaint.setColor(0xFF444444);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(CommonUtils.getPx2dp(20));

		textPercentsPaint = new Paint();
		textPercentsPaint.setAntiAlias(true);
		textPercentsPaint.setColor(Color.WHITE);
		textPercentsPaint.setTextSize(CommonUtils.getPx2dp(12));
		textPercentsPaint.setStrokeWidth(8);
		
		textPercentsPaint.setShadowLayer(1, 1, 1, Color.BLACK);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setStyle(Paint.Style.FILL);

		centerPaint = new Paint();
		centerPaint.setAntiAlias(true);
		centerPaint.setStyle(Paint.Style.FILL);
		centerPaint.setColor(0xFF444444);
		centerPaint.setAlpha(0);

		circlePaint = new Paint(centerPaint);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(5);
		circlePaint.setColor(Color.WHITE);
		circlePaint.setAlpha(0);

		arcLinePaint = new Paint();
		arcLinePaint.setAntiAlias(true);
		arcLinePaint.setStyle(Paint.Style.STROKE);
		arcLinePaint.setStrokeWidth(1);
		arcLinePaint.setColor(Color.WHITE);
		arcLinePaint.setAlpha(0);
		mLastPoint = new PointF(150, 150);

		// Rebuilt from the copied coordinates, so it holds the same center offsetDrawrect
		// computed.
		mCenterPoint = new PointF(mCircleCenterX, mCircleCenterY);

		mGestureDetector = new GestureDetector(this);

	}

	/**
	 * Shrinks the radius so the pie plus three fifths of the pointer fit in the original diameter,
	 * then places the pie rect beside the pointer's margin. Example for Bottom with radius 150 and
	 * a 50 px tall pointer: 30 px is reserved, the radius becomes 135, and the rect spans left 15
	 * to 285 and top 0 to 270.
	 */
	private void offsetDrawrect() {
		switch (mIndicatorDirection) {
		case Bottom:
			mPieViewRadius = (mPieViewRadius * 2 - mIndicatorBitmap.getHeight()*3/5) / 2;
			mPieViewRect.top = 0;
			mPieViewRect.left = mIndicatorBitmap.getHeight()*3/5/2;
			mPieViewRect.bottom = mPieViewRect.top + mPieViewRadius * 2;
			mPieViewRect.right = mPieViewRect.left + mPieViewRadius * 2;
			break;
		case Left:
			mPieViewRadius = (mPieViewRadius * 2 - mIndicatorBitmap.getWidth()*3/5) / 2;
			mPieViewRect.left = mIndicatorBitmap.getWidth()*3/5;
			mPieViewRect.top = 0;
			mPieViewRect.bottom = mPieViewRect.top + mPieViewRadius * 2;
			mPieViewRect.right = mPieViewRect.left + mPieViewRadius * 2;
			break;
		case Top:
			mPieViewRadius = (mPieViewRadius * 2 - mIndicatorBitmap.getHeight()*3/5) / 2;
			mPieViewRect.left = 0;
			mPieViewRect.top = mIndicatorBitmap.getHeight()*3/5;
			mPieViewRect.bottom = mPieViewRect.top + mPieViewRadius * 2;
			mPieViewRect.right = mPieViewRect.left + mPieViewRadius * 2;
			break;
		case Right:
			mPieViewRadius = (mPieViewRadius * 2 - mIndicatorBitmap.getWidth()*3/5) / 2;
			mPieViewRect.left = 0;
			mPieViewRect.top = 0;
			mPieViewRect.right = mPieViewRect.left + mPieViewRadius * 2;
			mPieViewRect.bottom = mPieViewRect.top + mPieViewRadius * 2;
			break;
		}
		// 内圆半径按比例缩小于外圆半径
		mInnerRadius = mPieViewRadius * 0.94666666f;
		// mBigOval is inset by the ring width at the top-left and sized to the inner circle, so it
		// is concentric with mPieViewRect.
		float minus = (mPieViewRadius - mInnerRadius);
		mBigOval = new RectF(mPieViewRect);
		mBigOval.left += minus;
		mBigOval.top += minus;
		mBigOval.right = mBigOval.left + mInnerRadius * 2;
		mBigOval.bottom = mBigOval.top + mInnerRadius * 2;
		// 圆环中心点
		mCenterPoint = new PointF(
				mBigOval.left / 2 + mBigOval.right / 2,
				mBigOval.top / 2+
				mBigOval.bottom / 2);
	}

	/**
	 * 绘制从圆心到圆环上某点的线
	 * 
	 * @param canvas
	 *            canvas实例
	 * @param sp
	 *            起始点
	 * @param p
	 *            圆环上一点
	 * @param cPaint
	 *            画笔
	 */
	private void drawArcLine(Canvas canvas, final PointF sp, final PointF p,
			final Paint cPaint) {
		// p is an offset from sp, not an absolute point.
		canvas.drawLine(sp.x, sp.y, sp.x + p.x, sp.y + p.y, cPaint);
	}

	/**
	 * Setup runs once on the first draw in a fixed order, each step reading fields the one before
	 * it sets: pointer bitmap, pie rect, pointer rect and sounds, paints and lists, sector data.
	 * Only mPieViewRect and mIndicatorRect are shifted by mOffset; mBigOval and mCenterPoint keep
	 * their unshifted coordinates.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawColor(Color.TRANSPARENT);
		if (mIsInit) {
			initIndicatorBitmap();
			offsetDrawrect();
			initIndicatorRect();

			initPieParams();
			initArcLine();
			mIsInit = false;
			mPieViewRect.offset(mOffset.x, mOffset.y);
			mIndicatorRect.offset(mOffset.x, mOffset.y);
		}
		// A series without points has no sectors and no first sector to start from.
		if (mDegrees.size() == 0)
			return;

		// No rotation is added to the sectors here; the view animation, kept after it ends by
		// fill-after, turns the drawn result.
		canvas.save();
		// 起始角度为指示器中心角度减去第一个扇区角度的一半
		float degree = getInitIndicatorCenterDegree() - mDegrees.get(0) / 2;

		for (int i = 0; i < mPercents.size(); i++) {
			// 开始一个一个的画扇区
			canvas.drawArc(mBigOval, degree, mDegrees.get(i), true,
					mArcPaints[i]);
			degree += mDegrees.get(i);
		}

		// Divider lines from the ring center to each sector's start.
		for (int i = 0; i < mArcLinePoints.size(); i++) {
			PointF arcPointF = mArcLinePoints.get(i);
			drawArcLine(canvas, mCenterPoint, arcPointF, arcLinePaint);
		}
		canvas.restore();

		// 算比例的起始角度为指示器中心角度减去第一个扇区角度的一半
		degree = getInitIndicatorCenterDegree() - mDegrees.get(0) / 2;
		// 在扇区中央画比例
		int labelScroll = 0;
		// Labels add mLastDegree to follow the rotation, and textDegree is the sector's rotated
		// start brought into 0 to 360. labelScroll counts consecutive sectors of 25 degrees or
		// less and resets at each larger one; each counted step moves a small label by one label
		// height. Example with radius 100 and label height 10 in the first branch: the first small
		// label sits 60 from the center, the next one 54.
		if (!mIsAnimating) {
			float deltaLabel = CommonUtils.getPx2dp(15);
			for (int i = 0; i < mPercents.size(); i++) {
				String label = mSeries.getLabel().getSeriesPointLable(mSeries.getActualPoints().get(i));
				float textDegree = degree + mLastDegree;

				Rect r = new Rect();
				textPercentsPaint.getTextBounds(label, 0, label.length(), r);
				int labelHeight = CommonUtils.getPx2dp(r.height());

				if (textDegree >= 360) {
					textDegree -= 360;
				}
				if (textDegree < 0) {
					textDegree += 360;
				}

				// 画在Label上的句子
				if ((textDegree < 180)
						&& (textDegree + mDegrees.get(i) < 180)) {
					if (mDegrees.get(i) > 25) {
						float dx = (float) (mPieViewRect.left
								+ mPieViewRadius + mPieViewRadius * 0.6
								* Math.cos((degree
										+ mDegrees.get(i) * 2 / 3 + mLastDegree)
										* Math.PI / 180));
						float dy = (float) (mPieViewRect.top + mPieViewRadius + mPieViewRadius * 0.6
								* Math.sin((degree
										+ mDegrees.get(i) * 2 / 3 + mLastDegree)
										* Math.PI / 180));

						labelScroll = 0;
						float pixelWidth = (textPercentsPaint.measureText(label) / 4);
						// pixelWidth is a quarter of the text width; if less than that remains
						// between dx and the view's width, the label is pulled back to near the
						// right edge.
						if (getRight() - getLeft() - dx > pixelWidth) {
							canvas.drawText(label, dx, dy, textPercentsPaint);
						} else {
							canvas.drawText(
									label
									,
									getRight() - getLeft() - pixelWidth / 4,
									dy, textPercentsPaint);
						}
					} else {
						float dx = (float) (mPieViewRect.left
								+ mPieViewRadius + (mPieViewRadius - labelScroll * labelHeight) * 0.6
								* Math.cos((degree + mDegrees.get(i) * 2 / 3 + mLastDegree)
										* Math.PI / 180));
						float dy = (float) (mPieViewRect.top + mPieViewRadius + (mPieViewRadius
								- labelScroll * labelHeight) * 0.6
								* Math.sin((degree
										+ mDegrees.get(i) * 2 / 3 + mLastDegree)
										* Math.PI / 180));
						labelScroll++;
						float drawAngle = degree + mDegrees.get(i) * 2 / 3
								+ mLastDegree;
						if (drawAngle > 180) {
							drawAngle = drawAngle - 180;
						}
						if (drawAngle > 180) {
							drawAngle = drawAngle - 180;
						}
						if (drawAngle > 90) {
							drawAngle = -(180 - drawAngle);
						}

						canvas.drawText(label, dx, dy, textPercentsPaint);

					}
				} else if (textDegree < 180
						&& (textDegree + mDegrees.get(i) > 180)) {

					// Second branch: the sector starts in the lower half and crosses 180; the
					// label goes at its middle angle, textDegree plus half the sector.
					if (mDegrees.get(i) > 25) {
						float dx = (float) (mPieViewRect.left
								+ mPieViewRadius + mPieViewRadius * 0.6
								* Math.cos((textDegree + mDegrees.get(i) / 2)
										* Math.PI / 180));

						float dy = (float) (mPieViewRect.top + mPieViewRadius + mPieViewRadius * 0.6
								* Math.sin((textDegree + mDegrees.get(i) / 2)
										* Math.PI / 180));
						labelScroll = 0;

						canvas.drawText(label, dx, dy, textPercentsPaint);
					} else {
						float dx = (float) (mPieViewRect.left
								+ mPieViewRadius + (mPieViewRadius + labelScroll * labelHeight) * 0.6
								* Math.cos((textDegree + mDegrees.get(i) / 2)
										* Math.PI / 180));

						float dy = (float) (mPieViewRect.top + mPieViewRadius + (mPieViewRadius - labelScroll * labelHeight) * 0.6
								* Math.sin((textDegree + mDegrees.get(i) / 2)
										* Math.PI / 180));
						labelScroll++;

						float drawAngle = textDegree + mDegrees.get(i) / 2;
						if (drawAngle > 180) {
							drawAngle = drawAngle - 180;
						}
						if (drawAngle > 180) {
							drawAngle = drawAngle - 180;
						}
						if (drawAngle > 90) {
							drawAngle = -(180 - drawAngle);
						}

						canvas.drawText(label, dx, dy, textPercentsPaint);
					}
				} else {
					// Remaining sectors start at 180 or later, or end exactly at 180; the label
					// goes a third of the way through the sector at 3/5 of the radius, and small
					// ones step outward.
					if (mDegrees.get(i) > 25) {
						float dx = (float) (mPieViewRect.left
								+ mPieViewRadius + mPieViewRadius * 3 / 5
								* Math.cos((degree + mDegrees.get(i) / 3 + mLastDegree)
										* Math.PI / 180));
						float dy = (float) (mPieViewRect.top + mPieViewRadius + mPieViewRadius* 3 / 5
								* Math.sin((degree + mDegrees.get(i) / 3 + mLastDegree)
										* Math.PI / 180));

						labelScroll = 0;
						float pixelWidth = (textPercentsPaint.measureText(label) / 4);
						if (getRight() - getLeft() - dx > pixelWidth) {
							canvas.drawText(label, dx, dy, textPercentsPaint);
						} else {
							canvas.drawText(
									label
									,
									getRight() - getLeft() - pixelWidth / 4,
									dy, textPercentsPaint);
						}
					} else {
						float dx = (float) (mPieViewRect.left
								+ mPieViewRadius + (mPieViewRadius + labelScroll * labelHeight) * 3/ 5 
								* Math.cos((degree + mDegrees.get(i) / 3 + mLastDegree)
										* Math.PI / 180));
						float dy = (float) (mPieViewRect.top + mPieViewRadius + (mPieViewRadius
								+ labelScroll * labelHeight) * 3/ 5 
								* Math.sin((degree
										+ mDegrees.get(i) / 3 + mLastDegree)
										* Math.PI / 180));
						labelScroll++;
						float drawAngle = degree + mDegrees.get(i) / 3
								+ mLastDegree;
						if (drawAngle > 180) {
							drawAngle = drawAngle - 180;
						}
						if (drawAngle > 180) {
							drawAngle = drawAngle - 180;
						}
						if (drawAngle > 90) {
							drawAngle = -(180 - drawAngle);
						}

						canvas.drawText(label, dx, dy, textPercentsPaint);
					}
				}
				degree += mDegrees.get(i);
			}
		}
		
		mPieFrameDrawable.setBounds((int) mPieViewRect.left, (int) mPieViewRect.top,
				(int) mPieViewRect.right, (int) mPieViewRect.bottom);
		// The mask's bounds extend 5 px beyond the pie rect on every side.
		mPieMaskDrawable.setBounds((int) mPieViewRect.left-5,
				(int) mPieViewRect.top-5, (int) mPieViewRect.right+5, 5 + (int) mPieViewRect.bottom
				);
		// The pointer is drawn last, over the sectors and labels.
		canvas.drawBitmap(mIndicatorBitmap, mIndicatorRect.left, mIndicatorRect.top, null);

		super.onDraw(canvas);
	}

	/**
	 * Scales first and then rotates about the origin; createBitmap fits the result to its new
	 * bounds, so a 90 degree turn swaps width and height, and filtering smooths the scaling.
	 */
	private Bitmap gerZoomRotateBitmap(Bitmap bitmap, float psx, float psy,
			int degree) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(psx, psy); // 长和宽放大缩小的比例
		matrix.postRotate(degree);

		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * @param p0
	 * @param p1
	 * @return p1点所在的角度
	 */
	public float getDegree(PointF p0, PointF p1) {
		// Angle of p1 around p0 in canvas degrees, from 0 to below 360, with 0 along +x and
		// growing clockwise on screen. Each quadrant adds an arctangent to a base of 0, 90, 180 or
		// 270; points on an axis get that axis's angle, and p1 equal to p0 logs an error and gives
		// 0. Example: p0 (0, 0) and p1 (-1, 1) take the second branch and give 90 + 45 = 135.
		float degree = 90;
		if (p1.x > p0.x && p1.y >= p0.y) {
			degree = (float) Math.atan(Math.abs(p1.y - p0.y)
					/ Math.abs(p1.x - p0.x))
					/ (float) Math.PI * 180;
		} else if (p1.x < p0.x && p1.y > p0.y) {
			degree = (float) 90
					+ (float) Math.atan(Math.abs(p1.x - p0.x)
							/ Math.abs(p1.y - p0.y))
					/ (float) Math.PI * 180;
		} else if (p1.x < p0.x && p1.y < p0.y) {
			degree = (float) Math.atan(Math.abs(p1.y - p0.y)
					/ Math.abs(p1.x - p0.x))
					/ (float) Math.PI * 180 + 180;
		} else if (p1.x > p0.x && p1.y < p0.y) {
			degree = (float) Math.atan(Math.abs(p1.x - p0.x)
					/ Math.abs(p1.y - p0.y))
					/ (float) Math.PI * 180 + 270;
		} else if (p1.x == p0.x && p1.y > p0.y) {
			degree = 90;
		} else if (p1.x > p0.x && p1.y == p0.y) {
			degree = 0;
		} else if (p1.x < p0.x && p1.y == p0.y) {
			degree = 180;
		} else if (p1.x == p0.x && p1.y < p0.y) {
			degree = 270;
		} else {
			Log.e("error", "getDegree");
			degree = 0;
		}
		return degree;
	}

	/**
	 * 调整角度在0-360
	 * 
	 * @param degree
	 * @return
	 */
	public float rectifyDegree(float degree) {
		// 调整角度在0-360
		if (degree >= 360) {
			degree -= 360;
		} else if (degree < 0) {
			degree += 360;
		}
		// Each call moves by one 360 step and recurses until the value is in range, so -370
		// becomes -10 and then 350; NaN fails every test and comes back unchanged.
		if (degree >= 360 || degree < 0) {
			degree = rectifyDegree(degree);
		}

		return degree;
	}

	/**
	 * 当扇区旋转动画结束时调用此方法启动跳动动画，跳动完毕后改变mIsAnimating为false
	 */
	@Override
	public void onAnimationEnd(Animation animation) {

		// The ended animation is matched by identity against the stored fields. A move ending
		// starts the swing, and each swing step starts the next: the view goes to target + 3/4 of
		// mDegreeToSwing, then target - 1/2, target + 1/4 and finally the target, which startSwing
		// already stored in mLastDegree. Example: a target of 0 and a swing of 10 pass 7.5, -5 and
		// 2.5 and stop at 0.
		if (animation == mMoveAnimation||animation == mTouchSectorAnimation) {
			startSwing();
		} else if (animation == m1stRotate) {
			// 逆时针顺过去
			float fromDegree = mLastDegree + mDegreeToSwing * 3f / 4f;
			float toDegree = mLastDegree - mDegreeToSwing * 2f / 4f;
			m2ndRotate = new RotateAnimation(fromDegree, toDegree,
					mCenterPoint.x, mCenterPoint.y);
			m2ndRotate.setDuration(ROTATE_DURATION);
			m2ndRotate.setFillAfter(true);
			m2ndRotate.setAnimationListener(this);
			startAnimation(m2ndRotate);
		} else if (animation == m2ndRotate) {
			// 顺时针逆过来
			float fromDegree = mLastDegree - mDegreeToSwing * 2f / 4f;
			float toDegree = mLastDegree + mDegreeToSwing / 4f;
			m3rdRotate = new RotateAnimation(fromDegree, toDegree,
					mCenterPoint.x, mCenterPoint.y);
			m3rdRotate.setDuration(ROTATE_DURATION);
			m3rdRotate.setAnimationListener(this);
			m3rdRotate.setFillAfter(true);
			startAnimation(m3rdRotate);
		} else if (animation == m3rdRotate) {
			// 逆时针归位
			float fromDegree = mLastDegree + mDegreeToSwing / 4f;
			float toDegree = mLastDegree;
			m4thRotate = new RotateAnimation(fromDegree, toDegree,
					mCenterPoint.x, mCenterPoint.y);
			m4thRotate.setDuration(ROTATE_DURATION);
			m4thRotate.setFillAfter(true);
			m4thRotate.setAnimationListener(this);
			startAnimation(m4thRotate);
		} else if (animation == m4thRotate) {
			// Only the last step clears the flag, so labels stay hidden through the whole swing;
			// the located index is then rebuilt from the settled rotation.
			mIsAnimating = false;
			resetCurrentLocationSectorIndex();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		Log.d("onAnimationRepeat", "john");
	}

	/**
	 * 当扇区移动到指示器时调用此方法播放移动声音
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		// Beep polling starts when the move actually begins; each tick runs on the Timer's own
		// thread.
		if (animation == mMoveAnimation) {
			Log.i("------------------onAnimationStart,mTouchSectorAnimation="
					+ mMoveAnimation);
			timer = new Timer();
			MyTimerTask task = new MyTimerTask(mMoveAnimation);
			timer.schedule(task, 0, BEEP_INTERVAL);
		}
	}

	/**
	 * 开始跳动
	 */
	private void startSwing() {
		// 得到比例标志的位置
		float centerPoint = mCenterDegrees.get(0);

		// centerPoint is the pointer angle. Each sector's rotated span is its center plus
		// mLastDegree, plus or minus half its size, with both ends brought into 0 to 360; the
		// first span that passes the test becomes the target. If none passes, no swing starts and
		// mIsAnimating keeps its value.
		for (int i = 0; i < mCenterDegrees.size(); i++) {
			// 算出了扇区当前的角度区间
			float startDegree = mCenterDegrees.get(i) + mLastDegree
					- mDegrees.get(i) / 2;
			startDegree = rectifyDegree(startDegree);
			float endDegree = mCenterDegrees.get(i) + mLastDegree
					+ mDegrees.get(i) / 2;
			endDegree = rectifyDegree(endDegree);

			if (endDegree - centerPoint <= mDegrees.get(i)
					&& (endDegree > centerPoint)
					&& (centerPoint - startDegree < mDegrees.get(i))) {

				// The target rotation puts this sector's center on the pointer: center0 - centerI
				// when centerI is not past center0, otherwise 360 minus the difference, so it
				// stays within 0 to 360. mDegreeToSwing is the target minus the current rotation.
				if (mCenterDegrees.get(i) <= centerPoint) {
					// When the current rotation is more than 180 above the target, the swing
					// starts from mLastDegree - 360 so it takes the short way. Example: rotation
					// 350 and target 0 give a swing of 10 and a first step from -10 to 7.5.
					if ((mLastDegree - (mCenterDegrees.get(0) - mCenterDegrees
							.get(i))) > 180) {
						mDegreeToSwing = (mCenterDegrees.get(0) - mCenterDegrees
								.get(i)) - (mLastDegree - 360);
						m1stRotate = new RotateAnimation(mLastDegree - 360,
								mCenterDegrees.get(0) - mCenterDegrees.get(i)
										+ mDegreeToSwing * 3f / 4f,
								mCenterPoint.x, mCenterPoint.y);
					} else {
						mDegreeToSwing = (mCenterDegrees.get(0) - mCenterDegrees
								.get(i)) - mLastDegree;
						m1stRotate = new RotateAnimation(
								mLastDegree,
								mCenterDegrees.get(0) - mCenterDegrees.get(i)
										+ mDegreeToSwing * 3f / 4f,
								mCenterPoint.x, mCenterPoint.y);
					}
					m1stRotate.setDuration(ROTATE_DURATION);
					m1stRotate.setFillAfter(true);
					// mLastDegree is set to the target before the step runs, because the later
					// steps in onAnimationEnd read it as the resting angle.
					mLastDegree = mCenterDegrees.get(0) - mCenterDegrees.get(i);
					m1stRotate.setAnimationListener(this);
					startAnimation(m1stRotate);
				} else {
					mDegreeToSwing = (360 - (mCenterDegrees.get(i) - mCenterDegrees
							.get(0))) - mLastDegree;

					m1stRotate = new RotateAnimation(mLastDegree,
							(360 - (mCenterDegrees.get(i) - mCenterDegrees
									.get(0))) + mDegreeToSwing * 3f / 4f,
							mCenterPoint.x, mCenterPoint.y);
					m1stRotate.setDuration(ROTATE_DURATION);
					m1stRotate.setFillAfter(true);
					mLastDegree = 360 - (mCenterDegrees.get(i) - mCenterDegrees
							.get(0));
					m1stRotate.setAnimationListener(this);
					startAnimation(m1stRotate);
				}
				break;
			}
		}
	}

	/**
	 * Framework RotateAnimation with a direction flag that MyTimerTask reads to know whether the
	 * polled angle grows or shrinks; the PointF constructor unpacks the pivot into absolute
	 * coordinates.
	 */
	private class RotateAnimation extends android.view.animation.RotateAnimation {

		
		private boolean mIsClockwise;
		
		public boolean isIsClockwise() {
			return mIsClockwise;
		}

		public void setIsClockwise(boolean mIsClockwise) {
			this.mIsClockwise = mIsClockwise;
		}

		public RotateAnimation(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public RotateAnimation(float fromDegrees, float toDegrees) {
			super(fromDegrees, toDegrees);
		}

		public RotateAnimation(float fromDegrees, float toDegrees,
				PointF pivot) {
			this(fromDegrees, toDegrees, pivot.x, pivot.y);
		}

		public RotateAnimation(float fromDegrees, float toDegrees, float pivotX,
				float pivotY) {
			super(fromDegrees, toDegrees, pivotX, pivotY);
		}

		public RotateAnimation(float fromDegrees, float toDegrees,
				int pivotXType, float pivotXValue, int pivotYType,
				float pivotYValue) {
			super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType,
					pivotYValue);
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation transformation) {
			super.applyTransformation(interpolatedTime, transformation);
		}

		@Override
		public void start() {
			super.start();
			Log.i("ani start");
		}

		@Override
		public void startNow() {
			super.startNow();
			Log.i("ani startNow");
		}
	}

	/**
	 * Each single tap starts a sector move and is reported as consumed.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d(TAG, "onSingleTapUp");
		
		onLocationSectorAnimation(e);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.d(TAG, "onShowPress");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.d(TAG, "onLongPress");
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * 获取所在的扇区索引
	 */
	private int mLocateSectorIndex = 0;

	/**
	 * Rebuilds the index of the sector under the pointer from mLastDegree. A positive rotation
	 * turns the view clockwise and brings the last sectors to the pointer, so the walk runs from
	 * the last sector down to index 1, widening an anchor that starts at half of the first sector.
	 * Example with degrees 90, 90, 180 and rotation 135: 135 < 45 + 180, so index 2; a rotation
	 * that no test accepts, such as 320 here, leaves the index as it was.
	 */
	private void resetCurrentLocationSectorIndex() {
		if (mLastDegree != 0) {
			float sectorAnchor = mDegrees.get(0) / 2;// 第一个扇区的角度
			for (int i = mDegrees.size() - 1; i > 0; i--) {
				float lastDegrees = mDegrees.get(i);
				if (mLastDegree < sectorAnchor + lastDegrees) {
					mLocateSectorIndex = i;
					break;
				}
				sectorAnchor += lastDegrees;
			}
		} else {
			mLocateSectorIndex = 0;
		}
		Log.i(TAG, "----reset mLocateSectorIndex=" + mLocateSectorIndex);
	}

	/**
	 * 点击扇区启动移动动画
	 * 
	 * @param event
	 *            点击事件
	 */
	private void onLocationSectorAnimation(MotionEvent event) {
		// Finds the tapped sector by walking sectors from mLocateSectorIndex, taking that sector
		// as centered on the pointer and wrapping both the index and the start angle past 360. A
		// span that wraps past 360 matches when the tap is at or after its start or at or before
		// its end.
		float x = event.getX();
		float y = event.getY();
		float pressDegree = getDegree(mCenterPoint, new PointF(x, y));
		// 画在Label上的句子
		float movingDegree = 90;// 要移动到顶点位置要转到顶部
		float sectorDegree = getInitIndicatorCenterDegree()
				- mDegrees.get(mLocateSectorIndex) / 2;
		boolean foundPressedSector = false;

		int found_index = mLocateSectorIndex;
		float sectorDegreeStart = sectorDegree;
		for (int i = mLocateSectorIndex; i < mDegrees.size()
				+ mLocateSectorIndex; i++) {
			int d_index = i;
			if (i >= mDegrees.size()) {
				d_index = i - mDegrees.size();
			}
			if (sectorDegreeStart >= 360) {
				sectorDegreeStart -= 360;
			}
			float sectorDegreeEnd = sectorDegreeStart + mDegrees.get(d_index);
			if (sectorDegreeEnd >= 360) {
				sectorDegreeEnd -= 360;
			}
			if ((pressDegree > sectorDegreeStart && pressDegree <= sectorDegreeEnd)
					|| (sectorDegreeEnd < sectorDegreeStart && (pressDegree <= sectorDegreeEnd || pressDegree >= sectorDegreeStart))) {
				foundPressedSector = true;

				found_index = d_index;
				// movingDegree is the found sector's current center: its unrotated center plus
				// mLastDegree.
				movingDegree = rectifyDegree(mCenterDegrees.get(found_index) + mLastDegree);
				break;
			}

			sectorDegreeStart = sectorDegreeEnd;
		}
		if (!foundPressedSector) {
			// 未找到点击的扇区时按第一个扇区计算
			found_index = 0;
		}
		// When no sector was found movingDegree stays 90, so with a Bottom pointer no move starts;
		// a sector already centered on the pointer also starts none.
		if (movingDegree != getInitIndicatorCenterDegree()) {
			mIsAnimating = true;
			// Stops the beeps of a move that is still running.
			if(timer!=null){
				timer.cancel();
				timer =null;
			}
			
			// offsetDegree is how far the sector's center lies past the pointer, plus one eighth
			// of the sector. Under 180 the view turns back by that amount, otherwise forward by
			// 360 minus it, so the turn never exceeds 180, and the duration scales 2800 ms by that
			// arc. Example: offset 90 gives endAngle mLastDegree - 90 and 700 ms; offset 270 gives
			// mLastDegree + 90 and also 700 ms.
			float offsetDegree = movingDegree - getInitIndicatorCenterDegree();
			offsetDegree += mDegrees.get(found_index) / 8;
			offsetDegree = rectifyDegree(offsetDegree);
			float endAngle;
			boolean clockwise;
			if (offsetDegree < 180) {
				endAngle = mLastDegree - offsetDegree;
				clockwise = false;
			} else {
				endAngle = mLastDegree + (360 - offsetDegree);
				clockwise = true;
			}
			int duration = 2800;
			createRotateLocationIndexList(mLocateSectorIndex, found_index,clockwise);

			// mStartAnimationDegree and the new mLastDegree bound the angle that MyTimerTask
			// interpolates while the move runs.
			mStartAnimationDegree = mLastDegree;
			mMoveAnimation = new RotateAnimation(mLastDegree, endAngle,
					mCenterPoint.x, mCenterPoint.y);
			
			mMoveAnimation.setInterpolator(new DecelerateInterpolator());
			float arcDistance = offsetDegree>180?360-offsetDegree:offsetDegree;
			duration = (int) (duration*arcDistance/360);
			mMoveAnimation.setDuration(duration);
			mMoveAnimation.setFillAfter(true);
			mMoveAnimation.setAnimationListener(this);
			mMoveAnimation.setIsClockwise(clockwise);
			startAnimation(mMoveAnimation);
			// Stored wrapped into 0 to 360, while the animation itself ends at the unwrapped
			// endAngle.
			mLastDegree = rectifyDegree(endAngle);
		}
	}
	/**
	 * 创建等待移动动画状态回调的位置索引列表，只有在列表中才会回调播放移动声音
	 * @param startIndex 
	 * @param foudIndex
	 */
	private ArrayList<Integer> mRotateLocationIndexList = new ArrayList<Integer>();
	/**
	 * Lists the sector indexes from startIndex to foudIndex inclusive, stepping down when
	 * clockwise and up otherwise; at an end the counter is set one past the other end so the loop
	 * step lands on it. Example with four sectors, start 1 and found 3: clockwise gives 1, 0, 3,
	 * otherwise 1, 2, 3, and equal indexes give that one index.
	 */
	private void createRotateLocationIndexList(int startIndex, int foudIndex, boolean clockwise) {
		mRotateLocationIndexList.clear();
		int lastIndex = mDegrees.size();
		if (clockwise) {
			for (; startIndex < lastIndex; startIndex--) {
				mRotateLocationIndexList.add(new Integer(startIndex));
				if (startIndex == foudIndex) {
					break;
				}
				if (startIndex -1 < 0) {
					startIndex = lastIndex;
				}
			}
		}else{
			for (; startIndex < lastIndex; startIndex++) {
				mRotateLocationIndexList.add(new Integer(startIndex));
				if (startIndex == foudIndex) {
					break;
				}
				if (startIndex+1 == lastIndex) {
					startIndex = -1;
				}
			}
		}
		Log.i("mRotateLocationIndexList=" + mRotateLocationIndexList);
	}
	/**
	 * 从移动动画的开始角度到旋转当前角度差值之间的位置变化时，重复播放移动声音
	 * 
	 * @param rotateDegree
	 *            当前旋转角度
	 */
	public void onPlayBeep(float rotateDegree) {
		// Walks the sectors from the rotated start of the first one, each span running from dg to
		// its end wrapped at 360, and stops at the first span holding the pointer angle. Only a
		// change of sector beeps and notifies the host view, so each sector is reported once as it
		// passes. Example with Bottom, degrees 90, 90, 180 and rotation 0: the first span is 45 to
		// 135 and holds 90, so sector 0.
		float pointDegree = getInitIndicatorCenterDegree();
		float degree = getInitIndicatorCenterDegree()
				- mDegrees.get(0) / 2 ;
		degree += rotateDegree;
		for (int i = 0; i < mDegrees.size(); i++) {
			// 逐个判断扇区是否到达指示器
			float dg = degree >= 360 ? degree - 360 : degree;
			degree = dg + mDegrees.get(i);
			if (degree >= 360) {
				degree -= 360;
			}
			if( pointDegree > dg && pointDegree <= degree || (degree<dg && (pointDegree<=degree|| pointDegree>=dg)) ){
				if(mLocateSectorIndex!=i){
					mLocateSectorIndex =i;
					Log.d(TAG, String.format("==== mLocateSectorIndex: %d ====", mLocateSectorIndex));
					play(1);
					mSeries.getChart().getHostView().didSeriesPointHited(mSeries.getActualPoints().get(i));
				}
				break;
			}
		}
	}

	/**
	 * Polls the move animation on the Timer's thread and mirrors its angle to beep at each new
	 * sector. The start time is taken when the task is built, just before scheduling, and the
	 * angle is mStartAnimationDegree moved by the interpolated share of the distance to
	 * mLastDegree, upward when clockwise and downward otherwise.
	 */
	class MyTimerTask extends TimerTask {
		RotateAnimation mAnimation;
		float mStartTime = AnimationUtils.currentAnimationTimeMillis();
		float mDuraionTime;

		public MyTimerTask(RotateAnimation animation) {
			super();
			mAnimation = animation;
			mDuraionTime = mAnimation.getDuration();
		}

		@Override
		public void run() {
			onAnimationPlayBeep();
		}

		public void onAnimationPlayBeep() {
			float normalizedTime = (AnimationUtils.currentAnimationTimeMillis() - mStartTime)
					/ mDuraionTime;
			// 动画时间结束后停止计时器
			if (normalizedTime > 1.0f) {
				// Past the full duration the task cancels the shared timer and clears the field.
				timer.cancel();
				timer = null;
				return;
			}
			// Uses the move's own interpolator, the decelerating one set in
			// onLocationSectorAnimation.
			Interpolator interpolator = mAnimation.getInterpolator();
			float interpolatedRatio = interpolator.getInterpolation(normalizedTime);
			float inerpolatedContentAngle = 0;
			if (mAnimation.isIsClockwise()) {
				inerpolatedContentAngle = mStartAnimationDegree+interpolatedRatio*Math.abs(mLastDegree-mStartAnimationDegree);
			} else {
				inerpolatedContentAngle = mStartAnimationDegree-interpolatedRatio*Math.abs(mLastDegree-mStartAnimationDegree);
			}
			onPlayBeep(inerpolatedContentAngle);
		}

		private boolean inIndexList(int sectorIndex) {
			boolean inlist = false; 
			for (int i = 0; i < mRotateLocationIndexList.size(); i++) {
				if (sectorIndex == mRotateLocationIndexList.get(i)) {
					inlist = true;
					break;
				}
			}
			return inlist;
		}

		/**
		 * Same walk as the outer onPlayBeep, but only sectors listed by
		 * createRotateLocationIndexList can match; an unlisted sector under the pointer is passed
		 * over and the walk goes on.
		 */
		public void onPlayBeep(float rotateDegree) {
			float pointDegree = getInitIndicatorCenterDegree();
			float degree = getInitIndicatorCenterDegree()
					- mDegrees.get(0) / 2 ;
			degree += rotateDegree;
			for (int i = 0; i < mDegrees.size(); i++) {
				// 逐个判断扇区是否到达指示器
				float dg = degree >= 360 ? degree - 360 : degree;
				degree = dg + mDegrees.get(i);
				if (degree >= 360) {
					degree -= 360;
				}
				if (inIndexList(i)) {
					if (pointDegree > dg && pointDegree <= degree
							|| (degree < dg && (pointDegree <= degree || pointDegree >= dg))) {
						if(mLocateSectorIndex!=i){
							mLocateSectorIndex =i;
							Log.i("mLocateSectorIndex=" + mLocateSectorIndex);
							play(1);
							mSeries.getChart().getHostView().didSeriesPointHited(mSeries.getActualPoints().get(i));
						}
						break;
					}
				}
			}
		}

	}

	/**
	 * SoundPool 的工作区间。
	 */
	private SoundPool mSoundPool;
	/**
	 * 从 MUSIC ID 到 SOUND ID 的映射。
	 */
	private HashMap<Integer, Integer> soundPoolMap;

	/**
	 * 载入声音文件。
	 */
	public void initSounds() {
		// 允许最大播放 100 条声音。
		mSoundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
		// Key 1 is the only entry, mapped to the beep's sound id, and play(1) looks it up.
		soundPoolMap = new HashMap<Integer, Integer>();
		
		
		{
			// SoundPool.load here takes a file path, so the beep resource is copied into the cache
			// directory once; an existing cached file is reused without copying.
			InputStream inputStream = null;
			
			final String ID = PIE_BEEP;
			final String file = String.format("resources/%s", ID);
			Log.d(TAG,"====================================");
			Log.d(TAG,ChartView.class.getResource(file).getPath());
			Log.d(TAG,"====================================");
			inputStream = ChartView.class.getResourceAsStream(file);
			FileOutputStream outputStream = null;
			File cacheFile = new File(String.format("%s/%s", getContext().getCacheDir(), ID));
			Log.d(TAG,"====================================");
			Log.d(TAG,cacheFile.getPath());
			Log.d(TAG,"====================================");
			BufferedInputStream tempInputStream = new BufferedInputStream(
					inputStream);
			try {
				
				if (!cacheFile.exists()) {
				getContext().getCacheDir().mkdirs();
					outputStream = new FileOutputStream(cacheFile);
					byte buf[] = new byte[1024];
					int count;
					while ((count = tempInputStream.read(buf)) > 0) {
						outputStream.write(buf, 0, count);
					}
				}
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				// Both streams are closed whatever happened during the copy.
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			
			int soundId = mSoundPool.load(cacheFile.getPath(), 1);
			Log.d(TAG, String.format("==== soundId: %d ====", soundId));
			soundPoolMap.put(1, soundId);
		}
	}
	int streamVolume;

	/**
	 * 播放声音文件
	 * 
	 * @param sound
	 *            被播放声音文件的 MUSIC ID。
	 */
	public void play(int sound) {
		// Volume is the music stream's current level over its maximum, so 5 of 15 gives about 0.33
		// on both channels; the sound plays once at priority 1 and normal rate.
		Log.d(TAG, String.format("==== playing sound : %d ====", sound));
		AudioManager mgr = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);

		// 当前音量与最大音量之比
		float volume = (float) mgr.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mSoundPool.play(soundPoolMap.get(sound), volume, volume, 1, 0, 1f);
	}


	/**
	 * Read only during the first draw, so calling it afterwards does not move the chart.
	 */
	public void setOffset(float offset_x, float offset_y) {
		mOffset = new PointF(offset_x,offset_y);
	}

	/**
	 * File name of the beep, used both as the classpath resource name and as the cache file name.
	 */
	static final String PIE_BEEP = "pie_beep.wav";

	public Series getmSeries() {
		return mSeries;
	}

}
