/*
 * Receives location updates and, when built with a callback, hands the first non-null fix to it
 * and then unregisters itself through APMLocationServiceManager.
 */
package com.galnovex.uap.apm.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class APMLocationListener implements LocationListener{
	private long locate;
	private double lat;
	private double lng;
	private String command;
	private String trackflag;
	APMLocationCallBack callBack;
	private Context context;
	/**
	 * A listener built with this constructor has no callback, so onLocationChanged ignores its
	 * fixes and never stops itself; the service manager has to remove it.
	 */
	public APMLocationListener(Context context2, long locate2) {
		context = context2;
		locate = locate2;
	}
	public APMLocationListener(Context context2, long locate2,APMLocationCallBack callBack) {
		context = context2;
		locate = locate2;
		this.callBack = callBack;
	}
	@Override
	public void onLocationChanged(Location location) {
		// Stopping only when a callback exists means one-shot behaviour needs a callback; without
		// one the listener keeps receiving updates.
		if(location!=null){
			if(callBack!=null){
			callBack.success(location);
			clossGps();
			}
		}			
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		
	}
	@Override
	public void onProviderEnabled(String provider) {

	}
	@Override
	public void onProviderDisabled(String provider) {

	}
	private boolean isZero(double values) {
		if(values > -0.0001 && values < 0.0001){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 停止定位
	 */
	public void clossGps(){
	    // stopLocation also clears the shared LocationManager unless tracking still uses it, so the
	    // next getLocation fetches it again.
	    APMLocationServiceManager.stopLocation(context,this);
	}
	public  void setCommand(String command) {
		this.command = command;
	}
	public void setTrackflag(String trackflag) {
		this.trackflag = trackflag;
	}

}
