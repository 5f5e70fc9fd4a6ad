/*
 * Provides an abstract full-screen video capture screen on the android.hardware.Camera API,
 * leaving the capture button's touch handling to subclasses through processRecordTouch. When the
 * VideoView's surface is created, the camera is opened if needed and the preview is started, and
 * only then are the touch and click listeners attached. initCamera stores a video size and frame
 * rate, which initRecorder later passes to a MediaRecorder that writes an MP4 file. A single touch
 * on the preview focuses, two fingers zoom, and switching cameras reopens the other camera through
 * resetView. The camera is released in onStop and reopened in onRestart, while an orientation
 * listener running between onResume and onPause supplies the angle used for the recording
 * orientation hint.
 */
package com.galnovex.sns.im.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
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
import android.widget.VideoView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.base.BaseActivity;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.ui.widget.ZoomProgressButton;
import com.galnovex.sns.im.util.CameraUtil;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.sns.im.util.common.YMStorageUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class CameraRecorderBaseActivity extends BaseActivity implements MediaRecorder.OnErrorListener,
    MediaRecorder.OnInfoListener, SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener,
    ZoomProgressButton.ProgressListener {

  public static final String TAG = CameraRecorderBaseActivity.class.getSimpleName();

	/**
	 * Fallback recording size, used by initRecorder when initCamera has not stored a supported
	 * video size.
	 */
	public static final int VIDEO_RECORD_WIDTH = 1280;
    public static final int VIDEO_RECORD_HEIGHT = 720;

  /**
   * In milliseconds: it sets both the recorder's maximum duration and the progress button's full
   * length.
   */
  public static final int MAX_RECORD_VIDEO_DURATION = 15000;
 
  public static final String RESULT_MEDIA_TYPE = "media_type";

  public static final String RESULT_MEDIA_PATH = "media_path";

  public static final String RESULT_VIDEO_DURATION = "video_duration";

  public static final int REQUEST_VIDEO_PREVIEW = 1;

  public static final int REQUEST_PHOTO_PREVIEW = 2;
  

  protected ImageView switchCameraBtn;

  protected ImageView backBtn;

  protected TextView recordTip;

  protected ImageView mFocusAnimationView;

  protected Animation mFocusAnimation;

  protected VideoView mVideoView;

  protected ZoomProgressButton mZoomProgressBtn;

  protected ViewGroup container;

  protected Chronometer chronometer;

  protected View optPanel;
  
  protected MediaPlayer shootMP;

  /**
   * Camera id passed to Camera.open: 0 is treated as back-facing and 1 as front-facing in
   * initCamera, and switchCamera toggles between them.
   */
  protected int frontCamera = 0;

  protected SurfaceHolder mSurfaceHolder;

  protected MediaRecorder mediaRecorder;

  protected Camera mCamera;

  protected String photoPath;

  protected String videoPath;

  protected long duration = 0;

  protected boolean isLongPress = false;
  
  protected int defaultVideoFrameRate = -1;
  
  /**
   * Video size chosen by initCamera for the recorder; it stays null until a camera has been opened
   * successfully.
   */
  protected Camera.Size size;
  
  /**
   * Device angle read from the detector when a recorder is built; it feeds the orientation hint.
   */
  protected int orientation = 0;
  
  protected MyOrientationDetector myOrientationDetector;
  
  @Override
  protected String[] getPermissions() {
    // Camera and microphone access, both needed for preview and for recording video with sound.
    return new String[] {
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    };
  }

  
  @Override
  protected void init(Bundle savedInstanceState) {
    // The full-screen flags are set before setContentView so the layout is inflated into the
    // full-screen window.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_camera);
    setProgressCancelable(true);
    switchCameraBtn = (ImageView) findViewById(R.id.button_ChangeCamera);
    backBtn = (ImageView) findViewById(R.id.img_back);
    recordTip = (TextView) findViewById(R.id.txt_touch_shoot);
    mVideoView = (VideoView) findViewById(R.id.mVideoView);
    mZoomProgressBtn = (ZoomProgressButton) findViewById(R.id.button_capture);
    container = (ViewGroup) findViewById(R.id.container);
    chronometer = (Chronometer) findViewById(R.id.record_timer);
    optPanel = findViewById(R.id.opt_panel);
    // Fades the touch tip from opaque to invisible over 5 seconds.
    ObjectAnimator oa = ObjectAnimator.ofFloat(recordTip, "alpha", 1.0f, 0.0f);
    oa.setDuration(5000);
    oa.start();
    backBtn.setOnClickListener(this);
    // Needs container, so it must run after the views are looked up.
    initFocusView();
    mSurfaceHolder = mVideoView.getHolder();
    mSurfaceHolder.addCallback(this);
    // Push buffers are required for camera preview on older Android versions and are ignored on
    // newer ones.
    mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    
    myOrientationDetector = new MyOrientationDetector(this);
  }
  @Override
	protected void onRestart() {
		super.onRestart();
		initCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The detector only reports while enabled, so the orientation is tracked only while the
		// screen is in the foreground.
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
  
  private void initFocusView() {
    // Builds a hidden focus marker inside container; processFocus moves it to the touch point and
    // plays the animation, and the listener hides it again when the animation ends.
    mFocusAnimationView = new ImageView(CameraRecorderBaseActivity.this);
    mFocusAnimationView.setVisibility(View.INVISIBLE);
    mFocusAnimationView.setImageResource(R.drawable.icon_camera_focus);
    container.addView(mFocusAnimationView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    mFocusAnimation = AnimationUtils.loadAnimation(CameraRecorderBaseActivity.this, R.anim.focus_animation);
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
    // Replaces the default exit transition with activity_out_top and uses no enter animation.
    overridePendingTransition(0, R.anim.activity_out_top);
  }

  protected void releaseRecorder() {
    if (mediaRecorder != null) {
      // reset comes before release, and the field is nulled so later calls do nothing.
      mediaRecorder.reset();
      mediaRecorder.release();
      mediaRecorder = null;
    }
  }

  protected void releaseCamera() {
    try {
      if (mCamera != null) {
        // The preview is stopped before release; any exception is swallowed so that teardown keeps
        // going.
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
      }
    } catch (Exception e) {
    }
  }

  @Override
  protected void onDestroy() {
    // Each resource is released at most once because the release helpers null their fields; errors
    // are ignored so super.onDestroy always runs.
    try {
      releaseCamera();
      releaseRecorder();
      if (shootMP != null) {
        shootMP.release();
      }
    } catch (Exception e) {
    }
    super.onDestroy();
  }

  /**
   * 处理拍摄按钮的触摸事件
   */
  protected abstract boolean processRecordTouch(MotionEvent event);
  

  public void switchCamera() {
    // Does nothing when no camera is open or the device has fewer than two cameras; the button is
    // disabled while the camera is reopened.
    if (mCamera != null && Camera.getNumberOfCameras() >= 2) {
      switchCameraBtn.setEnabled(false);
      frontCamera = frontCamera == 0 ? 1 : 0;
      resetView();
      switchCameraBtn.setEnabled(true);
    }

  }

  /**
   * Reopens the camera for the current frontCamera and restarts the preview on the stored holder.
   * If opening fails, the error is logged and the UI state is reset anyway: paths cleared,
   * duration zeroed, controls shown and the timer hidden.
   */
  protected void resetView() {
    try {
      if (mCamera != null) {
        mCamera.stopPreview();
        // release the camera for other applications
        mCamera.release();
        mCamera = null;
      }
      initCamera();
      mCamera.setPreviewDisplay(mSurfaceHolder);
      mCamera.startPreview();
    } catch (Exception e) {
      YYIMLogger.e("video", "start preview fail " + e.getMessage());
    }
    videoPath = "";
    photoPath = "";
    duration = 0;
    optPanel.setVisibility(View.VISIBLE);
    switchCameraBtn.setVisibility(View.VISIBLE);
    backBtn.setVisibility(View.VISIBLE);
    chronometer.setVisibility(View.GONE);
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == R.id.img_back) {// 退出
      // Camera and recorder are freed before finishing so that the hardware is not held during the
      // exit transition.
      releaseCamera();
      releaseRecorder();
      finish();
    } else if (viewId == R.id.button_ChangeCamera) {// 切换摄像头

      switchCamera();
    }
  }

  /**
   * Builds and prepares a MediaRecorder on the open camera, opening one first if needed, and
   * returns true only when prepare succeeds. Without external storage it shows a toast and returns
   * false. The setters follow MediaRecorder's required order: sources, then output format, then
   * encoders and size, then the output file, then prepare.
   */
  protected boolean initRecorder() {
    boolean flag = false;

    // 检查SD卡
    if (YMStorageUtil.isSdcardExist()) {
      if (mCamera != null || initCamera()) {
        mediaRecorder = new MediaRecorder();
        // The camera must be unlocked before MediaRecorder can take it over.
        mCamera.unlock();
        mediaRecorder.setCamera(mCamera);
        // 设置音频采集方式
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        // 设置视频的采集方式
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // 根据前后摄像头设置录制方向
        orientation = myOrientationDetector.getOrientation();
        if (this.frontCamera == 1){
        	// The hint combines the device orientation with a fixed offset: subtracted from 270 for
        	// the front camera, added to 90 for the back. Example: with the device at 90, the back
        	// camera gives 180 and the front gives 180.
        	mediaRecorder.setOrientationHint((270 - orientation + 360) % 360);
        } else {
        	mediaRecorder.setOrientationHint((orientation + 90) % 360);
        }
        
        // 设置文件的输出格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // 设置audio的编码格式
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 设置video的编码格式
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Uses the size found by initCamera, or 1280x720 if none was stored.
        if (size != null){
        	mediaRecorder.setVideoSize(size.width, size.height);
        } else {
        	mediaRecorder.setVideoSize(VIDEO_RECORD_WIDTH, VIDEO_RECORD_HEIGHT);
        }
        
        // 1,300,000 bits per second; the frame rate is set only when initCamera found one, since
        // -1 means none.
        mediaRecorder.setVideoEncodingBitRate(1300000);
        if (defaultVideoFrameRate != -1){
        	mediaRecorder.setVideoFrameRate(defaultVideoFrameRate);
        }
        // The file name is the current time in milliseconds, for example <image
        // dir>/1700000000000.mp4, and it is kept in videoPath for the subclass.
        String resultStr = YMStorageUtil.getExternalImagePath();
        resultStr += "/" + System.currentTimeMillis() + ".mp4";
        videoPath = resultStr;
        // 设置输出文件的路径
        mediaRecorder.setOutputFile(resultStr);
        mediaRecorder.setMaxDuration(MAX_RECORD_VIDEO_DURATION);
        try {
          // 准备
          mediaRecorder.prepare();
          flag = true;
        } catch (Exception e) {
        }
      }
    } else {
      ToastUtil.showShort(this, getString(R.string.im_no_sdcard));
    }
    return flag;
  }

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

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Returns true for the capture button and the preview, whatever processRecordTouch returns, so
    // those views consume every event; touches on other views are passed on.
    boolean flag = true;
    int viewId = v.getId();
    if (viewId == R.id.button_capture) {
      processRecordTouch(event);
    } else if (viewId == R.id.mVideoView) {
      if (event.getPointerCount() == 1) {
        processFocus(event);
      } else {
        processZoom(event);
      }
    } else {
      flag = false;
    }
    return flag;
  }

  /**
   * Finger spacing from the previous zoom event; each move is compared with it.
   */
  private float oldDist = 1f;

  private void processZoom(MotionEvent event) {
    try {
      if (mCamera != null) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
          case MotionEvent.ACTION_POINTER_DOWN:
            // A second finger going down records the starting spacing.
            oldDist = CameraUtil.getFingerSpacing(event);
            break;
          case MotionEvent.ACTION_MOVE:
            float newDist = CameraUtil.getFingerSpacing(event);
            // A wider spread zooms one step in and a narrower one zooms one step out; equal
            // spacing changes nothing, and oldDist is updated after every move.
            if (newDist > oldDist) {
              CameraUtil.handleZoom(true, mCamera);
            } else if (newDist < oldDist) {
              CameraUtil.handleZoom(false, mCamera);
            }
            oldDist = newDist;
            break;
        }
      }
    } catch (Exception e) {
    }
  }

  protected void processFocus(MotionEvent event) {
    // Acts only on the first finger down, so a drag does not refocus the camera repeatedly.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      try {
        if (mCamera != null) {
          Camera.Parameters params = mCamera.getParameters();
          // Focus areas are set only when focus areas are supported. Area weight must be in
          // 1..1000.
          if (params.getMaxNumFocusAreas() > 0) {
            Rect focusRect = CameraUtil
                .calculateFocusArea(mVideoView, event.getX(), event.getY());
            List<Camera.Area> focusList = new ArrayList<Camera.Area>();
            // Single area with weight 800 around the touch point.
            Camera.Area focusArea = new Camera.Area(focusRect, 800);
            focusList.add(focusArea);
            params.setFocusAreas(focusList);
            mCamera.setParameters(params);
          }
          // Passing a null callback starts autofocus without waiting for its result.
          mCamera.autoFocus(null);
          mFocusAnimation.cancel();
          mFocusAnimationView.clearAnimation();

          // Centres the marker on the touch: a touch at (300, 500) with a 100x100 marker gives
          // margins of 250 and 450.
          int left = (int) (event.getX() - mFocusAnimationView.getWidth() / 2.0f);
          int topMargin = (int) (event.getY() - mFocusAnimationView.getHeight() / 2.0f);
          ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) mFocusAnimationView.getLayoutParams();
          margin.setMargins(left, topMargin, 0, 0);
          mFocusAnimationView.setLayoutParams(margin);
          mFocusAnimationView.setVisibility(View.VISIBLE);
          mFocusAnimationView.startAnimation(mFocusAnimation);
        }

      } catch (Exception e) {
      }
    }
  }

  /**
   * Opens the camera selected by frontCamera, sets a portrait display and picture and preview
   * sizes, and stores the video size and frame rate for initRecorder. A RuntimeException while
   * opening or configuring logs the error, releases the camera and returns false. A failure to set
   * auto focus is ignored, and the method still returns true.
   */
  protected boolean initCamera() {
    boolean flag = true;
    try {
      if (frontCamera == 0) {
        mCamera = Camera.open(0);
      } else {
        mCamera = Camera.open(1);
      }

      mCamera.lock();
      mSurfaceHolder = mVideoView.getHolder();
      mSurfaceHolder.addCallback(this);
      mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
      // Rotates the preview by 90 degrees for portrait display.
      mCamera.setDisplayOrientation(90);
      Camera.Parameters parameters = mCamera.getParameters();
      CameraUtil.setRotationParameter(this,
          frontCamera == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT, parameters);
      // This local size holds the picture size and then the preview size; only this.size, the
      // video size, is kept in the field.
      Camera.Size size = CameraUtil.getSupportedPictureSize(parameters, VIDEO_RECORD_WIDTH, VIDEO_RECORD_HEIGHT);
      parameters.setPictureSize(size.width, size.height);
      size = CameraUtil.getMaxSupportedPreviewSize(90, mVideoView.getWidth(), mVideoView.getHeight(), parameters);
      parameters.setPreviewSize(size.width, size.height);
      this.size = CameraUtil.getVideoSize(parameters, VIDEO_RECORD_WIDTH, VIDEO_RECORD_HEIGHT);
      this.defaultVideoFrameRate = CameraUtil.getSupportVideoRate(parameters);
      mCamera.setParameters(parameters);
    } catch (RuntimeException e) {
      YYIMLogger.e("video", "init Camera fail " + e.getMessage());
      releaseCamera();
      return false;
    }
    // 设置自动对焦
    try {
      Camera.Parameters parameters = mCamera.getParameters();
      parameters.setFocusMode("auto");
      mCamera.setParameters(parameters);

    } catch (RuntimeException e) {
    }
    return flag;
  }

  /**
   * Only stores the choice; it takes effect the next time initCamera runs.
   */
  protected void initCameraFace(int frontCamera) {
    this.frontCamera = frontCamera;
  }
  
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // After a restart the camera is already open from onRestart, so only the preview is attached
    // and started here. The listeners are attached only after the preview starts, so touches
    // before that have no effect.
    if (mCamera != null || initCamera()) {
      try {
        mCamera.setPreviewDisplay(mSurfaceHolder);
        mCamera.startPreview();
        mZoomProgressBtn.setOnTouchListener(CameraRecorderBaseActivity.this);
        mZoomProgressBtn.setProgressListener(CameraRecorderBaseActivity.this);
        mZoomProgressBtn.setmMaxMillSecond(MAX_RECORD_VIDEO_DURATION);
        switchCameraBtn.setOnClickListener(CameraRecorderBaseActivity.this);
        mVideoView.setOnTouchListener(CameraRecorderBaseActivity.this);
        // Triggers a first autofocus 300 ms after the preview starts; if the camera has been
        // released by then, the exception is swallowed.
        mVideoView.postDelayed(new Runnable() {
          @Override
          public void run() {
            try {
              mCamera.autoFocus(null);
            } catch (Exception e) {
            }
          }
        }, 300);
      } catch (Exception e) {
        YYIMLogger.e("video", "start preview fail " + e.getMessage());
      }
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Keeps the latest holder, which resetView and surfaceCreated use to attach the preview.
    mSurfaceHolder = holder;
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
  }
  
  /**
   * Snaps the sensor angle to 0, 90, 180 or 270 and keeps the last snapped value for initRecorder.
   */
  public class MyOrientationDetector extends OrientationEventListener{
  	private int orientation = 0;
  	
  	public MyOrientationDetector(Context context){
  		super(context);
  	}	
  	
    public int getOrientation() {
			return orientation;
		}

		public void setOrientation(int orientation) {
			this.orientation = orientation;
		}

		@Override
  	public void onOrientationChanged(int degrees) {
  		// -1 means the angle is unknown (for example, the device is lying flat), so the previous
  		// value is kept.
  		if (degrees == -1) {
  			return;
  		}
  		// Only readings within 10 degrees of a right angle update the value, with exclusive
  		// bounds: 85 gives 90, 355 gives 0, and 45 or exactly 350 leave the previous value
  		// unchanged.
  		if (degrees > 350 || degrees < 10) {
  			orientation = 0;
  		} else if (degrees > 80 && degrees < 100) {
  			orientation = 90;
  		} else if (degrees > 170 && degrees < 190) {
  			orientation = 180;
  		} else if (degrees > 260 && degrees < 280) {
  			orientation = 270;
  		} else {
  			return;
  		}
  		Log.i("MyOrientationDetector ", "onOrientationChanged:" + degrees);
  	}
  	
  }
}
