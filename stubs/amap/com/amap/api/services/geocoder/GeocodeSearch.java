// Stand-in for AMap search SDK: geocoding handed on to the machine's android.location.Geocoder; without one, listeners get CODE_AMAP_SERVICE_UNAVAILABLE and no result. Answers arrive on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    private static String line(Address a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(a.getAddressLine(i));
        }
        return sb.toString();
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code = AMapException.CODE_AMAP_SERVICE_UNAVAILABLE;
                try {
                    if (Geocoder.isPresent()) {
                        LatLonPoint p = query.getPoint();
                        List<Address> found = new Geocoder(context).getFromLocation(p.getLatitude(), p.getLongitude(), 5);
                        if (found != null && !found.isEmpty()) {
                            List<PoiItem> pois = new ArrayList<PoiItem>();
                            for (int i = 0; i < found.size(); i++) {
                                Address a = found.get(i);
                                String name = a.getFeatureName() != null ? a.getFeatureName() : line(a);
                                pois.add(new PoiItem("geo" + i, new LatLonPoint(a.getLatitude(), a.getLongitude()), name, line(a)));
                            }
                            result = new RegeocodeResult(query, new RegeocodeAddress(line(found.get(0)), pois));
                        }
                        code = AMapException.CODE_AMAP_SUCCESS;
                    }
                } catch (Exception e) {
                    result = null;
                }
                final RegeocodeResult r = result;
                final int c = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onRegeocodeSearched(r, c);
                    }
                });
            }
        }).start();
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GeocodeResult result = null;
                int code = AMapException.CODE_AMAP_SERVICE_UNAVAILABLE;
                try {
                    if (Geocoder.isPresent()) {
                        String city = query.getCity();
                        String name = city != null && city.length() > 0 ? city + " " + query.getLocationName() : query.getLocationName();
                        List<Address> found = new Geocoder(context).getFromLocationName(name, 5);
                        List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
                        if (found != null) {
                            for (Address a : found) {
                                list.add(new GeocodeAddress(line(a), new LatLonPoint(a.getLatitude(), a.getLongitude())));
                            }
                        }
                        result = new GeocodeResult(query, list);
                        code = AMapException.CODE_AMAP_SUCCESS;
                    }
                } catch (Exception e) {
                    result = null;
                }
                final GeocodeResult r = result;
                final int c = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onGeocodeSearched(r, c);
                    }
                });
            }
        }).start();
    }
}
