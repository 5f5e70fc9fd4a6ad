/*
 * Receives AMap geocoding, reverse-geocoding, POI search and marker-click callbacks for a map
 * control and shows each result on the map. A geocode result moves the camera to the first matched
 * point and repositions the shared geo marker. A reverse-geocode result stores the formatted
 * address, recentres on the control's current point and moves the control's main marker. A POI
 * result replaces the previous overlay; camera zoom is read from the control on each result, and a
 * nonzero geocode result code becomes a toast instead.
 */
package com.galnovex.uap.um.control.mapview;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.galnovex.uap.um.control.UMMapView;
import com.galnovex.uap.um.control.gaodemapview.GaodeInnerMapView;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.BitmapUtil;

public class AMapGeocodeSearchListener implements AMap.OnMarkerClickListener,GeocodeSearch.OnGeocodeSearchListener,PoiSearch.OnPoiSearchListener{
	private Context activity=null;
	private GaodeInnerMapView mapView = null;
	private UMMapView control=null;
	/**
	 * Zoom level; the 17 here is overwritten from control.getRatio() before each camera move.
	 */
	private float ratio= 17f;
	/**
	 * Static, so the latest reverse-geocoded address is shared by every instance; it stays null
	 * until a reverse geocode succeeds.
	 */
	private static String addressName2;
	/**
	 * Static like the address, so every instance sees the point from the latest successful
	 * geocode; null until then.
	 */
	private static LatLonPoint addressName;
	private int locationimage=0;
	private int aroundimage=0;
	/**
	 * Overlay from the previous matching POI search, kept so it can be removed before a new one is
	 * drawn and only one result set shows.
	 */
	private PoiOverlay lastPoiOverlay = null;
	
	public AMapGeocodeSearchListener(){}
	public AMapGeocodeSearchListener(Context activity,UMMapView control, GaodeInnerMapView mapView)
	{
		this.activity=activity;
		this.mapView = mapView;
		this.control = control;
	}
	
	public String getAddressName2(){
		return addressName2;
	}
	
	public LatLonPoint getAddressName(){
		return addressName;
	}
	
	public int getLocationimage() {
		return locationimage;
	}
	public void setLocationimage(int locationimage) {
		this.locationimage = locationimage;
	}
	public int getAroundimage() {
		return aroundimage;
	}
	public void setAroundimage(int aroundimage) {
		this.aroundimage = aroundimage;
	}
	
	/**
	 * Codes 21 to 32, except 27, pick a specific message; any other code keeps the default text,
	 * and 27 returns without showing anything.
	 */
	private void showErrorMessage(int errorCode)
	{
		String errorInfo="定位失败";
		switch(errorCode)
		{
		case 21:
			errorInfo="IO 操作异常";
			break;
		case 22:
			errorInfo="连接异常";
			break;
		case 23:
			errorInfo="连接超时";
			break;
		case 24:
			errorInfo="无效的参数";
			break;
		case 25:
			errorInfo="空指针异常";
			break;
		case 26:
			errorInfo="url 异常";
			break;
		case 27:
			return;
		case 28:
			errorInfo="服务器连接失败";
			break;
		case 29:
			errorInfo="协议解析错误";
			break;
		case 30:
			errorInfo="http 连接失败";
			break;
		case 31:
			errorInfo="定位失败";
			break;
		case 32:
			errorInfo="key 鉴权失败";
			break;		
		}
		Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Jumps the camera without animation; a null update is only logged, and exceptions from the
	 * map are printed, not thrown.
	 */
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback){
		if(update != null) {
			try {
				mapView.getAmap().moveCamera(update);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.i("AMapGeocodeSearchListener.class", "地理编码信息为空，请检查经纬度信息是否获取到");
		}
	}
	
	/**
	 * Animates the camera over 1000 ms and hands the callback to the map; a null update is only
	 * logged.
	 */
	private void changeAnimateCamera(CameraUpdate update, AMap.CancelableCallback callback){
		if(update != null)
			mapView.getAmap().animateCamera(update, 1000, callback);
		else
			Log.i("AMapGeocodeSearchListener.class", "地理编码信息为空，请检查经纬度信息是否获取到");
	}
	
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Zero means success; any other code goes to the toast and the result is ignored.
		if (rCode != 0) {
			showErrorMessage(rCode);
		} else if (result != null && result.getGeocodeAddressList() != null
				&& result.getGeocodeAddressList().size() > 0) {
			// Only the first candidate address is used, even when the search returns several.
			GeocodeAddress address = result.getGeocodeAddressList().get(0);
			addressName=address.getLatLonPoint();
			LatLng target = new LatLng(addressName.getLatitude(), addressName.getLongitude());
			
			ratio = control.getRatio();
			CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(target, ratio,0,30));//第二个参数为地图缩放级别
			changeCamera(cameraUpdate, null);
			// Moves the static geo marker held by GaodeInnerMapView, so that marker must exist
			// before a geocode result arrives.
			GaodeInnerMapView.geoMarker.setPosition(UMMapView.convertToLatLng(address
					.getLatLonPoint()));
		}
	}
	
	
	/**
	 * Returns the control's main marker, first swapping its icon for the map view's location image
	 * when one is set, resolved to a resource id by file name.
	 */
	private Marker getRegeoMarker(){
		Marker marker = control.getMainMarker();
		if(mapView.getLocationImg() != null)
			marker.setIcon(BitmapDescriptorFactory.fromResource(BitmapUtil.getImageResourceIDByImageFileName(activity, mapView.getLocationImg())));
		return marker;
	}
	
	
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) 
	{
		if (rCode != 0) {
			showErrorMessage(rCode);
		} else if (result != null && result.getRegeocodeAddress() != null
				&& result.getRegeocodeAddress().getFormatAddress() != null) {
			// Stored in the static field before the camera moves, so getAddressName2 on any
			// instance returns it.
			addressName2=result.getRegeocodeAddress().getFormatAddress();
			
			// Recentres on the control's current point, not on a point taken from the result.
			LatLng target =control.getCurrentPoint();
			ratio = control.getRatio();
			CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(target, ratio,0, 30));//第二个参数为地图缩放级别
			
			changeCamera(cameraUpdate, null);
			
			Marker marker = getRegeoMarker();
			marker.setPosition(target);
		}
	}
	
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's own marker-click handling in place after the toast.
		Toast.makeText(activity, "marker - " + marker.getId(), Toast.LENGTH_SHORT).show();
		return false;
	}
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
	}
	
	
	/***
	 * POI信息查询回调方法 传递过来的poiResult参数封装了所有的poi信息
	 * 
	 * @param poiResult
	 * @param rCode
	 */
	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) 
	{
		
		// Nonzero codes are dropped silently here, unlike in the geocode callbacks.
		if (rCode == 0)
		{
			if (poiResult != null && poiResult.getQuery() != null)
			{// 搜索poi的结果
				// Replies to any query other than the control's current one are ignored, so a late
				// answer to an older search cannot replace newer results.
				if (poiResult.getQuery().equals(control.getPoiSearchQuery()))
				{// 是否是同一条查询
					if (poiResult.getPois() != null
							&& poiResult.getPois().size() > 0) {
						if (lastPoiOverlay != null)
							lastPoiOverlay.removeFromMap();
						PoiOverlay 	poiOverlay = new PoiOverlay(mapView.getAmap(),
								poiResult.getPois());
						lastPoiOverlay = poiOverlay;
						poiOverlay.addToMap();
						// Fits the camera to the span of all returned POIs.
						poiOverlay.zoomToSpan();
					}else {
						// A matching query with no POIs shows a long toast and leaves the previous
						// overlay on the map.
						Toast.makeText(activity, "对不起，查询不到……", Toast.LENGTH_LONG).show();

					}
				} 
			}
		}

	}
	
}
