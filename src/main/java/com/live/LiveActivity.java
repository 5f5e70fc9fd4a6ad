/*
 * Runs a live-streaming capture screen. It reads stream settings from the launching Intent into a
 * parameter map, gives that map and the SurfaceView to the media recorder for preview, and starts
 * or stops pushing to the URL when the video toggle changes. Surface callbacks drive the preview:
 * surfaceCreated waits for the permission flag before calling prepare, and surfaceChanged stores
 * the size used to scale tap-to-focus coordinates. A tick timer posts a stats refresh to the UI
 * thread, which counts live seconds only while the recorder's connection callback has marked the
 * stream connected. LaunchBuilder writes the same extras keys that readIntentExtras reads.
 */
package com.live;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.livecloud.live.AlivcMediaRecorder;
import com.alibaba.livecloud.live.AlivcMediaRecorderFactory;
import com.alibaba.livecloud.live.AlivcRecordReporter;
import com.alibaba.livecloud.live.OnLiveRecordErrorListener;
import com.alibaba.livecloud.live.OnNetworkStatusListener;
import com.alibaba.livecloud.live.OnRecordStatusListener;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also listens to the resolution RadioGroup inside the mode popup; each pick arrives in
 * onCheckedChanged below.
 */
public class LiveActivity extends MFragmentActivity implements
        RadioGroup.OnCheckedChangeListener {

    private static final String TAG = LiveActivity.class.getSimpleName();

    private RelativeLayout mainLayout;
    private TextView wifiText;
    private TextView serviceStatusText;
    private TextView closeButton;
    private ImageView serviceIcon;
    private SurfaceView surfaceView;
    private RelativeLayout modeLayout;

    /**
     * Feeds each touch on the surface to both detectors, so taps and pinches come from the same
     * event stream. Returning true keeps the view receiving the rest of the gesture, which both
     * detectors need.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener(){

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
            return true;
        }
    };

    /**
     * Only a single tap acts. Every other callback is a no-op or returns false.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The preview size stays 0 until surfaceChanged runs, so a tap before then is ignored.
            // Example: a tap at (540, 960) on a 1080x1920 preview sends (0.5, 0.5), the centre.
            if (previewWidth > 0 && previewHeight > 0) {
                float x = e.getX() / previewWidth;
                float y = e.getY() / previewHeight;
                recorder.focusing(x, y);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getScaleFactor is the ratio since the previous scale event, not since the pinch
            // began. Fingers spreading from 200 to 220 px give 1.1, which is passed to setZoom as
            // is.
            recorder.setZoom(detector.getScaleFactor());
            return true;
        }
    };

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    private AlivcMediaRecorder recorder;

    private AlivcRecordReporter recordReporter;

    private ToggleButton microphoneToggle;
    private ToggleButton videoToggle;
    private ToggleButton beautyToggle;
    private ToggleButton cameraToggle;
    private TextView modeText;
    /**
     * Mirrors the video toggle. onSessionAttach reads it to decide whether to push again.
     */
    private boolean isRecording = false;
    /**
     * Zero until surfaceChanged supplies the real surface size.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;

    private PopupWindow modePopup;
    private RadioGroup modeGroup;

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};

    /**
     * Drives statsUpdater through timerListener. It is started at the end of onCreate and stopped
     * in onDestroy.
     */
    private TickTimer timer = new TickTimer(1000L);
    /**
     * Filled in onCreate and passed to prepare in onResume and startPreview. Later edits, such as
     * camera facing or output resolution, are in the map only for the next prepare call.
     */
    private Map<String, Object> recorderParams = new HashMap<String, Object>();
    private final int defaultQuality = 100;
    /**
     * These initial values last only when the Intent has no extras. If a bundle is present, a
     * missing int key reads as 0 and replaces them.
     */
    private int minBitrate = 500;
    private int maxBitrate = 4096;
    private int initBitrate = 500;
    private int frameRate = 30;
    private int cameraFacing;
    private boolean screenOrientation;
    private int videoResolution;
    private String pushUrl;

    /**
     * Gates startPreview. From API 24 up it is set by the permission callback; below that it is
     * set at once.
     */
    private boolean permissionGranted = false;

    /**
     * Set by connection status 2. Cleared by status 4 and when the video toggle turns off.
     * statsUpdater counts seconds only while it is true.
     */
    private boolean streamConnected = false;

    private int colorRed;
    private int colorGreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        // The runtime request is made only when SDK_INT is above 23.
        if (Build.VERSION.SDK_INT > 23) {
            PermissionManager.getInstance().requestPermission(LiveActivity.this, 1000,
                    new PermissionManager.PermissionCallback() {
                        @Override
                        public void permissionResult(int requestCode, @NonNull List<String> permits, @NonNull List<String> denys) {
                            permissionGranted = true;
                        }
                    }, PERMISSIONS);
        } else {
            permissionGranted = true;
        }
        colorRed = getResources().getColor(R.color.red_e6);
        colorGreen = getResources().getColor(R.color.green_0e);
        initModePopup();

        serviceIcon = (ImageView) findViewById(R.id.icon_service);
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        mainLayout = (RelativeLayout) findViewById(R.id.layout_main);
        wifiText = (TextView) findViewById(R.id.wifi);
        serviceStatusText = (TextView) findViewById(R.id.service);
        closeButton = (TextView) findViewById(R.id.close);
        microphoneToggle = (ToggleButton) findViewById(R.id.microphone);
        videoToggle = (ToggleButton) findViewById(R.id.video);
        beautyToggle = (ToggleButton) findViewById(R.id.beauty);
        cameraToggle = (ToggleButton) findViewById(R.id.camera);

        modeText = (TextView) findViewById(R.id.mode);
        modeLayout = (RelativeLayout) findViewById(R.id.rt_mode);
        closeButton.setOnClickListener(clickListener);
        // These toggle listeners run only on later user changes, after onCreate has assigned
        // recorder below.
        microphoneToggle
                .setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            recorder.addFlag(16);
                        } else {
                            recorder.removeFlag(16);
                        }
                    }
                });

        beautyToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    recorder.addFlag(1);
                } else {
                    recorder.removeFlag(1);
                }
            }
        });

        videoToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Re-arms the one-time URL hint so a -5 error from this new attempt can show
                    // it again.
                    urlToastPending = true;
                    try {
                        recorder.startRecord(pushUrl);
                    } catch (Exception e) {
                    }
                    // Set whether or not startRecord threw, so a later onSessionAttach retries the
                    // same pushUrl.
                    isRecording = true;
                } else {
                    // Cleared before stopping so the next stats tick shows 0/s and stops counting
                    // seconds.
                    streamConnected = false;
                    recorder.stopRecord();
                    isRecording = false;
                }
            }
        });

        cameraToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int cameraId = recorder.switchCamera();
                // Stores the camera id that switchCamera returns, so the next prepare opens the
                // current camera rather than the launch one.
                recorderParams.put("camera-facing", cameraId);
            }
        });

        // Must run after modeText is found, because it sets that label, and before recorderParams
        // is filled from the fields it reads.
        readIntentExtras();

        gestureDetector = new GestureDetector(surfaceView.getContext(), gestureListener);
        scaleDetector = new ScaleGestureDetector(surfaceView.getContext(), scaleListener);
        recorder = AlivcMediaRecorderFactory.createMediaRecorder();
        recorder.init(this);

        recorder.removeFlag(1);

        timer.setListener(timerListener);

        recorder = AlivcMediaRecorderFactory.createMediaRecorder();
        recorder.init(this);
        // The listeners and the reporter below all attach to the recorder held in the field at
        // this point.
        recorder.setOnRecordStatusListener(recordStatusListener);
        recorder.setOnNetworkStatusListener(networkListener);
        recorder.setOnRecordErrorListener(recordErrorListener);

        surfaceView.getHolder().addCallback(surfaceCallback);
        surfaceView.setOnTouchListener(touchListener);
        // statsUpdater does nothing until this reporter is non-null.
        recordReporter = recorder.getRecordReporter();

        timer.start();
        recorderParams.put("camera-facing", cameraFacing);
        recorderParams.put("max-zoom-level", 3);
        // Launch bitrates are scaled by 1000: the default maxBitrate of 4096 becomes 4096000, and
        // minBitrate 500 becomes 500000.
        recorderParams.put("max-video-bitrate", maxBitrate * 1000);
        recorderParams.put("min-video-bitrate", minBitrate * 1000);
        recorderParams.put("initial-video-bitrate", initBitrate * 1000);
        recorderParams.put("audio-bitrate", 64000);
        // Derived from the resolution level, so level 2 gives 2000.
        recorderParams.put("best-bitrate", videoResolution * 1000);
        // true (portrait) gives rotation 0 and false (landscape) gives 90. The requested activity
        // orientation below follows the same flag.
        recorderParams.put("display-rotation", screenOrientation ? 0 : 90);
        recorderParams.put("exposure-compensation", -1);
        recorderParams.put("frame-rate", frameRate);
        setRequestedOrientation(screenOrientation ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the flag changes here; recorderParams keeps the display-rotation written in
        // onCreate.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenOrientation = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenOrientation = true;
        }
    }

    /**
     * With no extras bundle, the fields keep their initial values and pushUrl stays null. A
     * videoResolution outside 1–4 leaves the mode label unchanged.
     */
    private void readIntentExtras() {
        Bundle receiver = getIntent().getExtras();
        if (receiver != null) {
            videoResolution = receiver.getInt("videoResolution");
            cameraFacing = receiver.getInt("cameraFrontFacing");
            screenOrientation = receiver.getBoolean("screenOrientation");
            minBitrate = receiver.getInt("minBitrate");
            maxBitrate = receiver.getInt("maxBitrate");
            initBitrate = receiver.getInt("initBitrate");
            frameRate = receiver.getInt("frameRate");
            pushUrl = receiver.getString("pushurl");
            switch (videoResolution) {
                case 1:
                    modeText.setText(R.string.liuchang);
                    break;
                case 2:
                    modeText.setText(R.string.biaoqing);
                    break;
                case 3:
                    modeText.setText(R.string.gaoqing);
                    break;
                case 4:
                    modeText.setText(R.string.chaoqing);
                    break;
            }
        }
    }

    /**
     * Builds the resolution popup once. It is focusable and dismissed by an outside touch, and its
     * content view takes key events so MENU can close it.
     */
    private void initModePopup() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.view_mode, null);
        modePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        modePopup.setTouchable(true);
        modePopup.setOutsideTouchable(true);
        modePopup.getContentView().setFocusable(true);
        modePopup.getContentView().setFocusableInTouchMode(true);
        modePopup.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the first MENU key-down, ignoring auto-repeats, and consumes the
                // key even when the popup is already hidden.
                if (keyCode == KeyEvent.KEYCODE_MENU
                        && event.getRepeatCount() == 0
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (modePopup != null && modePopup.isShowing()) {
                        modePopup.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        modeGroup = (RadioGroup) view.findViewById(R.id.rg_mode);
        modeGroup.setOnCheckedChangeListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // surfaceView is null between surfaceDestroyed and the next surfaceCreated, so prepare is
        // skipped while there is no surface.
        if (surfaceView != null) {
            recorder.prepare(recorderParams, surfaceView);
            Log.d("AlivcMediaRecorder", " onResume==== isRecording =" + isRecording + "=====");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks before releasing the recorder.
        timer.stop();
        recorder.release();
    }

    /**
     * Each radio id maps to output-resolution 1–4 plus the matching label. The map change reaches
     * the recorder only through a later prepare. The popup is dismissed on every change, including
     * ids not listed here.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.liuchang) {
            recorder.addFlag(1);
            recorderParams.put("output-resolution", 1);
            modeText.setText((R.string.liuchang));

        } else if (checkedId == R.id.biaoqing) {
            recorder.addFlag(2);
            recorderParams.put("output-resolution", 2);
            modeText.setText((R.string.biaoqing));

        } else if (checkedId == R.id.gaoqing) {
            recorder.addFlag(3);
            recorderParams.put("output-resolution", 3);
            modeText.setText((R.string.gaoqing));

        } else if (checkedId == R.id.chaoqing) {
            recorder.addFlag(4);
            recorderParams.put("output-resolution", 4);
            modeText.setText((R.string.chaoqing));

        }
        modePopup.dismiss();
    }

    /**
     * AntiFastClickListener delivers clicks through onValidClick. The mode row opens the popup
     * only when it is not already showing; close finishes the activity.
     */
    AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View view) {
            if (view.getId() == com.live.R.id.rt_mode) {
                if (modePopup != null
                        && !modePopup.isShowing()) {
                    RelativeLayout mainLayout = LiveActivity.this.mainLayout;
                    // Places the popup at the mode row's offset within mainLayout as PopupUtils
                    // computes it, nudged 5 px left.
                    int[] position = PopupUtils.getAnchorOffset(
                            modeLayout,
                            mainLayout);
                    position[0] -= 5;
                    modePopup.showAtLocation(
                            modeLayout,
                            Gravity.START | Gravity.TOP, position[0], position[1]);

                }
            } else if (view.getId() == com.live.R.id.close) {
                finish();
            }
        }
    };

    /**
     * Ticks may arrive off the UI thread, so the refresh that touches views is posted with
     * runOnUiThread.
     */
    TickTimer.TickListener timerListener = new TickTimer.TickListener() {
        @Override
        public void onTick() {
            runOnUiThread(statsUpdater);

        }
    };

    /**
     * currentTime and lastTimestamp hold consecutive normalized TimeSource samples. elapsedSeconds
     * counts connected ticks and is never reset.
     */
    long currentTime;
    long lastTimestamp = 0L;
    private int elapsedSeconds;

    /**
     * Seeds lastTimestamp on its first run, so the first difference is 0. While connected, it adds
     * one second per tick, shows the formatted duration, and advances lastTimestamp. While
     * disconnected, lastTimestamp stays put, so the first connected tick after a gap spans the
     * whole gap.
     */
    private Runnable statsUpdater = new Runnable() {
        @Override
        public void run() {
            if (recordReporter != null) {
                currentTime = TimeSource.normalize(TimeSource.now());
                if (lastTimestamp == 0) {
                    lastTimestamp = currentTime;
                }
                if (streamConnected) {
                    elapsedSeconds++;
                    serviceIcon.setImageResource(R.drawable.red_dot);
                    serviceStatusText.setText(String.format(getString(R.string.live_broadcast), PopupUtils.formatDuration(elapsedSeconds)));

                    // The rate label shows the difference between the two samples formatted as a
                    // size: samples 5000 then 6000 give 1000, shown per second.
                    long interval = (currentTime - lastTimestamp);
                    lastTimestamp = currentTime;
                    long speed = interval;
                    wifiText.setText(Formatter.formatFileSize(LiveActivity.this, speed) + "/s");
                } else {
                    wifiText.setText(Formatter.formatFileSize(LiveActivity.this, 0) + "/s");
                }
            }
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Keeps the display awake while the preview surface exists.
            holder.setKeepScreenOn(true);
            // surfaceDestroyed cleared the view; a new surface brings it back for the preview.
            surfaceView = (SurfaceView) findViewById(R.id.surface);
            // Preview waits for the permission flag; see startPreview.
            startPreview(surfaceView.getHolder());

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // Stores the size for tap normalization as well as passing it to the recorder.
            recorder.setPreviewSize(width, height);
            previewWidth = width;
            previewHeight = height;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Nulled so onResume skips prepare until a new surface is created.
            surfaceView = null;
        }
    };

    // Retries every 100 ms until the permission request has answered.
    private void startPreview(final SurfaceHolder holder) {
        // prepare uses the surfaceView field; the holder is only carried through retries.
        // surfaceChanged later sends the surface's actual size.
        if (permissionGranted) {
            recorder.prepare(recorderParams, surfaceView);
            recorder.setPreviewSize(surfaceView.getMeasuredWidth(), surfaceView.getMeasuredHeight());
        } else {
            // Surface callbacks run on the main thread, so this Handler posts each retry there
            // too.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPreview(holder);

                }
            }, 100);
        }
    }

    private OnRecordStatusListener recordStatusListener = new OnRecordStatusListener() {
        @Override
        public void onDeviceAttach() {

        }

        @Override
        public void onDeviceAttachFailed(int checkStatus) {

        }

        @Override
        public void onSessionAttach() {
            // Pushes again when a session attaches while the toggle is on and a URL exists, then
            // focuses the centre in the same 0–1 space that taps use.
            if (isRecording && !TextUtils.isEmpty(pushUrl)) {
                recorder.startRecord(pushUrl);
            }
            recorder.focusing(0.5f, 0.5f);
        }

        @Override
        public void onSessionDetach() {

        }

        @Override
        public void onDeviceDetach() {

        }

        @Override
        public void onIllegalOutputResolution() {
            // Logs the rejection and tells the user with a toast.
            Log.d(TAG, "selected illegal output resolution");
            ToastUtil.showToast(LiveActivity.this, R.string.illegal_output_resolution);
        }

    };
    private OnNetworkStatusListener networkListener = new OnNetworkStatusListener() {
        @Override
        public void onNetworkBusy() {
            // Busy replaces the status text; free only logs.
            Log.d("network_status", "==== on network busy ====");
            serviceStatusText.setText(getString(R.string.network_instability));
        }

        @Override
        public void onNetworkFree() {
            Log.d("network_status", "===== on network free ====");
        }

        @Override
        public void onConnectionStatusChange(int status) {
            Log.d(TAG, "ffmpeg Live stream connection status-->" + status);
            // Statuses other than 1, 2 and 4 are only logged.
            switch (status) {
                case 1: // connecting
                    Log.d(TAG, "Start live stream connection!");
                    break;
                case 2: // connected
                    Log.d(TAG, "Live stream connection is established!");
                    serviceStatusText.setTextColor(colorGreen);
                    // The "connected" text is written only on the first transition, so a repeated
                    // status 2 does not replace the duration text that statsUpdater shows.
                    if (!streamConnected) {
                        serviceStatusText.setText(getString(R.string.service_already_connected));
                    }
                    streamConnected = true;
                    break;
                case 4: // connection closed
                    Log.d(TAG, "Live stream connection is closed!");
                    serviceIcon.setImageResource(R.drawable.red_url);
                    serviceStatusText.setTextColor(colorRed);
                    serviceStatusText.setText(getString(R.string.service_already_close));
                    // Stops the live-second counting in statsUpdater.
                    streamConnected = false;
                    break;
            }
        }

        @Override
        public boolean onNetworkReconnectFailed() {
            MLog.d(TAG, "Reconnect timeout, not adapt to living");
            // Stops the push and shows the disconnected state in red. isRecording and the video
            // toggle are left as they are, and false is returned to the recorder.
            recorder.stopRecord();
            serviceStatusText.setText(getString(R.string.service_already_disconnect));
            serviceIcon.setImageResource(R.drawable.red_url);
            serviceStatusText.setTextColor(colorRed);
            return false;
        }
    };


    /**
     * True at start and re-armed on each start attempt. The first -5 error shows the
     * please_check_url message and clears it, so repeated -5 errors in one attempt give one toast.
     */
    boolean urlToastPending = true;

    private OnLiveRecordErrorListener recordErrorListener = new OnLiveRecordErrorListener() {
        @Override
        public void onError(int errorCode) {
            Log.d(TAG, "Live stream connection error-->" + errorCode);
            switch (errorCode) {
                case -5:
                    if (urlToastPending) {
                        urlToastPending = false;
                        ToastUtil.showShortToast(LiveActivity.this, getString(R.string.please_check_url));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Launches the activity with the extras built by the given builder.
     */
    public static void start(Context context, LaunchBuilder builder) {
        context.startActivity(builder.toIntent(context));
    }

    /**
     * Holds launch settings whose defaults match the activity's bitrate and frame-rate fields.
     * resolution and cameraFacing start at 0, and pushUrl stays null until it is set.
     */
    public static class LaunchBuilder {
        String pushUrl;
        int resolution;
        boolean screenOrientation;
        int cameraFacing;
        int minBitrate = 500;
        int maxBitrate = 4096;
        int initBitrate = 500;
        int frameRate = 30;

        public LaunchBuilder() {
        }

        public Intent toIntent(Context context) {
            // Writes every key even when its setter was never called, so the activity always
            // receives a bundle with all eight keys, and the builder's defaults are the ones that
            // apply.
            Intent intent = new Intent(context, LiveActivity.class);
            intent.putExtra("videoResolution", resolution);
            intent.putExtra("cameraFrontFacing", cameraFacing);
            intent.putExtra("screenOrientation", screenOrientation);
            intent.putExtra("minBitrate", minBitrate);
            intent.putExtra("maxBitrate", maxBitrate);
            intent.putExtra("initBitrate", initBitrate);
            intent.putExtra("frameRate", frameRate);
            intent.putExtra("pushurl", pushUrl);
            return intent;
        }

        /**
         * Each setter stores one value and returns this, so calls can be chained before toIntent
         * or start.
         */
        public LaunchBuilder setPushUrl(String pushUrl) {
            this.pushUrl = pushUrl;
            return this;
        }

        public LaunchBuilder setResolution(int resolution) {
            this.resolution = resolution;
            return this;
        }

        public LaunchBuilder setScreenOrientation(boolean screenOrientation) {
            this.screenOrientation = screenOrientation;
            return this;
        }

        public LaunchBuilder setCameraFacing(int cameraFacing) {
            this.cameraFacing = cameraFacing;
            return this;
        }

        public LaunchBuilder setMinBitrate(int minBitrate) {
            this.minBitrate = minBitrate;
            return this;
        }

        public LaunchBuilder setMaxBitrate(int maxBitrate) {
            this.maxBitrate = maxBitrate;
            return this;
        }

        public LaunchBuilder setInitBitrate(int initBitrate) {
            this.initBitrate = initBitrate;
            return this;
        }

        public LaunchBuilder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }
    }
}
