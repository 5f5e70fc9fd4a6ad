/*
 * Lets the user pick a place on an AMap 2D map and returns it to the caller through setResult. The
 * map activates this class as its location source, which asks for location permission, takes one
 * device fix, recentres the camera and reverse-geocodes the position into a list of nearby POIs.
 * Dragging the map (when no radius is set) reverse-geocodes the new centre, and a typed keyword
 * runs a POI search bounded around the stored fix. poiItems, checkedItems and selectedPoi are
 * shared by the list, the marker overlay and the search callbacks, with list positions used as
 * keys in all three. The option_mode and option_radius intent extras select the nav bar layout,
 * keyword highlighting, the returned extras and the distance filter.
 */
package com.selrivo.youpu.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.location.amap.helper.AmapLocationHelper;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.util.List;

/**
 * Implements LocationSource so the map drives activate/deactivate, AMapLocationListener to receive
 * fixes from the helper, and the POI search listener for both keyword and marker-ID searches.
 */
public class MapChooseActivity extends MFragmentActivity2 implements AMapLocationListener, LocationSource,
        PoiSearch.OnPoiSearchListener {
    private MapView mapView = null;
    private NavBar navBar; // 标题栏
    private View searchLayout; // 搜索框
    private EditText searchInput;// 搜索输入框
    private Button cancelSearchButton; // 取消搜索
    private View clearButton; // 清理输入框按钮
    private TextView addressText; // 地址文本
    private ProgressBar progressBar; // 标题位置加载进度
    private TextView thisLocationText; // 我的位置
    private ListView listView; // 地址列表
    private PoiAddressAdapter adapter;// 地址列表适配器

    private AMap map;

    /**
     * 当前我的位置
     */
    private AMapLocation currentLocation;
    /**
     * 位置选项
     */
    private AMapLocationClientOption locationOption;
    /**
     * 位置辅助类
     */
    private AmapLocationHelper locationClient;
    private OnLocationChangedListener locationChangedListener;
    private GeocodeSearch geocodeSearch;
    private PoiSearch poiSearch;
    /**
     * Set only by tapping a list row; cleared whenever the result list is replaced;
     * confirmSelection refuses to finish while it is null.
     */
    private PoiItem selectedPoi;
    /**
     * Current result list, replaced by reverse geocoding or keyword search; its positions are the
     * keys of checkedItems and the rows of the adapter.
     */
    private List<PoiItem> poiItems; // 兴趣点集合
    /**
     * After a row click at most one entry is true; a missing key reads as false.
     */
    private SparseBooleanArray checkedItems; // 兴趣点选中项
    /**
     * True after a keyword submit and false once the input is emptied; updateLocation uses it to
     * decide whether to recentre on the device.
     */
    private boolean hasSearched; // 是否已经查询
    /**
     * Read from option_mode, defaulting to 1; the values 1, 16, 18 and 65536 each get their own
     * nav bar setup.
     */
    private int optionMode; // 配置
    /**
     * Set on every edit and consumed by the next search or fix, so the selection is reset only
     * when the results may belong to a different keyword.
     */
    private boolean searchTextChanged;// 查询内容改变

    /**
     * 0 means unlimited: map drags reverse-geocode the centre. A positive value in metres disables
     * that and rejects searches whose first hit is farther away.
     */
    private int searchRadius; // 查询半径，在制定半径内查询

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.ckp_activity_map_main);
        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setRightMode(NavBar.RightMode.TEXT);
        searchLayout = findViewById(R.id.ll_search);
        searchInput = (EditText) findViewById(R.id.et_search);
        cancelSearchButton = (Button) findViewById(R.id.btn_cancel_search);
        clearButton = findViewById(R.id.iv_clear);
        addressText = (TextView) findViewById(R.id.showAddr);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        thisLocationText = (TextView) findViewById(R.id.getthis);
        listView = (ListView) findViewById(R.id.list);
        mapView = (MapView) findViewById(R.id.bmapsView);
        // The MapView needs the saved bundle that onSaveInstanceState writes, and must get
        // onCreate before initMap fetches its AMap.
        mapView.onCreate(savedInstanceState);
        mapView.setLongClickable(true);
        mapView.setClickable(true);
        initMap();
        initOptions();
        bindListeners();
        initSearchInput();
        initGeocoder();
    }

    private void initMap() {
        map = mapView.getMap();
        // Registering this as the location source makes the map call activate, which starts the
        // permission request and the first fix.
        map.setLocationSource(this);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setMyLocationEnabled(true);
        MyLocationStyle locationStyle = new MyLocationStyle();
        // A zero stroke width removes the outline of the accuracy circle around the blue dot.
        locationStyle.strokeWidth(0);
        map.setMyLocationStyle(locationStyle);
    }

    private void initOptions() {
        optionMode = getIntent().getIntExtra("option_mode", 1);
        searchRadius = getIntent().getIntExtra("option_radius", 0);
        // Modes 1, 16, 18 and 65536 show the search bar; other modes leave it as the layout sets
        // it. Mode 16 also swaps the nav bar for text cancel/confirm with an empty title.
        if (optionMode == 1) {
            searchLayout.setVisibility(View.VISIBLE);
            navBar.setRightText(getString(R.string.send));
            navBar.setRightText(true, getResources().getColor(R.color.color_fa4f52));
        } else if (optionMode == 16) {
            navBar.setRightText(getString(R.string.confirm));
            navBar.setLeftText(getString(R.string.cancel));
            navBar.setLeftMode(NavBar.LeftMode.TEXT);
            navBar.setTitle(""); // 隐藏标题
            searchLayout.setVisibility(View.VISIBLE);
        } else if (optionMode == 65536) {
            searchLayout.setVisibility(View.VISIBLE);
            navBar.setRightText(getString(R.string.feed_map_choose));
        } else if (optionMode == 18) {
            searchLayout.setVisibility(View.VISIBLE);
            navBar.setRightText(getString(R.string.feed_map_choose));
        } else {
            navBar.setRightText(getString(R.string.feed_map_choose));
        }
        checkedItems = new SparseBooleanArray();
        adapter = new PoiAddressAdapter(context, R.layout.ckp_map_address_items);
        // Only mode 18 colours the matched keyword inside each row title.
        if (optionMode == 18) { // 关键字高亮
            adapter.setHighlightMatch(true);
        }
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        // 关联标题栏点击事件
        navBar.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        cancelSearchButton.setOnClickListener(clickListener);

        thisLocationText.setOnClickListener(clickListener);
        map.setOnMapTouchListener(new AMap.OnMapTouchListener() {

            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Only the end of a gesture triggers a lookup, so one drag costs one
                // reverse-geocode request for the final camera target.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (searchRadius == 0) { // 未限定半径时按地图中心反查
                        LatLng position = map.getCameraPosition().target;
                        reverseGeocode(position);
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Toggle: tapping the checked row unchecks it, tapping any other row checks it.
                boolean newValue;
                if (!checkedItems.get(position)) {
                    newValue = true;
                } else {
                    newValue = false;
                }
                // Resets stored entries so only the tapped row can end up checked. Example: row 2
                // checked, tap row 3 → row 2 false, row 3 true, selectedPoi is poiItems[3]; tap
                // row 3 again → all false and selectedPoi is null.
                for (int i = 0; i < checkedItems.size(); i++) {
                    checkedItems.put(i, false);
                }
                checkedItems.put(position, newValue);
                adapter.notifyDataSetChanged();

                if (newValue) {
                    selectedPoi = poiItems.get(position);
                } else {
                    selectedPoi = null;
                }
                // Unchecking leaves the previous title in place, because the title changes only
                // when a POI with a non-empty title is selected.
                if (selectedPoi != null && StringUtil.isNotEmptyOrNull(selectedPoi.getTitle())) {
                    navBar.setTitle(selectedPoi.getTitle());
                }
            }

        });
    }

    private void initSearchInput() {
        // 搜索输入框内容改变监听
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field also counts as a change.
                searchTextChanged = true;
                if (TextUtils.isEmpty(searchInput.getText().toString())) {
                    clearButton.setVisibility(View.GONE);
                    // With the input empty, the next location fix recentres on the device instead
                    // of keeping search results.
                    hasSearched = false;
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // 输入框回车事件
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Accepts the keyboard's search action or a hardware Enter key; Enter reports both
                // down and up events, hence the filter on the next line.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) { // 搜索
                    if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) return true; // one press, one search
                    Util.hideInputMethod(MapChooseActivity.this);
                    String searchText = textView.getText().toString();
                    if (!TextUtils.isEmpty(searchText)) {
                        // The search is bounded around currentLocation, so before the first fix a
                        // submit does nothing.
                        if (currentLocation != null) {
                            hasSearched = true;
                            addressText.setText(R.string.fetching_location);
                            progressBar.setVisibility(View.VISIBLE);
                            searchPoi(searchText);
                            // The keyword is stored before results arrive, so rows rebound by
                            // showPoiMarkers already highlight it.
                            adapter.setKeyword(searchText);
                        }
                    }
                    // The action is consumed even when the text is empty or no fix exists yet, so
                    // nothing else handles it.
                    return true;
                }
                return false;
            }

        });
    }

    private void initGeocoder() {
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                progressBar.setVisibility(View.GONE);
                // Only result code 1000 replaces the list; any other code is shown raw in a toast.
                if (rCode == 1000) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                        // The new POIs drop the old selection. Passing false keeps the camera
                        // where the user dragged it. If the POI list is empty, showPoiMarkers
                        // changes nothing and the previous rows stay.
                        poiItems = result.getRegeocodeAddress().getPois();
                        selectedPoi = null;
                        checkedItems.clear();
                        showPoiMarkers(false);
                    } else {
                        ToastUtil.showShortToast(MapChooseActivity.this, R.string.reverse_geo_code_ex);
                    }
                } else {
                    ToastUtil.showShortToast(MapChooseActivity.this, String.valueOf(rCode));
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                progressBar.setVisibility(View.GONE);
            }

        });
    }

    /**
     * 激活位置变更监听
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Keeps the map's listener so fixes can draw the blue dot, then asks for permission before
        // any location request.
        locationChangedListener = onLocationChangedListener;
        requestLocationPermission();
    }

    /**
     * 停止位置变更监听
     */
    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.destroy();
        }
    }

    /**
     * 位置变更监听
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A fix counts only when the map source is active, the location is non-null and its error
        // code is 0; otherwise a failure toast is shown. Location is stopped after the first good
        // fix, so the 500 ms interval yields a single update.
        if (locationChangedListener != null && aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            // 显示系统小蓝点
            locationChangedListener.onLocationChanged(aMapLocation);
            // 停止定位
            locationClient.stopLocation();
            updateLocation(aMapLocation);
        } else {
            ToastUtil.showShortToast(this, getString(R.string.locate_fail));
        }
    }

    private void updateLocation(AMapLocation aMapLocation) {
        progressBar.setVisibility(View.GONE);
        addressText.setText(aMapLocation.getAddress());
        // While a search is active the camera and results stay put, and currentLocation is not
        // updated, so later searches keep the earlier centre.
        if (hasSearched) {
            if (searchTextChanged) {
                selectedPoi = null;
                searchTextChanged = false;
                clearCheckedItems();
            }
            showPoiMarkers(true);
        } else { // 以我为中心外搜索
            // Without a search, the fix becomes the search centre and moveCameraTo recentres at
            // zoom 16 and reverse-geocodes it.
            currentLocation = aMapLocation;
            selectedPoi = null;
            showPoiMarkers(true);
            clearCheckedItems();
            moveCameraTo(aMapLocation);
        }
    }

    /**
     * 获取位置选项
     */
    private AMapLocationClientOption getLocationOption() {
        // Created once and reused: high accuracy, cache disabled, 500 ms interval.
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setLocationCacheEnable(false);
            locationOption.setInterval(500);
        }
        return locationOption;
    }

    /**
     * 获取位置权限
     */
    private void requestLocationPermission() {
        String[] permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION };
        // Any granted permission is enough to start locating, so coarse alone suffices. An empty
        // or null granted array shows the explanation dialog.
        requestPermission(17, permissions, new PermissionCallBack() {
            @Override
            public void permissionResult(String[] callbackPermissions, String[] permissionsDenied) {
                if (callbackPermissions != null && callbackPermissions.length > 0) {
                    startLocation();
                } else {
                    showPermissionDenied();
                }
            }
        });
    }

    /**
     * 开启定位
     */
    private void startLocation() {
        // The helper is created once with this activity as listener, so later calls just restart
        // it and fixes arrive in onLocationChanged.
        if (locationClient == null) { // 初始化定位辅助类
            locationClient = new AmapLocationHelper();
            locationClient.init(this, getLocationOption(), this);
        }
        locationClient.startLocation();// 开启定位
    }

    /**
     * 搜索兴趣点
     *
     * @param query 检索内容
     */
    public void searchPoi(String query) {
        // Empty type and city leave the keyword unrestricted by category or city. The 100000 m
        // bound is centred on currentLocation, which must be non-null; the editor listener checks
        // this before calling.
        PoiSearch.Query poiQuery = new PoiSearch.Query(query, "", "");
        // Each call replaces poiSearch, including the instance a marker tap created; both report
        // to onPoiSearched or onPoiItemSearched here.
        poiSearch = new PoiSearch(this, poiQuery);
        poiSearch
                .setBound(new PoiSearch.SearchBound(new LatLonPoint(currentLocation.getLatitude(),
                        currentLocation.getLongitude()), 100000));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {
        progressBar.setVisibility(View.GONE);
        if (code == AMapException.CODE_AMAP_SUCCESS) {
            progressBar.setVisibility(View.GONE);
            if (poiResult != null) {
                List<PoiItem> items = poiResult.getPois();
                if (items != null && items.size() > 0) {
                    // Only the first result's distance is tested, truncated to whole metres.
                    // Example: radius 5000 and first hit 7200 m away → toast, results discarded,
                    // device position reverse-geocoded again; at 3000 m the whole list is shown.
                    PoiItem item = items.get(0);
                    int distance = (int) AMapUtils.calculateLineDistance(
                            new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()),
                            new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
                    if (searchRadius > 0 && distance > searchRadius) {
                        ToastUtil.showShortToast(this, R.string.not_found_result);
                        moveToCurrentLocation();
                    } else { // 在范围内
                        // The header shows the first hit's title, while the list keeps every
                        // result.
                        addressText.setText(item.getTitle());
                        poiItems = items;
                        map.clear();
                        if (searchTextChanged) {
                            selectedPoi = null;
                            clearCheckedItems();
                            searchTextChanged = false;
                        }
                        showPoiMarkers(true);
                    }
                } else {
                    showNoResult();
                }
            } else {
                showNoResult();
            }
        } else {
            // A failed search drops the selection and checks before the list is emptied.
            selectedPoi = null;
            checkedItems.clear();
            showNoResult();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int code) {
        // 检索模块
        if (code == AMapException.CODE_AMAP_SUCCESS) {
            ToastUtil.showShortToast(this, poiItem != null ? poiItem.getSnippet() : getString(R.string.not_found_result));
        } else {
            ToastUtil.showShortToast(getApplicationContext(), String.valueOf(code));
        }
    }

    /**
     * A null or empty list leaves the previous rows and markers untouched. fit=true zooms to cover
     * every POI; false keeps the current camera.
     */
    private void showPoiMarkers(boolean fit) {
        if (poiItems != null && poiItems.size() > 0) {
            adapter.setData(poiItems);
            map.clear();
            // A fresh overlay over the current list becomes the marker click listener, so marker
            // indexes always refer to this list.
            PoiMarkerOverlay overlay = new PoiMarkerOverlay(map, poiItems);
            map.setOnMarkerClickListener(overlay);
            overlay.removeFromMap();
            overlay.addToMap();
            if (fit) {
                overlay.zoomToSpan();
            }
        }
    }

    /**
     * Empties the current list in place instead of replacing it, refreshes the adapter and removes
     * all markers; selectedPoi is cleared here only on the failed-search path.
     */
    public void showNoResult() {
        if (poiItems != null) {
            poiItems.clear();
        }
        adapter.notifyDataSetChanged();
        map.clear();
        ToastUtil.showToast(getApplicationContext(), getString(R.string.schedule_result_no_this_place));
    }

    /**
     * 必须重写以下方法
     */
    @Override
    protected void onResume() {
        mapView.onResume();
        // Locating resumes only if the map has activated the source, the helper exists and no fix
        // has been stored yet, since the first fix stops location itself.
        if (locationClient != null && currentLocation == null && locationChangedListener != null) {
            locationClient.startLocation();
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // Stopping here pairs with the restart in onResume, so no location requests run while
        // paused.
        mapView.onPause();
        if (locationClient != null) {
            locationClient.stopLocation();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The helper is destroyed and the my-location layer disabled before the MapView, and the
        // geocoder listener is detached so replies arriving later no longer reach this activity's
        // views.
        if (locationClient != null) {
            locationClient.destroy();
            locationClient = null;
        }
        map.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        geocodeSearch.setOnGeocodeSearchListener(null);
        geocodeSearch = null;
        super.onDestroy();
    }

    /**
     * Dispatches by view id: the left buttons go back, the right text confirms, clear empties the
     * input, and cancel or "my location" also blank the title and relocate.
     */
    private final AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            int id = v.getId();
            if (id == R.id.nav_left_bt) {// 返回导航栏
                onBackPressed();
            } else if (id == R.id.nav_left_tv) {
                onBackPressed();
            } else if (id == R.id.nav_right_tv) {
                confirmSelection();
            } else if (id == R.id.iv_clear) { // 清楚输入框内容
                // Setting empty text runs afterTextChanged, which hides the clear button and
                // resets hasSearched.
                searchInput.setText("");
            } else if (id == R.id.btn_cancel_search) {
                searchInput.setText("");
                navBar.setTitle("");
                locateMe();
            } else if (id == R.id.getthis) {
                searchInput.getText().clear();
                navBar.setTitle("");
                locateMe();
            }
        }
    };

    /**
     * 确认选择位置
     */
    private void confirmSelection() {
        // Mode 16 returns only the snippet as extra_curr_addr. Other modes return the title,
        // coordinates, current camera zoom and snippet. Both finish with RESULT_OK; without a
        // selection a toast is shown and the screen stays open.
        if (selectedPoi == null) {
            ToastUtil.showShortToast(this, R.string.not_select_position);
        } else {
            PoiItem result = selectedPoi;
            Intent ret = new Intent();
            if (optionMode == 16) {
                ret.putExtra("extra_curr_addr", result.getSnippet());
            } else {
                ret.putExtra("addrstr", result.getTitle());
                ret.putExtra("latitude", result.getLatLonPoint().getLatitude());
                ret.putExtra("longitude", result.getLatLonPoint().getLongitude());
                ret.putExtra("zoom", map.getCameraPosition().zoom);
                ret.putExtra("subAddress", result.getSnippet());
            }
            setResult(Activity.RESULT_OK, ret);
            MapChooseActivity.this.finish();
        }
    }

    /**
     * 将地图中心点移动到新位置，并且重新反查
     */
    private void moveCameraTo(AMapLocation aLocation) {
        // Animates to zoom 16 and then reverse-geocodes currentLocation, not the argument; every
        // caller passes that same fix.
        LatLng currentCenter = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentCenter, 16));
        moveToCurrentLocation();
    }

    /**
     * 将地图中心点移动到当前位置
     */
    private void moveToCurrentLocation() {
        // Does nothing before the first fix, so the list and header stay as they are.
        if (currentLocation != null)
            reverseGeocode(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
    }

    /**
     * 逆地点编码查询（地址反查）
     *
     * @param point 地点经纬度
     */
    public void reverseGeocode(LatLng point) {
        // The loading text and spinner stay until the geocoder callback hides the spinner.
        addressText.setText(R.string.fetching_location);
        progressBar.setVisibility(View.VISIBLE);
        LatLonPoint latLonPoint = new LatLonPoint(point.latitude, point.longitude);
        // Looks for POIs within 200 m of the point; the reply arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 坐标类型分为GPS型和高德型
        geocodeSearch.getFromLocationAsyn(query);
    }

    // 清除选中
    private void clearCheckedItems() {
        // Writes false for each index of the current list; keys beyond its size keep their values.
        if (poiItems != null) {
            for (int i = 0; i < poiItems.size(); i++) {
                checkedItems.put(i, false);
            }
        }
    }

    /**
     * 我的位置按钮点击事件
     */
    private void locateMe() {
        // Asks for permission again. With a stored fix it just recentres and reverse-geocodes
        // without a new location request; otherwise it starts locating.
        String[] permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION };
        requestPermission(17, permissions, new PermissionCallBack() {

            @Override
            public void permissionResult(String[] callbackPermissions, String[] permissionsDenied) {
                if (callbackPermissions != null && callbackPermissions.length > 0) {
                    if (currentLocation != null) {
                        moveCameraTo(currentLocation);
                    } else {
                        startLocation();
                    }
                } else {
                    showPermissionDenied();
                }
            }
        });

    }

    /**
     * Only explains the denial; OK dismisses and no new request is made.
     */
    private void showPermissionDenied() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.permission_title))
                .setMessage(R.string.permission_map_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

    }

    /**
     * Rows read the activity's checkedItems directly, so a selection change shows only after
     * notifyDataSetChanged.
     */
    class PoiAddressAdapter extends CommonAdapter {

        private String keyword;
        private boolean highlightMatch;

        public PoiAddressAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setHighlightMatch(boolean highlightMatch) {
            this.highlightMatch = highlightMatch;
        }

        @Override
        public void convert(ViewHolder holder, Object item, int index) {
            bindItem(holder, (PoiItem) item, index);
        }

        public void bindItem(ViewHolder holder, PoiItem data, int index) {
            // An index with no stored entry reads as unchecked.
            boolean isChecked = checkedItems.get(index);
            ImageView imageView = (ImageView) holder.getView(R.id.choose_address);
            if (isChecked) {
                imageView.setImageResource(R.drawable.icon_check_mark);
            } else {
                imageView.setImageResource(-1);
            }

            if (highlightMatch && !TextUtils.isEmpty(data.getTitle()) && keyword != null) {
                // Only the first occurrence is coloured. Example: title "Central Park East",
                // keyword "Park" → start 8, end 12, so characters 8–11 turn blue.
                int start = data.getTitle().indexOf(keyword);
                // end is computed even when there is no match, but it is used only when start >
                // -1.
                int end = start + keyword.length();
                if (start > -1) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(data.getTitle());
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.rgb(0, 147, 255));
                    builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.map_name, builder);
                } else {
                    holder.setText(R.id.map_name, data.getTitle());
                }
            } else {
                holder.setText(R.id.map_name, data.getTitle());
            }

            // The address line is hidden for POIs with an empty snippet, so rows without one are
            // shorter.
            if (TextUtils.isEmpty(data.getSnippet())) {
                holder.getView(R.id.map_addrees).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.map_addrees).setVisibility(View.VISIBLE);
                holder.setText(R.id.map_addrees, data.getSnippet());
            }
        }
    }

    /**
     * Marker taps map the marker back to its POI by index and run an ID search whose answer is
     * only toasted; returning true consumes the tap.
     */
    private class PoiMarkerOverlay extends PoiOverlay implements AMap.OnMarkerClickListener {
        private List<PoiItem> pois;

        public PoiMarkerOverlay(AMap aMap, List<PoiItem> pois) {
            super(aMap, pois);
            this.pois = pois;
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            int index = getPoiIndex(marker);
            PoiItem item = pois.get(index);
            // A null query is enough here because only the ID search is run; the new instance
            // replaces the keyword search in poiSearch.
            poiSearch = new PoiSearch(MapChooseActivity.this, null);
            poiSearch.setOnPoiSearchListener(MapChooseActivity.this);
            poiSearch.searchPOIIdAsyn(item.getPoiId());
            return true;
        }
    }

}
