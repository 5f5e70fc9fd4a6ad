/*
 * Shows an on/off switch as a RelativeLayout whose background image marks the state, with an
 * ImageView knob moved along it through its left margin. Sizes are unknown until the first onDraw,
 * which computes the knob size, adds the knob and applies the state saved under the value
 * attribute. A drag moves the knob with the finger, widens it, swaps in the move image and flips
 * the background across the midpoint. Release settles the switch through On or Off, which also
 * serve the value property.
 */
package com.galnovex.uap.um.control.xswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMEventListener;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

public class UMImageSwitch extends RelativeLayout implements UMEventListener, UMThirdControl {
	// 开关按钮控件
	private ImageView mButton = null;
	// 按钮图片
	private Drawable defaultDraw = null; //按钮图片
	private Drawable onDraw = null;      //按钮图片-开
	private Drawable bgOffDraw = null;   //背景图片-关
	private Drawable bgOnDraw = null;	 //背景图片-开
	private Drawable moveDraw = null;	 //按钮拖动效果图片
	
    // RelativeLayout高度
	int mHeight = -100;
	// RelativeLayout宽度
	int mWidth = 0;
	// 開關按鈕尺寸
	int slideHeight = 0;
	int slideWidth = 0;
	// 基于背景的偏移量
	int imageOffset = 1;
	// 手指按下時, 相對于父層佈局位置
	int offset = -100;
	// 是否已手動滑動
	private boolean isMove = false;
	// 是否已開
	private boolean mIsOn = false;
	
	protected ThirdControl mControl;
	
	public UMImageSwitch(Context context) {
		this(context, null);
	}
	
	public UMImageSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public UMImageSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setPadding(0, 0, 0, 0);
		mControl = new ThirdControl(this);
		mButton = new ImageView(context);
		this.setDefaultImage(BitmapUtil.getDrawableFromSrc("", "swbutton.png"));
		this.onDraw = BitmapUtil.getDrawableFromSrc("", "swbutton.png");
		this.setBgOffDraw(BitmapUtil.getDrawableFromSrc("", "swbgoff.png"));
		this.bgOnDraw = BitmapUtil.getDrawableFromSrc("", "swbgon.png");
		this.moveDraw = BitmapUtil.getDrawableFromSrc("", "swmovebtn.png");

	}
	/**
	 * 设置按钮默认图片
	 * @param defaultDraw
	 */
	public void setDefaultImage(Drawable defaultDraw)
	{
        this.defaultDraw = defaultDraw;
        mButton.setImageDrawable(defaultDraw);
	}
	/**
	 * 设置开的按钮图片
	 * @param onDraw
	 */
	public void setOnImage(Drawable onDraw)
	{
		this.onDraw = onDraw;
	}
	/**
	 * 设置关的背景图片
	 * @param bgOffDraw
	 */
	public void setBgOffDraw(Drawable bgOffDraw)
	{
		this.bgOffDraw = bgOffDraw;
		this.setBackgroundDrawable(this.bgOffDraw);
	}
	/**
	 * 设置开的背景图片
	 * @param bgOnDraw
	 */
	public void setBgOnDraw(Drawable bgOnDraw)
	{
		this.bgOnDraw = bgOnDraw;
	}
	/**
	 * 设置按钮拖动效果图片
	 * @param moveDraw
	 */
	public void setMoveImage(Drawable moveDraw)
	{
		this.moveDraw = moveDraw;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// 對layoutParams初始化, 並確定按鈕顯示位置
		// 因爲未知RelativeLayout區域長寬, 必須等繪圖時初始化
		if(mHeight == -100)
		{
			// 取得RelativeLayout 高長
			mHeight = this.getHeight();
			mWidth = this.getWidth();
			// 計算開關按鈕尺寸
			slideHeight = mHeight - imageOffset * 2;
			// Widens the knob by a fixed ratio for the drag state only; the resting knob stays
			// square at slideHeight.
			slideWidth = (int)(slideHeight * 1.236842105263158);
			// 設定 layout
			LayoutParams buttonLp = new LayoutParams(slideHeight, slideHeight); 
			buttonLp.topMargin = imageOffset; 
			mButton.setLayoutParams(buttonLp);
			mButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// 將開關按鈕至於背景布局上
			this.addView(mButton);
			
			// 開關初始狀態
			if ("off".equals(mControl.getAttributes().get("value")))
				this.Off();
			else
				this.On();	
			offset = slideHeight/2;
		}
	}

	/**  
	 * 返回開開是否開啟, 但未做任何自定義開關判斷  
	 */  
	public boolean isOn() {
		return mIsOn;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	 
		LayoutParams buttonLp = (LayoutParams) (mButton.getLayoutParams());
		int curX = (int) event.getX();
		// The left margin that puts the knob centre under the finger: with offset 19, a touch at x
		// 50 gives 31.
		int move = curX - offset;
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN: 
		default: 
			break; 
		case MotionEvent.ACTION_MOVE: 
			// Keeps the knob inside the track, so its margin runs from 0 to the track width minus
			// the knob's own width.
			if (move > (mWidth - buttonLp.width))
			{
				// 觸碰大于layout范圍
				move = mWidth - buttonLp.width;
			}
			if (move < 0) 
			{
				// 觸碰超出layout對象范圍
				move = 0;
			}
	      
			if (isMove == false)
			{
				isMove = true;
				// 改變button layout 尺寸
				buttonLp = new LayoutParams(slideWidth, slideHeight); 
				buttonLp.topMargin = imageOffset; 
				mButton.setLayoutParams(buttonLp);
				mButton.setImageDrawable(moveDraw);
			}
			// The midpoint is half the width minus half the height: at 64 by 40 that is 32 - 20 =
			// 12, so margins over 12 show the on background. Without an on image, the background
			// stays off while dragging.
			if (move > mWidth / 2 - mHeight / 2 && onDraw != null) 
			{
				if(!mIsOn)
				{
					mIsOn = true;
					this.setBackgroundDrawable(bgOnDraw);
					Log.w("UMImageSwitch","on");  					
				}
			}
			else
			{
				if(mIsOn)
				{
					mIsOn = false;
					this.setBackgroundDrawable(bgOffDraw);
					Log.w("UMImageSwitch","off");  					
				}
			}
			
			// Writes into the params the button now holds, so requestLayout applies the new
			// margin.
			buttonLp.leftMargin = move;
			mButton.requestLayout();
			break; 
		case MotionEvent.ACTION_UP: 
			isMove = false;
			// move comes from this release's x, so the final finger position decides the state
			// against the same midpoint used while dragging.
			if (move > (mWidth / 2 - mHeight / 2))
			{
				this.On();
			}
			else
			{
				this.Off();
			}
			break;  
		}
		
		return true;
			
	}
	/**  
	 * 開關開啟  
	 */  
	public void On() 
	{
		mIsOn = true;
		// 改變button layout尺寸
		LayoutParams buttonLp = new LayoutParams(slideHeight, slideHeight); 
		buttonLp.topMargin = imageOffset; 
		mButton.setLayoutParams(buttonLp);
		// The margin is set after setLayoutParams on the same object, and the requestLayout below
		// makes it take effect. It places the square knob flush with the right edge.
		buttonLp.leftMargin = mWidth - slideHeight;
		this.setBackgroundDrawable(bgOnDraw);
		// Without an on image, the knob keeps the default image.
		if(onDraw == null)
		{
			mButton.setImageDrawable(defaultDraw);
		}
		else
		{
			mButton.setImageDrawable(onDraw);
		}
		
		mButton.requestLayout();		
	}
	/**  
	* 開關關閉  
	*/  
	public void Off() 
	{
		mIsOn = false;
		// 改變button layout尺寸
		LayoutParams buttonLp = new LayoutParams(slideHeight, slideHeight); 
		buttonLp.topMargin = imageOffset; 
		mButton.setLayoutParams(buttonLp);
		buttonLp.leftMargin = 0;
		this.setBackgroundDrawable(bgOffDraw);
		mButton.setImageDrawable(defaultDraw);
		mButton.requestLayout();
	} 
	
	@Override
	public void setProperty(String propName, String propValue) {
		// on or true, in any case, turns the switch on, and any other value turns it off. The
		// result is stored under value so the first onDraw can reapply it. Other property names
		// are ignored here.
		if (propName.toLowerCase().equals("value")) {
			if (propValue.equalsIgnoreCase("on")
				|| propValue.equalsIgnoreCase("true")) {
				this.On();
				mControl.getAttributes().add("value", "on");
			}
			else {
				this.Off();
				mControl.getAttributes().add("value", "off");
			}
		}
		}
	
	@Override
	public void setProperty(UMAttributeSet atts) {
		
		// The size is forced to 64 wide by 40 high through mControl, and only value is applied
		// from the given set.
		UMAttributeSet wi = new UMAttributeSet();
		wi.add("height","40");
		wi.add("width","64");
		mControl.setProperty(wi);
		
		if (atts.containsKey("value")) {
			this.setProperty("value", atts.get("value"));
		}
		
	}
	
	@Override
	public void setEvent(String eventName, OnEventListener jsPro) {
		mControl.setEvent (eventName, jsPro);
		
	}

	@Override
	public void init() {
		mControl.init ();
	}

	@Override
	public void setup() {
		mControl.setup ();
	}

	@Override
	public String getProperty(String key) {
		// value reflects the live state, which dragging changes, rather than the stored attribute.
		if (key.equalsIgnoreCase("value"))
			return isOn() ? "on" : "off";
		else
			return mControl.getProperty(key);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}
}
