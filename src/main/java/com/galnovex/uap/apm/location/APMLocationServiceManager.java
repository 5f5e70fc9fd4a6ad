/*
 * Shares one static LocationManager and one static tracking listener among callers that ask for
 * location updates. Single requests register a caller-given listener that removes itself after its
 * first fix. Tracking requests reuse the static listener until closseLocation removes it. Both
 * routes turn seconds into milliseconds through locate and register through location, which asks
 * for updates only when a location permission is granted.
 */
package com.galnovex.uap.apm.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

public class APMLocationServiceManager {
	private static LocationManager _locationManager;
	private static APMLocationListener _locationLister;
	private Double lat = 0.0 ;
	private Double lng = 0.0 ;
	
	/**
	 * 单次定位
	 * type="gps"/其他为"network"
	 * seconds 定位秒数  0/-1 代表单次
	 * callback 回调函数 
	 */
	public static void getLocation(Context context,String type,int seconds,APMLocationListener callback) {
		// The manager is fetched lazily and can be dropped again by stopLocation or
		// closseLocation, so each request checks it again.
		if(_locationManager == null){
			_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		// A listener made here drops its fix, but its callback still stops it after the first one.
		if(callback ==null ){
			callback = new APMLocationListener(context,seconds,new APMLocationCallBack() {
				@Override
				public void success(Location location) {
				}
			});
		}
		
		location(context,type,locate(seconds),callback);
	}
	/**
	 * 多次定位
	 * type="gps"/其他为"network"
	 * seconds 定位秒数  0/-1 代表单次
	 */
	public static void getLocation(Context context,String type,String command,String trackflag,int seconds) {
		if(_locationManager == null){
			_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
        // Reused across calls, so later calls overwrite command and trackflag and register the
        // same listener again.
        if(_locationLister == null){
        	_locationLister =  new APMLocationListener(context,seconds);
        }
        _locationLister.setCommand(command);
        _locationLister.setTrackflag(trackflag);
		location(context,type,locate(seconds),_locationLister);
	}

	public static void location(Context context, String locationMode,long seconds, APMLocationListener callback) {
		// 查看是否具备定位权限
		if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED 
				|| ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// Any mode other than the gps string, including the passive provider, requests network
			// updates; the minimum distance is 0, so only the time interval limits updates.
			if(locationMode.equals(LocationManager.GPS_PROVIDER)){
				_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, seconds, 0, callback);
			}else{
				_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, seconds, 0, callback);
			}
	    }
	}
	 // 关闭Gps
	public static void closseLocation(Context context) {
		if (_locationManager != null
				&& _locationLister != null) {
			// 查看是否具备定位权限
			if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED 
					|| ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {			
				// Clearing both statics lets the next tracking call start from fresh objects.
				_locationManager.removeUpdates(_locationLister);
				_locationManager = null;
				_locationLister = null;
			}
		}
	}
	
	public static void stopLocation(Context context,APMLocationListener listener) {
		if (_locationManager != null) {
			if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED 
					|| ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {		
				_locationManager.removeUpdates(listener);
				// While a tracking listener is active the manager is kept, since closseLocation
				// needs it to remove that listener.
				if (_locationLister == null) {
					_locationManager = null;
				}
			}
		}
	}

	public static long locate(int seconds) {
		// For example, 0 or -1 gives -1, and 5 gives 5000 milliseconds.
		if(seconds==0 || seconds ==-1){
			return -1;//单次，时间无效
		}else{
		    return seconds*1000;
		}
	}

}
