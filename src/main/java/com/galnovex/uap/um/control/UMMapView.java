/*
 * Wraps a 2D AMap map view in a LinearLayout as a UM control and turns string properties into map
 * actions: locating the device, geocoding an address and city, reverse-geocoding a point, drawing
 * a track polyline and placing POI markers from JSON. Location fixes arrive in onLocationChanged,
 * overwrite the shared mPoint and start a reverse-geocode query, whose results go to the
 * AMapGeocodeSearchListener set up in initView. Marker clicks look up the JSON kept under each
 * marker id and run its onclick script; map clicks raise onmapclick and run the mapaction script.
 * Optional screen receivers schedule one relocation 10 seconds after the screen turns off.
 * Properties, events and binders not handled here go to the shared ThirdControl, and the host must
 * forward onResume, onPause and onDestroy to the map.
 */
package com.galnovex.uap.um.control;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.poisearch.PoiSearch;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMMapViewBinder;
import com.galnovex.uap.um.control.gaodemapview.GaodeInnerMapView;
import com.galnovex.uap.um.control.mapview.AMapGeocodeSearchListener;
import com.galnovex.uap.um.control.mapview.MarkerInfo;
import com.galnovex.uap.um.core.IActivityEvents;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMMapView extends LinearLayout implements AMapLocationListener,
		AMap.OnMapClickListener, AMap.OnMarkerClickListener, LocationSource, UMControl,
		IBindingAble, IActivityEvents {

	/**
	 * 地图位置信息
	 */
	private static final String POSITION = "position";
	/**
	 * 地图位置x,纬度
	 */
	public static final String LATITUDE = "latitude";
	/**
	 * 地图位置y,经度
	 */
	public static final String LONGITUDE = "longitude";
	/**
	 * 当前位置
	 */
	private static final String LOCATION = "location";
	/**
	 * 城市
	 */
	private static final String CITY = "city";
	/**
	 * 地址
	 */
	private static final String ADDRESS = "address";
	/**
	 * 位置X
	 */
	private static final String POSX = "posx";
	/**
	 * 位置Y
	 */
	private static final String POSY = "posy";
	private static final String KEYWORD = "keyword";
	private static final String AROUND_POSITION = "aroundpoi";
	/**
	 * 单次定位还是连续定位
	 */
	private static final String IS_SINGLE = "single";
	private static final String ON_CLICK = "onclick";
	private static final String ON_MAP_CLICK = "onmapclick";
	private static final String MARKER_ON_CLICK_PARAM_NAME = "marker";

	/**
	 * Generic UM control behaviour; every property name that setProperty and getProperty do not
	 * match falls through to it, as do events and binders.
	 */
	ThirdControl mControl = new ThirdControl(this);

	/**
	 * 提供者
	 */
	private static final String PROVIDER = "provider";
	/**
	 * 精度
	 */
	private static final String ACCURACY = "accuracy";
	/**
	 * 速度
	 */
	private static final String SPEED = "speed";
	/**
	 * 自动
	 */
	private static final String AUTO = "auto";

	private GaodeInnerMapView mMapView = null;
	/**
	 * 定位客户端
	 */
	private LocationManagerProxy mLocationManagerProxy = null;

	/**
	 * 定位位置
	 */
	private LatLonPoint mPoint = new LatLonPoint(-123456.0, -123456.0);

	private AMapLocation mLocation = null;
	/**
	 * The single search object for both directions: address to point in gotoByAddressAndCity and
	 * point to address in gotoByPosition.
	 */
	private GeocodeSearch mkSearch = null;
	/**
	 * 监听函数
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * 我的位置自定义
	 */
	private MyLocationStyle myLocationStyle;

	private GeocodeSearch geocoderSearch = null;
	/**
	 * Starting zoom value; onLocationChanged compares the camera zoom against it and then records
	 * later zooms.
	 */
	private float ratio = 17;
	/**
	 * 兴趣点的关键字查询
	 */
	String keyword = "";
	boolean haskey = false;

	PoiSearch.Query mQuery = null;

	private int trackColor = Color.RED;
	private int trackwidth = 5;
	/**
	 * Created lazily by getMainMarker, so at most one such marker exists per view.
	 */
	private Marker main = null;
	private String city = "", addr = "";
	/**
	 * 是否是单次定位，默认为单次定位
	 */
	private boolean isSingle = true;

	String actionid = "";

	String userid = "";
	/**
	 * 地图覆盖物列表
	 */
	private HashMap<String, MarkerInfo> mMarkers = new HashMap<String, MarkerInfo>();
	/**
	 * 地图点击事件脚本
	 */
	private String mapClickJs;
	/**
	 * 是否已经调用定位
	 */
	private boolean first = false;

	public PoiSearch.Query getPoiSearchQuery() {
		return mQuery;
	}

	public UMMapView(Context context) {
		this(context, null);
	}

	public UMMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {

		// The inner map gets onCreate with no saved state before any use, because the AMap view
		// must be created before getAmap and the listeners below work.
		mMapView = new GaodeInnerMapView(context);
		mMapView.onCreate(null);
		mMapView.setFocusable(true);
		mMapView.setClickable(true);
		// 设置地图单击监听
		mMapView.getAmap().setOnMapClickListener(this);
		// 设置地图覆盖物单击监听
		mMapView.getAmap().setOnMarkerClickListener(this);
		addView(mMapView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		// 获取地图搜索对象
		mkSearch = new GeocodeSearch(context);
		// The same listener receives the results of both forward and reverse geocode queries
		// started on mkSearch.
		mkSearch.setOnGeocodeSearchListener(new AMapGeocodeSearchListener(
				context, this, mMapView));
		/**
		 * 创建定位服务代理对象
		 */
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		/**
		 * 地图自定义样式
		 */
		myLocationStyle = new MyLocationStyle();

		// The built-in locate button is hidden; locating is driven only by the properties and
		// activate.
		mMapView.getAmap().getUiSettings().setMyLocationButtonEnabled(false);

	}

	public float getRatio() {
		return ratio;
	}

	public Marker getMainMarker() {
		if (main == null) {
			// Anchored at its centre with hue 0, and reused on later calls rather than added
			// again.
			main = mMapView.getAmap().addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(
					BitmapDescriptorFactory.defaultMarker(0)));
		}
		return main;
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	public void getLocation(boolean isSingle) {
		try {
			// With isSingle the interval is -1, which AMap treats as one fix; otherwise updates
			// come every 3000 ms, and 10 is the distance threshold in metres. Fixes go to
			// onLocationChanged(AMapLocation).
			mLocationManagerProxy.requestLocationData(
					"lbs", isSingle ? -1 : 3000,
					10, this);
		} catch (Exception e) {
			// Any failure, including a call after stopLocation has cleared the proxy, is only
			// shown as a short toast.
			Toast.makeText(getContext(), "Error - " + e.getMessage(),
					Toast.LENGTH_SHORT).show();

		}

	}

	public void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			// The proxy is destroyed and set to null, so activate afterwards requests nothing.
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}

	@Override
	public void setProperty(String propName, String propValue) {
		// Names match case-insensitively. auto and keyword start continuous updates regardless of
		// isSingle, which only affects activate.
		if (propName.equalsIgnoreCase(AUTO)) {
			getLocation(false);
		} else if (propName.equalsIgnoreCase(IS_SINGLE)) {
			// Any value other than false, in any case, selects single locating.
			isSingle = !propValue.equalsIgnoreCase("false");
		} else {
			if (propName.equalsIgnoreCase(POSITION)) {
				try {
					JSONObject obj = new JSONObject(propValue);
					// 兼容老版本
					if (obj.has("x") || obj.has("y")) {
						mPoint.setLatitude(obj.optDouble("x"));
						mPoint.setLongitude(obj.optDouble("y"));
					} else {
						mPoint.setLatitude(obj.optDouble(LATITUDE));
						mPoint.setLongitude(obj.optDouble(LONGITUDE));
					}
					// Each position change, whether from position, posx or posy, starts a
					// reverse-geocode query.
					gotoByPosition();
				} catch (Exception e) {

				}

			}
			if (propName.equalsIgnoreCase(POSX)) {
				try {
					double x = Double.parseDouble(propValue);
					mPoint.setLatitude(x);
					gotoByPosition();
				} catch (Exception e) {

				}
			} else if (propName.equalsIgnoreCase(POSY)) {
				try {
					double y = Double.parseDouble(propValue);
					mPoint.setLongitude(y);
					gotoByPosition();
				} catch (Exception e) {

				}
			} else if (propName.equalsIgnoreCase(ADDRESS)) {
				addr = propValue;
			} else if (propName.equalsIgnoreCase(CITY)) {
				city = propValue;
				// Geocoding only starts when city is set while address is already non-empty, so
				// address must be set before city.
				if (city.equalsIgnoreCase("") == false
						&& addr.equalsIgnoreCase("") == false) {
					gotoByAddressAndCity(addr, city);
				}
			} else {
				if (propName.equalsIgnoreCase(KEYWORD)) {
					// Stores the keyword and starts continuous location updates.
					keyword = new String(propValue);
					getLocation(false);
				}

				if (propName.equalsIgnoreCase("is_work_backup")) {
					// "true" registers the two receivers if none is held. "false" unregisters only
					// ones that are held.
					if ("true".equalsIgnoreCase(propValue) && lockScreenReceiver == null) {
						lockScreenReceiver = new LockScreenReceiver();
						IntentFilter filter = new IntentFilter();
						filter.addAction("android.intent.action.SCREEN_OFF");
						filter.addAction("android.intent.action.SCREEN_ON");
						filter.addAction("android.intent.action.USER_PRESENT");
						getContext().registerReceiver(lockScreenReceiver, filter);
						// The screen-off alarm reaches this view's LocationReceiver by its action.
						locationReceiver = new LocationReceiver();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
							// On Android 13 and later a not-exported flag is passed; the alarm
							// intent is sent with setPackage to this app, so the receiver still
							// gets it.
							getContext().registerReceiver(locationReceiver, new IntentFilter(ACTION_RELOCATE), Context.RECEIVER_NOT_EXPORTED);
						} else {
							getContext().registerReceiver(locationReceiver, new IntentFilter(ACTION_RELOCATE));
						}
					} else if ("false".equalsIgnoreCase(propValue)
							&& lockScreenReceiver != null) {
						getContext().unregisterReceiver(lockScreenReceiver);
						getContext().unregisterReceiver(locationReceiver);
						// Only lockScreenReceiver is cleared here; a later true creates a fresh
						// LocationReceiver as well.
						lockScreenReceiver = null;
					}
				} else if (propName.equalsIgnoreCase(AROUND_POSITION)) {
					setNearbyData(propValue);
				} else if (propName.equalsIgnoreCase("location-img")) {
					mMapView.setLocationImg(propValue);
					// Besides storing the name on the inner map, the image is set as the icon of
					// myLocationStyle.
					myLocationStyle.myLocationIcon(BitmapDescriptorFactory
							.fromResource(BitmapUtil.getImageResourceIDByImageFileName(
									getContext(), propValue)));// 设置小蓝点的图标，参数为BitmapDescriptor
				} else if (propName.equalsIgnoreCase("around-img")) {
					mMapView.setAroundImg(propValue);
				} else if (propName.equalsIgnoreCase("clicklocation-img")) {
					mMapView.setClickLocationImg(propValue);
				} else if (propName.equalsIgnoreCase("track")) {
					setTrack(propValue);
				} else if (propName.equalsIgnoreCase("trackcolor")) {
					// Color.parseColor accepts forms such as #RRGGBB; other text throws
					// IllegalArgumentException to the caller. Colour and width affect only later
					// track properties.
					trackColor = Color.parseColor(propValue);
				} else if (propName.equalsIgnoreCase("trackwidth")) {
					trackwidth = Integer.parseInt(propValue);
				} else if (propName.equalsIgnoreCase("mapaction")) {
					mapClickJs = propValue;
				} else {

					// Anything not recognised above, including unknown names, is handled by
					// ThirdControl.
					mControl.setProperty(propName, propValue);
				}
			}
		}

	}

	public void gotoByAddressAndCity(String address, String city) {
		if (TextUtils.isEmpty("address") || TextUtils.isEmpty("city")) {
			return;
		}
		GeocodeQuery query = new GeocodeQuery(address, city);
		// The query runs asynchronously; this method returns before any result reaches the
		// listener.
		mkSearch.getFromLocationNameAsyn(query);
	}

	private void gotoByPosition() {
		// mPoint starts at coordinates below -1, so nothing is queried until a real position or
		// fix has been stored.
		if (mPoint.getLatitude() < -1 || mPoint.getLongitude() < -1) {
			return;
		}
		// Looks up the address within 200 metres of mPoint, with coordinates given in AMap's own
		// system.
		RegeocodeQuery query = new RegeocodeQuery(mPoint, 200,
				"autonavi");
		mkSearch.getFromLocationAsyn(query);
	}

	/**
	 * 离屏唤醒后重新定位的一次广播
	 * 
	 */
	class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// One single fix each time the relocate alarm fires.
			getLocation(true);
		}
	}

	/**
	 * 灭屏时预约一次重新定位，亮屏或解锁时取消该预约
	 * 
	 */
	class LockScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// On screen off, an alarm is set to wake the device 10 seconds later and broadcast
			// ACTION_RELOCATE to this package.
			if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action)) {
				alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				long triggerAtTime = SystemClock.elapsedRealtime() + 10 * 1000;// 10秒后
				Intent receiverIntent = new Intent(ACTION_RELOCATE)
						.setPackage(context.getPackageName());
				// Request code 0 and the same intent give the same PendingIntent each time, so a
				// later screen-off replaces the previous alarm and cancel matches it.
				// FLAG_IMMUTABLE is required on recent Android versions.
				locationIntent = PendingIntent.getBroadcast(context, 0,
						receiverIntent, PendingIntent.FLAG_IMMUTABLE);// 制定了唤醒启动的组件PendingIntent
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						triggerAtTime, locationIntent);

			} else if (Intent.ACTION_SCREEN_ON.equalsIgnoreCase(action)
					|| Intent.ACTION_USER_PRESENT.equalsIgnoreCase(action)) {
				// 灭屏点亮
				if (alarmManager != null && locationIntent != null) {
					// Turning the screen on or unlocking within the 10 seconds cancels the pending
					// relocation; the null checks cover an on event with no earlier off event.
					alarmManager.cancel(locationIntent);
				}
			}
		}

	}

	/**
	 * Shared by setProperty, the receivers and onDestroy; a non-null lockScreenReceiver means both
	 * receivers are registered.
	 */
	LockScreenReceiver lockScreenReceiver;
	LocationReceiver locationReceiver;
	private static final String ACTION_RELOCATE = "com.galnovex.uap.um.control.UMMapView.RELOCATE";
	AlarmManager alarmManager;
	PendingIntent locationIntent;

	@Override
	public void setProperty(UMAttributeSet attrs) {
		if (attrs.containsKey(IS_SINGLE)) {
			// IS_SINGLE is popped from the set and handled here first, so ThirdControl never sees
			// it.
			setProperty(IS_SINGLE, attrs.pop(IS_SINGLE));
		}
		mControl.setProperty(attrs);
	}

	public void setTrack(String json) {
		// Fixed room for 100 points; longer arrays are rejected below before any drawing.
		LatLng latlngs[] = new LatLng[100];
		try {
			JSONArray root = new JSONArray(json);

			if (root.length() > 100) {
				return;
			}
			for (int i = 0; i < root.length(); i++) {
				String x, y;
				// Each element must be an object with string-readable latitude and longitude; a
				// bad number throws NumberFormatException out of this method, while JSON errors
				// are only printed.
				JSONObject ob = (JSONObject) root.get(i);
				x = ob.getString("latitude");
				y = ob.getString("longitude");
				latlngs[i] = new LatLng(Double.parseDouble(x), Double
						.parseDouble(y));

			}
			// Adjacent points are joined one segment at a time: 3 points draw 2 polylines, a
			// single point draws none. Earlier tracks stay on the map.
			for (int i = 0; i < root.length() - 1; i++) {
				mMapView.getAmap().addPolyline(new PolylineOptions().add(latlngs[i],
						latlngs[i + 1]).color(trackColor).width(trackwidth));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置附近POI点数据
	 * 
	 * @param data
	 */
	public void setNearbyData(String data) {
		JSONArray root;
		try {
			root = new JSONArray(data);
			// Existing markers are removed only after the text parses as an array, so invalid data
			// leaves the old markers in place. Entries that are not objects are skipped.
			clearMarker();

			for (int i = 0; i < root.length(); i++) {
				JSONObject ob = root.optJSONObject(i);
				if (ob != null) {
					addMarker(ob);
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * 添加地图覆盖物
	 * 
	 * @param ext
	 * @return
	 */
	public Marker addMarker(JSONObject ext) {
		// Missing coordinates become NaN through optDouble.
		LatLng pos = new LatLng(ext.optDouble(LATITUDE),
				ext.optDouble(LONGITUDE));
		// / TODO 优化此部分图片加载
		int resId = BitmapUtil.getImageResourceIDByImageFileName(getContext(),
				ext.optString("icon", mMapView.getAroundImg()));
		MarkerOptions options = new MarkerOptions().anchor(0.5f, 0.5f).icon(
				BitmapDescriptorFactory.fromResource(resId));
		Marker marker = mMapView.getAmap().addMarker(options);
		marker.setVisible(true); // 设置是否可见
		marker.setPosition(pos); // 设置地图坐标
		// Keyed by marker id so onMarkerClick can find the entry's JSON, including its onclick
		// script.
		mMarkers.put(marker.getId(), new MarkerInfo(marker, ext));
		return marker;
	}

	/**
	 * 获取地图相关属性值，支持以下属性
	 * <ol>
	 * <li>location：获取当前的定位信息，返回JSON字符串，包括latitude,longitude,speed,provider,accuracy
	 * <li>POSX：获取当前高德纬度
	 * <li>POSY：获取当前高德经度
	 * </ol>
	 */
	@Override
	public String getProperty(String propName) {
		String ret = "";
		// location combines mPoint with the last AMap fix. Before any fix mLocation is null, the
		// speed call throws, the catch swallows it, and the JSON holds only latitude and
		// longitude.
		if (propName.equalsIgnoreCase(LOCATION)) {
			JSONObject location = new JSONObject();
			try {
				location.put(LATITUDE, mPoint.getLatitude());
				location.put(LONGITUDE, mPoint.getLongitude());
				location.put(SPEED, mLocation.getSpeed());
				location.put(PROVIDER, mLocation.getProvider());
				location.put(ACCURACY, mLocation.getAccuracy());
			} catch (Exception e) {
			}
			ret = location.toString();
		} else if (propName.equalsIgnoreCase("POSX")) {
			ret = "";
			ret += mPoint.getLatitude();
		} else if (propName.equalsIgnoreCase("POSY")) {
			ret = "";
			ret += mPoint.getLongitude();
		} else {
			ret = mControl.getProperty(propName);
		}
		return ret;

	}

	@Override
	public void setEvent(String eventName, OnEventListener handler) {
		mControl.setEvent(eventName, handler);
	}

	/**
	 * 转换高德经纬度坐标为定位坐标
	 * 
	 * @param latLng
	 * @return
	 */
	public static LatLonPoint convertToLatLonPoint(LatLng latLng) {
		return new LatLonPoint(latLng.latitude, latLng.longitude);
	}

	/**
	 * 转换定位经纬度坐标为高德坐标
	 * 
	 * @param latLonPoint
	 * @return
	 */
	public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}

	/**
	 * 根据位置获得Marker data
	 * 
	 * @param position
	 * @return
	 * 
	 */
	public MarkerOptions getMarkerFromPosition(LatLng position, String desc,
			String title) {
		BitmapDescriptor descriptor = null;
		// desc only selects the icon: empty gives the default marker, otherwise the around-img
		// resource. title becomes the snippet.
		if (TextUtils.isEmpty(desc)) {
			descriptor = BitmapDescriptorFactory.defaultMarker();
		} else {
			descriptor = BitmapDescriptorFactory.fromResource(BitmapUtil
					.getImageResourceIDByImageFileName(getContext(),
							mMapView.getAroundImg()));
		}
		return new MarkerOptions().anchor(0.5f, 0.5f).position(position)
				.snippet(title).draggable(true).icon(descriptor);
	}

	/**
	 * 获取当前高德地图的定位点坐标
	 * 
	 * @return
	 */
	public LatLng getCurrentPoint() {
		return UMMapView.convertToLatLng(mPoint);
	}

	/**
	 * 清空所有的Marker覆盖物
	 */
	public void clearMarker() {
		Set<String> keys = mMarkers.keySet();
		// removeMarker does not touch mMarkers, so iterating its key set while removing is
		// allowed; the map is cleared after the loop.
		for (String key : keys) {
			removeMarker(mMarkers.get(key).getMarkerObject());
		}
		mMarkers.clear();
	}

	/**
	 * 删除指定Marker覆盖物
	 * 
	 * @param marker
	 */
	public void removeMarker(Marker marker) {
		marker.remove();
		mMapView.getAmap().invalidate();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Markers not added through addMarker, such as the main marker, are not in mMarkers.
		MarkerInfo markerInfo = mMarkers.get(marker.getId());
		if (markerInfo == null) {
			// Returning false leaves the click to AMap's default marker handling; true means it
			// was consumed.
			return false;
		}
		String javascript = markerInfo.getInfo(ON_CLICK);
		if (TextUtils.isEmpty(javascript)) {
			return false;
		}
		preformMarkerClick(javascript, markerInfo.getInfo());
		return true;
	}

	/**
	 * 互通脚本到UM
	 * 
	 * @param javascript
	 * @param info
	 */
	private void preformMarkerClick(String javascript, JSONObject info) {
		if (info == null) {
			info = new JSONObject();
		}
		// The context must be a UMActivity, which runs the script.
		UMActivity umActivity = (UMActivity) getContext();
		// The script text test only shows the marker JSON in a toast instead of running anything.
		if (!javascript.equals("test")) {
			UMEventArgs e = new UMEventArgs(umActivity);
			Iterator<String> iters = info.keys();
			while (iters.hasNext()) {
				String key = iters.next();
				String value = null;
				try {
					// Every value is copied as a string; one that cannot be read is put as null.
					value = info.getString(key);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.put(key, value);
			}
			umActivity.run(javascript, e);
		} else {
			Toast.makeText(umActivity, MARKER_ON_CLICK_PARAM_NAME + " - "
					+ info.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// Called by AMap when a location source is enabled; the interval follows isSingle, as in
		// getLocation.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.requestLocationData(
					"lbs", isSingle ? -1 : 3000,
					10, this);
		}

	}

	@Override
	public void deactivate() {
	}

	/**
	 * Required by the Android LocationListener interface but unused; fixes arrive through the
	 * AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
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
	public void onLocationChanged(AMapLocation aLocation) {
		// Once the camera zoom matches ratio, first stays true, and every later fix copies the
		// current camera zoom into ratio.
		if (mMapView.getAmap().getCameraPosition().zoom == ratio || first) {
			ratio = mMapView.getAmap().getCameraPosition().zoom;
			first = true;
		}
		if (aLocation != null) {
			mLocation = aLocation;
			mPoint.setLatitude(aLocation.getLatitude());// 不要去掉，否则影响后面的逆地址查询
			mPoint.setLongitude(aLocation.getLongitude());

			// Every non-null fix both updates mPoint and starts a reverse-geocode query.
			gotoByPosition();
		}
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onRestart() {

	}

	@Override
	public void onResume() {
		// The map view needs the host's resume and pause forwarded to it.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		// Both receivers were registered together, so a held lockScreenReceiver means both must be
		// unregistered.
		if (lockScreenReceiver != null) {
			getContext().unregisterReceiver(lockScreenReceiver);
			getContext().unregisterReceiver(locationReceiver);
		}
		mMapView.onDestroy();
		// Location is stopped last; the proxy cannot be reused afterwards.
		stopLocation();
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public void onMapClick(LatLng latLng) {
		UMActivity umActivity = (UMActivity) getContext();
		// The same event args carry latitude and longitude to the onmapclick event and to the
		// mapaction script.
		UMEventArgs e = UMEventArgs.obtain(umActivity);
		e.put(LATITUDE, latLng.latitude);
		e.put(LONGITUDE, latLng.longitude);
		mControl.onEvent(ON_MAP_CLICK, this, e);

		String js = mapClickJs;
		if (!TextUtils.isEmpty(js)) {
			// The script runs only when mapaction has been set.
			umActivity.run(js, e, this);
		}
	}

	@Override
	public IBinder getBinder(boolean needCreate) {
		// Binder creation and storage are done by ThirdControl, with UMMapViewBinder as the type.
		return mControl.getBinder(this, UMMapViewBinder.class, needCreate);
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMMapViewBinder.class);
	}

}
