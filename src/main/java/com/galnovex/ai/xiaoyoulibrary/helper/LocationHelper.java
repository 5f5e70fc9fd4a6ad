/*
 * Gets a device location for a caller-supplied LocationListener. requestLocation checks that fine
 * and coarse location permissions are held, asking through PermissionsUtil if not.
 * requestLastKnownLocation then hands over any cached network fix and calls
 * requestLocationUpdates. That method registers one wrapper listener on both the network and GPS
 * providers and unregisters it after the first non-null fix. promptEnableGps shows a toast and a
 * settings dialog when GPS is off, but updates are requested either way.
 */
package com.galnovex.ai.xiaoyoulibrary.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.galnovex.ai.xiaoyoulibrary.permission.PermissionCallback2;
import com.galnovex.ai.xiaoyoulibrary.permission.PermissionsUtil;

public class LocationHelper {

    /**
     * Fine and coarse permissions are checked and requested together.
     */
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * 请求单次定位,此方法无法区分定位提供者
     *
     * @param context  上下文
     * @param listener 回调
     */
    public static void requestLocation(final Context context, final LocationListener listener) {
        //检查权限
        if (PermissionsUtil.hasPermission(context, locationPermissions)) {
            //请求定位
            requestLastKnownLocation(context, listener);
        } else {
            //请求权限
            PermissionsUtil.requestPermission(context, new PermissionCallback2() {
                //权限被授予后执行的操作
                @Override
                public void onGranted(@NonNull String[] permissions) {
                    //请求定位
                    requestLastKnownLocation(context, listener);
                }

                @Override
                public void onDenied(@NonNull String[] permissions) {
                    // On denial the caller's listener gets no callback; only a toast is shown.
                    ToastUtil2.showToast(context, "缺少定位权限,无法获取地理位置！");
                }
            }, locationPermissions);
        }
    }

    /**
     * 请求一次定位
     *
     * @param context  上下文
     * @param listener 回调
     */
    public static void requestLastKnownLocation(Context context, LocationListener listener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A cached network fix is delivered at once when present, so the caller may get
        // onLocationChanged twice: once from the cache and once from the fresh fix requested
        // below.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (null != location) {
            listener.onLocationChanged(location);
        }
        //请求更新位置
        requestLocationUpdates(context, listener);
    }

    /**
     * 请求定位
     *
     * @param context  上下文
     * @param listener 回调
     */
    public static void requestLocationUpdates(Context context, final LocationListener listener) {
        int network = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int gps = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Updates are registered when either permission is granted; with neither, the method
        // returns without any callback.
        if (network == PackageManager.PERMISSION_GRANTED || gps == PackageManager.PERMISSION_GRANTED) {
            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            //检测GPS
            promptEnableGps(context, locationManager);
            // The GPS prompt does not block, so this registration follows right after the dialog
            // is shown. Both providers share this one listener object, so removeUpdates(this)
            // drops both registrations after the first non-null fix from either. Status and
            // provider events are passed straight through to the caller.
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (null != location) {
                        listener.onLocationChanged(location);
                        //接收到定位后移除监听
                        locationManager.removeUpdates(this);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    listener.onStatusChanged(provider, status, extras);
                }

                @Override
                public void onProviderEnabled(String provider) {
                    listener.onProviderEnabled(provider);
                }

                @Override
                public void onProviderDisabled(String provider) {
                    listener.onProviderDisabled(provider);
                }
            };
            // A minTime and minDistance of 0 ask each provider for fixes as often as it can supply
            // them.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
    }

    /**
     * 判断定位功能是否开启
     *
     * @param context 上下文
     */
    private static void promptEnableGps(final Context context, LocationManager locationManager) {
        // Only a disabled GPS provider triggers the prompt; the network provider's state is not
        // checked.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(context, "请打开GPS", Toast.LENGTH_SHORT).show();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("请打开GPS连接");
            builder.setMessage("为了获取定位服务，请先打开GPS");
            // 点击设置按钮
            builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The settings screen is started through context cast to Activity, with
                    // request code 0, so this button needs an Activity context.
                    Intent GPSIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    ((Activity) context).startActivityForResult(GPSIntent, 0);
                }
            });
            // 点击取消按钮
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }
}
