/*
 * Gets positions through the AMap SDK and can reverse-geocode them into an address. location()
 * stores the request through the base class, then registers a GaodeLocationListener on a
 * LocationManagerProxy. Each fix is merged into the bound JSON and pushed. The callback fires
 * either at once or after MyGaodeSearchListener adds the address and pushes again. uploadLocation
 * reverse-geocodes coordinates taken from event arguments, and destroy() unregisters the listener
 * and releases the proxy.
 */
package com.galnovex.uap.um.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.runtime.RTHelper;
import com.galnovex.uap.um.util.SimpleCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AMapLocProcessor extends LocationProcessor{
	private LocationManagerProxy proxy;
	private AMapLocationListener locationListener;
	
	/**
	 * A null context throws Error. info and listener stay unset until location() runs.
	 */
	public AMapLocProcessor(Context ctx) {
		super(ctx);
		if (ctx == null) {
			throw new Error("ctx is null");
		}
	}

	@Override
	public void location(final LocationInfo info, SimpleCallback listener) {
		super.location(info, listener);
	
		if (mCtx != null && mCtx.get() != null) {
			proxy = LocationManagerProxy.getInstance(mCtx.get());
			// Only the provider gps, in any letter case, selects GPS; network or any other value
			// uses lbs. A null provider throws.
			String type = "lbs";
			String provider = info.getProvider();
			if (provider.equalsIgnoreCase("gps")) {// GPS定位
				type = "gps";
			} 
			// 实例化Location
			locationListener = new GaodeLocationListener();

			// A single request passes -1 in place of the 3000 interval.
			int timeout = info.isSingle() ? -1 : TIMEOUT;
			// 调用requestLocationData方法，实现定位监听
			proxy.requestLocationData(type, timeout, DISTANCE,
					locationListener);
		}
	}
		
		/**
		 * Replaces info and listener, so the search result runs RTHelper.execCallBack(args)
		 * whatever the result code. latitude and longitude must be numeric strings in args, and
		 * type gps marks them as raw GPS coordinates.
		 */
		public void uploadLocation(UMEventArgs args) {
			
			 info = getLocationInfo(args);

			listener = new SimpleCallback() {
				@Override
				public void callback(int error, Object obj) {
					RTHelper.execCallBack(args);
				}
			};
			GeocodeSearch gSearch = new GeocodeSearch(mCtx.get());
			gSearch.setOnGeocodeSearchListener(new MyGaodeSearchListener());
			LatLonPoint llpoint = new LatLonPoint(Double.parseDouble(args
					.getString("latitude")), Double.parseDouble(args
					.getString("longitude")));
			RegeocodeQuery query = new RegeocodeQuery(llpoint, 200,
					"gps");
			gSearch.getFromLocationAsyn(query);
		}

	@Override
	public void destroy() {
		// Both fields are cleared, so a second call does nothing.
		if (proxy != null) {
			proxy.removeUpdates(locationListener);
			proxy.destroy();
			proxy = null;
			locationListener = null;
		}
	}
	
	private class GaodeLocationListener implements AMapLocationListener {

		private GeocodeSearch mkSearch = null;

		public GaodeLocationListener() {
			mkSearch = new GeocodeSearch(mCtx.get());
			mkSearch.setOnGeocodeSearchListener(new MyGaodeSearchListener());
		}

		@Override
		public void onLocationChanged(Location arg0) {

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

		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location != null) {
				boolean isGetAddress = info.isGetAddress();
				JSONObject dValue = getDataObject(location);
				push(dValue);
				// Without an address request the callback fires now. Otherwise the search listener
				// reports after it has added the address.
				if (!isGetAddress) {
					listener.callback(1, null);
				} else {
					LatLonPoint llpoint = new LatLonPoint(
							location.getLatitude(), location.getLongitude());
					mkSearch.getFromLocationAsyn(new RegeocodeQuery(llpoint,
							200, "autonavi"));
				}
			}

		}
	}
	
	public class MyGaodeSearchListener implements GeocodeSearch.OnGeocodeSearchListener {

		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {

		}

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			if (result == null) {
				listener.callback(-1, null);
			} else {
				String address = result.getRegeocodeAddress()
						.getFormatAddress();
				try {
					// Rereads the bound object the fix was pushed into. It is null when the
					// context is not a UMActivity, which reports -1. A JSONException is only
					// printed, and no callback fires.
					JSONObject dValue = getDataObject(null);
					if (dValue == null) {
						listener.callback(-1, null);
						return;
					}
					dValue.put("address", address);
					push(dValue);
					listener.callback(1, null);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
