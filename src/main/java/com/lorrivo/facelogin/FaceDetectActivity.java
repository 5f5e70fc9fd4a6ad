/*
 * Runs a camera screen that waits for a well-framed face and then sends a single compressed
 * snapshot of it to a backend, either to enroll it ("verify" type) or to check it ("login" type),
 * and hands the outcome back to the caller. onCreate reads the ids, URLs and key from the
 * launching intent, wires the detect manager's face and track listeners, and starts detection
 * after the first layout pass. The face listener derives faceReady from size and head-pose checks;
 * the track listener passes a qualifying face to handleTrackedFace, which gates on uploading and
 * detectCount. The network chains reuse an access token cached in SharedPreferences under a
 * per-user key, and fetch a new one when it is absent or when a cached-token response carries
 * statusCode 401. Outcomes go back through a result intent with code and data extras, and a
 * 30-second timer ends the screen if no face is handed off.
 */
package com.lorrivo.facelogin;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.aip.FaceSDKManager;
import com.baidu.aip.ImageFrame;
import com.baidu.aip.face.CameraImageSource;
import com.baidu.aip.face.DetectRegionProcessor;
import com.baidu.aip.face.FaceDetectManager;
import com.baidu.aip.face.FaceFilter;
import com.baidu.aip.face.PreviewView;
import com.baidu.aip.face.camera.PermissionCallback;
import com.baidu.idl.facesdk.FaceInfo;
import com.lorrivo.facelogin.network.ApiCallback;
import com.lorrivo.facelogin.network.ApiClient;
import com.lorrivo.facelogin.util.Crypto;
import com.lorrivo.facelogin.util.ImageStorage;
import com.lorrivo.facelogin.util.ImageUtils;
import com.lorrivo.facelogin.widget.BrightnessUtils;
import com.lorrivo.facelogin.widget.FaceRoundView;
import com.lorrivo.facelogin.widget.WaveAnimator;
import com.lorrivo.facelogin.widget.WaveView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceDetectActivity extends Activity {
    /**
     * Created in onCreate as a WeakActivityHandler; it carries the delayed 1001 message that hides
     * the camera layout.
     */
    private Handler handler;
    private final String helpTitle = "帮助";
    private final String permissionMessage = "当前应用缺少必要权限。\n \n" +
            " 请点击 \"设置\"-\"权限\"-打开所需权限。";
    private final String cancelText = "取消";
    private final String settingsText = "设置";
    //检测到的人脸要显示的提示文字
    private String tipText;
    private TextView nameTextView;
    private ImageView closeView;
    private View cameraLayout;
    private PreviewView previewView;
    private CameraImageSource cameraSource;

    private FaceDetectManager detectManager;

    //活体检测成功后显示的图片
    private ImageView successImage;
    //人脸轮廓框
    private FaceRoundView faceRoundView;
    /**
     * True only when the latest judged frame passed both the size check and the head-pose checks;
     * the track listener resets it after handing off a face, so another passing frame is needed
     * before the next hand-off.
     */
    private boolean faceReady = false;
    /**
     * Set in onStop so that onResume knows the detect manager has to be started again.
     */
    private boolean stopped = false;
    private boolean resumed = true;
    /**
     * Guards against overlapping uploads. It is set in handleTrackedFace before any work starts,
     * and while it is true the detect listener skips all tip and overlay updates.
     */
    private boolean uploading = false;
    /**
     * Time of the last tip text change; tips change at most once per second.
     */
    private long lastTipTime = 0;
    private SharedPreferences prefs;
    private String baseUrl;
    private String pubKey;
    /**
     * Counts handled non-leave tracking events; only the first one saves and sends an image.
     */
    private int detectCount = 0;
    private String groupId;
    private String userInfo;
    private String type;
    /**
     * Face id from the previous detection callback; -1 means none yet, so the first detected face
     * always counts as new.
     */
    private int lastFaceId = -1;

    private String sysId;
    private String tenantId;
    private String userId;

    /**
     * Preprocessor that holds the screen rectangle in which faces are detected; startDetection
     * sets that rectangle before the manager starts.
     */
    private DetectRegionProcessor regionProcessor = new DetectRegionProcessor();
    private int waveColor = Color.parseColor("#28FFFFFF");
    private int waveOffset = 0;
    private WaveAnimator waveAnimator;
    private WaveView waveView;
    private int screenWidth, screenHeight;

    /**
     * Ends the activity on message 1004, which is posted 30 seconds after onCreate and removed
     * once a tracked face is handled. The result code 252 lets the caller tell a timeout apart
     * from the RESULT_OK results of finishWithSuccess and finishWithError.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1004:
                    Intent intent = new Intent();
                    intent.putExtra("code", 0);
                    intent.putExtra("data", "time out");
                    FaceDetectActivity.this.setResult(252, intent);
                    FaceDetectActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * All request parameters are read from the launching intent before initDetection, because the
     * listeners and upload methods read these fields later; base_url is prefixed to each endpoint
     * path and pub_key is handed to Crypto.encrypt for the token request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_detected);


        prefs = getSharedPreferences(FaceConfig.prefsName, MODE_PRIVATE);
        type = getIntent().getStringExtra("type");
        userId = getIntent().getStringExtra("userId");
        tenantId = getIntent().getStringExtra("tenantId");
        sysId = getIntent().getStringExtra("sysId");
        groupId = getIntent().getStringExtra("group_id");
        userInfo = getIntent().getStringExtra("user_info");
        baseUrl = getIntent().getStringExtra("base_url");
        pubKey = getIntent().getStringExtra("pub_key");
        // Created before initDetection, which attaches the camera source, the listeners and the
        // region preprocessor to this manager.
        detectManager = new FaceDetectManager(this);
        // The screen size must be known before startDetection builds the detect region from it.
        measureScreen();
        initDetection();
        handler = new WeakActivityHandler(this);
        // After 500 ms, message 1001 makes the camera layout invisible; the weak handler drops the
        // message if the activity is gone.
        handler.sendEmptyMessageDelayed(1001, 500);
        // Starts the 30 s timeout. handleTrackedFace cancels it when a face is handed off;
        // otherwise timeoutHandler finishes with code 252.
        timeoutHandler.sendEmptyMessageDelayed(1004, 30000);
    }

    /**
     * Holds the activity through a WeakReference, so a pending delayed message does not keep a
     * finished activity reachable; a message is ignored once the reference has been cleared.
     */
    private static class WeakActivityHandler extends Handler {
        private WeakReference<FaceDetectActivity> activityRef;

        public WeakActivityHandler(FaceDetectActivity activity) {
            activityRef = new WeakReference<FaceDetectActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            FaceDetectActivity activity = activityRef.get();
            if (activity == null || msg == null) {
                return;
            }
            switch (msg.what) {
                case 1001:
                    activity.hideCamera();
                    break;
                case 1002:
                    activity.resumed = true;
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Stores the display size in pixels. In portrait only the width sizes the detect square; in
     * landscape both dimensions are used.
     */
    private void measureScreen() {
        WindowManager wm = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
    }

    /**
     * Wires the camera, listeners and views in an order that matters. The preview view and image
     * source are attached before anything starts. Detection waits for the global layout pass,
     * because the face circle's rectangle is only known after layout. Tracker thresholds are set
     * at the end, which is still before that pass.
     */
    private void initDetection() {
        cameraLayout = findViewById(R.id.camera_layout);
        previewView = (PreviewView) findViewById(R.id.preview_view);
        faceRoundView = (FaceRoundView) findViewById(R.id.rect_view);
        cameraSource = new CameraImageSource(this);
        // 设置预览视图
        cameraSource.setPreviewView(previewView);
        detectManager.setImageSource(cameraSource);

        // Turns each detection callback into a tip string and the faceReady flag. For type 0 the
        // first face is judged here; other known types map to fixed tip strings, and unknown types
        // clear the tip. Nothing runs while an upload is in progress.
        detectManager.setOnFaceDetectListener(new FaceDetectManager.OnFaceDetectListener() {
            @Override
            public void onDetectFace(int type, final FaceInfo[] faceInfos, ImageFrame frame) {
                if (uploading) {
                    return;
                }
                final String message;
                if (type == 0) {
                    String st = "";
                    // Only the first face is judged. If the array is present but its first entry
                    // is null, st stays empty and faceReady keeps its previous value; a null array
                    // is handled by the reset at the end of this callback.
                    if (faceInfos != null && faceInfos[0] != null) {
                        int zoomPass = 1, posePass = 1;
                        FaceInfo faceInfo = faceInfos[0];
                        if (faceInfo != null && frame != null) {
                            // Face width is compared with the frame width. For a 640-pixel frame,
                            // a face 576 or wider gets the zoom-out tip, one 256 or narrower gets
                            // the zoom-in tip, and anything in between passes.
                            if (faceInfo.mWidth >= 0.9 * frame.getWidth()) {
                                st = getResources().getString(R.string.detect_zoom_out);
                                zoomPass = 0;
                            } else if (faceInfo.mWidth <= 0.4 * frame.getWidth()) {
                                st = getResources().getString(R.string.detect_zoom_in);
                                zoomPass = 0;
                            } else {
                                zoomPass = 1;
                            }
                        } else {
                            zoomPass = 0;
                        }
                        if (faceInfo != null) {
                            // headPose[0] must stay strictly inside ±10, so 10 or -10 already
                            // fails. A later failing check overwrites st, so the yaw tip replaces
                            // the pitch and size tips.
                            if (faceInfo.headPose[0] >= 10) {
                                st = getResources().getString(R.string.detect_head_up);
                                posePass = 0;
                            } else if (faceInfo.headPose[0] <= -10) {
                                st = getResources().getString(R.string.detect_head_down);
                                posePass = 0;
                            } else {
                                posePass = 1;
                            }
                            // The yaw test on headPose[1] clears zoomPass rather than posePass;
                            // with either flag at zero faceReady stays false, so a turned head
                            // still blocks the hand-off.
                            if (faceInfo.headPose[1] >= 10) {
                                st = getResources().getString(R.string.detect_head_left);
                                zoomPass = 0;
                            } else if (faceInfo.headPose[1] <= -10) {
                                st = getResources().getString(R.string.detect_head_right);
                                zoomPass = 0;
                            }
                            // Worked case: with a frame 640 wide, a face width of 300, pitch 3 and
                            // yaw -4, both flags stay 1 and faceReady becomes true.
                            if (zoomPass != 0 && posePass != 0) {
                                faceReady = true;
                            } else {
                                faceReady = false;
                            }
                        }
                    }

                    message = st;
                } else if (type == 1) {
                    // Non-zero types map to fixed tip strings and never change faceReady; types 6
                    // and 7 share one tip and also put the circle in its face-missing state below.
                    message = getResources().getString(R.string.detect_head_up);
                } else if (type == 2) {
                    message = getResources().getString(R.string.detect_head_down);
                } else if (type == 3) {
                    message = getResources().getString(R.string.detect_head_left);
                } else if (type == 4) {
                    message = getResources().getString(R.string.detect_head_right);
                } else if (type == 5) {
                    message = getResources().getString(R.string.detect_low_light);
                } else if (type == 6) {
                    message = getResources().getString(R.string.detect_face_in);
                } else if (type == 7) {
                    message = getResources().getString(R.string.detect_face_in);
                } else if (type == 10) {
                    message = getResources().getString(R.string.detect_keep);
                } else if (type == 11) {
                    message = getResources().getString(R.string.detect_occ_right_eye);
                } else if (type == 12) {
                    message = getResources().getString(R.string.detect_occ_left_eye);
                } else if (type == 13) {
                    message = getResources().getString(R.string.detect_occ_nose);
                } else if (type == 14) {
                    message = getResources().getString(R.string.detect_occ_mouth);
                } else if (type == 15) {
                    message = getResources().getString(R.string.detect_right_contour);
                } else if (type == 16) {
                    message = getResources().getString(R.string.detect_left_contour);
                } else if (type == 17) {
                    message = getResources().getString(R.string.detect_chin_contour);
                } else {
                    message = "";
                }

                // A face counts as new when its face_id differs from the previous callback's, for
                // example ids 5 then 7, and the overlays are then hidden so the success mark is
                // not left over a different face. With no face data the flag stays true, which
                // also hides them.
                boolean isNewFace = true;
                if (faceInfos != null && faceInfos[0] != null) {
                    Log.d("DetectLogin", "face id is:" + faceInfos[0].face_id);
                    isNewFace = faceInfos[0].face_id != lastFaceId;
                    lastFaceId = faceInfos[0].face_id;
                }
                if (isNewFace) {
                    setWaveVisible(false);
                    setSuccessVisible(false);
                }
                if (!faceReady || type != 0) {
                    if (isNewFace) {
                        setWaveVisible(false);
                        setSuccessVisible(false);
                    }
                }
                // The circle is drawn in its face-missing state for types 6 and 7 and for any
                // negative type.
                if (type != 6 && type != 7 && type >= 0) {
                    faceRoundView.setFaceMissing(false);
                } else {
                    faceRoundView.setFaceMissing(true);
                }
                // The tip goes through the tipText field because the UI runnable reads it later; a
                // newer callback may overwrite it before that runnable runs.
                tipText = message;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Tip text changes at most once per 1000 ms so it does not flicker between
                        // frames. The ready state bypasses this throttle: it clears the text and
                        // shows the success mark and the wave.
                        if (System.currentTimeMillis() - lastTipTime > 1000) {
                            nameTextView.setText(tipText);
                            lastTipTime = System.currentTimeMillis();
                        }
                        if (faceReady && type == 0) {
                            nameTextView.setText("");
                            setSuccessVisible(true);
                            setWaveVisible(true);

                        }
                    }
                });
                // A callback with no faces clears faceReady, so the tracker cannot hand off a face
                // that was judged in an earlier frame.
                if (faceInfos == null) {
                    faceReady = false;
                }
            }
        });

        // A tracked face goes to handleTrackedFace only when both the tracker's own criteria and
        // this activity's faceReady hold; faceReady is then reset, so another passing frame is
        // required before the next hand-off.
        detectManager.setOnTrackListener(new FaceFilter.OnTrackListener() {
            @Override
            public void onTrack(FaceFilter.TrackedModel trackedModel) {
                if (trackedModel.meetCriteria() && faceReady) {
                    FaceDetectActivity.this.handleTrackedFace(trackedModel);
                    faceReady = false;
                }
            }
        });

        // 申请摄像头权限
        cameraSource.getCameraControl().setPermissionCallback(new PermissionCallback() {
            @Override
            public boolean onRequestPermission() {
                // Request code 100 must match the case in onRequestPermissionsResult, which starts
                // the camera once access is granted.
                ActivityCompat
                        .requestPermissions(
                                FaceDetectActivity.this,
                                new String[] {Manifest.permission.CAMERA}, 100);
                return true;
            }
        });
        // Detection starts only after the first layout, when getFaceRoundRect can return the drawn
        // circle; the listener removes itself so startDetection runs only once.
        faceRoundView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                startDetection();
                faceRoundView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        cameraSource.getCameraControl().setPreviewView(previewView);

        detectManager.addPreProcessor(regionProcessor);

        // 设置预览画面缩放模式
        final boolean isPortrait = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        // In portrait the preview fits the width and in landscape it fits the height, just as
        // startDetection sizes the detect square from screenWidth in portrait and screenHeight in
        // landscape.
        if (isPortrait) {
            previewView.setScaleType(PreviewView.ScaleType.FIT_WIDTH);
        } else {
            previewView.setScaleType(PreviewView.ScaleType.FIT_HEIGHT);
        }
        // 获取屏幕旋转方向
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // Gives the camera control the current display rotation so it can orient the preview.
        cameraSource.getCameraControl().setDisplayOrientation(rotation);

        nameTextView = (TextView) findViewById(R.id.name_text_view);

        closeView = (ImageView) findViewById(R.id.closeIv);

        // Closing this way sets no result, so the caller receives the default canceled result.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceDetectActivity.this.finish();
            }
        });

        successImage = (ImageView) findViewById(R.id.success_image);
        // Positions the success image once, centred horizontally on the face circle and straddling
        // its top edge: with centerX 540, top 300 and a width of 100, the margins come out as 490
        // and 250. The tag marks the layout as done, and the image stays hidden until
        // setSuccessVisible shows it.
        successImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (successImage.getTag() == null) {
                    Rect rect = faceRoundView.getFaceRoundRect();
                    RelativeLayout.LayoutParams layoutParams
                            = (RelativeLayout.LayoutParams) successImage.getLayoutParams();
                    int successWidth = (int) getResources().getDimension(R.dimen.success_width);
                    layoutParams
                            .setMargins(rect.centerX() - successWidth / 2, rect.top - successWidth / 2, 0, 0);

                    successImage.setLayoutParams(layoutParams);

                    successImage.setTag("setlayout");
                }
                successImage.setVisibility(View.GONE);

                if (Build.VERSION.SDK_INT < 16) {
                    successImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    successImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // Runs in onCreate, so the tracker thresholds are in place before the layout listener
        // calls startDetection.
        configureFaceTracker();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera starts only when the first grant result is granted; an empty or denied result
        // shows the settings dialog instead.
        switch (requestCode) {
            case 100: {
                // 摄像头权限申请
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 用户授予了权限
                    cameraSource.getCameraControl().start();
                } else {
                    showPermissionDialog();
                }

            }
            break;
        }
    }

    // 提示用户权限被禁用
    private void showPermissionDialog() {
        // The dialog cannot be dismissed by tapping outside it. Cancel only closes it, while
        // Settings opens this app's details page so camera access can be turned on there.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setTitle(helpTitle);
        builder.setMessage(permissionMessage);
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(settingsText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse(
                        "package:" + FaceDetectActivity.this.getPackageName()));
                startActivity(intent);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    // 在人脸框位置添加波浪动画视图
    private void showWaveView(Rect rect) {
        // Adds a new WaveView the size of the circle rect, pinned to the root's top-left and
        // offset by rect.left and rect.top so it lies over the circle. It is created only from
        // startDetection, and until then waveView and waveAnimator are null, which is why the
        // visibility helpers check waveView.
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root_view);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rect.width(), rect.height());
        layoutParams.setMargins(rect.left, rect.top, rect.left, rect.top);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        waveView = new WaveView(this);
        root.addView(waveView, layoutParams);
        waveAnimator = new WaveAnimator(waveView);
        waveView.setShapeType(WaveView.ShapeType.CIRCLE);
        waveView.setWaveColor(Color.parseColor("#28FFFFFF"), Color.parseColor("#3cFFFFFF"));
        waveColor = Color.parseColor("#28f16d7a");
        waveView.setBorder(waveOffset, waveColor);
    }

    // 隐藏摄像头
    private void hideCamera() {
        // INVISIBLE keeps the camera layout's space in the layout, unlike GONE.
        cameraLayout.setVisibility(View.INVISIBLE);
    }

    // 保证在合适的亮度
    private void ensureBrightness() {
        // Raises screen brightness to 200 when it is lower and leaves a brighter setting
        // untouched.
        if (BrightnessUtils.getBrightness(this) < 200) {
            BrightnessUtils.setBrightness(this, 200);
        }
    }

    // 设置人脸识别器
    private void configureFaceTracker() {
        // The Euler-angle limit of 10 on each axis matches the ±10 head-pose checks in the detect
        // listener; brightness is adjusted after the tracker is set up.
        FaceSDKManager.getInstance().getFaceTracker(this).set_min_face_size(200);
        FaceSDKManager.getInstance().getFaceTracker(this).set_isCheckQuality(true);
        FaceSDKManager.getInstance().getFaceTracker(this)
                .set_eulur_angle_thr(10, 10, 10);
        FaceSDKManager.getInstance().getFaceTracker(this).set_isVerifyLive(true);
        FaceSDKManager.getInstance().getFaceTracker(this).set_notFace_thr(0.2f);
        FaceSDKManager.getInstance().getFaceTracker(this).set_occlu_thr(0.5f);
        ensureBrightness();
    }

    // 开始检测
    private void startDetection() {
        // Builds the detect region from the circle rect and the screen size, then starts the
        // manager and adds the wave view. In portrait the region is a square of screenWidth minus
        // both margins, shifted so the circle sits centred in it: with width 1080, margin 40,
        // outMargin 20, a circle 800 wide and top 300, size is 1000, offset 100 and top 180,
        // giving the rect (20, 180, 980, 1160).
        Rect roundRect = faceRoundView.getFaceRoundRect();
        int margin;
        int outMargin;
        margin = getResources().getDimensionPixelOffset(
                R.dimen.preview_margin);
        outMargin = getResources().getDimensionPixelOffset(R.dimen.detect_out);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            final int size = screenWidth - margin * 2;
            final int offset = (size - roundRect.width()) / 2;
            final int top = roundRect.top - offset - margin + outMargin;
            RectF detectedRect = new RectF(outMargin, top, size - outMargin,
                    size + top - outMargin);
            regionProcessor.setDetectedRect(detectedRect);

        } else {
            // Landscape uses a square the height of the screen, centred horizontally and inset by
            // outMargin at the sides: for 1920 by 1080 with outMargin 20 it spans 440 to 1480
            // across and 0 to 1080 down.
            RectF detectedRect = new RectF(screenWidth / 2 - screenHeight / 2 + outMargin, 0,
                    screenWidth / 2 + screenHeight / 2 - outMargin,
                    screenHeight);
            regionProcessor.setDetectedRect(detectedRect);
        }
        detectManager.start();
        showWaveView(roundRect);

    }

    /**
     * Stops detection and records stopped so that onResume restarts it. The overlays are hidden
     * and the wave animation cancelled, guarded by a null check because the wave view exists only
     * after startDetection.
     */
    @Override
    protected void onStop() {
        super.onStop();
        detectManager.stop();
        stopped = true;
        setSuccessVisible(false);
        if (waveView != null) {
            waveView.setVisibility(View.GONE);
            waveAnimator.cancel();
        }
    }

    /**
     * Uploads at most once per activity. uploading is set before any work, and only the first
     * non-leave event (detectCount 1) compresses the face bitmap into a temporary JPEG, saves a
     * separate head_tmp.jpg copy, and passes the JPEG to verifyFace or loginFace by type; any
     * other type sends nothing. A handled non-leave event cancels the timeout, and an IOException
     * ends the activity with the exception text. A leave event that arrives while nothing is
     * uploading only hides the overlays and sets uploading back to false.
     */
    private void handleTrackedFace(FaceFilter.TrackedModel trackedModel) {
        if (uploading) {
            Log.d("zhangsan", "is uploading");
            return;
        }
        uploading = true;
        if (trackedModel.getEvent() != FaceFilter.Event.OnLeave) {
            detectCount++;
            timeoutHandler.removeMessages(1004);
            try {
                if (detectCount == 1) {
                    Bitmap bitmap = trackedModel.getFace();
                    final File file = File.createTempFile("" + UUID.randomUUID().toString(), ".jpg");
                    ImageUtils.compressToFile(bitmap, file, 200, 200);
                    long start = System.currentTimeMillis();
                    ImageStorage.save(FaceDetectActivity.this, bitmap, "head_tmp.jpg");
                    long saveTime = System.currentTimeMillis() - start;
                    Log.d("face_", "save pic use time = " + saveTime);
                    if ("verify".equals(type)) {
                        verifyFace(file);
                    } else if ("login".equals(type)) {
                        loginFace(file);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                finishWithError(e.toString());
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else {
            setSuccessVisible(false);
            setWaveVisible(false);
            uploading = false;
        }

    }

    /**
     * Both finishers return RESULT_OK, so the caller tells success from failure by the code extra,
     * 1 here and 0 in finishWithError; data holds the server JSON or the error text.
     */
    private void finishWithSuccess(String message) {
        Intent intent = new Intent();
        intent.putExtra("code", 1);
        intent.putExtra("data", message);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Used for network failures, rejected responses and local exceptions.
     */
    private void finishWithError(String message) {
        Intent intent = new Intent();
        intent.putExtra("code", 0);
        intent.putExtra("data", message);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Posts the change to the UI thread so the detection callbacks can call it; it does nothing
     * until showWaveView has created the view.
     */
    private void setWaveVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    if (waveView != null) {
                        waveView.setVisibility(View.VISIBLE);
                        waveAnimator.start();
                    }
                } else {
                    if (waveView != null) {
                        waveView.setVisibility(View.GONE);
                        waveAnimator.cancel();
                    }

                }

            }
        });
    }

    /**
     * Removes the temporary upload image; a null or already deleted file is ignored.
     */
    private void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Only the wave is stopped here; detection keeps running until onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (waveView != null) {
            waveAnimator.cancel();
            waveView.setVisibility(View.GONE);
        }
    }

    /**
     * The detect manager is restarted only after an onStop; on the first resume after onCreate,
     * the layout listener starts it instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (stopped) {
            detectManager.start();
            stopped = false;
        }
    }

    /**
     * Hiding uses INVISIBLE so the image keeps its laid-out space, and the change is posted to the
     * UI thread so the detection callbacks can call it.
     */
    private void setSuccessVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                successImage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });

    }

    /**
     * Enrolls the face. With a cached token it posts the image to the verify endpoint; when status
     * is 1 and the first result's faceliveness score exceeds the fixed threshold, it posts the
     * image again to the add-face endpoint with action_type replace. Without a cached token it
     * first posts the encrypted auth text to the token endpoint, caches the returned accesstoken,
     * and then runs the same two steps. A 401 statusCode on the cached-token path drops the token
     * and calls verifyFace again, which then takes the token path.
     */
    private void verifyFace(final File file) {
        final long startTime = System.currentTimeMillis();
        Log.d("face_", "token time = " + startTime);
        // The token is cached per user, tenant and system; an empty string means no token is
        // cached.
        String token = prefs.getString(buildPrefKey(userId, tenantId, sysId), "");
            if (TextUtils.isEmpty(token)) {
                ApiClient apiClient = ApiClient.create(this, baseUrl + FaceConfig.tokenPath);
                HashMap<String, String> headers = new HashMap<>();
                HashMap<String, String> params = new HashMap<>();
                long currentTime = System.currentTimeMillis();
                // The auth text joins the three ids and the current millis with semicolons, as in
                // u1;t1;s1; followed by the millis, and is encrypted with pub_key. If encryption
                // fails, the temp file is removed and the activity ends with the exception text.
                String authText = userId + ";" + tenantId + ";" + sysId + ";" + currentTime;
                String auth = "";
                try {
                    auth = new String(Crypto.encrypt(authText, pubKey));
                } catch (Exception e) {
                    e.printStackTrace();
                    deleteFile(file);
                    finishWithError(e.toString());
                    return;
                }
                params.put("authtext", auth);
                apiClient.post(headers, params, true, new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        final long startTime2 = System.currentTimeMillis();
                        long sb = System.currentTimeMillis() - startTime;
                        Log.d("face_", "token use time = " + sb);
                        String url = baseUrl + FaceConfig.faceVerifyPath;
                        ApiClient apiClient = ApiClient.create(FaceDetectActivity.this, url);
                        HashMap<String, String> headers = new HashMap<>();
                        HashMap<String, String> params = new HashMap<>();
                        // optString gives an empty string when accesstoken is missing; that empty
                        // value is still cached, and an empty cache entry makes the next call
                        // fetch a token again.
                        String accessToken = jsonObject.optString("accesstoken");
                        headers.put("accesstoken", accessToken);
                        prefs.edit()
                                .putString(buildPrefKey(userId, tenantId, sysId), accessToken)
                                .apply();
                        params.put("accesstoken", accessToken);
                        params.put("max_face_num", "1");
                        params.put("face_fields", "qualities,faceliveness");
                        params.put("image", ImageUtils.toBase64(file));
                        Log.d("face_", "image size = " + file.length());
                        apiClient.post(headers, params, false, new ApiCallback() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                final long startTime3 = System.currentTimeMillis();
                                long sb = startTime3 - startTime2;
                                Log.d("face_", "upload use time = " + sb);
                                // Only status 1 together with a liveness score above the threshold
                                // continues to enrollment; any other response ends the activity
                                // with the response text as the error.
                                if (jsonObject != null && jsonObject.optInt("status") == 1) {
                                    JSONArray result = jsonObject.optJSONArray("result");
                                    JSONObject jsonFace = result == null ? null : result.optJSONObject(0);
                                    if (jsonFace != null && jsonFace.optDouble("faceliveness") > 0.834963) {
                                        String url = baseUrl + FaceConfig.addFacePath;
                                        ApiClient apiClient = ApiClient.create(FaceDetectActivity.this, url);
                                        HashMap<String, String> headers = new HashMap<>();
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("uid", userId);
                                        params.put("user_info", userInfo);
                                        headers.put("accesstoken", accessToken);
                                        params.put("group_id", groupId);
                                        // The add-face request reuses the same temp file and
                                        // token; uid, user_info and group_id come from the intent.
                                        params.put("action_type", "replace");
                                        params.put("accesstoken", accessToken);
                                        params.put("image", ImageUtils.toBase64(file));
                                        apiClient.post(headers, params, false, new ApiCallback() {
                                            @Override
                                            public void onSuccess(JSONObject jsonObject) {
                                                deleteFile(file);
                                                Log.d("FaceDetectActivity", jsonObject.toString());
                                                finishWithSuccess(jsonObject.toString());
                                            }

                                            @Override
                                            public void onFailure(String error) {
                                                deleteFile(file);
                                                Log.d("FaceDetectActivity", "error " + error);
                                                finishWithError(error);
                                            }
                                        });
                                    } else {
                                        deleteFile(file);
                                        Log.d("FaceDetectActivity", "error " + jsonObject.toString());
                                        finishWithError(jsonObject.toString());
                                    }

                                } else {
                                    Log.d("FaceDetectActivity", "error " + jsonObject.toString());
                                    finishWithError(jsonObject.toString());
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                finishWithError(error);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String error) {
                        deleteFile(file);
                        Log.d("FaceDetectActivity", "token error " + error);
                        finishWithError(error);
                    }
                });
            } else {
                String url = baseUrl + FaceConfig.faceVerifyPath;
                ApiClient apiClient = ApiClient.create(this, url);
                HashMap<String, String> headers = new HashMap<>();
                HashMap<String, String> params = new HashMap<>();
                headers.put("accesstoken", token);
                params.put("accesstoken", token);
                params.put("max_face_num", "1");
                params.put("face_fields", "qualities,faceliveness");
                params.put("image", ImageUtils.toBase64(file));
                Log.d("face_", "image size = " + file.length());
                apiClient.post(headers, params, false, new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        long startTime2 = System.currentTimeMillis();
                        long sb = startTime2 - startTime;
                        Log.d("face_", "upload use time = " + sb);
                        if (jsonObject != null && jsonObject.optInt("status") == 1) {
                            JSONArray result = jsonObject.optJSONArray("result");
                            JSONObject jsonFace = result == null ? null : result.optJSONObject(0);
                            if (jsonFace != null && jsonFace.optDouble("faceliveness") > 0.834963) {
                                String url2 = baseUrl + FaceConfig.addFacePath;
                                ApiClient apiClient2 = ApiClient.create(FaceDetectActivity.this, url2);
                                HashMap<String, String> headers2 = new HashMap<>();
                                HashMap<String, String> params2 = new HashMap<>();
                                params2.put("uid", userId);
                                params2.put("user_info", userInfo);
                                headers2.put("accesstoken", token);
                                params2.put("group_id", groupId);
                                params2.put("action_type", "replace");
                                params2.put("accesstoken", token);
                                params2.put("image", ImageUtils.toBase64(file));
                                apiClient2.post(headers2, params2, false, new ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        Log.d("FaceDetectActivity", jsonObject.toString());
                                        // A 401 from the add-face step also drops the cached token
                                        // and reruns verifyFace from the start, so the image is
                                        // verified again with a fresh token; the temp file is kept
                                        // for that retry.
                                        if (jsonObject != null && jsonObject.optInt("statusCode") == 401) {
                                            prefs.edit()
                                                    .remove(buildPrefKey(userId, tenantId, sysId))
                                                    .apply();
                                            verifyFace(file);
                                        } else {
                                            deleteFile(file);
                                            finishWithSuccess(jsonObject.toString());
                                        }


                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        deleteFile(file);
                                        Log.d("FaceDetectActivity", "error " + error);
                                        finishWithError(error);
                                    }
                                });
                            } else {
                                deleteFile(file);
                                Log.d("FaceDetectActivity", "error " + jsonObject.toString());
                                finishWithError(jsonObject.toString());
                            }

                        } else if (jsonObject != null && jsonObject.optInt("statusCode") == 401) {
                            // A 401 from the verify step clears the token in the same way. apply
                            // updates the in-memory preferences at once, so the recursive call
                            // reads an empty token and requests a new one.
                            prefs.edit()
                                    .remove(buildPrefKey(userId, tenantId, sysId))
                                    .apply();
                            verifyFace(file);
                        } else {
                            Log.d("FaceDetectActivity", "error " + jsonObject.toString());
                            finishWithError(jsonObject.toString());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        finishWithError(error);
                    }
                });
            }

    }

    /**
     * Checks the face against the user's group: one post to the verify path with uid, group_id and
     * a faceliveness request, preceded by a token fetch that caches the token when none is cached.
     * The returned JSON goes back as a success with code 1 for the caller to judge. The one
     * exception is a 401 when a cached token was used: that token is dropped and the check is
     * retried through the token request.
     */
    private void loginFace(final File file) {
        String token = prefs.getString(buildPrefKey(userId, tenantId, sysId), "");
        final long startTime = System.currentTimeMillis();
        Log.d("face_", "token time = " + startTime);
        if (TextUtils.isEmpty(token)) {
            ApiClient apiClient = ApiClient.create(this, baseUrl + FaceConfig.tokenPath);
            HashMap<String, String> headers = new HashMap<>();
            HashMap<String, String> params = new HashMap<>();
            long currentTime = System.currentTimeMillis();
            String authText = userId + ";" + tenantId + ";" + sysId + ";" + currentTime;
            String auth = "";
            try {
                auth = new String(Crypto.encrypt(authText, pubKey));
            } catch (Exception e) {
                e.printStackTrace();
                deleteFile(file);
                finishWithError(e.toString());
                return;
            }
            params.put("authtext", auth);
            apiClient.post(headers, params, true, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    final long startTime2 = System.currentTimeMillis();
                    long sb = startTime2 - startTime;
                    Log.d("face_", "token use time = " + sb);
                    // The fresh token is cached before the check, so later calls skip the token
                    // request.
                    String url = baseUrl + FaceConfig.verifyPath;
                    ApiClient apiClient = ApiClient.create(FaceDetectActivity.this, url);
                    HashMap<String, String> headers = new HashMap<>();
                    HashMap<String, String> params = new HashMap<>();
                    headers.put("accesstoken", jsonObject.optString("accesstoken"));
                    prefs.edit()
                            .putString(buildPrefKey(userId, tenantId, sysId), jsonObject.optString("accesstoken"))
                            .apply();
                    params.put("uid", userId);
                    params.put("group_id", groupId);
                    params.put("accesstoken", jsonObject.optString("accesstoken"));
                    params.put("ext_fields", "faceliveness");
                    params.put("image", ImageUtils.toBase64(file));
                    Log.d("face_", "image size = " + file.length());
                    apiClient.post(headers, params, false, new ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            final long startTime3 = System.currentTimeMillis();
                            long sb = startTime3 - startTime2;
                            Log.d("face_", "upload use time = " + sb);
                            deleteFile(file);
                            Log.d("FaceDetectActivity", jsonObject.toString());
                            finishWithSuccess(jsonObject.toString());
                        }

                        @Override
                        public void onFailure(String error) {
                            deleteFile(file);
                            Log.d("FaceDetectActivity", "error " + error);
                            finishWithError(error);

                        }
                    });
                }

                @Override
                public void onFailure(String error) {
                    deleteFile(file);
                    Log.d("FaceDetectActivity", "token error " + error);
                    finishWithError(error);
                }
            });
        } else {
            String url = baseUrl + FaceConfig.verifyPath;
            ApiClient apiClient = ApiClient.create(this, url);
            HashMap<String, String> headers = new HashMap<>();
            HashMap<String, String> params = new HashMap<>();
            headers.put("accesstoken", token);
            params.put("accesstoken", token);
            params.put("uid", userId);
            params.put("group_id", groupId);
            params.put("ext_fields", "faceliveness");
            params.put("image", ImageUtils.toBase64(file));
            Log.d("face_", "image size = " + file.length());
            apiClient.post(headers, params, false, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    long startTime2 = System.currentTimeMillis();
                    long sb = startTime2 - startTime;
                    Log.d("face_", "upload use time = " + sb);
                    Log.d("FaceDetectActivity", jsonObject.toString());
                    // The retry uses the same file, so the file is deleted only once a final
                    // response arrives.
                    if (jsonObject != null && jsonObject.optInt("statusCode") == 401) {
                        prefs.edit()
                                .remove(buildPrefKey(userId, tenantId, sysId))
                                .apply();
                        loginFace(file);
                    } else {
                        deleteFile(file);
                        finishWithSuccess(jsonObject.toString());
                    }
                }

                @Override
                public void onFailure(String error) {
                    deleteFile(file);
                    Log.d("FaceDetectActivity", "error " + error);
                    finishWithError(error);
                }
            });
        }
    }

    /**
     * Joins the ids with underscores, so u1, t1 and s1 give u1_t1_s1; a null id becomes the text
     * null in the key.
     */
    private String buildPrefKey(String userId, String tenantId, String sysId) {
        return userId + "_" + tenantId + "_" + sysId;
    }
}
