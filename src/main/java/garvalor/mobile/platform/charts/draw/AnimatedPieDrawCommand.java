/*
 * Draws nothing itself: it works on the host ViewGroup of a Graphics2D and keeps an animated pie
 * view there for this command's series. Children of type AnimationPieView that belong to another
 * series are removed. If no child for this series is found, a new one is added, sized and placed
 * over the pie bounds. The constructor only stores the series, bounds and pointer location that
 * executeInternal reads.
 */
package garvalor.mobile.platform.charts.draw;

import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.graphics.Graphics2D;
import garvalor.mobile.platform.charts.graphics.IGraphics;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.seriesview.AnimationPieView;

/**
 * 绘制饼图饼块动画的命令。
 */
public class AnimatedPieDrawCommand extends DrawCommand {
	/**
	 * AnimatedPieDrawCommand类名。
	 */
	static final String TAG = "AnimatedPieDrawCommand";
	/**
	 * 饼图series。
	 */
	private Series _series;
	/**
	 * 饼图的边界。
	 */
	private RectF _bounds;
	/**
	 * 饼图饼块动画按下的触点的坐标。
	 */
	private DrawOptions.PointerLocation _pointerLocation;
	/**
	 * AnimatedPieDrawCommand的构造函数。
	 * @param series 饼图饼块动画对应的饼图。
	 * @param bounds 饼图的边界。
	 * @param pointerLocation 饼图饼块动画按下的触点的坐标。
	 */
	public AnimatedPieDrawCommand(Series series, RectF bounds, DrawOptions.PointerLocation pointerLocation) {
		super();
		_series = series;
		_bounds = bounds;
		_pointerLocation = pointerLocation;
	}

	@Override
	protected void executeInternal(IGraphics iGraphics) {
		// The cast fails with ClassCastException unless the graphics is a Graphics2D whose
		// hostView is a ViewGroup.
		final Graphics2D graphics = ((Graphics2D) iGraphics);
		// Stays true, meaning a view must be added, unless a child whose series is this same
		// object (compared by reference) is found.
		boolean hasPialYet = true;
		ViewGroup view = (ViewGroup) graphics.hostView;

		for (int i = 0; i < view.getChildCount(); ++i) {
			if (view.getChildAt(i) instanceof AnimationPieView) {
				// 检查饼图动画是否已经存在
				if (((AnimationPieView) view.getChildAt(i)).getmSeries() == _series) {
					hasPialYet = false;
				} else {
					// 属于其他饼图的动画视图就删除
					view.removeViewAt(i);
					// Removing a child shifts the later ones down by one index, so i steps back to
					// check the same slot again.
					--i;
				}
			}
		}
		
		if (hasPialYet) {
			// 计算饼图的半径和圆心位置
			final float pie_radius = Math.min(_bounds.width(), _bounds.height())/2;
			final float pie_x = _bounds.centerX();
			final float pie_y = _bounds.centerY();
			final AnimationPieView animatedPieView = new AnimationPieView(view.getContext(), pie_radius, _pointerLocation);
			// The view is a square as wide as the shorter side. For bounds (0,0,200,100): radius
			// 50, centre (100,50), a 100×100 view with leftMargin 50 and topMargin 0.
			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(pie_radius*2), (int)(pie_radius*2));
			layoutParams.topMargin = (int) (pie_y - pie_radius);
			layoutParams.leftMargin = (int) (pie_x - pie_radius);
			// Unlike the margins, the offset adds the host's left and top padding.
			animatedPieView.setOffset(pie_x - pie_radius + view.getPaddingLeft(), pie_y - pie_radius + view.getPaddingTop());
			animatedPieView.setLayoutParams(layoutParams);
			animatedPieView.setSeries(_series);
			view.addView(animatedPieView);
		}
	}
}
