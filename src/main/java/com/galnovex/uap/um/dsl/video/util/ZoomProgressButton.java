package com.galnovex.uap.um.dsl.video.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The round record button: pressed, it grows and draws the elapsed part of the maximum time as
 * an arc; released or at the maximum it shrinks back. The listener hears each step.
 */
public class ZoomProgressButton extends View {

	public interface ProgressListener {
		void onBtnStartEnlarge();

		void progressStart();

		void progressEnd();

		void onnEndNarrowBtn();
	}

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ProgressListener listener;
	private int maxMillSecond = 10000;
	private long startTime;
	private boolean running;

	public ZoomProgressButton(Context context) {
		this(context, null);
	}

	public ZoomProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setColor(Color.WHITE);
		arcPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(8);
	}

	public void setProgressListener(ProgressListener listener) {
		this.listener = listener;
	}

	public void setmMaxMillSecond(int maxMillSecond) {
		this.maxMillSecond = maxMillSecond;
	}

	public boolean isRunning() {
		return running;
	}

	public void start() {
		if (running) return;
		running = true;
		startTime = SystemClock.uptimeMillis();
		if (listener != null) {
			listener.onBtnStartEnlarge();
			listener.progressStart();
		}
		invalidate();
	}

	public void stop() {
		if (!running) return;
		running = false;
		if (listener != null) {
			listener.progressEnd();
			listener.onnEndNarrowBtn();
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			start();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stop();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy) * (running ? 0.9f : 0.6f);
		canvas.drawCircle(cx, cy, r * 0.8f, circlePaint);
		if (running) {
			long elapsed = SystemClock.uptimeMillis() - startTime;
			if (elapsed >= maxMillSecond) {
				stop();
				return;
			}
			float sweep = 360f * elapsed / maxMillSecond;
			canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), -90, sweep, false, arcPaint);
			postInvalidateDelayed(50);
		}
	}
}
