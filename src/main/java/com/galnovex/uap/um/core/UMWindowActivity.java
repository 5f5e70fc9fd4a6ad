/*
 * Abstract UMActivity subclass that turns string event declarations into listeners for shake,
 * fling, back key and orientation change, then still passes each declaration to the superclass.
 * The gesture detector is created on first fling registration and fed from dispatchTouchEvent. The
 * accelerometer is registered on first shake registration, unregistered in onPause and onStop, and
 * registered again in onResume. The back key can show an exit confirmation when back_status is
 * "true". Both nested listeners reach the activity only through a SoftReference and do nothing
 * once it is cleared.
 */
package com.galnovex.uap.um.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.OnSimpleEventListener;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.log.Log;

import java.lang.ref.SoftReference;

public abstract class UMWindowActivity extends UMActivity {

	/** 手势处理 */
	private GestureDetector mGestureDetector = null;
	private SensorManager mSensor = null;
	private UMWindowSensorListener mSensorListener = null;
	
	private final String ON_KEY_BACK = "onkeydown";
	private final String ON_BACK_PRESSED = "onbackpressed";
	
	private final String ONORIENTATIONCHANGE = "onorientationchange";
	
	private final int KEY_DOWN_WAIT = 2;		//返回键按下，未抬起
	private final int KEY_DOWN_FINISH = 0;		//返回键按下，并且已抬起
	private final int KEY_DOWN_NONE = 1;		//返回键未按下
	
    public int key_status =  KEY_DOWN_NONE;              //按键状态
    /**
     * Only the exact string "true" enables the exit confirmation dialog; any other value,
     * including "TRUE", leaves the back key to the listener or superclass.
     */
    private String back_status = "false";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * @see com.galnovex.uap.um.core.UMActivity#getContextName()
	 */
	@Override
	public String getContextName() {
		return "";
	}

	/*
	 * (non-Javadoc)
	 * @see com.galnovex.uap.um.core.UMActivity#setEvent(java.lang.String, java.lang.String)
	 */
	@Override
	public void setEvent(String eventName, String eventValue) {
		// Each test is independent and every name also goes to super.setEvent. "onkeydown" and
		// "onbackpressed" fill the same slot, so whichever is declared last wins.
		if (eventName.equalsIgnoreCase("onSensorChanged")) {
			this.setOnSensorChanged(new OnSimpleEventListener(eventValue));
		}
		if (eventName.equalsIgnoreCase("onFling")) {
			this.setOnFling(new OnSimpleEventListener(eventValue));
		}
		if(eventName.equalsIgnoreCase(ON_KEY_BACK) || eventName.equalsIgnoreCase(ON_BACK_PRESSED)){
			setOnKeyDown(new OnSimpleEventListener(eventValue));	
		}
		if(eventName.equalsIgnoreCase(ONORIENTATIONCHANGE)){
			setOnOrientationchange(new OnSimpleEventListener(eventValue));	
		}
		super.setEvent(eventName, eventValue);
	}
	
	
	private OnEventListener onOrientationchange = null;
	private void setOnOrientationchange(OnEventListener listener){
		onOrientationchange = listener;
	}
	private OnEventListener onOnKeyDownListener = null; 
	private void setOnKeyDown(OnEventListener listener){
		onOnKeyDownListener = listener;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Computed once so the dialog and the consume decision below agree.
		boolean confirmBack = keyCode == KeyEvent.KEYCODE_BACK && back_status.equals("true");
		if(confirmBack){
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle("系统提示");
			dialog.setMessage("确定要退出吗");
			// Both buttons share one handler; only the positive button finishes the activity, and
			// cancel merely closes the dialog.
			dialog.setButton("确定", listener);
			dialog.setButton2("取消", listener);
			dialog.show();
		}
		// If a listener is set and confirmation is enabled, the dialog is shown and the listener
		// also fires.
		boolean b = false;
		// When a listener is set or the confirm dialog is shown, the back key is consumed and the
		// superclass never sees it. The listener receives the keyCode.
		if((keyCode == KeyEvent.KEYCODE_BACK) && onOnKeyDownListener != null){
			// The listener gets a null source; the arguments carry the activity and the keyCode,
			// which is always KEYCODE_BACK here.
			UMEventArgs e = new UMEventArgs(this);
			e.put("keyCode", keyCode);
			onOnKeyDownListener.onEvent(null, e);
			b = true;
		}else if(confirmBack){
			b = true;
		}else{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {  
		 @Override  
		 public void onClick(DialogInterface dialog, int which) {  
			  switch (which) {  
			   // BUTTON_POSITIVE identifies the button added with setButton, labelled "确定".
			   case AlertDialog.BUTTON_POSITIVE:// "确认"按钮关闭当前页面  
			      finish();  
			   break;  
			  default:  
			   break;  
			  }  
		 }  
	};  
	
	@Override
	public void onConfigurationChanged(
			android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(onOrientationchange != null){			
			// Only landscape and portrait produce an event; any other orientation value is
			// ignored. This callback runs only when the activity handles orientation changes
			// itself instead of being recreated.
			if(newConfig.orientation ==  Configuration.ORIENTATION_LANDSCAPE){
				UMEventArgs e = new UMEventArgs(this);
				e.put("orientation", "landscape");
				onOrientationchange.onEvent(null, e);
			}else if(newConfig.orientation ==  Configuration.ORIENTATION_PORTRAIT){
				UMEventArgs e = new UMEventArgs(this);
				e.put("orientation", "portrait");
				onOrientationchange.onEvent(null, e);
				
			}
		}
	}

	/** 注册滑动事件 */
	public void setOnFling(OnEventListener onFling) {
		// Replacing the listener keeps the existing detector, which reads the new field on the
		// next fling.
		this.onFlingListener = onFling;

		if (null == mGestureDetector) {
			mGestureDetector = new GestureDetector(this,
					new UMWindowGestureListener(this));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch before normal dispatch, and its result is ignored, so
		// views still receive every event.
		if (null != mGestureDetector) {
			mGestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 滑动事件处理实现 */
	private static class UMWindowGestureListener implements
			GestureDetector.OnGestureListener {
		/** 使用SoftReference持有Activity */
		private SoftReference<UMWindowActivity> ctx = null;

		public UMWindowGestureListener(UMWindowActivity context) {
			ctx = new SoftReference<UMWindowActivity>(context);
		}

		/*
		 * (non-Javadoc)
		 * @see android.view.GestureDetector$OnGestureListener#onDown(android.view.MotionEvent)
		 */
		@Override
		public boolean onDown(MotionEvent event) {
			return false;
		}

		/*
		 * (non-Javadoc)
		 * @see android.view.GestureDetector$OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean ret = false;
			// A cleared reference or a missing fling listener leaves the gesture unhandled and
			// returns false.
			if (null == ctx || null == ctx.get()) {
				return ret;
			}

			OnEventListener l = ctx.get().onFlingListener;
			if (null == l) {
				return ret;
			}
			
			UMEventArgs e = new UMEventArgs(ctx.get());
			
			Log.v("fling", "onFling - " + velocityX + ":" + velocityY);
			
			// Velocities are the GestureDetector values in pixels per second, boxed so they can go
			// into the event arguments.
			e.put("velocityX", (Float) velocityX);
			e.put("velocityY", (Float) velocityY);
			
			l.onEvent(null, e);
			
			ret = true;
			
			return ret;
		}

		/*
		 * (non-Javadoc)
		 * @see android.view.GestureDetector$OnGestureListener#onLongPress(android.view.MotionEvent)
		 */
		@Override
		public void onLongPress(MotionEvent event) {
			
		}

		/*
		 * (non-Javadoc)
		 * @see android.view.GestureDetector$OnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
		 */
		@Override
		public boolean onScroll(MotionEvent e, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		/*
		 * (non-Javadoc)
		 * @see android.view.GestureDetector$OnGestureListener#onShowPress(android.view.MotionEvent)
		 */
		@Override
		public void onShowPress(MotionEvent event) {
			
		}

		/*
		 * (non-Javadoc)
		 * @see android.view.GestureDetector$OnGestureListener#onSingleTapUp(android.view.MotionEvent)
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}
	}

	/**
	 * Read directly by the nested listeners through the activity reference rather than being
	 * passed to them.
	 */
	private OnEventListener onFlingListener = null;
	private OnEventListener onSensorChanged = null;
	
	/** 注册传感器事件 */
	public void setOnSensorChanged(OnEventListener onSensorChanged) {
		this.onSensorChanged = onSensorChanged;
		
		// Registration happens only on the first call; later calls only swap the listener field.
		if (null == mSensor) {
			mSensor = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
			mSensorListener = new UMWindowSensorListener(this);
			mSensor.registerListener(mSensorListener, 
					mSensor.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Restores the registration dropped in onPause; it does nothing until a shake listener has
		// been declared.
		if (null != mSensor) {
			mSensor.registerListener(mSensorListener, 
					mSensor.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (null != mSensor) {
			mSensor.unregisterListener(mSensorListener);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (null != mSensor) {
			// onPause already unregisters, so the onStop call repeats it for the same listener.
			mSensor.unregisterListener(mSensorListener);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Only the gesture detector is dropped here; the sensor is already unregistered by onPause
		// and onStop.
		if (null != mGestureDetector) {
			mGestureDetector = null;
		}
	}

	/** 传感器事件处理实现 */
	private static class UMWindowSensorListener implements SensorEventListener {
		private SoftReference<UMWindowActivity> ctx = null;
		public UMWindowSensorListener(UMWindowActivity context) {
			ctx = new SoftReference<UMWindowActivity>(context);
		}

		/*
		 * (non-Javadoc)
		 * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
		 */
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		// 触发事件的加速度阈值
		private static final int SPEED = 14;
		/*
		 * (non-Javadoc)
		 * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
		 */
		@Override
		public void onSensorChanged(SensorEvent event) {
			int sensorType = event.sensor.getType();
			float[] values = event.values;
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				// SPEED is 14 m/s², above the roughly 9.8 of gravity, so a device at rest does not
				// fire. Readings of (3, 15.2, 8) fire because 15.2 > 14, and each reading over the
				// limit fires again, so one shake can raise several events.
				if((Math.abs(values[0]) > SPEED || Math.abs(values[1]) > SPEED || Math.abs(values[2]) > SPEED)) {
					if (null == ctx || null == ctx.get()) {
						return;
					}
					OnEventListener l = ctx.get().onSensorChanged;
					if (null != l) {
						UMEventArgs e = new UMEventArgs(ctx
								.get());
						l.onEvent(null, e);
					}
				}
			}
		}
		
	}

	public String getBack_status() {
		return back_status;
	}

	public void setBack_status(String back_status) {
		this.back_status = back_status;
	}

}
