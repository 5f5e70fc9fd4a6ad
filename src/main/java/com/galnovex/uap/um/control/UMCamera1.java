/*
 * A SurfaceView that shows a live camera preview through the shared CameraInterface singleton and
 * exposes it as a framework control. When the surface is created, the camera is opened on a
 * background thread with this view passed as the CamOpenOverCallback, and cameraHasOpened then
 * starts the preview; destroying the surface stops the camera. Pinch and double-tap gestures
 * change the zoom in mParams, which setParams must supply before any gesture arrives, and each
 * change restarts the camera with those parameters. Picture file names arrive through setArgs,
 * which records them, hands them to an auto-collecting binder and fires "oncomplete"; other
 * properties, events and binders go to a ThirdControl delegate.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galnovex.uap.um.Camera.CameraDisplayUtil;
import com.galnovex.uap.um.Camera.CameraInterface;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMCameraBinder;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.ArrayList;

public class UMCamera1 extends SurfaceView implements SurfaceHolder.Callback,CameraInterface.CamOpenOverCallback,UMControl,IBindingAble{
	private static final String TAG = "camlog";

	SurfaceHolder mSurfaceHolder;
	CameraInterface mCameraInterface;
	private Matrix mMatrix=new Matrix();
	private  ScaleGestureDetector mScaleDetector;
	private float mScaleFactor = 1.f;
	private Camera.Parameters mParams;
	Context mContext;
	/**
	 * Static, so a value set through setProperty on one camera applies to every instance;
	 * Float.parseFloat throws NumberFormatException on a non-numeric value.
	 */
	public static float compressionRatio = 1.0f;
	/**
	 * Holds the last raw file name given to setJpgfileStr, before it is wrapped for the result
	 * list.
	 */
	private String binderValue;

	// Double tap raises the zoom by 2 (at most the maximum zoom); at the maximum zoom it goes back
	// to the initial zoom
	private GestureDetector detector = new GestureDetector(null, new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Relies on mParams having been set by setParams before the first double tap.
			if (mParams.getZoom() < mParams.getMaxZoom()) {
				// The zoom rises in steps of 2 and is capped at the maximum zoom, e.g. with a
				// maximum of 10, 9 becomes 11, which is clamped to 10.
				int zoom = mParams.getZoom() + 2;
				mParams.setZoom(Math.min(zoom, mParams.getMaxZoom()));
			} else {
				// start is the zoom captured in setParams, so a double tap at the maximum returns
				// to the zoom the camera had when its parameters were handed over.
				mParams.setZoom(start);
			}
			CameraInterface.getInstance().resart(mParams);
			return true;
		}
	});
	
	public UMCamera1(Context context) {
		this(context,null);
		
	}
	
	public UMCamera1(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		
		mSurfaceHolder=this.getHolder();
		mScaleDetector = new ScaleGestureDetector(mContext, new ScaleListener());
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		// Push buffers were required for camera preview surfaces on older Android versions; newer
		// versions ignore this setting.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Registering the callback is what makes surfaceCreated, surfaceChanged and
		// surfaceDestroyed drive the camera's lifecycle.
		mSurfaceHolder.addCallback(this);

	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated...");
		// Opening the camera off the UI thread keeps a slow open from blocking the UI; the preview
		// starts later, from cameraHasOpened.
		new Thread(){
			public void run() {
				CameraInterface.getInstance().doOpenCamera(UMCamera1.this);
			};
		}.start();
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		CameraInterface.getInstance().autoFours();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed...");
		CameraInterface.getInstance().doStopCamera();
	}
	
	public SurfaceHolder getSurfaceHolder()
	{
		return mSurfaceHolder;
	}
	public Context getmContext() {
		return mContext;
	}
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener   
	{   
	
		public boolean onScale(ScaleGestureDetector detector)   
		{   
			// The factor accumulates across scale events, so one pinch is the product of its
			// per-event factors, e.g. 1.0 × 1.2 × 1.25 = 1.5.
			mScaleFactor *= detector.getScaleFactor();   
			
			
			// Don't let the object get too small or too large.   
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));   

			Log.v(TAG, "in onScale, scale factor = "+mScaleFactor);
			
			mMatrix.setScale(mScaleFactor, mScaleFactor);
			
			// The clamped factor from 0.1 to 5.0 maps to zoom levels 0 to 10, e.g. 1.5 gives (int)
			// 3.0 = 3, which is then capped at getMaxZoom.
			int zomm = (int) (mScaleFactor * 2);
			
			mParams.setZoom(Math.min(zomm, mParams.getMaxZoom()));
			
			CameraInterface.getInstance().resart(mParams);
			
			return true;   
		}   
	}  
	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, so a pinch and a double tap are recognised from the same
		// stream, and lifting a finger always triggers autoFours.
		mScaleDetector.onTouchEvent(event);
		detector.onTouchEvent(event);
		if(event.getAction()==MotionEvent.ACTION_UP){
			CameraInterface.getInstance().autoFours();
		}
        // Returning true claims the whole gesture, so the move and up events that follow keep
        // arriving here.
        return true;
	}
	
	private int start =0 ;
	
	/**
	 * Must run before any touch gesture, because both gesture handlers read and change mParams.
	 */
	public void setParams(Camera.Parameters p){
		mParams=p;
		start = p.getZoom();
	}
	
    public void takephoto(){
        CameraInterface.getInstance().doTakePicture();
   }
    

	protected ThirdControl mControl=new ThirdControl(this);
	
	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	/**
	 * "takepicture" captures whatever the value is; "iscontinuous" is true only for "true" in any
	 * case, and any other value turns it off.
	 */
	@Override
	public void setProperty(String name, String value) {
		
		if(name.equalsIgnoreCase("takepicture"))
		{
		   takephoto();
		}else if(name.equalsIgnoreCase("iscontinuous"))
		{
         	iscontinuous = Boolean.parseBoolean(value);
         	
		}else if(name.equalsIgnoreCase("compressionRatio")){
			compressionRatio = Float.parseFloat(value);
		}
		else{
			mControl.setProperty(name, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet umas) {
		mControl.setProperty(umas);
	}

	@Override
	public String getProperty(String key) {
		return mControl.getProperty(key);
	}
	@Override
	public String getAllProperty() {
		return mControl.toString();
	}
	@Override
	public void setEvent(String key, OnEventListener listener) {
		mControl.setEvent(key, listener);
	}
	@Override
	public void cameraHasOpened() {
		float screenRate = CameraDisplayUtil.getScreenRate(mContext);
		// Starts the preview at the screen's aspect rate, which CameraDisplayUtil derives from the
		// context.
		CameraInterface.getInstance().doStartPreview(this, screenRate,0);
	}
	
	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMCameraBinder.class);
	}

	@Override
	public IBinder getBinder(boolean notCreateWhenNull) {
		return mControl.getBinder(this, UMCameraBinder.class, notCreateWhenNull);
	}

	@Override
	public void setBinder(IBinder ibinder) {
		mControl.setBinder(ibinder);
	}
	
	/**
	 * The list is updated before the event is built, so the "result" it carries already includes
	 * this file; the cast requires the view to be hosted in a UMActivity.
	 */
	public void setArgs(String Str) {
		setJpgfileStr(Str);
		collectData(Str);
		UMEventArgs ea =new UMEventArgs((UMActivity) this.mContext);
		ea.put("result", getJpgfileStr());
		mControl.onEvent("oncomplete", this, ea);
	}

	private void collectData(String Str) {
		IBinder binder = getBinder();
		if(null != binder && binder.isAutoCollect()) {
			binder.dataCollect(Str+"");
		}
	}
	
	public String getBinderValue() {
		return binderValue;
	}

	private ArrayList<String> list = new ArrayList<String>();
	public String getJpgfileStr() {
		// For example, continuous mode with a.jpg then b.jpg gives [{"a.jpg"}, {"b.jpg"}].
		return list.toString();
	}
	
	public void setJpgfileStr(String jpgfileStr) {
		binderValue = jpgfileStr;
		// Wraps the name in braces and quotes, so a.jpg becomes {"a.jpg"}.
		jpgfileStr = "{\""+jpgfileStr+"\"}";
		if(!iscontinuous){
			// Outside continuous mode the list is emptied first, so it holds only the newest
			// picture.
			list.removeAll(list);
		}
		list.add(jpgfileStr);
	}
	/**
	 * Defaults to false, so each picture replaces the previous one until "iscontinuous" is set to
	 * true.
	 */
	private boolean iscontinuous = false;
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// The singleton gets the new configuration before the view handles it itself.
		CameraInterface.getInstance().onConfiguration(newConfig);
		super.onConfigurationChanged(newConfig);
	}
}
