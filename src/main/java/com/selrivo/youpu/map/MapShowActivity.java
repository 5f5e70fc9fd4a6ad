/*
 * Shows one location on an AMap 2D map with a marker and two lines of address text, and can hand
 * navigation off to an installed external map app. The static start method packs the coordinates,
 * address and zoom into a JSON string under the "content" extra. init parses that string, moves
 * the camera and adds the marker. When isShowFoot is set, init records which of the two map apps
 * are installed, and a footer click opens a bottom NavigateDialog that shows rows only for those
 * apps. The activity is the click listener for both the footer and the dialog rows, so onClick
 * dispatches on view id.
 */
package com.selrivo.youpu.map;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.util.GPSUtil;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.sns.im.util.SystemTool;

import org.json.JSONException;
import org.json.JSONObject;

public class MapShowActivity extends MFragmentActivity2 implements
		View.OnClickListener {

	private MapView mapView = null;
	private AMap aMap;
	private TextView addressTitleView;
	private TextView subAddressView;
	private View footView;

	double latitude = 0;
	double longitude = 0;
	int zoom = 0;
	String addrstr = "";
	String subAddress = "";// 具体地址
	boolean showFoot = false;// 底部是否添加导航按钮
	/**
	 * Set once in init, and only when the footer is shown. NavigateDialog reads both flags to pick
	 * its visible rows, and onClick does not open it when both are false.
	 */
	boolean hasBaiduMap = false;
	boolean hasGaodeMap = false;
	/**
	 * Created on the first footer click and reused after that. The cancel row exists only inside
	 * this dialog, so a cancel click means it has already been created.
	 */
	private NavigateDialog navigateDialog;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.ckp_activity_map_show);
		mapView = (MapView) findViewById(R.id.bmapsView);
		// The MapView must get onCreate with the saved state before getMap is used. The pause,
		// resume and destroy overrides below forward those lifecycle calls to it for the same
		// reason.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setMyLocationEnabled(true);
		addressTitleView = (TextView) findViewById(R.id.map_addrees_title);
		subAddressView = (TextView) findViewById(R.id.map_sub_address);
		footView = findViewById(R.id.map_foot);

		NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
		// Only a click reported with the id nav_left_bt does anything, and it acts as back; other
		// ids are ignored.
		navBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.nav_left_bt) {
                    onBackPressed();
                }
            }
        });

		Intent intent = getIntent();
		String content = intent.getStringExtra("content");
		// If parsing throws, every field keeps its default: position 0,0, zoom 0, empty texts and
		// showFoot false. The footer is then hidden and the camera goes to 0,0.
		try {
			JSONObject object = new JSONObject(content);
			// start stores the coordinates as strings, and optDouble parses them back into
			// doubles. A missing key yields NaN rather than 0.
			longitude = object.optDouble("longitude");
			latitude = object.optDouble("latitude");
			zoom = object.optInt("zoom");
			addrstr = object.optString("addrstr");
			// start never writes subAddress, so on that path optString returns an empty string and
			// the second text line stays blank.
			subAddress = object.optString("subAddress");
			showFoot = object.optBoolean("isShowFoot");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!showFoot) {
			footView.setVisibility(View.GONE);
		} else {
			footView.setOnClickListener(this);
			hasBaiduMap = SystemTool.isAvilible(this, "com.baidu.BaiduMap");
			hasGaodeMap = SystemTool.isAvilible(this, "com.autonavi.minimap");
		}
		addressTitleView.setText(addrstr);
		subAddressView.setText(subAddress);
		LatLng ll = new LatLng(latitude, longitude);
		// The zoom comes straight from the JSON; start replaces 0 with 16, so a caller that passes
		// 0 gets zoom 16.
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, zoom));
		mapView.setDrawingCacheEnabled(true);
		addMarker(ll);
	}

	private void addMarker(LatLng latlng) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.me);
		MarkerOptions markerOptions = new MarkerOptions().position(latlng)
				.icon(bitmap).zIndex(0f).draggable(false);
		aMap.addMarker(markerOptions);
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.map_foot) {
			// When neither app is installed, a dialog appears instead of the navigation sheet, and
			// its positive button opens an app store search.
			if (!hasBaiduMap && !hasGaodeMap) {
                new CustomDialog.Builder(context).setDialogLocation(Gravity.CENTER).setMessage("请去应用市场安装地图")
                        .setGrivty(Gravity.CENTER).setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SystemTool.searchAppStore(MapShowActivity.this, "地图");
                    }
                }).create().show();
				return;
			}
			showNavigateDialog();
		} else if (v.getId() == R.id.dialog_gaode) {
			// Installation is checked again at click time; if the app is no longer there, its
			// store page opens instead.
			if (SystemTool.isAvilible(this, "com.autonavi.minimap")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.addCategory("android.intent.category.DEFAULT");
				// The destination name is URI-encoded because the address can hold spaces or
				// non-ASCII text, while the coordinates are appended as plain doubles, e.g.
				// dlat=39.9&dlon=116.4.
				intent.setData(Uri.parse("androidamap://route?"
						+ "sourceApplication='友空间'" + "&dname=" + Uri.encode(addrstr)
						+ "&dlat=" + latitude + "&dlon=" + longitude
						+ "&dev=0&t=2"));
				startActivity(intent);
			} else {
				SystemTool.openAppStore(this, "com.autonavi.minimap");
			}
		} else if (v.getId() == R.id.dialog_baidu) {
			if (SystemTool.isAvilible(this, "com.baidu.BaiduMap")) {
				Intent intent = new Intent();
				// The stored coordinates first pass through GPSUtil.gcj02_To_Bd09, and elements 0
				// and 1 of its result become the destination pair, in that order, for a driving
				// route.
				double[] bdget = GPSUtil.gcj02_To_Bd09(latitude, longitude);
				intent.setData(Uri.parse("baidumap://map/direction?"
						+ "destination=" + bdget[0] + "," + bdget[1]
						+ "&mode=driving"));
				startActivity(intent);
			} else {
				SystemTool.openAppStore(this, "com.baidu.BaiduMap");
			}

		} else if (v.getId() == R.id.dialog_cancel) {
			navigateDialog.dismissDialog();
		}
	}

	private void showNavigateDialog() {
		if (navigateDialog == null)
			navigateDialog = new NavigateDialog(this, this);
		navigateDialog.showDialog();
	}

	/**
	 * An inner, not static, class, so getContentView can read the activity's hasGaodeMap and
	 * hasBaiduMap flags. Every row sends its clicks to the listener passed in, which is the
	 * activity.
	 */
	class NavigateDialog extends DialogAdapter {

		private View.OnClickListener clickListener;

		public NavigateDialog(Context context, View.OnClickListener clickListener) {
			super(context);
			this.clickListener = clickListener;
		}

		@Override
		public int getDialogTheme() {
			return R.style.action_sheet;
		}

		@Override
		public View getContentView() {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View view = inflater.inflate(R.layout.dialog_navigate_map, null);
			TextView gaodeView = (TextView) view.findViewById(R.id.dialog_gaode);
			gaodeView.setOnClickListener(clickListener);
			gaodeView.setVisibility(hasGaodeMap ? View.VISIBLE : View.GONE);
			TextView baiduView = (TextView) view.findViewById(R.id.dialog_baidu);
			baiduView.setOnClickListener(clickListener);
			baiduView.setVisibility(hasBaiduMap ? View.VISIBLE : View.GONE);
			View cancleView = view
					.findViewById(R.id.dialog_cancel);
			cancleView.setOnClickListener(clickListener);
			return view;
		}

		@Override
		public int getWindowAnimations() {
			return R.style.action_sheet_animation;
		}

		@Override
		public int getWidth() {
			return LayoutParams.MATCH_PARENT;
		}

		@Override
		public int getHeight() {
			return LayoutParams.WRAP_CONTENT;
		}

		/**
		 * Together with full width and wrapped height, this pins the dialog to the bottom edge as
		 * a sheet.
		 */
		@Override
		public int getGravity() {
			return Gravity.BOTTOM;
		}

	}

	/**
	 * 地图简单展示
	 * 
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @param addrstr
	 *            地址昵称
	 * @param zoom
	 *            地图缩放级别
	 */
	public static void start(Context context, double latitude, double longitude,
			String addrstr, int zoom) {
		// Latitude and longitude are stored as strings, isShowFoot is always true so the
		// navigation footer appears, and a zoom of 0 becomes 16.
		Intent intent = new Intent(context, MapShowActivity.class);
		Bundle bundle = new Bundle();
		JSONObject object = new JSONObject();
		try {
			object.put("addrstr", addrstr);
			object.put("latitude", String.valueOf(latitude));
			object.put("longitude", String.valueOf(longitude));
			object.put("mapType", 1);
			if (zoom == 0) {
				object.put("zoom", 16);
			} else {
				object.put("zoom", zoom);
			}
			object.put("isShowFoot", true);
		} catch (JSONException e) {
		}
		bundle.putString("content", object.toString());
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
