/*
 * Runs a full-screen camera screen that previews through a VideoView surface, records MP4 video
 * with MediaRecorder, and handles tap-to-focus, pinch zoom and camera switching, while subclasses
 * decide in processRecordTouch what a touch on the capture button does. Camera work waits for the
 * surface: surfaceCreated opens the camera when none is held, starts the preview, and only then
 * installs the touch and click listeners. initRecorder needs an open camera, which it unlocks and
 * hands to the recorder before preparing a new output file. The camera is released in onStop and
 * reopened in onRestart, and the orientation listener, active between onResume and onPause,
 * supplies the rotation written into the file.
 */
package com.galnovex.uap.um.dsl.video;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.galnovex.uap.um.dsl.video.util.CameraUtil;
import com.galnovex.uap.um.dsl.video.util.YMStorageUtil;
import com.galnovex.uap.um.dsl.video.util.ZoomProgressButton;
import com.galnovex.uap.um.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *     此类为拍摄视频基类
 */
public abstract class VideoCameraRecorderBaseActivity extends FragmentActivity implements
		MediaRecorder.OnErrorListener, SurfaceHolder.Callback,
		View.OnClickListener, View.OnTouchListener ,MediaRecorder.OnInfoListener,ZoomProgressButton.ProgressListener{
	public static final String TAG = VideoCameraRecorderBaseActivity.class
			.getSimpleName();
	/**
	 *	     视频最长时长
	 */
	public static int MAX_RECORD_VIDEO_DURATION = 15000;
	/**
	 * Created by initRecorder and set back to null by releaseRecorder, so null means no recorder
	 * is held.
	 */
	protected MediaRecorder mediaRecorder;
	/**
	 * Video size chosen in initCamera by CameraUtil.getVideoSize; when null, initRecorder falls
	 * back to VIDEO_RECORD_WIDTH by VIDEO_RECORD_HEIGHT.
	 */
	protected Camera.Size size;
	protected SurfaceHolder mSurfaceHolder;
	protected VideoView mVideoView;
	/**
	 *	     拍摄键
	 */
	protected ZoomProgressButton mZoomProgressBtn;
	/**
	 *	     控制键区域
	 */
	protected ViewGroup container;
	/**
	 *	     关闭
	 */
	protected ImageView backBtn;
	/**
	 *	     切换摄像头
	 */
	protected ImageView switchCameraBtn;
	/**
	 *	     记时
	 */
	protected Chronometer chronometer;
	/**
	 *	     提示
	 */
	protected TextView recordTip;
	protected View optPanel;
	/**
	 * Holds the facing to open, back or front, whatever its name says; switchCamera flips it and
	 * initCamera reads it.
	 */
	protected int frontCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
	protected long duration = 0;
	/**
	 *	     长按
	 */
	protected boolean isLongPress = false;
	/**
	 *	     支持的帧率
	 */
	protected int defaultVideoFrameRate = -1;

	/**
	 * Target size handed to getVideoSize and the recorder's fallback size.
	 */
	public static final int VIDEO_RECORD_WIDTH = 1280;

	public static final int VIDEO_RECORD_HEIGHT = 720;
	protected Camera mCamera;

	
	public static final int REQUEST_VIDEO_PREVIEW = 1;
	public static final int REQUEST_PHOTO_PREVIEW = 2;

	public static final String RESULT_MEDIA_PATH = "media_path";
	public static final String RESULT_MEDIA_TYPE = "media_type";
	public static final String RESULT_VIDEO_DURATION = "video_duration";
	public static final String RESULT_VIDEO_THUMB = "video_thumb";

	/**
	 * 录制方向 0,90,180,270
	 */
	protected int orientation = 0;
	
	/**
	 * 视频输出文件
	 */
	protected String videoPath ;
	protected String photoPath ;
	
	/**
	 * initRecorder reads its snapped angle once, when a recording is set up.
	 */
	protected MyOrientationDetector  myOrientationDetector ;
	protected ImageView mFocusAnimationView ;//聚焦动画View
	protected Animation mFocusAnimation ;//聚焦动画
	
	/**
	 * Not created here; onDestroy releases it only when a subclass has set it.
	 */
	protected MediaPlayer shootMP;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The intent's "duration" extra, in milliseconds, replaces the limit and defaults to
		// 15000; the field is static, so the value carries over to later instances.
		MAX_RECORD_VIDEO_DURATION = getIntent().getIntExtra("duration",15000);
		
		// Layout and views are looked up by name at run time, so the layout must define views with
		// these exact names.
		setContentView(ResourceUtil.getLayoutId(this, "camera_video"));
		switchCameraBtn = (ImageView)findViewById(ResourceUtil.getId(this, "button_ChangeCamera"));
		backBtn = (ImageView)findViewById(ResourceUtil.getId(this, "img_back"));
		recordTip = (TextView)findViewById(ResourceUtil.getId(this, "txt_touch_shoot"));
		mVideoView = (VideoView)findViewById(ResourceUtil.getId(this, "mVideoView"));
		mZoomProgressBtn = (ZoomProgressButton)findViewById(ResourceUtil.getId(this,"button_capture"));
		container = (ViewGroup)findViewById(ResourceUtil.getId(this, "container"));
		chronometer = (Chronometer)findViewById(ResourceUtil.getId(this, "record_timer"));
		optPanel = findViewById(ResourceUtil.getId(this,"opt_panel"));
		// Fades the touch tip from opaque to transparent over five seconds.
		ObjectAnimator.ofFloat(recordTip, "alpha", 1f, 0.f)
				.setDuration(5000)
				.start();
		backBtn.setOnClickListener(this);
		// Must follow the container lookup, because the focus indicator is added into container.
		initFocusView();
		// Registering the callback makes surfaceCreated open the camera and start the preview once
		// the surface exists.
		mSurfaceHolder = mVideoView.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The detector reports nothing until enable() is called in onResume.
		myOrientationDetector = new MyOrientationDetector(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// initCamera opens and configures the camera but starts no preview; surfaceCreated starts
		// it, finding mCamera already set and skipping a second open.
		initCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		myOrientationDetector.enable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		myOrientationDetector.disable();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onRestart opens the camera again.
		releaseCamera();
	}

	/**
	 * Builds the tap-to-focus indicator, an invisible wrap-content ImageView inside container, and
	 * the focus animation whose end listener hides the indicator again.
	 */
	private void initFocusView(){
		mFocusAnimationView = new ImageView(this);
		mFocusAnimationView.setVisibility(View.INVISIBLE);
		mFocusAnimationView.setImageResource(ResourceUtil.getDrawableId(this, "icon_camera_focus"));
		container.addView(mFocusAnimationView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mFocusAnimation = AnimationUtils.loadAnimation(this, ResourceUtil.getAnimId(this, "focus_animation"));
		mFocusAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mFocusAnimationView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}
	@Override
	public void finish() {
		super.finish();
		// Adds an exit animation and no enter animation to the closing transition.
		overridePendingTransition(0, ResourceUtil.getAnimId(this, "activity_out_top"));
	}
	/**
	 * Resets before releasing; nulling the field makes repeated calls harmless and lets
	 * initRecorder build a fresh recorder.
	 */
	protected void releaseRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}
	/**
	 * Stops the preview before releasing the camera; any exception is ignored so lifecycle callers
	 * always continue, and the null field marks the camera as closed.
	 */
	protected void releaseCamera() {
		try {
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		}
		catch (Exception e) {
		}
	}
	/**
	 * Exceptions are swallowed so super.onDestroy always runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			releaseCamera();
			releaseRecorder();
			if(shootMP != null){
				shootMP.release();
			}
		}
		catch (Exception e) {
		}
		super.onDestroy();
	}
	/**
	 * Does nothing without an open camera or with fewer than two cameras; otherwise it flips the
	 * facing and lets resetView reopen the camera.
	 */
	public void switchCamera() {
		if (mCamera == null || Camera.getNumberOfCameras() < 2)
			return;
		switchCameraBtn.setEnabled(false);
		if (frontCamera == Camera.CameraInfo.CAMERA_FACING_BACK) {
			frontCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
		} else {
			frontCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		resetView();
		switchCameraBtn.setEnabled(true);
	}
	/**
	 * Reopens the camera with the current facing and restarts the preview on the stored holder. If
	 * initCamera fails, mCamera is null, and the resulting exception is caught and logged.
	 */
	protected void resetView() {
		try {
            if(mCamera != null){
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
			initCamera();
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
		}
		catch (Exception e) {
			Log.e("video", "start preview fail " + e.getMessage());
		}
		// The idle-state reset runs whether or not the preview restarted: paths and duration are
		// cleared and the controls are shown again.
		videoPath = "";
		photoPath = "";
		duration = 0;
		optPanel.setVisibility(View.VISIBLE);
		switchCameraBtn.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		chronometer.setVisibility(View.GONE);
	}

	@Override
    public void onClick(View view) {
		// Ids are compared with values resolved by name at run time rather than with compile-time
		// constants.
		int id = view.getId();
		if (id == ResourceUtil.getId(this, "img_back")){
			// Back releases camera and recorder before finishing the activity.
			releaseCamera();
			releaseRecorder();
			finish();
		} else if (id == ResourceUtil.getId(this, "button_ChangeCamera")){
			switchCamera();
		}

	}

	/**
	 * Returns false when no SD card exists, when the camera cannot be opened, or when prepare
	 * fails; on true the recorder is prepared, and the caller must still start it.
	 */
	protected boolean initRecorder() {
		if (!YMStorageUtil.isSdcardExist()) {
			Toast.makeText(this, "没找到sd卡", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mCamera == null) {
			if(!initCamera()){
				return false;
			}
		}
		mediaRecorder = new MediaRecorder();
		// MediaRecorder.setCamera requires an unlocked camera, so the unlock must come first.
		mCamera.unlock();
		mediaRecorder.setCamera(mCamera);
		// Call order follows the MediaRecorder state machine: sources, then output format, then
		// encoders, size, rate and output file, then prepare.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// The angle is captured once here, so turning the device during a recording does not
		// change the file's rotation.
		orientation = myOrientationDetector.getOrientation();
		if (frontCamera == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The recorder hint turns the device orientation into file rotation: the back camera
			// adds it to 90 and the front camera subtracts it from 270, modulo 360. At a device
			// orientation of 90, the back camera gives 180 and the front gives 180. The result is
			// always one of 0, 90, 180 or 270.
			mediaRecorder.setOrientationHint(( 270 - orientation + 360 ) % 360);
		}else{
			// At orientation 270 this gives (270 + 90) % 360 = 0.
			mediaRecorder.setOrientationHint(( orientation + 90  ) % 360);
		}
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

		if (size != null) {
			mediaRecorder.setVideoSize(size.width, size.height);
		}
		else {
			mediaRecorder.setVideoSize(VIDEO_RECORD_WIDTH, VIDEO_RECORD_HEIGHT);
		}
		//	设置视频编码比特率。大，视频清晰，存储空间大。
		mediaRecorder.setVideoEncodingBitRate(1300000);
		// -1 is the starting value, so the rate is set only when initCamera has stored another
		// value; otherwise the recorder default stays.
		if (defaultVideoFrameRate != -1) {
			mediaRecorder.setVideoFrameRate(defaultVideoFrameRate);
		}

		// Naming the file by the current time in milliseconds gives each recording a new name in
		// the directory from getAudioPath.
		videoPath = YMStorageUtil.getAudioPath(this).getPath() + "/"
				+ System.currentTimeMillis() + ".mp4";
		mediaRecorder.setOutputFile(videoPath);
		// The recorder stops on its own after MAX_RECORD_VIDEO_DURATION milliseconds.
		mediaRecorder.setMaxDuration(MAX_RECORD_VIDEO_DURATION);
		try {
			mediaRecorder.prepare();
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * The ZoomProgressButton callbacks are empty here, so subclasses can override only the ones
	 * they need.
	 */
	@Override
	public void progressStart() {

	}

	@Override
	public void progressEnd() {

	}

	@Override
	public void onBtnStartEnlarge() {

	}

	@Override
	public void onnEndNarrowBtn() {

	}

	/**
	 * Both handled views consume their events. On the preview, the first finger of a pinch arrives
	 * with one pointer and goes to processFocus, and the second finger's ACTION_POINTER_DOWN goes
	 * to processZoom.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() == ResourceUtil.getId(this, "button_capture")) {
			processRecordTouch(event);
			return true;
		}else if(view.getId() == ResourceUtil.getId(this, "mVideoView")){
			if (event.getPointerCount() == 1) {
				processFocus(event);
			}
			else {
				processZoom(event);
			}
			return true;
		}
		return false;
	}
	/**
	 * Finger spacing from the last zoom event; starts at 1 until the first ACTION_POINTER_DOWN
	 * sets it.
	 */
	private float oldDist = 1f;
	/**
	 * Each move compares the new spacing with the last: widening zooms in one step and narrowing
	 * zooms out one step. For example, 200 to 230 zooms in, then oldDist becomes 230, and equal
	 * spacing changes nothing.
	 */
	private void processZoom(MotionEvent event) {
		try {
			if (mCamera == null) return;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = CameraUtil.getFingerSpacing(event);
					break;
				case MotionEvent.ACTION_MOVE:
					float newDist = CameraUtil.getFingerSpacing(event);
					if (newDist > oldDist) {
						CameraUtil.handleZoom(true, mCamera);
					} else if (newDist < oldDist) {
						CameraUtil.handleZoom(false, mCamera);
					}
					oldDist = newDist;
					break;
			}
		}
		catch (Exception e) {
		}
	}
	/**
	 * Receives every touch on the capture button; onTouch ignores the return value and consumes
	 * the event anyway.
	 */
	protected abstract boolean processRecordTouch(MotionEvent event);

	/**
	 * Acts only on ACTION_DOWN, sets a focus area at the tap when supported, starts autofocus
	 * without a callback and centres the indicator on the tap. A tap at (300, 500) with a 100 by
	 * 100 indicator gives margins of 250 and 450.
	 */
	protected void processFocus(MotionEvent event) {
		if(event.getAction() != MotionEvent.ACTION_DOWN){
			return ;
		}
		try {
			if (mCamera == null) return;

			Camera.Parameters mParams = mCamera.getParameters();
			// Focus areas are set only when the device reports focus-area support. The weight
			// of 800 lies within the allowed range of 1 to 1000.
			if (mParams.getMaxNumFocusAreas() > 0) {
				Rect focusRect = CameraUtil.calculateFocusArea(mVideoView, event.getX(), event.getY());
				List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
				focusAreas.add(new Camera.Area(focusRect, 800));
				mParams.setFocusAreas(focusAreas);
				mCamera.setParameters(mParams);
			}
			mCamera.autoFocus(null);
			// Cancelling first makes a new tap restart the animation instead of waiting for the
			// previous one.
			mFocusAnimation.cancel();
			mFocusAnimationView.clearAnimation();
			int width = (int) (event.getX() - mFocusAnimationView.getWidth() / 2.0f);
			int height = (int) (event.getY() - mFocusAnimationView.getHeight() / 2.0f);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mFocusAnimationView.getLayoutParams();
			layoutParams.setMargins(width, height, 0, 0);
			mFocusAnimationView.setLayoutParams(layoutParams);
			mFocusAnimationView.setVisibility(View.VISIBLE);
			mFocusAnimationView.startAnimation(mFocusAnimation);
		}
		catch (Exception e) {
		}
	}
	/**
	 * Passes the facing constant to Camera.open as the camera id. It sets picture, preview and
	 * video sizes and the frame rate, and on a RuntimeException it releases the camera and returns
	 * false.
	 */
	protected boolean initCamera() {
		try {
			if(frontCamera == Camera.CameraInfo.CAMERA_FACING_BACK){
				mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			}else{
				mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
			}
			mCamera.lock();
			mSurfaceHolder = mVideoView.getHolder();
			mSurfaceHolder.addCallback(this);
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			// Rotates the preview for a portrait screen; the preview size below is chosen for the
			// same 90 degrees.
			mCamera.setDisplayOrientation(90);
			Camera.Parameters cameraParams = mCamera.getParameters();

			CameraUtil.setRotationParameter(this,  frontCamera == Camera.CameraInfo.CAMERA_FACING_BACK?Camera.CameraInfo.CAMERA_FACING_BACK:Camera.CameraInfo.CAMERA_FACING_FRONT, cameraParams);

			Camera.Size pictureSize = CameraUtil.getSupportedPictureSize(
					cameraParams, 1280, 720);
			cameraParams.setPictureSize(pictureSize.width, pictureSize.height);
			// The preview size is chosen to match the VideoView's current width and height.
			Camera.Size previewSize = CameraUtil.getMaxSupportedPreviewSize(
					90, mVideoView.getWidth(), mVideoView.getHeight(),
					cameraParams);
			cameraParams.setPreviewSize(previewSize.width, previewSize.height);

			 size = CameraUtil.getVideoSize(cameraParams, VIDEO_RECORD_WIDTH,	VIDEO_RECORD_HEIGHT);
			defaultVideoFrameRate = CameraUtil.getSupportVideoRate(cameraParams);
			mCamera.setParameters(cameraParams);
		}
		catch (RuntimeException e) {
			Log.e("video", "init Camera fail " + e.getMessage());
			releaseCamera();
			return false;
		}
		// Kept in its own try so that a failure here still lets initCamera return true.
		try {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			mCamera.setParameters(parameters);
		}
		catch (RuntimeException e) {
			// may not support auto focus
		}
		return true;
	}
	/**
	 * Sets the facing that the next initCamera opens, so it must be called before the surface is
	 * created to choose the starting camera.
	 */
	protected void initCameraFace(int frontCamera) {
		this.frontCamera = frontCamera;
	}
	@Override
	public void surfaceCreated(SurfaceHolder sHolder) {
		// Short-circuit evaluation calls initCamera only when no camera is held.
		if (mCamera != null || initCamera()) {
			try {
				mCamera.setPreviewDisplay(mSurfaceHolder);
				mCamera.startPreview();
				mZoomProgressBtn.setOnTouchListener(VideoCameraRecorderBaseActivity.this);
				mZoomProgressBtn.setProgressListener(VideoCameraRecorderBaseActivity.this);
				mZoomProgressBtn.setmMaxMillSecond(MAX_RECORD_VIDEO_DURATION);
				switchCameraBtn.setOnClickListener(VideoCameraRecorderBaseActivity.this);
				mVideoView.setOnTouchListener(this);
				// Gives the preview 300 ms to start before the first autofocus.
				mVideoView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// the camera may have been released in the meantime
						if (mCamera != null) {
							mCamera.autoFocus(null);
						}
					}
				}, 300);

			}
			catch (Exception e) {
				Log.e("video", "start preview fail " + e.getMessage());
			}
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int i, int i2, int i3) {
		// Keeps the newest holder for resetView to attach the preview to.
		mSurfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

	}
	/**
     * 继承一个OrientationEventListener类
     */
    public class MyOrientationDetector extends OrientationEventListener {

        /**
         * Last snapped angle, 0 until a reading near one of the four angles arrives.
         */
        private int orientation = 0;

        public MyOrientationDetector(Context context) {
            super(context);
        }

        public int getOrientation() {
            return orientation;
        }

		public void setOrientation(int orientation) {
			this.orientation = orientation;
		}

		/**
		 * Snaps the raw angle to 0, 90, 180 or 270 only when it lies strictly within 10 degrees of
		 * that angle; any other reading keeps the previous value. For example, 85 becomes 90,
		 * while 45, 10 and 350 leave it unchanged.
		 */
		@Override
        public void onOrientationChanged(int rotation) {
            if (rotation == ORIENTATION_UNKNOWN) {
                return; //手机平放时，检测不到有效的角度
            }
            //只检测是否有四个角度的改变
            if (rotation > 350 || rotation < 10) { //0度
            	orientation = 0;
            } else if (rotation > 80 && rotation < 100) { //90度
            	orientation = 90;
            } else if (rotation > 170 && rotation < 190) { //180度
            	orientation = 180;
            } else if (rotation > 260 && rotation < 280) { //270度
            	orientation = 270;
            } else {
                return ;
            }
            Log.i("MyOrientationDetector ","onOrientationChanged:" + rotation );
        }
   }

}
