package com.galnovex.uap.um.control.zxingtwodcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.galnovex.uap.um.control.zxingtwodcode.camera.CameraManager;

/**
 * The scan frame over the camera preview: the outside is dimmed, the frame has green corners and
 * the frame text stands below it.
 */
public final class ViewfinderView extends View {
	private static final int MASK_COLOR = 0x60000000;
	private static final int CORNER_COLOR = 0xFF00CC00;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String frameText = "";

	public ViewfinderView(Context context) {
		super(context);
	}

	public void setFrameText(String frameText) {
		this.frameText = frameText == null ? "" : frameText;
		invalidate();
	}

	public String getFrameText() {
		return frameText;
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		if (manager == null) {
			return;
		}
		Rect frame = manager.getFramingRect();
		int width = getWidth();
		int height = getHeight();
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setColor(CORNER_COLOR);
		int length = Math.max(8, frame.width() / 10);
		int thick = 6;
		canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + length, paint);
		canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + length, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + length, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - length, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - length, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - length, frame.right, frame.bottom, paint);
		if (frameText.length() > 0) {
			paint.setColor(Color.WHITE);
			paint.setTextSize(32);
			float textWidth = paint.measureText(frameText);
			canvas.drawText(frameText, frame.centerX() - textWidth / 2, frame.bottom + 48, paint);
		}
	}
}
