/*
 * Gets one location fix for the web page and returns it through the bridge callback. handle asks
 * the hosting activity for fine and coarse location permission. When permission is granted,
 * startLocating builds a location helper with high-accuracy, fresh-fix options and starts it. The
 * listener replies with latitude, longitude and accuracy, or with error "-4". execute2 stops the
 * helper and clears the field.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.Manifest;
import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.location.amap.helper.AmapLocationHelper;
import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LocationHandler extends JsBridgeHandler {
    private AmapLocationHelper locationClient;             //定位库，高精度模式

    public LocationHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    /**
     * The host's activity must be an MFragmentActivity for the cast; 17 is the permission request
     * code.
     */
    @Override
    public void handle(final WebBrowserFragment host, JSONObject message) {
        ((MFragmentActivity) host.getActivity()).requestPermission(17,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionCallBack() {
                    @Override
                    public void permissionResult(String[] granted, String[] deny) {
                        // Any granted permission is enough, so coarse alone still starts locating.
                        // When every permission is denied, only a toast is shown and the page gets
                        // no reply.
                        if (granted != null && granted.length > 0) {
                            startLocating(host);
                        } else {
                            ToastUtil.showToast(host.getActivity(), host.getResources().getString(R.string.locate_fail));
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient = null;
        }
    }

    private void startLocating(final WebBrowserFragment host) {
        locationClient = new AmapLocationHelper();
        // The helper is stored in the field before it starts, so execute2 can stop it while a fix
        // is still pending.
        locationClient.init(host.getContext(), createLocationOption(), new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                Jmodel result = new Jmodel();
                Map data = new HashMap();
                // A failure replies with error "-4" without stopping the helper; only a successful
                // fix calls stopLocation after replying.
                if (aMapLocation == null || aMapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
                    result.setError("-4");
                    result.setError_description("定位失败");
                    callback.callback(result.toJson());
                } else {
                    // Latitude and longitude go into the map as doubles and accuracy as a float,
                    // under those three key names.
                    double latitude = aMapLocation.getLatitude();
                    double longitude = aMapLocation.getLongitude();
                    float accuracy = aMapLocation.getAccuracy();
                    data.put("latitude", latitude);
                    data.put("longitude", longitude);
                    data.put("accuracy", accuracy);
                    result.setData(data);
                    callback.callback(GsonUtils.toJson(result));
                    locationClient.stopLocation();
                }
            }
        });
        locationClient.startLocation();
    }

    private AMapLocationClientOption createLocationOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Asks for the latest fix when locating once. Disabling the cache keeps a stored earlier
        // position from being returned.
        option.setOnceLocationLatest(true);
        option.setLocationCacheEnable(false);
        return option;
    }
}
