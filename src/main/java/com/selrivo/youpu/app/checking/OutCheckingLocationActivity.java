/*
 * Shows a map centred on the device's current position and a list of nearby places that the server
 * returns for that position, so the user can pick a place for an out-of-office check-in. Once
 * location permission is granted, a location fix starts through the helper. The first good fix
 * after each (re)locate has its coordinates converted and sent in a sign-flag request, and the
 * reply fills the list adapter. Tapping a list item either opens the upload screen or returns the
 * place to the caller, depending on the TYPE extra. A finish event posted on the EventBus also
 * closes the screen.
 */
package com.selrivo.youpu.app.checking;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.adapter.LocationAdapter;
import com.selrivo.youpu.app.checking.bean.CheckinUserInfo;
import com.selrivo.youpu.app.checking.bean.CheckingSelectLocationBean;
import com.selrivo.youpu.app.checking.bean.SignRefreshDataEvent;
import com.selrivo.youpu.app.checking.http.ApiClient;
import com.selrivo.youpu.app.checking.http.TaskCallback;
import com.selrivo.youpu.app.checking.http.request.RequestSignFlag;
import com.selrivo.youpu.app.checking.http.response.ResponseSignFlag;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.sns.im.util.common.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.geo.location.helper.AmapLocationHelper;

@ContentView(R.layout.activity_outchecking_position)
public class OutCheckingLocationActivity extends CheckingBaseActivity implements AdapterView.OnItemClickListener, LocationSource {

    @ViewInject(R.id.lv_position)
    private ListView positionList;
    @ViewInject(R.id.map)
    private MapView mapView;
    private LocationAdapter adapter;

    private AMap aMap;
    private AmapLocationHelper locator;
    private AMapLocationClientOption locationOption;
    private OnLocationChangedListener locationChangedListener;

    private double longitude;
    private double latitude;

    // true until the first fix after a (re)locate has been used to query locations
    private boolean needsLocate = true;

    /**
     * Copied from the TYPE intent extra (default 1) each time permission is checked, so it always
     * matches the launching intent. It is forwarded to the search screen and decides what a list
     * tap does.
     */
    private int type = 1;
    /**
     * Shared by every sign-flag request. The progress dialog is dismissed on every reply before
     * the reply is checked. Only flag 0 refills the list; any other flag shows the server's
     * message and keeps the current rows. A null or non-OK reply shows the network-error toast.
     */
    private TaskCallback<ResponseSignFlag> signCallback = new TaskCallback<ResponseSignFlag>() {
        @Override
        public void onPreExecute() {
            showProgressDialog("");
        }

        @Override
        public void onPostExecute(ResponseSignFlag data) {
            dismissProgressDialog();
            if (data != null && data.isResponseOK()) {
                switch (data.flag) {
                    case 0:
                        adapter.setLocations(data.getDataList());
                        break;
                    default:
                        Toast.makeText(OutCheckingLocationActivity.this, data.getResMessage(), Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                Toast.makeText(OutCheckingLocationActivity.this, getResources().getString(R.string.net_disconnect), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The map view must get onCreate before initViews calls getMap on it. Registering with
     * EventBus here is paired with the unregister call in onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(OutCheckingLocationActivity.this);
        EventBus.getDefault().register(OutCheckingLocationActivity.this);
        mapView.onCreate(savedInstanceState);
        initViews();
        checkPermissionAndLocate();
    }

    private void checkPermissionAndLocate() {
        type = getIntent().getIntExtra("TYPE", 1);
        // 17 is the request code for this permission check. Location starts only if the first
        // array in the callback is non-empty; otherwise nothing happens and no dialog is shown.
        requestPermission(17, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionCallBack() {
            @Override
            public void permissionResult(String[] strings, String[] strings1) {
                if (strings != null && strings.length > 0) {
                    showProgressDialog("");
                    startLocation();
                }
            }
        });
    }


    /**
     * Coordinates travel as strings, built by concatenation at the call site, for example 30.5
     * becomes "30.5". Callers in this class always pass an empty skey.
     */
    private void uploadSignFlag(String latitude, String longitude, String skey) {
        RequestSignFlag requestData = new RequestSignFlag();
        requestData.setUid(CheckinUserInfo.getUid());
        requestData.setLatitude(latitude);
        requestData.setLongitude(longitude);
        requestData.setSkey(skey);
        ApiClient.getInstance().requestSignFlag(requestData, signCallback);
    }

    protected void initViews() {
        initTitleBar();
        setTitle2("位置定位");
        adapter = new LocationAdapter(OutCheckingLocationActivity.this);
        positionList.setAdapter(adapter);
        positionList.setOnItemClickListener(OutCheckingLocationActivity.this);

        aMap = mapView.getMap();
        setupMap();
    }

    /**
     * The bottom bar relocates. It stops any running fix and re-arms needsLocate, so the next good
     * fix queries the server again. Search passes on the last converted coordinates, which stay
     * 0.0 until a fix has been converted.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.rl_bottombar, R.id.rl_search})
    private void onButtomClick(View view) {
        switch (view.getId()) {
            case R.id.rl_bottombar:
                showProgressDialog("");
                stopLocation();
                needsLocate = true;
                checkPermissionAndLocate();
                break;
            case R.id.rl_search:
                Intent intent = new Intent(this, CheckingSearchActivity.class);
                intent.putExtra("longitude", longitude);
                intent.putExtra("latitude", latitude);
                intent.putExtra("TYPE", type);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Called on the main thread by EventBus for every posted SignRefreshDataEvent. Only events
     * with isFinish set close this screen.
     */
    public void onEventMainThread(SignRefreshDataEvent ev) {
        if (ev.isFinish)
            finish();
    }

    /**
     * The helper is created lazily, so it may still be null if no fix was ever started.
     */
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(OutCheckingLocationActivity.this);
        mapView.onDestroy();
        if (null != locator) {
            locator.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Location is stopped while the screen is hidden. onResume restarts only the map view, not
     * startLocation.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        stopLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<CheckingSelectLocationBean> list = adapter.getLocations();
        if (null != list && list.size() > 0) {
            Intent intent = new Intent(OutCheckingLocationActivity.this, OutCheckingUploadingActivity.class);
            intent.putExtra("LOCATION", list.get(position));
            // TYPE 1 opens the upload screen. Any other TYPE hands the choice back to the caller.
            // The screen closes either way.
            if (type == 1)
                startActivity(intent);
            else
                setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Registering this activity as the location source and turning on my-location makes the map
     * call activate with its own listener. Fixes are then passed to that listener to draw the
     * position marker. The map's built-in locate button is hidden because the bottom bar relocates
     * instead.
     */
    private void setupMap() {
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        locationChangedListener = listener;

        initLocationOption();
        startLocation();
    }

    /**
     * Cached fixes are disabled and only one fix is requested per start, so each start produces at
     * most one fresh position.
     */
    private void initLocationOption() {
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationCacheEnable(false);
        locationOption.setOnceLocation(true);
    }

    /**
     * The helper and its listener are created once, using whatever option is set at that moment.
     * Later calls only restart the same helper.
     */
    private void startLocation() {
        if (locator == null) {
            locator = new AmapLocationHelper();
            locator.init(OutCheckingLocationActivity.this, locationOption, new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    // Only fixes reporting LOCATION_SUCCESS are used. The marker update and the
                    // camera move need the map's listener, so they are skipped after deactivate.
                    // The camera moves to zoom level 16 with no tilt or bearing.
                    if (amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        if (null != locationChangedListener) {
                            locationChangedListener.onLocationChanged(amapLocation);
                            CameraUpdate center = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 16, 0, 0));
                            aMap.moveCamera(center);
                        }

                        // Only the first successful fix after a (re)locate queries the server.
                        // Later fixes just move the map. If conversion returns null, the flag is
                        // already cleared, so no query runs until the bottom bar is tapped again,
                        // and the progress dialog is closed.
                        if (needsLocate) {
                            needsLocate = false;
                            // The converted array holds latitude at index 0 and longitude at index
                            // 1. These converted values, not the raw fix, are stored and sent.
                            double[] latlon = AmapLocationHelper.convertCoordinates(amapLocation.getLatitude(), amapLocation.getLongitude());
                            if (null != latlon) {
                                latitude = latlon[0];
                                longitude = latlon[1];
                                uploadSignFlag(latitude + "", longitude + "", "");
                            } else {
                                dismissProgressDialog();
                            }
                        }

                        // A successful fix ends locating. A failed one closes the progress dialog,
                        // shows a toast and leaves the helper running.
                        stopLocation();
                    } else {
                        dismissProgressDialog();
                        ToastUtil.showShort(OutCheckingLocationActivity.this, getString(R.string.locate_fail));
                    }
                }
            });
        }
        locator.start();
    }

    private void stopLocation() {
        if (null != locator) {
            locator.stop();
        }
    }

    /**
     * The map calls this when it no longer wants updates. Clearing the listener stops marker and
     * camera updates from any fix that is still running.
     */
    @Override
    public void deactivate() {
        locationChangedListener = null;
        stopLocation();
    }
}
