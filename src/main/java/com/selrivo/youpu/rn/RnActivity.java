/*
 * Hosts one React Native module, chosen by intent extras, inside a native activity, and bridges
 * native screen results back to JavaScript. onCreate builds a ReactInstanceManager that the
 * lifecycle, back-key and menu-key handlers then forward to. Map-picker results become a JSON
 * event. Picked or captured images are gathered in uploadParts and handed to a background upload
 * job. A Jmodel arriving over EventBus is sent to JavaScript as an event, and the pending upload
 * state is reset. For a camera result to be used, setPhotoPath must be called before the camera
 * returns with request 37121.
 */
package com.selrivo.youpu.rn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.qiuxiang.react.amap3d.AMap3DPackage;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.jobs.UploadFileJob;
import com.galnovex.chaoke.base.esn.manager.JobManagerWrapper;
import com.galnovex.chaoke.base.esn.task.ExtraNameValuePair;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.selrivo.youpu.YouPuReactPackage;
import com.selrivo.youpu.rn.codepush.CodePushReactPackage;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RnActivity extends MFragmentActivity implements DefaultHardwareBackBtnHandler {

    /**
     * Left null when onCreate finishes early, so each lifecycle and key handler checks it before
     * forwarding.
     */
    private ReactInstanceManager mReactInstanceManager;

    private String bundleName;
    private String moduleName;

    /**
     * Must be set before the camera activity returns. Request 37121 ignores the result while this
     * is null.
     */
    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    private String photoPath = null;

    /**
     * Pending upload entries, one list of name/value pairs per file. It is cleared once its
     * entries are queued for upload, and when a Jmodel event arrives.
     */
    private List<List<ExtraNameValuePair>> uploadParts = new ArrayList<>();

    /**
     * onCreate reads the three extras back under the same keys. The extra bundle becomes the React
     * module's initial properties.
     */
    public static void launch(Context context, String bundleName, String moduleName, Bundle extra) {
        Intent i = new Intent(context, RnActivity.class);
        i.putExtra("react_bundle_asset_name", bundleName);
        i.putExtra("react_module_name", moduleName);
        i.putExtra("react_bundle_extra", extra);
        // Without overlay permission, the settings screen is opened instead of this activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(context)) {
            // The package URI opens the overlay setting for this app only. In this branch the
            // activity intent i is built but not started.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } else
            context.startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ReactRootView mReactRootView = new ReactRootView(this);

        setContentView(mReactRootView);
        Intent intent = getIntent();
        // The suffix is appended before the emptiness check, so bundleName is never empty; a
        // missing asset name yields "null.bundle". Only an empty or missing module name makes the
        // activity finish.
        bundleName = intent.getStringExtra("react_bundle_asset_name") + ".bundle";
        moduleName = intent.getStringExtra("react_module_name");
        Bundle extra = intent.getBundleExtra("react_bundle_extra");

        if (!TextUtils.isEmpty(bundleName)
                && !TextUtils.isEmpty(moduleName)) {
            // The JS bundle file comes from CodePush for this bundle name. Developer support is
            // enabled only in debuggable builds, and the instance starts in the RESUMED state.
            mReactInstanceManager = ReactInstanceManager.builder()
                    .setApplication(getApplication())
                    .setBundleAssetName(bundleName)
                    .setJSMainModuleName("index.android")
                    .addPackage(new MainReactPackage())
                    .addPackage(new YouPuReactPackage())
                    .addPackage(new AMap3DPackage())
                    .addPackage(new CodePushReactPackage(
                            "YOUR_CODEPUSH_DEPLOYMENT_KEY", this))
                    .setJSBundleFile(CodePushReactPackage.getJSBundleFile(bundleName))
                    .setUseDeveloperSupport(
                            (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                    .setInitialLifecycleState(LifecycleState.RESUMED)
                    .build();
            mReactRootView.startReactApplication(mReactInstanceManager, moduleName, extra);
            // This is the only registration, so Jmodel events reach onEventMainThread only after a
            // successful start.
            EventBus.getDefault().register(this);
        } else
            finish();
    }

    /**
     * React calls this when JavaScript does not handle back. It calls super directly, because
     * calling onBackPressed here would hand the key to React again.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mReactInstanceManager != null) {
            // The host is told it is gone before the instance is torn down.
            mReactInstanceManager.onHostDestroy();
            mReactInstanceManager.destroy();
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back goes to React first. If JavaScript does not consume it, React calls
        // invokeDefaultOnBackPressed.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Menu or volume-down opens the React developer menu. The key is consumed whenever a
        // manager exists.
        if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the map picker. Results that are not RESULT_OK send nothing.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    // With no data, a plain string is sent on the same event name instead of JSON.
                    sendEvent("Esn_Choose_Map_Result_Notification", "choose map data found");
                } else {
                    String addrStr = data.getStringExtra("addrstr");
                    // Missing coordinates default to -1 rather than failing.
                    double latitude = data.getDoubleExtra("latitude", -1);
                    double longtitude = data.getDoubleExtra("longitude", -1);
                    String subAddress = data.getStringExtra("subAddress");
                    JSONObject params = new JSONObject();
                    // JSONObject.put throws for NaN or infinite doubles. The partly filled object
                    // is still sent after the stack trace.
                    try {
                        params.put("address", addrStr);
                        params.put("subAddress", subAddress);
                        params.put("latitude", latitude);
                        params.put("longitude", longtitude);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendEvent("Esn_Choose_Map_Result_Notification", params.toString());
                }
            }
        } else if (requestCode == 37120) {
            // Request 37120 returns picked images. Only data is checked, not resultCode, and each
            // path becomes its own file_upload/listType entry.
            if (data != null) {
                String[] image_paths = data.getStringArrayExtra("all_path");
                for (String str : image_paths) {
                    List<ExtraNameValuePair> fs = new ArrayList<>();
                    fs.add(new ExtraNameValuePair("file_upload", str));
                    fs.add(new ExtraNameValuePair("listType", "1"));
                    uploadParts.add(fs);
                }
                // All images from one pick go into a single upload job.
                if (uploadParts != null && uploadParts.size() > 0) {
                    uploadFiles();
                }

            }
        } else if (requestCode == 37121) {
            // Request 37121 is the camera. The image is downscaled to screen size before upload.
            if (resultCode == Activity.RESULT_OK && photoPath != null) {
                Bitmap bitmap = BitmapUtils.getSmallBitmapForPath(this, photoPath,
                        DensityUtils.getScreenWidth(this), DensityUtils.getScreenHeight(this));
                try {
                    // Overwrites the captured file in place with the downscaled image. If
                    // compression fails, nothing is queued.
                    BitmapUtils.compressAndGenImage(bitmap, photoPath, Integer.MAX_VALUE);
                } catch (IOException e) {
                    ToastUtil.showShortToast(this, "图片压缩失败，请重新拍摄");
                    e.printStackTrace();
                    return;
                }
                List<ExtraNameValuePair> fs = new ArrayList<>();
                fs.add(new ExtraNameValuePair("file_upload", photoPath));
                fs.add(new ExtraNameValuePair("listType", "1"));
                uploadParts.add(fs);
                if (uploadParts != null && uploadParts.size() > 0) {
                    uploadFiles();
                }
                // Scanning registers the overwritten photo with the media store after the upload
                // is queued.
                MediaScannerConnection.scanFile(this, new String[]{photoPath}, null, null);
            }
        }
    }

    private void uploadFiles() {
        // The JSON payload is built before clearing, so clearing does not empty this job. The next
        // result then starts a new batch.
        UploadFileJob job = new UploadFileJob(GsonUtils.toJson(uploadParts));
        uploadParts.clear();
        JobManagerWrapper.getInstance().getJobManager().addJobInBackground(job);
    }

    /**
     * EventBus delivers on the main thread by this method-name convention. The model is sent to
     * JavaScript as JSON, and pending entries and the photo path are reset.
     */
    public void onEventMainThread(Jmodel model) {
        sendEvent("Esn_Get_Camera_Photo_Info_Notification", GsonUtils.toJson(model));
        uploadParts.clear();
        photoPath = "";
    }

    /**
     * Emits through RCTDeviceEventEmitter. JavaScript listeners subscribe by the event name, and
     * params arrive as a string.
     */
    public void sendEvent(String event, String params) {
        // Events sent before the React context exists are dropped; mReactInstanceManager stays
        // null if onCreate finished early.
        ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
        if (reactContext == null) {
            return;
        }
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, params);
    }
}
