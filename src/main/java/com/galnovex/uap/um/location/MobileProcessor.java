/*
 * Processor for the platform location service: location() only records the request and the
 * callback, and destroy() does nothing. MobileLocationListener turns each fix into the bound JSON,
 * adds an empty address when none is present, pushes it and reports 1.
 */
package com.galnovex.uap.um.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.galnovex.uap.um.util.SimpleCallback;

import org.json.JSONObject;

public class MobileProcessor extends LocationProcessor {


	public MobileProcessor(Context ctx) {
		super(ctx);
	}

	@Override
	public void location(final LocationInfo info, SimpleCallback listener){
		super.location(info, listener);
	}
	
	@Override
	public void destroy() {	
	}
	
	private class MobileLocationListener implements LocationListener{
		JSONObject rs = null;
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// getDataObject with a non-null location never returns null, because convertToJson
				// creates an object. An exception during the puts or the push is printed, and no
				// callback fires.
				JSONObject jo = getDataObject(location);
				double longitude = location.getLongitude();
				double latitude = location.getLatitude();
				try {
					jo.put("latitude", latitude);
					jo.put("longitude", longitude);
					jo.put("speed", location.getSpeed());
					jo.put("provider",location.getProvider());
					if(!jo.has("address")){
						jo.put("address", "");
					}
					push(jo);
					listener.callback(1, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
