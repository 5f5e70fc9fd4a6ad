/*
 * Gives React Native JavaScript access to native phone features: a server-issued code, map picking
 * and display, external navigation apps, media and file pickers, speech-to-text, contact profiles
 * and the phone's contact book. Results go back to JavaScript in two ways. Methods that answer at
 * once use the Callback argument, and asynchronous sources such as speech recognition emit device
 * events through sendBroadcastToRn. Many methods work through getCurrentActivity(), and the
 * pickers and map chooser deliver their results to that activity's onActivityResult, not to this
 * module. The location helper, location option and voice recognizer are created on first use and
 * kept in fields for later calls.
 */
package com.selrivo.youpu.rn;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.location.amap.helper.AmapLocationHelper;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.app.AppDataManager;
import com.selrivo.youpu.check.CameraHelper;
import com.selrivo.youpu.check.ContactHelper;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.attachment.CustomGalleryActivity;
import com.galnovex.chaoke.base.esn.attachment.MoreOptionClickListener;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.manager.PhoneContactManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GPSUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.util.VoiceRecognize;
import com.galnovex.chaoke.base.esn.view.ToolsPagerView;
import com.galnovex.chaoke.base.esn.vo.ContactUser;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.util.SystemTool;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CRM CLOUD RN 桥接
 */

public class CrmCloudModule extends ReactContextBaseJavaModule {
    /**
     * Created on the first getLocation call and reused afterwards. Its listener stops location
     * after each callback, so startLocation must run again for the next reading.
     */
    private AmapLocationHelper mAMapLocationHelper;
    /**
     * Created the first time microphone permission is granted in speechToText, then reused by
     * later calls.
     */
    private VoiceRecognize mVoiceRecognize;
    private AMapLocationClientOption mAMapLocationClientOption;

    public CrmCloudModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * JavaScript reaches this module under this name, so changing the string breaks every JS
     * caller.
     */
    @Override
    public String getName() {
        return "EsnCrmCloud";
    }

    /**
     * 获取code
     */
    @ReactMethod
    public void getEsnCode(final Callback callBack) {
        // The callback gets the code string on success, or an empty string when the response
        // cannot be parsed or its error_code is not "0". JS must treat empty as failure. Each
        // branch invokes the callback exactly once, which matches React Native's one-call limit
        // for callbacks.
        AppDataManager.getInstance().fetchQrCode(new MAsyncTask.OnTaskListener() {
            @Override
            public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String s) {
                // The TypeToken describes the data as a map of strings, which is the shape the
                // cast below relies on.
                Jmodel jmodel = GsonUtils.getJmodel(s, new TypeToken<Map<String, String>>() {
                }.getType());
                if (jmodel != null && jmodel.getError_code().equals("0")) {
                    Map<String, String> qrCodeMap = (Map<String, String>) jmodel.getData();
                    // If the response has no "code" key, null is passed to the callback.
                    String code = qrCodeMap.get("code");
                    callBack.invoke(code);
                } else {
                    callBack.invoke("");
                    if (null != jmodel) {
                        MLog.e("dxm", "get code error error_code: " + jmodel.getError_code() + " error_des: " + jmodel.getError_description());
                    }
                }

            }
        });
    }

    /**
     * 选择目的地
     */
    @ReactMethod
    public void chooseMap() {
        // Without an attached activity nothing happens, because the chosen place comes back
        // through that activity's result.
        if (null != getCurrentActivity()) {
            Bundle bundle = new Bundle();
            bundle.putInt("option_mode", 65536);
            DispatchManager.getInstance().dispatchEvent(DispatchAction.CHOOSE_MAP, getReactApplicationContext(), bundle, new IJumpCallBack() {
                @Override
                public void onJump(Intent intent) {
                    // The host activity must match request code 1 in onActivityResult to receive
                    // the chosen place.
                    getCurrentActivity().startActivityForResult(intent, 1);
                }
            });
        }
    }

    /**
     * 打开地图
     */
    @ReactMethod
    public void showMap(String addressMesage) {
        Bundle bundle = new Bundle();
        JSONObject jsonObject = null;
        // Input must be a JSON object string. Invalid JSON returns without opening anything, and
        // valid input is re-serialized before being passed as content.
        try {
            jsonObject = new JSONObject(addressMesage);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        bundle.putString("content", jsonObject.toString());
        DispatchManager.getInstance().dispatchEvent(DispatchAction.SHOW_MAP, getReactApplicationContext(), bundle, new IJumpCallBack() {
            @Override
            public void onJump(Intent intent) {
                // The current activity is read when the jump happens, so one must be attached at
                // that moment.
                getCurrentActivity().startActivity(intent);
            }
        });
    }

    /**
     * 获取地图应用
     */
    @ReactMethod
    public void getMapApps(Callback callBack) {
        // Always reports error_code "0" with a 1 or 0 flag per map app, and hasApple is fixed at
        // 0. For example, with only the Amap app installed the flags are hasGaoDe 1 and hasBaiDu
        // 0. The result is a JSON string that JS must parse.
        Jmodel jmodel = new Jmodel();
        jmodel.setError_code("0");
        Map<String, Integer> appMap = new HashMap<>();
        appMap.put("hasApple", 0);

        if (SystemTool.isAvilible(getReactApplicationContext(), "com.autonavi.minimap")) {
            appMap.put("hasGaoDe", 1);
        } else {
            appMap.put("hasGaoDe", 0);
        }

        if (SystemTool.isAvilible(getReactApplicationContext(), "com.baidu.BaiduMap")) {
            appMap.put("hasBaiDu", 1);
        } else {
            appMap.put("hasBaiDu", 0);
        }

        jmodel.setData(appMap);
        callBack.invoke(GsonUtils.toJson(jmodel));
    }

    /**
     * 导航
     */
    @ReactMethod
    public void beginNavigate(String navigate) {
        try {
            // Expects useApp (1 for the Amap app, 2 for the Baidu Maps app), longitude, latitude
            // and address. A missing useApp becomes 0 and matches no case, so nothing happens.
            // Missing coordinates become NaN.
            JSONObject jsonObject = new JSONObject(navigate);
            int useApp = jsonObject.optInt("useApp");
            double longitude = jsonObject.optDouble("longitude");
            double latitude = jsonObject.optDouble("latitude");
            String address = jsonObject.optString("address");
            switch (useApp) {
                case 1:
                    if (SystemTool.isAvilible(getReactApplicationContext(), "com.autonavi.minimap")) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.addCategory("android.intent.category.DEFAULT");
                        // The address is URI-encoded because it may contain spaces or non-ASCII
                        // text, while the coordinates are inserted unchanged. When the app is not
                        // installed, its app-store page opens instead.
                        intent.setData(Uri.parse("androidamap://route?sourceApplication='友空间'&dname=" + Uri.encode(address) + "&dlat=" + latitude + "&dlon=" + longitude + "&dev=0&t=2"));
                        getCurrentActivity().startActivity(intent);
                    } else {
                        SystemTool.openAppStore(getCurrentActivity(), "com.autonavi.minimap");
                    }
                    break;
                case 2:
                    if (SystemTool.isAvilible(getReactApplicationContext(), "com.baidu.BaiduMap")) {
                        Intent intent = new Intent();
                        // The Baidu route gets coordinates converted from GCJ-02 to BD-09 first,
                        // so the same input points at the same place in both apps. The two
                        // converted values fill the destination in array order.
                        double[] bdLatLng = GPSUtil.gcj02_To_Bd09(latitude, longitude);
                        intent.setData(Uri.parse("baidumap://map/direction?destination=" + bdLatLng[0] + "," + bdLatLng[1] + "&mode=driving"));
                        getCurrentActivity().startActivity(intent);
                    } else {
                        SystemTool.openAppStore(getCurrentActivity(), "com.baidu.BaiduMap");
                    }
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @ReactMethod
    public void chooseOrCameraPhoto(String option) {
        try {
            JSONObject jsonObject = new JSONObject(option);
            // type picks the action: 1 gallery multi-pick, 2 video, 3 file, 4 camera. Absent
            // numbers default to 0, and any other type does nothing.
            int type = jsonObject.optInt("type");
            int frontOrRear = jsonObject.optInt("frontOrRear");
            int maxselectnum = jsonObject.optInt("maxselectnum");
            selectAttachment(type, frontOrRear, maxselectnum);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void selectAttachment(int type, int frontOrRear, int maxselectnum) {
        MoreOptionClickListener addAttachmentOnClick = new MoreOptionClickListener(getCurrentActivity(), 0);
        switch (type) {
            case 1:
                Intent intent = new Intent(getCurrentActivity(), CustomGalleryActivity.class);
                intent.setAction("action_multiple_pick");
                // 0 means no limit was sent, so the gallery gets no maxselectnum extra.
                if (maxselectnum != 0) {
                    intent.putExtra("maxselectnum", maxselectnum);
                }
                // 37120 here and 37121 for the camera are the request codes the host activity must
                // match to receive results.
                getCurrentActivity().startActivityForResult(intent, 37120);
                break;
            case 2:
                addAttachmentOnClick.onAddVideo();
                break;
            case 3:
                addAttachmentOnClick.onAddFile();
                break;
            case 4:
                try {
                    // The camera writes into a new temporary .jpg in the app's external Pictures
                    // directory. If the file cannot be created, the IOException is logged and no
                    // camera starts.
                    File mPhotoFile = File.createTempFile(Util.createFileName(16), ".jpg", getCurrentActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    String photoPath = mPhotoFile.getAbsolutePath();
                    // The path is stored on the activity before the camera starts so it is
                    // available when the result arrives. The cast requires the current activity to
                    // be an RnActivity, or it throws ClassCastException.
                    if (TextUtils.isEmpty(photoPath)) return;
                    ((RnActivity) getCurrentActivity()).setPhotoPath(photoPath);
                    // frontOrRear 0 goes through ToolsPagerView's permission check, and any other
                    // value goes through CameraHelper, with the same file and request code in both
                    // cases.
                    if (frontOrRear == 0) {
                        ToolsPagerView.checkPersimission(getCurrentActivity(), mPhotoFile, frontOrRear, 37121);
                    } else {
                        CameraHelper.takePhotoWithPermission(getCurrentActivity(), mPhotoFile, frontOrRear, 37121);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

        }


    }

    /**
     * 语音转文字
     */
    @ReactMethod
    public void speechToText() {
        Activity activity = getCurrentActivity();
        // Only an MFragmentActivity host can ask for the microphone permission; with any other
        // host the call does nothing and no event is sent.
        if (activity instanceof MFragmentActivity) {
            ((MFragmentActivity) getCurrentActivity()).requestPermission(1, new String[]{"android.permission.RECORD_AUDIO"}, new PermissionCallBack() {
                @Override
                public void permissionResult(String[] grantedPermissions, String[] deniedPermissions) {
                    // Recognition starts only when the permission was granted. A denial sends
                    // nothing to JS.
                    if (grantedPermissions != null && grantedPermissions.length > 0) {
                        getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The listener is attached once, when the recognizer is created;
                                // later calls reuse it and only start recognition again.
                                if (mVoiceRecognize == null) {
                                    mVoiceRecognize = new VoiceRecognize(getCurrentActivity());
                                    mVoiceRecognize.setOnRecognizeListener(new VoiceRecognize.VoiceRecognizeListener() {
                                        @Override
                                        public void onRecognize(String result) {
                                            Jmodel jmodel = new Jmodel();
                                            jmodel.setError_code("0");
                                            Map<String, String> map = new HashMap<>();
                                            map.put("text", result);
                                            jmodel.setData(map);
                                            // Recognition stops on the result. The text is sent as
                                            // an Esn_SpeechToText_Result_Notification event rather
                                            // than through a callback, so JS must subscribe to
                                            // that event name.
                                            mVoiceRecognize.stopRecognize();
                                            sendBroadcastToRn("Esn_SpeechToText_Result_Notification", jmodel.toJson());
                                        }
                                    });
                                }
                                mVoiceRecognize.startRecognize();
                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * 跳转到通信录用户详情页面
     */
    @ReactMethod
    public void enterUserInfo(int memberId) {
        Intent intent = new Intent(getReactApplicationContext(), UserInfoActivity.class);
        intent.putExtra("member_id", memberId);
        // UserInfoActivity.startIfAllowed decides whether the profile actually opens for the
        // current activity.
        UserInfoActivity.startIfAllowed(getCurrentActivity(), intent);
    }

    /**
     * 获取当前位置
     */
    private void getLocation() {
        // The helper and its listener are set up only on the first call; later calls reuse them
        // and only start location again.
        if (mAMapLocationHelper == null) {
            mAMapLocationHelper = new AmapLocationHelper();
            mAMapLocationHelper.init(getReactApplicationContext(), getMapLocationClientOption(), new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    Jmodel jmodel = new Jmodel();
                    // Error code 0 marks a valid fix. Its address, latitude and longitude are
                    // emitted to JS as Esn_Get_Current_Location_Notification.
                    if (location != null && location.getErrorCode() == 0) {
                        String address = location.getAddress();
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        Map<String, Object> map = new HashMap<>();
                        map.put("address", address);
                        map.put("latitude", latitude);
                        map.put("longitude", longitude);
                        jmodel.setError_code("0");
                        jmodel.setData(map);
                        sendBroadcastToRn("Esn_Get_Current_Location_Notification", jmodel.toJson());
                    } else {
                        jmodel.setError_code("-1");
                        jmodel.setError_description("定位失败");
                    }

                    // Location is stopped after every callback, success or not, so each
                    // getLocation call produces a single reading.
                    if (mAMapLocationHelper != null) {
                        mAMapLocationHelper.stopLocation();
                    }
                }
            });
        }
        mAMapLocationHelper.startLocation();
    }

    /**
     * 定位配置
     */
    @NonNull
    private AMapLocationClientOption getMapLocationClientOption() {
        // Built once and shared: high-accuracy mode with the location cache disabled, so each
        // request asks for a fresh position.
        if (mAMapLocationClientOption == null) {
            mAMapLocationClientOption = new AMapLocationClientOption();
            mAMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mAMapLocationClientOption.setLocationCacheEnable(false);
        }
        return mAMapLocationClientOption;
    }

    /**
     * 添加到通讯录
     */
    @ReactMethod
    public void addAddressBook(final String contactUserString) {
        Activity activity = getCurrentActivity();
        // Read and write contact permissions are requested together. Insertion runs once at least
        // one of them is granted and the JSON parses to a non-null ContactUser.
        if (activity instanceof MFragmentActivity) {
            ((MFragmentActivity) activity).requestPermission(0, new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"}, new PermissionCallBack() {
                @Override
                public void permissionResult(String[] grantedPermissions, String[] deniedPermissions) {
                    if (grantedPermissions != null && grantedPermissions.length > 0) {
                        ContactUser contactUser = GsonUtils.toObject(contactUserString, ContactUser.class);
                        if (contactUser != null) {
                            ContactHelper.insertContact(getCurrentActivity(), contactUser);
                        }
                    }
                }
            });
        }

    }

    /**
     * 获取通讯录信息
     */
    @ReactMethod
    public void getAddressBookInfo(final Callback callBack) {
        Activity activity = getCurrentActivity();
        // The callback runs only when permission is granted, so JS gets no answer on denial or
        // when the host is not an MFragmentActivity.
        if (activity instanceof MFragmentActivity) {
            ((MFragmentActivity) activity).requestPermission(0, new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"}, new PermissionCallBack() {
                @Override
                public void permissionResult(String[] grantedPermissions, String[] deniedPermissions) {
                    if (grantedPermissions != null && grantedPermissions.length > 0) {
                        // Every phone contact is returned in one JSON string with error_code "0".
                        List<ContactUser> list = PhoneContactManager.getInstance().getAllContacts();
                        Jmodel jmodel = new Jmodel();
                        jmodel.setError_code("0");
                        jmodel.setData(list);
                        callBack.invoke(jmodel.toJson());
                    }
                }
            });
        }
    }


    /**
     * 关闭Activity
     */
    @ReactMethod
    public void finishRnActivity() {
        try {
            Activity currentActivity = getCurrentActivity();
            // With no attached activity this does nothing.
            if (currentActivity != null) {
                currentActivity.finish();
            }
        } catch (Exception e) {
            // Any exception while finishing is rethrown as a React Native JS exception carrying
            // the original message, so the error reaches the JS side.
            throw new JSApplicationIllegalArgumentException(
                    "不能打开Activity : " + e.getMessage());
        }
    }

    /**
     * 向RN 发送广播
     */
    private void sendBroadcastToRn(String action, String content) {
        // Emits through RCTDeviceEventEmitter: JS receives the content string by listening for the
        // action name, and each emit is one event.
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(action, content);
    }
}
