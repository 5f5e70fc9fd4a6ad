package com.galnovex.uap.um.control.umdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing canvas of the drawing control: the finger draws strokes in the pen's colour and
 * size over a background picture; strokes can be undone, redone and cleared, and the result is
 * taken as a bitmap.
 */
public class DrawView extends View {
	public int width;
	public int height;

	private Bitmap background;
	private final List<Stroke> strokes = new ArrayList<Stroke>();
	private final List<Stroke> undone = new ArrayList<Stroke>();
	private Stroke current;
	private int color = Color.BLUE;
	private int size = 10;

	private static final class Stroke {
		final Path path = new Path();
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Stroke(int color, int size) {
			paint.setColor(color);
			paint.setStrokeWidth(size);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
		}
	}

	public DrawView(Context context) {
		super(context);
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Starts a drawing of the given size over the picture at src (none when empty). */
	public void init(int width, int height, String src) {
		this.width = width;
		this.height = height;
		strokes.clear();
		undone.clear();
		background = null;
		if (!TextUtils.isEmpty(src)) {
			Bitmap bitmap = BitmapFactory.decodeFile(src);
			if (bitmap != null && width > 0 && height > 0) {
				background = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
		}
		invalidate();
	}

	public void setBitmap(Bitmap bitmap) {
		background = bitmap;
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void undo() {
		if (!strokes.isEmpty()) {
			undone.add(strokes.remove(strokes.size() - 1));
			invalidate();
		}
	}

	public void redo() {
		if (!undone.isEmpty()) {
			strokes.add(undone.remove(undone.size() - 1));
			invalidate();
		}
	}

	public void clear() {
		strokes.clear();
		undone.clear();
		invalidate();
	}

	public int getStrokeCount() {
		return strokes.size();
	}

	/** The picture with all strokes, at the canvas size. */
	public Bitmap getBitmap() {
		int w = width > 0 ? width : Math.max(1, getWidth());
		int h = height > 0 ? height : Math.max(1, getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		drawContent(canvas);
		return bitmap;
	}

	private void drawContent(Canvas canvas) {
		if (background != null) {
			canvas.drawBitmap(background, 0, 0, null);
		}
		for (Stroke stroke : strokes) {
			canvas.drawPath(stroke.path, stroke.paint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawContent(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			current = new Stroke(color, size);
			current.path.moveTo(x, y);
			strokes.add(current);
			undone.clear();
			break;
		case MotionEvent.ACTION_MOVE:
			if (current != null) {
				current.path.lineTo(x, y);
			}
			break;
		default:
			if (current != null) {
				current.path.lineTo(x, y);
				current = null;
			}
			break;
		}
		invalidate();
		return true;
	}
}
