/*
 * A two-state switch control drawn as a rounded track, with an XSwitchButton knob view sliding
 * inside it. The size is fixed at 51 by 32 units; the first onDraw reads the real pixel size,
 * works out the knob dimensions and places the knob. Touch events drag the knob and preview the
 * opposite track colour once it passes the midpoint; on release they toggle mSwitchStatus and call
 * On() or Off(). Those methods move the knob and fire onchange plus binder data collection only
 * when the state differs from the one recorded at touch-down. Properties and events not handled
 * here go to the shared ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMSwitchBinder;
import com.galnovex.uap.um.control.xswitch.XSwitchButton;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

public class UMSwitch extends RelativeLayout implements UMControl, IBindingAble{

	/**
	 * Raw strings from the last attribute set, returned unchanged by getProperty.
	 */
	private String background_color;
	private String background_color_dis;

	/**
	 * Width of the off-state outline stroke; onDraw insets the outline by half of it so the stroke
	 * stays inside the view.
	 */
	private float lineWidth = 1.5f;
	/**
	 * mBgPaint fills the on track, mBgOffPaint fills the off track and mLinePaint draws its
	 * outline; mBgDisPaint, once set, replaces mBgPaint while the switch is read-only.
	 */
	Paint mBgPaint = new Paint();
	Paint mBgOffPaint = new Paint();
	Paint mLinePaint = new Paint();
	Paint mBgDisPaint = null;
	// 存储旋钮布局
	private XSwitchButton mButton = null;
	// 高度
	int mHeight = -100;
	// 宽度
	int mWidth = 0;

	// 旋钮高度
	int slideHeight = 0;
	// 旋钮宽度
	int slideWidth = 0;
	// 偏移量
	int imageOffset = 1;

	// 偏移初始化
	int offset = -100;
	
	// 是否移动
	private boolean isMove = true;
	
	private int slideIndex = 1;
	
	private boolean first = true;
	
	/**
	 * Status at the last ACTION_DOWN, as "true" or "false". It starts empty, so On() and Off()
	 * fire no event before the first touch.
	 */
	private String oldValue = "";
	
	private boolean mSwitchStatus = false;

	/**
	 * Null when not dragging; during a drag it holds the state a release would give, and onDraw
	 * paints that instead of mSwitchStatus.
	 */
	private Boolean mPreview = null;

	protected ThirdControl mControl = new ThirdControl(this);

	public UMSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public UMSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UMSwitch(Context context) {
		super(context);
		init(context);
	}
	
	
	private void init(Context context) {
		setBackgroundColor(Color.TRANSPARENT);
		// 开关底色
		mBgPaint.setColor(defaultColor);

		mBgPaint.setAntiAlias(true);

		// 关闭时底色
		mBgOffPaint.setColor(Color.WHITE);

		mBgOffPaint.setAntiAlias(true);

		// The knob is created here but added to the layout only on the first draw.
		mButton = new XSwitchButton(context);

		// Alpha 25 black gives a faint outline.
		mLinePaint.setARGB(25, 0, 0, 0);
		mLinePaint.setStyle(Style.STROKE);
		mLinePaint.setStrokeWidth(lineWidth);
		mLinePaint.setAntiAlias(true);
		android.widget.RelativeLayout.LayoutParams lst = new RelativeLayout.LayoutParams(
				UMAttributeHelper.getSize("51"), UMAttributeHelper.getSize("32"));

		setLayoutParams(lst);
	}

	
	@SuppressLint("DrawAllocation") @Override
	protected void onDraw(Canvas canvas) {
		// 半径
		int r = getHeight() / 2;

		// 界面高度
		int h = getHeight();
		// 界面宽度
		int w = getWidth();

		// The value -100 marks "not yet measured", so this block runs once and later size changes
		// are not read again.
		if (mHeight == -100) {
			mHeight = h;

			mWidth = w;

			// Example: a 32-pixel-high view with imageOffset 1 gives slideHeight 30 and slideWidth
			// (int)(30 * 1.236842105263158) = 37.
			slideHeight = mHeight - imageOffset * 2;

			// 旋钮宽度为高度的一定比率
			slideWidth = (int) (slideHeight * 1.236842105263158);
			android.widget.RelativeLayout.LayoutParams slideLayoutParams = 
					new RelativeLayout.LayoutParams(slideHeight, slideHeight);

			slideLayoutParams.topMargin = imageOffset;
			// The knob is a square of side slideHeight; for a 51x32 view the on position is 51 -
			// 30 - 1 = 20 from the left, and the off position is 1.
			if (isOn()) {
				//滑块移动后，设置滑块位置
				slideLayoutParams.leftMargin = mWidth - slideHeight - imageOffset;
			} else {
				slideLayoutParams.leftMargin = imageOffset;
			}
			
			mButton.setLayoutParams(slideLayoutParams);
			
			addView(mButton);
			
			// Subtracted from the touch x, so the finger holds the knob's centre.
			offset = slideHeight / 2;
		}

		final float halfAbsSize = lineWidth / 2f;

		// The track is a pill shape: two end circles of radius h/2 joined by a rectangle.
		if (mPreview != null ? mPreview : mSwitchStatus) {
			Paint bgPaint = (mReadonly && mBgDisPaint != null) ? mBgDisPaint : mBgPaint;
			canvas.drawCircle(r, r, r, bgPaint);
			canvas.drawCircle(w - r, r, r, bgPaint);
			canvas.drawRect(r, 0, w - r, h, bgPaint);
		} else {

			canvas.drawCircle(r, r, r, mBgOffPaint);
			canvas.drawCircle(r, r, r - halfAbsSize, mLinePaint);
			canvas.drawCircle(w - r, r, r, mBgOffPaint);
			canvas.drawCircle(w - r, r, r - halfAbsSize, mLinePaint);
			canvas.drawRect(r, 0, w - r, h, mBgOffPaint);
			canvas.drawLine(r, 0 + halfAbsSize, w - r, 0 + halfAbsSize,
					mLinePaint);
			canvas.drawLine(r, h - halfAbsSize, w - r, h - halfAbsSize,
					mLinePaint);

		}
	}

	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// 布局参数
		android.widget.RelativeLayout.LayoutParams params =
				(android.widget.RelativeLayout.LayoutParams) mButton
				.getLayoutParams();
		
		// 获取X坐标
		int curLeft = (int) event.getX() -  offset;
		
		// Read-only switches refuse the gesture, so the parent can handle it.
		if (mReadonly) {
			return false;
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			oldValue = mSwitchStatus+"";
			break;
		case MotionEvent.ACTION_MOVE:
			//判断分界线
			if (curLeft > mWidth - mHeight) {
				curLeft = mWidth - mHeight;

			}

			if (curLeft < 0) {
				curLeft = 0;
			}

			// isMove starts true, so this runs only after a release has set it false; it widens
			// the knob to slideWidth while dragging.
			if (!isMove) {
				isMove = true;
				params = new android.widget.RelativeLayout.LayoutParams(
						slideWidth, slideHeight);
				params.topMargin = imageOffset;

				mButton.setLayoutParams(params);

			}

			//过分界线来交换状态
			mPreview = null;
			// The midpoint threshold is mWidth/2 - mHeight/2, which is 25 - 16 = 9 for 51x32.
			if (curLeft > mWidth / 2 - mHeight / 2) {
				if (!mSwitchStatus) {
					mPreview = true;
					Log.w("XSwitch", "on");
				}
			} else {
				if (mSwitchStatus) {
					mPreview = false;
					Log.w("XSwitch", "off");
				}
			}
			invalidate();
			// params is the knob's own layout params object, so changing leftMargin and then
			// calling requestLayout moves the knob.
			params.leftMargin = curLeft;
			mButton.requestLayout();
			break;
		case MotionEvent.ACTION_UP:
			// Release flips the state whatever the finger position is. The flag is set
			// first, so On() and Off() see the new state.
			if (isMove) {
				if (mSwitchStatus) {
					if (first) {
						first = false;
					}
				}

				if (!mSwitchStatus) {
					mSwitchStatus = true;
					On();
				} else {
					mSwitchStatus = false;
					Off();
				}
			} else {
				// Here the finger position decides the state, and On() or Off() runs with
				// mSwitchStatus unchanged, so the new state is stored without firing onchange.
				isMove = false;
				if (curLeft > mWidth / 2 - mHeight / 2) {
					On();
				} else {
					Off();
				}
			}
			mPreview = null;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture drops the preview and snaps the knob back to the stored state.
			mPreview = null;
			if (mSwitchStatus) {
				On();
			} else {
				Off();
			}
			invalidate();
			break;
		}
		return true;
	}

	public boolean ismSwitchStatus() {
		return mSwitchStatus;
	}

	/**
	 * Changes only the flag; it does not move the knob or trigger a redraw.
	 */
	public void setmSwitchStatus(boolean mSwitchStatus) {
		this.mSwitchStatus = mSwitchStatus;
	}

	//设置开关开启
	public void On() {
		// The event branch runs only when the flag is already true, as ACTION_UP arranges, and the
		// touch began in the off state. setProperty calls On() while the flag is false, so changes
		// made in code fire no onchange. e stays null when the context is not a UMActivity.
		if (mSwitchStatus) {
			UMEventArgs e =null;
			if(getContext() instanceof UMActivity){
				UMActivity activity = (UMActivity)getContext();
				e = new UMEventArgs(activity, "value", "on");

			}
			if(oldValue.equals("false")){
				collectData(mSwitchStatus);
				mControl.onEvent("onchange", this,e);
			}
		}
		mSwitchStatus = true;
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				slideHeight, slideHeight);
		params.topMargin = imageOffset;

		// The params object is attached first and its leftMargin set afterwards; requestLayout
		// applies the new margin.
		mButton.setLayoutParams(params);

		params.leftMargin = mWidth - params.width - imageOffset;
		mButton.requestLayout();
	}

	//设置开关关闭
	public void Off() {
		// Mirror of On(): it fires only when the flag is already false and the touch began in the
		// on state.
		if (!mSwitchStatus) {
			UMEventArgs e =null;
					
			if(getContext() instanceof UMActivity){
				UMActivity activity = (UMActivity)getContext();
				e = new UMEventArgs(activity, "value", "off");

			}
			if(oldValue.equals("true")){
				collectData(mSwitchStatus);
				mControl.onEvent("onchange", this,e);
			}
		}
		mSwitchStatus = false;
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				slideHeight, slideHeight);
		params.topMargin = imageOffset;

		mButton.setLayoutParams(params);
		params.leftMargin = imageOffset + 0;
		mButton.requestLayout();
	}

	/**
	 * Sends "true" or "false" to the binder only when a binder exists and has auto-collect turned
	 * on.
	 */
	private void collectData(boolean isCheck)
	{
		IBinder u = getBinder();
		if(u != null && u.isAutoCollect())
		{
			u.dataCollect(String.valueOf(isCheck));
		}
	}
	
	private boolean mReadonly = false;

	@Override
	public void setProperty(String name, String value){
		// "on"/"true" and "off"/"false" match case-insensitively, and any other value is ignored;
		// the stored attribute is always written as on or off.
		if(name.equalsIgnoreCase("value")){
			
			if(value.equalsIgnoreCase("on") || value.equalsIgnoreCase("true")){
				if (!isOn()) {
					On();
					invalidate();
				}
				mControl.getAttributes().add("value", "on");
			}else if(value.equalsIgnoreCase("off") || value.equalsIgnoreCase("false")){
				if(isOn()){
					Off();
					invalidate();
				}
				mControl.getAttributes().add("value", "off");
			}
		}else if(name.equalsIgnoreCase("background")){//Color
			try{
			    mBgPaint.setColor(Color.parseColor(value));
			    invalidate();
			}catch(Exception e){				
			}	
		}else if(name.equalsIgnoreCase("background-color-dis")){ 
			try{
				// Copying mBgPaint keeps its anti-aliasing; an unparsable colour leaves the
				// previous paint in place.
				Paint disPaint = new Paint(mBgPaint);
				disPaint.setColor(Color.parseColor(value));
				mBgDisPaint = disPaint;
				invalidate();
			}catch(Exception e){
			}
		}else if(name.equalsIgnoreCase("disabled")){//是否只读
			// Any value except "false" makes the switch read-only, while readonly below does so
			// only for "true"; both set the same flag.
			try {
				if(value.equalsIgnoreCase("false"))
					mReadonly=false;
				else
					mReadonly = true;
				
			} catch (Exception e) {
			}
		}else if(name.equalsIgnoreCase("readonly")){//是否只读
			try{
				mReadonly = Boolean.parseBoolean(value);
			}catch(Exception e){			
			}
		}else if(name.equalsIgnoreCase("left") || name.equalsIgnoreCase("top")){
			mControl.setProperty(name, value);
		}else if(name.equalsIgnoreCase("padding-right") || name.equalsIgnoreCase("padding-left")){//去除padding左右的距离
			// Either padding key clears all four paddings so the track fills the view.
			setPadding(0, 0, 0, 0);
		}else 
			mControl.setProperty(name, value);
		
	}
	@Override
	public void setProperty(UMAttributeSet attrs) {
		//固定开关的宽高
		UMAttributeSet newAttrs = new UMAttributeSet();
		// The size is forced first, then width and height are popped so the final forward cannot
		// override it.
		newAttrs.add("height", "32");
		newAttrs.add("width", "51");
		mControl.setProperty(newAttrs);
		
		attrs.pop("width");
		attrs.pop("height");
		if(attrs.containsKey("value")){
		    setProperty("value", attrs.get("value"));
		}
		if(attrs.containsKey("background")){
			// background is popped from the set, but background-color-dis stays in it and also
			// reaches mControl.
			background_color=new String(attrs.pop("background"));
			setProperty("background",background_color);
		}
		if(attrs.containsKey("background-color-dis")){
			background_color_dis=new String(attrs.get("background-color-dis"));
			setProperty("background-color-dis",background_color_dis);	
		}
		if(attrs.containsKey("readonly")){
			setProperty("readonly", attrs.get("readonly"));
		}
		if(attrs.containsKey("disabled")){
			setProperty("disabled", attrs.get("disabled"));
		}
		if(attrs.containsKey("visible")){
			String visible = attrs.get("visible");
			// "false" hides the view but keeps its space, "gone" removes it, and any other value
			// shows it.
			if(visible.equalsIgnoreCase("false")){
				this.setVisibility(View.INVISIBLE);
			}else if(visible.equalsIgnoreCase("gone")){
				this.setVisibility(View.GONE);
			}else{
				this.setVisibility(View.VISIBLE);
			}
		}
		if(attrs.containsKey("display")){
			String str = attrs.get("display");
			if(str.equals("none")){
				this.setVisibility(View.GONE);
			}else if(str.equals("block")){
				// "block" undoes only GONE, so a view made INVISIBLE by visible stays hidden.
				if(getVisibility() == View.GONE)
				    this.setVisibility(View.VISIBLE);
			}
		}
		mControl.setProperty(attrs);
	}
	
	private static final int defaultColor = Color.parseColor("#0852a5");
	@Override
	public void setEvent(String name, OnEventListener e) {
		mControl.setEvent(name, e);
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
		if(name.equalsIgnoreCase("disabled"))
		{
			// Reports the shared read-only flag, whichever of disabled or readonly set it.
			return mReadonly ? "true" : "false";
		}else if(name.equalsIgnoreCase("value"))
		{
			return isOn() ? "on" : "off";
		}else if(name.equalsIgnoreCase("background")){
			return this.background_color;
		}else if(name.equalsIgnoreCase("background-color-dis")){
			return this.background_color_dis;
		}
		
		return mControl.getProperty(name);
	}
	
	public boolean isOn() {
		return mSwitchStatus;
	}
	
	@Override
	public String getAllProperty() {
		return mControl.toString();
	}
	@Override
	public IBinder getBinder(boolean isLight) {
		return mControl.getBinder(this,UMSwitchBinder.class,isLight);

	}
	
	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this,UMSwitchBinder.class);
	}
	@Override
	public void setBinder(IBinder u) {
		mControl.setBinder(u);
	}
		
}
