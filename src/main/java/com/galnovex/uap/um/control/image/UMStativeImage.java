package com.galnovex.uap.um.control.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galnovex.uap.um.util.BitmapUtil;

import uk.co.lanravex.ImageAttacher;

/**
 * The still picture of an image control. roundstyle 1 rounds its corners by roundsize, 2 cuts it
 * to a circle; zoom lets pinch and double tap zoom it; the error image is shown when the picture
 * is given as null.
 */
public class UMStativeImage extends ImageView {
	public int roundsize = 0;
	public int roundstyle = 0;
	public boolean zoom = false;
	private String errimage;
	private ImageAttacher attacher;
	private final Path clip = new Path();

	public UMStativeImage(Context context) {
		super(context);
	}

	public void setErrimage(String errimage) {
		this.errimage = errimage;
	}

	public String getErrimage() {
		return errimage;
	}

	/** "round" redraws with the current rounding; others are ignored here. */
	public void setProperty(String name, String value) {
		if (name.equalsIgnoreCase("round")) {
			invalidate();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		if (bitmap == null && !TextUtils.isEmpty(errimage)) {
			bitmap = BitmapUtil.getBitmap(errimage, getContext());
		}
		super.setImageBitmap(bitmap);
		if (zoom) {
			if (attacher == null) {
				attacher = new ImageAttacher(this);
			}
			attacher.update();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (roundstyle == 1 || roundstyle == 2) {
			clip.reset();
			RectF bounds = new RectF(0, 0, getWidth(), getHeight());
			if (roundstyle == 2) {
				clip.addCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2,
						Path.Direction.CW);
			} else {
				clip.addRoundRect(bounds, roundsize, roundsize, Path.Direction.CW);
			}
			canvas.save();
			canvas.clipPath(clip);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
