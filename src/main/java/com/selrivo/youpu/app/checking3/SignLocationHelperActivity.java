/*
 * Map screen showing the user's position and every configured sign-in address. init reads the
 * coordinates, the address text and the address list from intent extras, centres the AMap camera
 * on the user, and places the markers. The MapView lifecycle calls are forwarded from the
 * activity's own callbacks.
 */
package com.selrivo.youpu.app.checking3;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.selrivo.youpu.R;
import com.selrivo.youpu.vo.SignWorkAddress;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.util.StringUtil;

import java.util.ArrayList;

public class SignLocationHelperActivity extends MFragmentActivity2 {

    private MapView mapView;
    /**
     * Fetched from mapView once in init. moveCameraTo and addMarker both depend on it being set.
     */
    private AMap aMap;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_sign_location_helper);

        ((TextView) findViewById(R.id.indicator)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapView = (MapView) findViewById(R.id.mapview);
        // The MapView must receive onCreate with the saved state before getMap is called. The
        // overrides at the end keep forwarding the rest of its lifecycle.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        // Missing coordinates default to 0,0, so the camera and the "my location" marker then sit
        // at that point.
        double latitude = getIntent().getDoubleExtra("latitude", 0d);
        double longitude = getIntent().getDoubleExtra("longitude", 0d);
        String address = getIntent().getStringExtra("address");
        if (!StringUtil.isEmptyOrNull(address)) {
            TextView currentTv = (TextView) findViewById(R.id.tv_current_location);
            currentTv.setText(address);
        }
        // A null list leaves only the user's own marker on the map.
        ArrayList<SignWorkAddress> signAddresses = (ArrayList<SignWorkAddress>) getIntent().getSerializableExtra("signWorkAddress");

        LatLng current = new LatLng(latitude, longitude);
        moveCameraTo(current);

        // The user's marker opens its info window straight away. The address markers added below
        // stay closed until tapped.
        addMarker(current, "我的位置", R.drawable.app_sign_mylocation).showInfoWindow();

        if (signAddresses != null) {
            for (int i = 0; i < signAddresses.size(); i++) {
                SignWorkAddress signAddress = signAddresses.get(i);
                LatLng signLatLng = new LatLng(signAddress.getLatitude(), signAddress.getLongitude());
                // Each address gets its own marker, titled with a fixed prefix and the address
                // name.
                addMarker(signLatLng, "签到地点:" + signAddress.getName(), R.drawable.app_sign_workshift_location);
            }
        }

    }

    private void moveCameraTo(LatLng position) {
        // The camera position is built with zoom 15, a 30 degree tilt and a bearing of 0.
        CameraPosition cameraPosition = new CameraPosition(position, 15, 30, 0);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        aMap.moveCamera(cameraUpdate);
    }

    /**
     * A resource id of -1 selects the map's default pin, and any other value is decoded into a
     * bitmap icon.
     */
    private Marker addMarker(LatLng latLng, String msg, int markerRes) {
        Marker marker = null;
        if (markerRes != -1) {
            final MarkerOptions mo = new MarkerOptions();
            mo.position(latLng);
            mo.title(msg);
            mo.draggable(false);
            mo.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), markerRes)));
            marker = aMap.addMarker(mo);
        } else {
            marker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(msg));
        }
        return marker;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
