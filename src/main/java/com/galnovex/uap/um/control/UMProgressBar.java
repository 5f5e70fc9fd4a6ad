/*
 * A horizontal progress bar that is configured through string properties and draws a percentage
 * label at the edge of the filled part. setProperty turns keys into calls for progress, max,
 * colours, images, label size and visibility, and unknown keys go to the ThirdControl mControl.
 * Every setProgress recomputes the label text and reapplies the colour drawables, so a custom
 * colour stays in place across updates. onDraw paints the bar first and then the label over it.
 * getProperty answers visibility, max and progress from local state, and mControl supplies all
 * other values as well as the binder.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMProgressBarBinder;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;
import com.galnovex.uap.um.util.PropertyUtil;

public class UMProgressBar extends ProgressBar implements UMControl, IBindingAble
{
	private Drawable mIndeterminateDrawable = null;
	private Drawable mProgressDrawable = null;
	/**
	 * -1 means no custom colour, and setProgressColor then uses the system drawable unless a
	 * progress image is set. "#FFFFFF" also parses to -1, so it selects the system style too.
	 */
	private int mProgressColor = -1;
	
	private int mProgressBgColor =Color.parseColor("#e8e8e8") ;
	private int mBg = -1;
	int valign;// 对齐方式
	int halign;
	/**
	 * Values last given through setProperty("progress"/"max"); onDraw reads the bar itself.
	 */
	int progress = 0;
	int max = 100;
	
	// 高度
	private int height;

	// UMControl代理类对象
	protected ThirdControl mControl = new ThirdControl(this);

	private String text;
	private Paint mPaint;
	// 是否显示百分数，true:显示 false:不显示
	private boolean isTextDisplay = true;
	private boolean isDisabled;
	private boolean isDisplay;
	private boolean isVisible;
	
	public UMProgressBar(Context context) {
	    super(context, null, android.R.attr.progressBarStyleHorizontal);
	    // The superclass field mOnlyIndeterminate is cleared through PropertyUtil before
	    // setIndeterminate(false), because ProgressBar does not leave indeterminate mode while
	    // that flag is set.
	    PropertyUtil.setFieldValue(this, "mOnlyIndeterminate", new Boolean(false));
	    setIndeterminate(false);
	    // The paint must exist before the first onDraw, which measures and draws text with it.
	    initText();
	}
	
	@Override
	public void setEvent(String key, OnEventListener method) 
	{
		mControl.setEvent(key, method);
	}

	@Override
	public void init() 
	{
		mControl.init();
	}
	
	@Override
	public void setup() 
	{
		mControl.setup();
	}

	/**
	 * 滚动条
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isTextDisplay) { //如果需要显示百分比才写百分比的数字
			Rect mRect = new Rect();
			this.mPaint.getTextBounds(this.text, 0, this.text.length(), mRect);
			
			int w;
			// This compares raw progress, not the percentage. Up to 10 the label starts at the
			// fill edge; above 10 it is shifted left by its own width so that it ends there.
			// Example: width 200, max 100, progress 50 and a 30 px label give x = 100 - 30 = 70.
			if(getProgress() <= 10)
				w = getWidth() * getProgress() / getMax();
			else
				w = ((getWidth() * getProgress() / getMax()) - mRect.width());
			
			// getTextBounds returns a rect relative to the baseline, with a negative top, so
			// subtracting centerY centres the text vertically. Example: height 40 and bounds from
			// -12 to 0 give centerY -6, so the baseline is at 26.
			int h = (getHeight() / 2) - mRect.centerY();
			canvas.drawText(this.text, w, h, mPaint);
		}
	}

	@Override
	public synchronized void setProgress(int progress) {
		// The label is built from the new value against the current max before the bar itself
		// updates.
		setText(progress);
	    super.setProgress(progress);
	    // With mProgressColor at -1 and no progress image, this reinstalls the system drawable on
	    // every update.
	    setProgressColor(mProgressColor, mProgressBgColor);
	}

	/**
	 * 初始化画笔
	 */
	private void initText() {
		this.mPaint = new Paint();
		this.mPaint.setColor(Color.WHITE);
		this.mPaint.setTextSize(UMAttributeHelper.getSize("12"));
	}

	/**
	 * 设置显示百分比的数字进度
	 * 
	 * @param progress
	 */
	private void setText(int progress) {
		// The result is truncated, not rounded: progress 33 with max 200 gives 16.5, shown as
		// "16%".
		int p = (int) ((progress*1.0f/getMax())*100);
		this.text = String.valueOf(p)+"%";
	}

	@Override
	public void setProperty(String key, String value) 
	{
		if(key.equals("progressimg"))
		{
			// The image replaces the progress drawable, and passing -1 means no background
			// resource is applied.
			setProgressImg(getResources().getDrawable(BitmapUtil.getImageResourceIDByImageFileName(getContext(),value)), null, -1);
		}
		else if(key.equals("indeterminateimg"))
		{
			setProgressImg(null, getResources().getDrawable(BitmapUtil.getImageResourceIDByImageFileName(getContext(),value)), -1);
		}
		else if(key.equalsIgnoreCase("progresscolor"))
		{
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
			// the stored colour is left unchanged.
			mProgressColor = Color.parseColor(value);
			setProgressColor(mProgressColor, mProgressBgColor);
		}
		else if(key.equals("max"))
		{
			max = Integer.valueOf(value);
			setMax(Integer.valueOf(value));
			// The stored progress is reapplied so the label is recomputed against the new max.
			// Example: progress 50 with max changed from 100 to 200 shows "25%".
			setProgress(progress);
		}
		else if(key.equals("progress")) 
		{
			// Integer.valueOf throws NumberFormatException for non-numeric text.
			progress = Integer.valueOf(value);
			setProgress(Integer.valueOf(value));
		} 
		else if(key.equals("height"))
		{
			// This key only sets the label size to 80% of the given height: "30" becomes
			// getSize("24.0"). The view height itself is not changed here.
			if(!"fill".equals(value) && !"wrap".equals(value)) {
				height = (int) Float.parseFloat(value);
				mPaint.setTextSize(UMAttributeHelper.getSize(String.valueOf(height * 0.8)));
			}
		}
		else if(key.equals("secondaryprogress"))
		{
			setSecondaryProgress(Integer.valueOf(value));
		}
		else if(key.equals("background-image"))
		{
 			String bgStr = new String(value);
			// Only the resource id is stored; it takes effect only where mBg is applied.
			mBg = BitmapUtil.getImageResourceIDByImageFileName(getContext(), bgStr);
		}
		else if(key.equals("background"))
		{
			String bgStr = new String(value);
			// The colour is stored only. It takes effect at the next setProgressColor, and only
			// when a custom progress colour is set.
			this.mProgressBgColor = Color.parseColor(bgStr);
		}
		else if(key.equalsIgnoreCase("disabled"))//设置可用或不可用
		{
			// Any value other than "false" disables the bar, so "true", "disabled" and "" all
			// disable it.
			if(!value.equalsIgnoreCase("false"))
			{
				this.setClickable(false);
				this.setEnabled(false);
				isDisabled = true;
			}
			else
			{
				this.setClickable(true);
				this.setEnabled(true);
				isDisabled = false;
			}
		}
		else if(key.equalsIgnoreCase("visible"))//表示是否可见，不占用空间
		{
			// isVisible is stored inverted: true means hidden, and getProperty maps it back to
			// "false".
			if(value.equalsIgnoreCase("false"))
			{
				this.setVisibility(View.INVISIBLE);
				isVisible = true;
			}
			else if(value.equalsIgnoreCase("gone")) {
				this.setVisibility(View.GONE);
				isVisible = true;
			}
			else
			{
				this.setVisibility(View.VISIBLE);
				isVisible = false;
			}
		}
		else if(key.equalsIgnoreCase("display"))//表示是否显示占用空间
		{
			if(value.equalsIgnoreCase("none"))
			{
				this.setVisibility(View.GONE);
				isDisplay = true;
			}
			else if(value.equalsIgnoreCase("block") && this.getVisibility() == View.GONE)
			{
				this.setVisibility(View.VISIBLE); 
				isDisplay = false;
			}
		}
		else if(key.equalsIgnoreCase("text-display"))//是否显示百分比数字
		{
			// Values other than "none" and "display" leave the label flag unchanged.
			if(value.equalsIgnoreCase("none"))
			{
				isTextDisplay = false;
			}
			else if(value.equalsIgnoreCase("display"))
			{
				isTextDisplay = true;
			}
		}
		else
		{
			// Unknown keys go to mControl, and after that a minimum height of 20 is set.
			mControl.setProperty(key, value);
			//处理滚动条默认最小高度
			setMinimumHeight(20);
		}
	}
	
	@Override
	public void setProperty(UMAttributeSet attributeSet) 
	{
		// Only these three keys are applied locally, in this order, so visible overrides display:
		// display "none" plus visible "true" ends VISIBLE.
		if(attributeSet.containsKey("disabled"))
		{
			setProperty("disabled", attributeSet.get("disabled"));
		}
		if(attributeSet.containsKey("display"))
		{
			setProperty("display", attributeSet.get("display"));
		}
		if(attributeSet.containsKey("visible"))
		{
			setProperty("visible", attributeSet.get("visible"));
		}
		
		// The colours are applied before mControl sees the full set, so any later styling by
		// mControl comes after the drawables are in place.
		this.setProgressColor(mProgressColor, mProgressBgColor);
		//处理滚动条默认最小高度
		setMinimumHeight(20);
		mControl.setProperty(attributeSet);
	}
	
	/**
	 * 设置进度条颜色及背景颜色
	 * 
	 * @param color
	 * @param bgColor
	 */
	public void setProgressColor(int color, int bgColor) {
		// Zero radii give square corners. The colour fill is wrapped in a left-gravity horizontal
		// ClipDrawable, so its shown width follows the progress level, and the background colour
		// becomes the view background.
		if (color != -1) {
			this.mProgressColor = color;
			this.mProgressBgColor = bgColor;
			float radii[] = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
			RoundRectShape rr = new RoundRectShape(radii, null, radii);
			ShapeDrawable progressDrawable = new ShapeDrawable(rr);
			progressDrawable.getPaint().setColor(color);
			ClipDrawable progress = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			setProgressDrawable(progress);
			
			//设置背景颜色
			RoundRectShape rr2 = new RoundRectShape(radii, null, radii);
			ShapeDrawable bgProgressDrawable = new ShapeDrawable(rr2);
			bgProgressDrawable.getPaint().setColor(bgColor);
	        setBackgroundDrawable(bgProgressDrawable);
		} else if (mProgressDrawable == null) {
			//使用系统样式
			setProgressDrawable(getResources().getDrawable(
					android.R.drawable.progress_horizontal));
		}
		// The secondary progress is kept equal to the primary on every path.
		setSecondaryProgress(getProgress());
	}
	
	/**
	 * 设置自定义背景及进度条的图片
	 * 
	 * @param progressDrawable
	 * @param IndeterminateprogressDrawable
	 * @param bg
	 */
	public void setProgressImg(Drawable progressDrawable,
			Drawable IndeterminateprogressDrawable, int bg) {

		// The ClipDrawable reveals the image from the left as progress grows.
		if (progressDrawable != null) {
			this.mProgressDrawable = progressDrawable;
			ClipDrawable progress = new ClipDrawable(this.mProgressDrawable, Gravity.LEFT,
					ClipDrawable.HORIZONTAL);
			setProgressDrawable(progress);
			// The background is applied only for a positive resource id, and setProperty always
			// passes -1 here.
			if (bg > 0) {
				mBg = bg;
				setBackgroundResource(mBg);
			}

		}

		if (IndeterminateprogressDrawable != null) {
			this.mIndeterminateDrawable = IndeterminateprogressDrawable;
			setIndeterminateDrawable(IndeterminateprogressDrawable);
		}
		setSecondaryProgress(getProgress());
	}
	
	/**
	 * 设置进度的位置
	 * @param value
	 */
	public void setProgressPos(int value) {
		// Values at or above max reset the bar to 0 instead of clamping; for example, 100 with max
		// 100 gives 0.
		if(value < getMax()) {
			setProgress(value);
		}
		else {
			setProgress(0);
		}
	}
	
	/**
	 * 根据属性名获取属性值。
	 * @param propertyName 属性名。
	 * @return 返回属性值字符串。 
	 */
	public String getProperty(String propertyName)
	{
		//disabled: true, false ;display:none,block ;visible: true, false
		if(propertyName.equalsIgnoreCase("disabled")) //表示是否可用,格式形如：true, false 
			return isDisabled?"true":"false";
		else if(propertyName.equalsIgnoreCase("display"))//表示是否显示占用空间,格式形如：display:none, display:block
			return isDisplay?"none":"block";
		else if(propertyName.equalsIgnoreCase("visible"))//表示是否可见，不占用空间
			return isVisible?"false":"true";
		else if(propertyName.equalsIgnoreCase("max")) //目前直接访问的属性:max
			return ""+getMax();
		else if(propertyName.equalsIgnoreCase("progress"))//目前直接访问的属性:progress
			return ""+progress;
		else
			return mControl.getProperty(propertyName);
	}
	
	/**
	 * Always returns null.
	 */
	public String getAllProperty() 
	{
		return null;
	}
	
	@Override
	public IBinder getBinder(boolean createNew) {
		// The binder is obtained through mControl as a UMProgressBarBinder, and createNew is
		// passed on unchanged.
		return mControl.getBinder(this, UMProgressBarBinder.class, createNew);
	}
	
	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMProgressBarBinder.class);
	}
	
	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}
}
