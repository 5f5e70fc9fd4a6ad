/*
 * Finger-drawing panel: a strip of color swatches sits above an ImageView that shows a mutable
 * copy of a source bitmap, and single-finger moves draw line segments onto that copy through a
 * stored Canvas. Two fingers pan the image by changing its layout margins inside the space
 * container, clamped to the container size that onDraw records; a three-finger upward swipe
 * redraws the copy from the kept source. The shared anchor fields and the startSwitch counter link
 * the three touch handlers, and properties other than src go to a ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class DrawLayoutOld extends LinearLayout implements View.OnTouchListener,UMControl {


	private ImageView drawPanel = null;
	/**
	 * Display size, read in the constructor; stuffWhite uses it as the size of a blank canvas.
	 */
	private int winwidth = 2000;
	private int winheight = 2000;
	private Activity mCtx = null;
	private LinearLayout colorPanel = null;
	private LinearLayout space = null;
	/**
	 * Size of the space container, refreshed by onDraw and used as the pan limit; it stays 1000
	 * until the first draw.
	 */
	private int space_width = 1000;
	private int space_height = 1000;
	private static final int STARTS = 5;
	/**
	 * Mutable drawing target that strokes go onto; src is left untouched so resetBitmap can
	 * rebuild from it.
	 */
	Bitmap alterBitmap = null;
	Bitmap src = null;
	/**
	 * Pixel size of the current drawing bitmap, used with space_width and space_height to clamp
	 * panning.
	 */
	int width = 0;
	int height = 0;
	private boolean isScreenSize = false;
	protected ThirdControl mControl = new ThirdControl(this);

	public DrawLayoutOld(Activity _context) {
		super(_context);
		mCtx = _context;
		winwidth = mCtx.getWindowManager().getDefaultDisplay().getWidth();
		winheight = mCtx.getWindowManager().getDefaultDisplay().getHeight();

		setOrientation(VERTICAL);

		colorPanel = new LinearLayout(_context);
		colorPanel.setOrientation(HORIZONTAL);
		colorPanel.setBackgroundColor(Color.DKGRAY);
		// Each call adds one 30dp swatch whose tap sets the stroke color, so call order is the
		// left-to-right order on screen.
		createColorPanel(_context, Color.RED);
		createColorPanel(_context, Color.BLUE);
		createColorPanel(_context, Color.GREEN);
		createColorPanel(_context, Color.BLACK);
		createColorPanel(_context, Color.WHITE);
		createColorPanel(_context, Color.GRAY);
		createColorPanel(_context, Color.YELLOW);
		createColorPanel(_context, Color.CYAN);
		createColorPanel(_context, Color.MAGENTA);
		
		createColorPanel(_context, Color.LTGRAY);
		createColorPanel(_context, Color.DKGRAY);
		addView(colorPanel,LayoutParams.FILL_PARENT,UMAttributeHelper.getPx2dpInt(30));
		space = new LinearLayout(_context);
		addView(space,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		drawPanel = new ImageView(_context);
		// With null this only clears src; the canvas is made later by setBitmap, stuffWhite or the
		// first stroke.
		setBitmap(null);
		 drawPanel.setScaleType(ImageView.ScaleType.FIT_XY);
		space.addView(drawPanel);
		setBackgroundColor(Color.WHITE);
		
		drawPanel.setOnTouchListener(this);
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(UMAttributeHelper.getPx2dp(3));
	}

	/**
	 * If src is null nothing changes and the current drawing stays.
	 */
	public void resetBitmap(){
		setBitmap(src);
	}
	
	public void setBitmap(Bitmap bitmap) {
		src = bitmap;
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			// Sizes the ImageView to the bitmap's pixel size, so with FIT_XY touch coordinates map
			// one to one onto bitmap coordinates.
			drawPanel.setLayoutParams(new LinearLayout.LayoutParams(width,height));
			drawPanel.requestLayout();
			// An ARGB_8888 copy is mutable even when the source bitmap is not, and each reset
			// starts again from the unchanged src.
			alterBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(alterBitmap);
			canvas.drawBitmap(bitmap, 0, 0, paint);

			setCanvas(canvas);
			drawPanel.setImageBitmap(alterBitmap);
		}
		

	}

	/**
	 * Blank white canvas at display size. width and height take the display size, so panning
	 * limits follow this canvas.
	 */
	public void stuffWhite() {
		width = winwidth;
		height = winheight;
		drawPanel.setLayoutParams(new LinearLayout.LayoutParams(winwidth,winheight));
		alterBitmap = Bitmap.createBitmap(winwidth, winheight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(alterBitmap);
		canvas.drawColor(Color.WHITE);
		setCanvas(canvas);
		drawPanel.setImageBitmap(alterBitmap);
	}

	/**
	 * Canvas bound to alterBitmap; replaced each time setBitmap or stuffWhite builds a new bitmap.
	 */
	private Canvas mCurrentCanvas;

	private void setCanvas(Canvas _canvas) {
		mCurrentCanvas = _canvas;
	}

	private void createColorPanel(Context _context, final int color) {
		int size = UMAttributeHelper.getPx2dpInt(30);
		LinearLayout lay = new LinearLayout(_context);
		lay.setLayoutParams(new LayoutParams(size, size));
		lay.setBackgroundColor(color);
		lay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				paint.setColor(color);
			}
		});
		colorPanel.addView(lay);
	}

	private Paint paint = null;

	@Override
	public void setProperty(String arg0, String arg1) {
		// The src value is loaded through BitmapUtil; when that yields null the current drawing is
		// kept and nothing is forwarded.
		if (arg0.equalsIgnoreCase("src")) {
			Bitmap bitmap = BitmapUtil.getBitmap(arg1, getContext());
			if (bitmap != null) {
				setBitmap(bitmap);
			}
		}
		else
		mControl.setProperty(arg0, arg1);
	}
	@Override
	public void setEvent(String name, OnEventListener event) {
		mControl.setEvent(name, event);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public String getProperty(String name) {
		return mControl.getProperty(name);
	}

	@Override
	public void setProperty(UMAttributeSet attrSet) {
		mControl.setProperty(attrSet);
	}
	/**
	 * On first use with no bitmap set, creates a white display-size canvas so the first stroke has
	 * a target.
	 */
	protected Canvas getCanvas() {
		if (mCurrentCanvas == null)
			stuffWhite();
		return mCurrentCanvas;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Records the container size on each draw for the pan clamp in onTwoTouch.
		if (space!=null){
			space_width = space.getWidth();
			space_height = space.getHeight();
		}
	}

	private float downx = 0;
	private float downy = 0;
	private float upx = 0;
	private float upy = 0;
	/**
	 * Number of move events to skip before drawing; starts at 6 and is set back to 5 after a lift
	 * or any two- or three-finger event.
	 */
	int startSwitch = 6;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Dispatch by finger count; the multi-finger cases also re-arm startSwitch, so the first
		// single-finger moves that follow draw nothing.
		switch (event.getPointerCount()) {
		case 2:
			startSwitch = 5;
			return onTwoTouch(v, event);
		case 3:
			startSwitch = 5;
			return on3Touch(v, event);
		default:
			return onOneTouch(v, event);
		}

	}
	private boolean on3Touch(View v, MotionEvent event) {

		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downx = x;
			downy = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// a three-finger upward swipe resets the drawing
			if ((x - downx) > -30 && (x - downx) < 30 && (y - downy) < -100) {
				Toast.makeText(mCtx, "重置画板", Toast.LENGTH_SHORT).show();
				resetBitmap();
				return false;
			}
			break;
		}
		
		return true;
	
	
	}
	private boolean onTwoTouch(View v, MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downx = x;
			downy = y;
			break;
		case MotionEvent.ACTION_MOVE:
			LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams)drawPanel.getLayoutParams();
			Log.w("sss", "" + (x - downx));
			// The new margin is the current margin plus the offset from the down point. The clamps
			// keep left between space_width - width and 0: with space_width 1080 and width 2000,
			// left stays in -920..0. If the image is narrower than the container, the second test
			// runs last and left ends positive.
			int left = (int)(x + lay.leftMargin - downx);
			int top =(int)(y + lay.topMargin - downy);
			if (left>0){
				left = 0;
			}
	 if (left < space_width - width){
		 left = space_width - width;
			}
	 if (top > 0){
		 top = 0;
	 }
	 if (top < space_height - height){
		 top = space_height - height;
	 }
			lay.leftMargin = left;
			lay.topMargin = top;
			drawPanel.requestLayout();
			break;
		}
		return true;
	}

	private boolean onOneTouch(View v, MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downx = x;
			downy = y;
			break;
		case MotionEvent.ACTION_MOVE:
			upx = x;
			upy = y;
			// The first startSwitch moves only advance the anchor: from 5, moves one to five count
			// down to 0 and the sixth draws.
			if (startSwitch > 0)
				startSwitch--;
			else {
				// Draws from the previous point to the current one, then the anchor advances, so a
				// drag becomes a chain of short segments.
				getCanvas().drawLine(downx, downy, upx, upy, paint);
				drawPanel.invalidate();
			}
			downx = upx;
			downy = upy;
			break;
		case MotionEvent.ACTION_UP:
			// Re-arms the skip for the next stroke.
			startSwitch = 5;
			break;
		}
		return true;
	}

	public Bitmap getBitmap() {
		return alterBitmap;
	}
	
	/**
	 * Writes a JPEG at quality 75 into the app's private files directory under a generated temp
	 * name and returns the path getFileStreamPath resolves for that same name. Needs alterBitmap
	 * to exist, from setBitmap, stuffWhite or a stroke.
	 */
	public String saveToFile(UMActivity umActivity) throws IOException {
		String name = "temp" + Common.genericId() + ".jpg";
		File file = umActivity.getFileStreamPath(name );
		OutputStream output = umActivity.openFileOutput(name, Context.MODE_PRIVATE);
		alterBitmap.compress(Bitmap.CompressFormat.JPEG, 75, output);
		output.close();
		return file.getAbsolutePath();
	}

	/**
	 * Writes a lossless PNG into the caller's stream and leaves closing it to the caller; returns
	 * "success" without looking at the result of compress.
	 */
	public String saveToFile(OutputStream output ) {
		alterBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		return "success";
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}
}
