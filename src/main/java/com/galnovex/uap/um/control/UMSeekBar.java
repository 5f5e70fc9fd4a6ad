/*
 * A SeekBar control that turns string properties ("value", "max", "min", "step", image keys and a
 * disabled flag) into bar state, and passes them and its change events on to a ThirdControl. A
 * "max" under 20 switches the bar to a scaled mode where progress is kept in thousandths, and
 * getProperty and the popup label divide back. While a finger is down, a popup holding a label
 * follows the thumb: onTouchEvent shows and hides it, onProgressChanged writes "value/max" into
 * the label, and onDraw moves it above the thumb. Releasing the thumb snaps progress down to a
 * multiple of step and fires "onchange".
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMSeekBarBinder;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

/**
 * 滑动条控件。
 */
public class UMSeekBar extends SeekBar implements UMControl, IBindingAble {

	/**
	 * Last progress seen; the listener turns it into progress times step, and in scaled mode
	 * "value" stores the scaled number here.
	 */
	private int mValue = 0;
	/**
	 * Last "max" as applied to the bar, already multiplied by SCALING in scaled mode; "step" is
	 * capped by it.
	 */
	private int max = 100;
	/**
	 * Snapping unit used on release and multiplier for the label; zero or below makes the label
	 * show raw progress.
	 */
	private float step = 1;
	/**
	 * Static side length in pixels for thumb images, shared by every instance; "height" changes it
	 * and only thumb images set afterwards use the new size.
	 */
	private static int thumb = 36;
	/**
	 * Every progress and rate bitmap is scaled to barw by barh before being tiled into the bar.
	 */
	private static int barw = 225;
	private static int barh = 5;
	private Context mContext;
	/**
	 * Popup content: a gray LinearLayout whose only child is the progress label.
	 */
	private LinearLayout mView;
	private PopupWindow mPopupWindow;
	private int[] mPosition;
	private UMLabel mTvProgress;
	/**
	 * Pixel width assumed for the thumb when centring the popup over it.
	 */
	private final int mThumbWidth = 25;
	/**
	 * Progress from the latest onProgressChanged, read on release for snapping.
	 */
	private int nowPro;
	/**
	 * Set when "disabled" equals "disabled"; onTouchEvent then ignores every touch.
	 */
	private boolean dis = false;
	/**
	 * Background strings remembered by setProperty(UMAttributeSet) so the disabled flag can choose
	 * between them.
	 */
	private String hasDisColor = null;
	private String hasDisImg = null;
	private String hasImg = null;
	private String hasColor = null;
	/**
	 * "min" as given, unscaled; onProgressChanged multiplies it in scaled mode.
	 */
	private int minValue = 0;
	
	/**
	 * A "max" below 20 is multiplied by this so the bar still has fine steps. For example, a max
	 * of 5 becomes 5000, a "value" or "min" of 3 counts as 3000, and the label, "value" and "max"
	 * are divided back by 1000.
	 */
	private final int SCALING = 1000;
	/**
	 * Shared args passed with each event; the constructor builds them from the context, which must
	 * be a UMActivity or construction throws ClassCastException.
	 */
	private UMEventArgs args =null;
	/**
	 * Event names handed to mControl.onEvent: "onchange" after release, "onseekbarchange" on each
	 * progress change.
	 */
	public final static String SEEKBAR_START="onstarttrackingtouch";
	public final static String SEEKBAR_END="onchange";
	public final static String SEEKBAR_CHANGE="onseekbarchange";
	/**
	 * *********第三方控件控制类对象***************
	 */
	ThirdControl mControl = new ThirdControl(this);
	/**
	 * True once a "max" below 20 has been applied; value, min, label and getProperty then work
	 * through SCALING.
	 */
	private boolean islittle = false;

	public UMSeekBar(Context context) {
		super(context);
		initSeek(context);
	}

	public UMSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSeek(context);
	}

	public UMSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSeek(context);
	}

	/**
	 * @param context
	 * @描述 初始化控件的方法
	 */
	private void initSeek(Context context) {
		mContext = context;
		mView = new LinearLayout(mContext);
		mView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mView.setBackgroundColor(0xff888888);

		mTvProgress = new UMLabel(mContext);
		mView.setGravity(Gravity.CENTER);
		mTvProgress.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (mTvProgress.getTextSize() * 5),
				ViewGroup.LayoutParams.MATCH_PARENT));
		mTvProgress.setGravity(Gravity.CENTER);
		mTvProgress.setTextColor(0xffffffff);
		mView.addView(mTvProgress);

		// The popup gets mView's current size, which is zero before any layout; onDraw later
		// measures mView and passes the real size to update.
		mPopupWindow = new PopupWindow(mView, mView.getWidth(), mView.getHeight(),
				true);

		mPosition = new int[2];
		args = new UMEventArgs((UMActivity)this.getContext());
		setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Truncates to a multiple of step, e.g. step 2.5 and nowPro 37: 37/2.5 = 14.8,
				// cast to 14, times 2.5 gives 35.
				int p = (int) ((int) (nowPro / step) * step);
				// Within one step of the end the bar jumps to max so the end stays reachable, e.g.
				// max 100, step 3, progress 99: 100-99 = 1 < 3, so 100.
				if ((UMSeekBar.this.getMax() - UMSeekBar.this
						.getProgress()) < step) {
					UMSeekBar.this.setProgress(UMSeekBar.this.getMax());
				} else {
					UMSeekBar.this.setProgress(p);
				}
				// Fired after snapping, so handlers read the snapped progress.
				mControl.onEvent(SEEKBAR_END, UMSeekBar
						.this, args);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mValue = progress;
				nowPro = progress;
				// Clamps progress up to min; e.g. min 3 with max 5 in scaled mode gives 3000, so a
				// progress of 1200 is reset to 3000. A min of zero or below turns the clamp off.
				int min = islittle ? minValue * SCALING : minValue;
				if(min>0){
					if(progress<min){
						UMSeekBar.this.setProgress(min);
					}
				}
				mControl.onEvent(SEEKBAR_CHANGE, UMSeekBar
						.this, args);
				// Label shows progress times step over max, both divided by SCALING in scaled
				// mode: max 5 (5000), progress 2500, step 1 gives 2500/1000 = 2 and "2/5".
				if (step <= 0) {
					mTvProgress.setText(""+mValue);
				} else{
					mValue = (int) (progress * step);
					int max = getMax();
					if(islittle){
						mValue = mValue/SCALING;
						max = max/SCALING;
					}
					mTvProgress.setText( mValue + "/" + max);
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled: returns false without handing the event to SeekBar, so nothing drags and no
		// popup appears.
		boolean b=false;
		if(!dis){
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Shown on press at the touch x, offset by the bar's screen y; onDraw then moves it
			// above the thumb.
			this.getLocationOnScreen(mPosition);
			mPopupWindow.showAsDropDown(this, (int) event.getX(), mPosition[1]);
			break;
		case MotionEvent.ACTION_UP:
			mPopupWindow.dismiss();
			break;
		case MotionEvent.ACTION_MOVE:

			break;
		}
		b=super.onTouchEvent(event);}
		return b;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Thumb offset in pixels; multiplying before dividing keeps precision, e.g. progress 50 of
		// 100 on a 325 px bar: 50*300/100 = 150.
		int w = getProgress() * (getWidth() - mThumbWidth) / getMax();

		super.onDraw(canvas);
		if (mPopupWindow != null) {
			try {
				this.getLocationOnScreen(mPosition);
				// Popup top sits one bar height above the bar's top on screen.
				int h = mPosition[1] - this.getHeight();

				new Handler() {
				};
				// Left edge centres the popup on the thumb: bar screen x plus w, minus half the
				// popup width, plus half the thumb width.
				mPopupWindow.update(mPosition[0] + w
						- this.getViewWidth(mView) / 2 + mThumbWidth / 2, h,
						this.getViewWidth(mView), this.getViewHeight(mView));

				mPosition[0] = mPosition[0] + w - this.getViewWidth(mView) / 2
						+ mThumbWidth / 2;
				mPosition[1] = mPosition[1] - this.getHeight();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Measures with no constraints so the popup's wanted size is known even though it has never
	 * been laid out; each call measures again.
	 */
	private int getViewWidth(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return view.getMeasuredWidth();
	}

	/**
	 * Same unconstrained measure as getViewWidth, returning the height.
	 */
	private int getViewHeight(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return view.getMeasuredHeight();
	}

	/**
	 * Lifecycle calls only go to mControl.
	 */
	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public void setProperty(String key, String value) {
		// Scaled mode multiplies, so 3 on a max of 5 becomes 3000 of 5000; "max" must therefore be
		// set before "value" and "step". Non-numeric text throws NumberFormatException here and in
		// the other parse calls.
		if (key.equalsIgnoreCase("value")) {
			mValue = Integer.parseInt(value);
			if (islittle) {
				mValue = mValue * SCALING;
			}
			this.setProgress(mValue);
		} else if (key.equalsIgnoreCase("max")) {
			max = Integer.parseInt(value);
			// Example: 5 becomes 5000 and turns scaled mode on; 20 and above are used as given.
			if(max<20){
				max = max*SCALING;
				islittle = true;
			}
			this.setMax(max);
		} else if(key.equalsIgnoreCase("min")) {
			// Stored unscaled and only applied at the next progress change.
			minValue = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("step")) {
			step = Float.parseFloat(value);
			// Returns before mControl sees the key; a step above max is cut down to max.
			if (step <= 0) {
				return;
			}
			if (step > max)
				step = max;
		} else if(key.equalsIgnoreCase("progress-image")) {
			// 设置滚动条后面的图片
			int resId = BitmapUtil.getImageResourceIDByImageFileName(this.getContext(), value);
			// The drawable is built only once both the progress and rate images exist, in either
			// order.
			progressBitmap = BitmapFactory.decodeResource(getResources(), resId);
			scaleB1 = scaleBitmap(progressBitmap, barw, barh);
			if (scaleB2 != null) {
				Drawable drawable = buildSeekBarDrawables(new Bitmap[] { scaleB1, scaleB2 });
	            setProgressDrawable(drawable);
			}
		} else if (key.equalsIgnoreCase("rate-image")) {
			// 设置滚动条前面的图片
			int resId = BitmapUtil.getImageResourceIDByImageFileName(this.getContext(), value);
			rateBitmap = BitmapFactory.decodeResource(getResources(), resId);
			scaleB2 = scaleBitmap(rateBitmap, barw, barh);
			if (scaleB1 != null) {
				Drawable drawable = buildSeekBarDrawables(new Bitmap[] { scaleB1, scaleB2 });
	            setProgressDrawable(drawable);
			}
		} else if(key.equalsIgnoreCase("thumb-image")) {
			//设置纽扣的图片
			int resId = BitmapUtil.getImageResourceIDByImageFileName(this.getContext(), value);
			Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), resId);
			
			//缩放纽扣图片
			thumbBmp = scaleBitmap(thumbBmp, thumb, thumb);
			
			Drawable thumbDra = new BitmapDrawable(thumbBmp);
			this.setThumb(thumbDra);
		} else if(key.equals("height")){
			thumb = Integer.parseInt(value);
		}
		mControl.setProperty(key, value);
	}

	@Override
	public void setProperty(UMAttributeSet properties) {
		// Background strings are stored first so the "disabled" branch in this same call can use
		// them; without "disabled" none is applied. When disabled the color is set after the image
		// and replaces it; when enabled the image wins.
		if(properties.containsKey("background-image-dis")){
			hasDisImg = new String(
					properties.get("background-image-dis"));
		}
		if(properties.containsKey("background-color-dis")){
			hasDisColor = new String(
					properties.get("background-color-dis"));
		}
		if(properties.containsKey("background")){
			hasColor = new String(
					properties.get("background"));
		}
		if(properties.containsKey("background-image")){
			hasImg = new String(properties.get("background-image"));
		}
		if(properties.containsKey("disabled")){
				if(properties.get("disabled").equalsIgnoreCase("disabled")){
					dis = true;
					if(hasDisImg!=null){
						this.setBackgroundResource(BitmapUtil.getImageResourceIDByImageFileName(this.getContext(), hasDisImg));
					}
					if(hasDisColor!=null){
					this.setBackgroundColor(Color.parseColor(hasDisColor));
					}
				}
				else{
					dis = false;
					if(hasColor!=null){
						this.setBackgroundColor(Color.parseColor(hasColor));
					}
					if(hasImg!=null){
						this.setBackgroundResource(BitmapUtil.getImageResourceIDByImageFileName(this.getContext(), hasImg));
					}
				}
		}
		mControl.setProperty(properties);
	}
	
	/**
     * 按指定的大小，来缩放一个bitmap
     * @param bitmap 需要缩放的bitmap
     * @param newWidth 要缩放的目标宽度
     * @param newHeight 要缩放的目标高度
     * @return a scaled bitmap
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        
        // Each axis is stretched on its own, so aspect ratio is not kept, e.g. 450×10 to 225×5
        // scales both by 0.5.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return bitmap;
    }
    
    /**
     * scaleB1 is the scaled progress-image, scaleB2 the scaled rate-image; the layer drawable
     * needs both.
     */
    private Bitmap scaleB1=null,scaleB2=null;
    
    Bitmap progressBitmap=null;
    
    Bitmap rateBitmap=null;
    
    /**
     * 构建进度条的图层
     * @param bitmaps 背景图与进度图
     * @return
     */
    private Drawable buildSeekBarDrawables(Bitmap[] bitmaps) {

        // Layer 0 gets the background id and layer 1 the progress id, so SeekBar finds the layer
        // to level by progress.
        int[] ids = new int[] { android.R.id.background, android.R.id.progress};
        // Radius 5 as x/y pairs for all four corners.
        float[] roundedCorners = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };

        Drawable[] drawablesA = new Drawable[2];
        for (int i = 0; i < 2; i++) {

            RoundRectShape roundRectShape = new RoundRectShape(roundedCorners, null, null);

            ShapeDrawable shapeDrawablePaint = new ShapeDrawable(roundRectShape);
            // Repeats across and clamps down, so a bitmap narrower than the bar tiles along it.
            BitmapShader shader = new BitmapShader(bitmaps[i], Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            shapeDrawablePaint.getPaint().setShader(shader);
            ClipDrawable clipDrawable = new ClipDrawable(shapeDrawablePaint, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            // Layer 0 stays whole as the track; layer 1 is wrapped in a left-anchored ClipDrawable
            // so only the filled part shows.
            if (i == 0) {
                drawablesA[i] = shapeDrawablePaint;
            } else {
                drawablesA[i] = clipDrawable;
            }
        }
        LayerDrawable layerDrawable = new LayerDrawable(drawablesA);
        for (int i = 0; i < 2; i++) {
            layerDrawable.setId(i, ids[i]);
        }
        return layerDrawable;

    }
	

	@Override
	public String getProperty(String key) {
		// "value" and "max" are divided back in scaled mode, e.g. progress 3000 gives "3";
		// "disabled" answers "true" or "false"; unknown keys go to mControl.
		if (key.equalsIgnoreCase("value"))
			return islittle ? String.valueOf( getProgress()/SCALING) : String.valueOf( getProgress());
		else if (key.equalsIgnoreCase("max"))
			return islittle ? String.valueOf(getMax()/SCALING) : String.valueOf(getMax());
		else if (key.equalsIgnoreCase("step"))
			return String.valueOf(step);
		else if (key.equalsIgnoreCase("min"))
			return String.valueOf(minValue);
		else if (key.equalsIgnoreCase("disabled"))
			return dis?"true":"false";
		else
			return mControl.getProperty(key);
	}

	@Override
	public void setEvent(String event, OnEventListener handler) {
		mControl.setEvent(event, handler);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	/**
	 * Binder is built by mControl with UMSeekBarBinder as its type.
	 */
	@Override
	public IBinder getBinder(boolean deep) {
		return mControl.getBinder(this, UMSeekBarBinder.class, deep);
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMSeekBarBinder.class);
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}
}
