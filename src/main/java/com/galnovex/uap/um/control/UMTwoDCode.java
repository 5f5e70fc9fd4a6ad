/*
 * Hosts a camera preview surface, a viewfinder overlay and a right-aligned row with gallery and
 * torch buttons, and turns each decoded barcode into a bound context value plus an "onscansuccess"
 * event. The camera starts only once two things hold, in either order: the preview surface exists
 * and the view has a nonzero measured size. Whichever of onResume or surfaceCreated sees both
 * calls initCamera, which sizes CameraManager and creates the CaptureActivityHandler that reports
 * results back through handleDecode. onPause stops that handler and closes the camera driver, and
 * onDestroy releases the beep player. Frame size and position properties write static
 * CameraManager fields, and formatcode is static too, so these values are shared by every instance
 * in the process.
 */
package com.galnovex.uap.um.control;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.zxingtwodcode.OnDecodeCompletionListener;
import com.galnovex.uap.um.control.zxingtwodcode.camera.CameraManager;
import com.galnovex.uap.um.control.zxingtwodcode.decoding.CaptureActivityHandler;
import com.galnovex.uap.um.control.zxingtwodcode.view.ViewfinderView;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.core.IActivityEvents;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.runtime.UMDevice;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.io.IOException;
import java.util.Vector;

/**
 * 控件类-二维码扫描控件
 */
public class UMTwoDCode extends FrameLayout implements
		SurfaceHolder.Callback, UMControl, IActivityEvents {

	private static final String TAG = UMTwoDCode.class.getSimpleName();

	/**
	 * Written only by the bindfield property; handleDecode reads the binding name from args
	 * instead.
	 */
	private String type_bind;

	/**
	 * Created by initCamera and set to null in onPause, so a null value means no decode loop is
	 * running; the delayed restart in onResume checks it before use.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True from surfaceCreated until surfaceDestroyed; onResume uses it to choose between starting
	 * the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Passed to CaptureActivityHandler when it is created; onResume resets both this and
	 * characterSet to null on every call.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private boolean playBeep;
	private boolean vibrate;
	private MediaPlayer mediaPlayer;
	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;
	private SurfaceView surfaceView;
	/**
	 * Request code for the gallery pick started by the picture button;
	 * UMTwoDCodeActivity.onActivityResult ignores results carrying any other code.
	 */
	public static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;

	private OnDecodeCompletionListener decodeListener = null;

	// 宽，高
	private int previewWidth = 0;
	/**
	 * Filled from the measured size the first time it is nonzero and not updated afterwards;
	 * passed to CameraManager.init and used by getOrientation.
	 */
	private int previewHeight = 0;
	// 当前Activity对象
	private UMActivity activity = null;
	/**
	 * Built from the hosting activity in constructLayout; carries the bindfield setting and
	 * decoded values, and is handed to the flash calls and the onscansuccess event.
	 */
	private UMEventArgs args = null;
	private Context context;
	private RelativeLayout rl = null;
	// 是否在识别完二维码关闭自身
	private boolean isFrameClose = false;
	// 灯的开关
	private boolean _isOpenFlash = true;

	private static final String CODE = "code";
	/**
	 * Public and static, so a formatcode set on one instance is seen by all.
	 */
	public static String formatcode = "";

	// 识别后是否弹窗
	private boolean hastoast = false;

	public UMTwoDCode(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		constructLayout();
	}

	public UMTwoDCode(Context context) {
		super(context);
		this.context = context;
		constructLayout();
	}

	/**
	 * Last decoded text, returned by getProperty for both "code" and "value"; empty until the
	 * first successful decode.
	 */
	private String code = "";

	/**
	 * 初始化控件
	 */
	@SuppressLint("NewApi")
	private void constructLayout() {
		// rl must exist before any addView call, because the overridden one-argument addView sends
		// every child other than the three layer views into rl.
		rl = new RelativeLayout(context);

		// 初始化矩阵预览对象
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		p.gravity = Gravity.CENTER;
		surfaceView = new SurfaceView(context);
		surfaceView.setLayoutParams(p);

		FrameLayout.LayoutParams p_surfaceview = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		p_surfaceview.gravity = Gravity.CENTER;
		rl.setLayoutParams(p_surfaceview);

		// 摄像头绑定矩阵预览图
		addView(surfaceView);

		// Children of a FrameLayout stack in the order they are added, so anything placed in rl is
		// drawn above the preview but below the viewfinder overlay.
		addView(rl);

		// 初始化识别页面

		viewfinderView = new ViewfinderView(context);
		FrameLayout.LayoutParams p_view = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		p_view.gravity = Gravity.CENTER;
		viewfinderView.setLayoutParams(p_view);
		viewfinderView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		addView(viewfinderView);

		LinearLayout ll = new LinearLayout(context);
		LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		final ImageView torchView = new ImageView(context);
		// 间隔
		View view = new View(context);
		ImageView picView = new ImageView(context);
		// The row holds three 30-unit cells: the gallery icon, an empty spacer and the torch icon.
		ll.addView(picView, new LayoutParams(
				UMAttributeHelper.getSize("30"), UMAttributeHelper.getSize("30")));
		ll.addView(view, new LayoutParams(UMAttributeHelper.getSize("30"),
				UMAttributeHelper.getSize("30")));
		ll.addView(torchView, new LayoutParams(
				UMAttributeHelper.getSize("30"), UMAttributeHelper.getSize("30")));
		torchView.setImageDrawable(BitmapUtil.getDrawableFromSrc("",
				"honor_scan_torch_nor.png"));
		picView.setBackgroundDrawable(BitmapUtil.getDrawableFromSrc("",
				"honor_scan_pic_nor.png"));
		ll.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		l.rightMargin = UMAttributeHelper.getSize("20");
		l.topMargin = UMAttributeHelper.getSize("20");

		// _isOpenFlash true means the next tap turns the flash on; the flag flips after each call,
		// so taps alternate between openFlash and closeFlash.
		torchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hasPermission returns true when the flash may be used, so
				// taps do nothing while that check fails.
				if (hasPermission(Manifest.permission.CAMERA)) {
					if (_isOpenFlash) {
						UMDevice.openFlash(args);
						torchView.setImageDrawable(BitmapUtil.getDrawableFromSrc("",
								"honor_scan_torch_nor.png"));
						_isOpenFlash = false;
					} else {
						UMDevice.closeFlash(args);
						torchView.setImageDrawable(BitmapUtil.getDrawableFromSrc("",
								"honor_scan_torch_nor.png"));
						_isOpenFlash = true;
					}
				}
			}
		});
		// The picked image is delivered to the hosting activity's onActivityResult, not to this
		// view; args is always set by the end of constructLayout, before any tap can happen.
		picView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				args.getUMActivity()
						.startActivityForResult(intent,
								REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY);
			}
		});

		// The two-argument addView is not overridden, so the button row is placed directly in this
		// frame, on top of the viewfinder, rather than inside rl.
		addView(ll, l);

		hasSurface = false;
		// The cast requires the Context passed to the constructor to be a UMActivity; any other
		// context throws ClassCastException here.
		activity = (UMActivity) context;
		args = new UMEventArgs(activity);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置成竖屏模式
	}

	// 低于Android 6.0或权限未被拒绝时返回true
	@SuppressLint("NewApi")
	private boolean hasPermission(String permission) {
		// True below API 23, or when the check result is anything other than PERMISSION_DENIED.
		return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_DENIED;
	}

	/**
	 * 恢复扫描事件并绑定扫描的表达式
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onResume() {

		// lastRecordWidth only lets the size be logged once, on the call where it first becomes
		// known.
		int lastRecordWidth = previewWidth;
		if (previewWidth == 0) {
			previewWidth = getMeasuredWidth();
			previewHeight = getMeasuredHeight();
		}

		if (lastRecordWidth != previewWidth) {
			Log.d(TAG, "onResume:width=" + previewWidth + "\ufffd\ufffdheight="
					+ previewHeight);
		}

		SurfaceHolder surfaceHolder = surfaceView.getHolder();

		// Both conditions are needed: initCamera passes the preview size to CameraManager.init, so
		// a zero size waits for surfaceCreated, which measures again.
		if (hasSurface && previewWidth > 0) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Push buffers were required for camera preview on early platform versions; newer
			// versions ignore this setting.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// The beep is enabled only in normal ringer mode, so silent and vibrate modes turn it off;
		// vibration is always enabled.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

		// After a 2000 ms delay the preview and decoding are restarted on the UI thread; handler
		// is checked again there because onPause may have set it to null during the wait.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (handler != null) {
								handler.restartPreviewAndDecode();
							}
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * The orientation is only logged. If opening the driver throws, the method returns before a
	 * handler exists, so no decoding runs until the next successful call.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// 初始化摄像头管理器
		int screenOrientation = context.getResources().getConfiguration().orientation;
		if (Configuration.ORIENTATION_LANDSCAPE == screenOrientation) {
			Log.d(TAG, "initCamera:Activity orientation is landscape,"
					+ "width=" + previewWidth + ", height=" + previewHeight);
		} else {
			Log.d(TAG, "initCamera:Activity orientation is portrait,"
					+ "width=" + previewWidth + ", height=" + previewHeight);
		}

		try {
			CameraManager.init(context, previewWidth, previewHeight);
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			Log.e(TAG, "initCamera:" + ioe.getMessage());
			return;
		} catch (RuntimeException e) {
			Log.e(TAG, "initCamera:" + e.getMessage());
			return;
		}
		// An existing handler is kept, so repeated calls reuse the same decode loop.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	/**
	 * 关闭扫描事件
	 */
	@Override
	public void onPause() {
		// 停止循环的矩阵扫描
		if (handler != null) {
			// The decode loop is stopped before the camera is closed, so the handler is no longer
			// reading from a closed driver.
			handler.quitSynchronously();
			handler = null;
		}
		// 关闭图片摄像头
		if (CameraManager.get() != null) {
			CameraManager.get().closeDriver();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// The guard makes repeated surfaceCreated callbacks start the camera only once per surface
		// lifetime.
		if (!hasSurface) {
			hasSurface = true;
			if (previewWidth == 0) {
				previewWidth = getMeasuredWidth();
				previewHeight = getMeasuredHeight();
			}

			if (previewWidth > 0) {
				initCamera(holder);
			}

		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the flag; the camera itself is closed in onPause.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	public void setOnDecodeListener(OnDecodeCompletionListener listener) {
		decodeListener = listener;
	}

	/**
	 * Does nothing for a null result or empty text. Otherwise the text is stored under the
	 * bindfield name, or under "code" when bindfield is empty: bindfield "orderNo" with text "ABC"
	 * sets orderNo=ABC in both args and the UM context. Then data binding runs, the activity
	 * result is set, onscansuccess fires, and the activity finishes or scanning restarts. Any
	 * exception is logged and skips the decode listener.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {

		if (rawResult != null) {
			code = rawResult.getText();
			if (!TextUtils.isEmpty(code)) {
				String bindfield = args.getString("bindfield", "");
				try {
					if (!bindfield.equalsIgnoreCase("")) {
						args.put(bindfield, code);
						this.activity.getUMContext().setValue(bindfield, code);
					} else {
						args.put("code", code);
						this.activity.getUMContext().setValue("code", code);
					}
					activity.dataBinding();
					Intent intent = new Intent();
					intent.putExtra("code", code);
					if (hastoast) {
						Toast.makeText(activity, "success", Toast.LENGTH_LONG)
								.show();
					}

					// UMTwoDCodeActivity uses the same result code and "code" extra for gallery
					// decodes, so callers can treat both paths alike.
					activity.setResult(32142, intent);

					mControl.onEvent("onscansuccess", UMTwoDCode.this, args);

					if (isFrameClose) {
						activity.finish();
					} else {
						// Calling onResume again reruns camera setup and schedules
						// restartPreviewAndDecode after 2 s, so the next code can be scanned.
						onResume();
					}
				} catch (Exception e) {
					Log.e(TAG, "handleDecode:" + e.getMessage());
					return;
				}

				if (decodeListener != null) {
					decodeListener.onDecodeCompletion(rawResult
							.getBarcodeFormat().toString(), code, barcode);
				}
			}
		}
	}

	/**
	 * The player is built at most once and only while the beep is enabled; it plays the asset
	 * beepbeep.ogg on the music stream at volume 0.10. On IOException the player is dropped to
	 * null, so later playback is skipped.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {

			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			try {
				AssetManager am = context.getAssets();
				AssetFileDescriptor file = am.openFd("beepbeep.ogg");
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Starts the beep only when a player was prepared, then vibrates for 200 ms when vibration is
	 * enabled.
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Rewinding on completion lets the next start play the sound from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * Missing layout params default to MATCH_PARENT on both axes. Width comes from
	 * getChildMeasureSpec with an unspecified zero-size parent, so a fixed width such as 100
	 * becomes EXACTLY 100. Height is EXACTLY for a positive value, such as 120, and UNSPECIFIED
	 * for MATCH_PARENT or WRAP_CONTENT.
	 */
	public static void measureView(View view) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		int width = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
		int height;
		int tempHeight = layoutParams.height;
		if (tempHeight > 0) {
			height = MeasureSpec.makeMeasureSpec(tempHeight,
					MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, height);
	}

	/**
	 * Until a size is measured, the configuration orientation is returned. After that, a
	 * wider-than-tall size is landscape, and anything else is portrait: 1080x1920 gives portrait,
	 * and a square size also gives portrait.
	 */
	@SuppressWarnings("deprecation")
	public int getOrientation() {
		if (previewWidth == 0) {
			return context.getResources().getConfiguration().orientation;
		}
		if (previewWidth > previewHeight) {
			return Configuration.ORIENTATION_LANDSCAPE;
		} else {
			return Configuration.ORIENTATION_PORTRAIT;
		}
	}

	/**
	 * Receives the property, event and lifecycle calls that this control does not handle itself.
	 */
	protected ThirdControl mControl = new ThirdControl(this);

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	/**
	 * Keys match case-insensitively. framevisible, frameclose and hastoast change state only for
	 * "true" or "false", so other values leave it unchanged. frameleft and frametop use
	 * Integer.parseInt directly, so a non-numeric or null value throws NumberFormatException.
	 * Unknown keys fall through to mControl.
	 */
	@Override
	public void setProperty(String key, String value) {
		if (key.equalsIgnoreCase("framewidth")) {

			CameraManager.width = UMAttributeHelper.getSize(value);
			viewfinderView.requestLayout();
			viewfinderView.invalidate();
		} else if (key.equalsIgnoreCase("frameheight")) {
			CameraManager.height = UMAttributeHelper.getSize(value);
			viewfinderView.invalidate();
		} else if (key.equalsIgnoreCase("frametext")) {
			viewfinderView.setFrameText(value);
		} else if (key.equalsIgnoreCase("onscansuccess")) {
			args.put("onscannsuccess", value);
			// The listener is stored under "onscansuccess", the same name handleDecode passes to
			// mControl.onEvent, and it runs the action text only when that text is non-empty.
			setEvent(key, new OnEventListener() {
				@Override
				public void onEvent(View sender, UMEventArgs e) {
					if (!TextUtils.isEmpty(value)) {
						ActionProcessor.execView(sender, value, e);
					}
				}
			});
		} else if (key.equalsIgnoreCase("bindfield")) {
			args.put("bindfield", value);
			type_bind = value;
		} else if (key.equalsIgnoreCase("framevisible")) {
			if (value.equalsIgnoreCase("false")) {
				viewfinderView.setVisibility(View.INVISIBLE);
			} else if (value.equalsIgnoreCase("true")) {
				viewfinderView.setVisibility(View.VISIBLE);
			}
		} else if (key.equalsIgnoreCase("frameleft")) {
			CameraManager.frameleft = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("frametop")) {
			CameraManager.frametop = Integer.parseInt(value);
		} else if (key.equalsIgnoreCase("frameclose")) {
			if (value.equalsIgnoreCase("true")) {
				isFrameClose = true;
			} else if (value.equalsIgnoreCase("false")) {
				isFrameClose = false;
			}
		} else if (key.equalsIgnoreCase("hastoast")) {
			if (value.equalsIgnoreCase("true")) {
				hastoast = true;
			} else if (value.equalsIgnoreCase("false")) {
				hastoast = false;
			}
		} else if (key.equalsIgnoreCase("bindfield")) {
			args.put("bindfield", value);
		} else if (key.equalsIgnoreCase("formatcode")) {
			formatcode = value;
		} else {
			mControl.setProperty(key, value);
		}
	}

	/**
	 * "value" has no branch in the string setProperty, so it also ends up in mControl before the
	 * whole set is passed on.
	 */
	@Override
	public void setProperty(UMAttributeSet attrs) {
		if (attrs.containsKey("value")) {
			setProperty("value", attrs.get("value"));
		}
		mControl.setProperty(attrs);
	}

	@Override
	public void setEvent(String name, OnEventListener eventListener) {
		mControl.setEvent(name, eventListener);
	}

	/**
	 * "code" and "value" both return the last decoded text, which is "" before any scan; other
	 * keys are answered by mControl.
	 */
	@Override
	public String getProperty(String key) {

		if (key.equalsIgnoreCase(CODE)) {
			return code;
		} else if (key.equalsIgnoreCase("value")) {
			return code;
		} else {
			return mControl.getProperty(key);
		}
	}

	/**
	 * Of the activity events, only onResume, onPause and onDestroy do any work here.
	 */
	@Override
	public void onStart() {

	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onStop() {

	}

	/**
	 * Only the beep player is released here; the camera is closed in onPause.
	 */
	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Only the preview, the viewfinder and rl sit directly in this frame; every other child added
	 * this way goes into rl.
	 */
	@Override
	public void addView(View child) {
		if ((child instanceof SurfaceView) || (child instanceof ViewfinderView)
				|| (child instanceof RelativeLayout)) {
			super.addView(child);
		} else {
			rl.addView(child);
		}

	}

	/**
	 * Reports only what mControl.toString returns; the scan-specific properties are not included.
	 */
	@Override
	public String getAllProperty() {

		return mControl.toString();
	}
}
