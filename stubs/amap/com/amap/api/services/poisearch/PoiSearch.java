// Stand-in for AMap search SDK: keyword search for places, handed on to the machine's android.location.Geocoder (without one the listener gets CODE_AMAP_SERVICE_UNAVAILABLE); a found place can be looked up again by its id.
package com.amap.api.services.poisearch;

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

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        default void onPoiItemSearched(PoiItem item, int rCode) {
        }

        default void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
        }
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private final int pageSize = 20;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() { return keyword; }
        public String getCategory() { return category; }
        public String getCity() { return city; }
        public int getPageSize() { return pageSize; }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private static final List<PoiItem> FOUND = new ArrayList<PoiItem>();

    private final Context context;
    private final Query query;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PoiItem> items = new ArrayList<PoiItem>();
                int code = AMapException.CODE_AMAP_SERVICE_UNAVAILABLE;
                try {
                    if (Geocoder.isPresent() && query != null) {
                        String city = query.getCity();
                        String name = city != null && city.length() > 0 ? city + " " + query.getQueryString() : query.getQueryString();
                        List<Address> found = new Geocoder(context).getFromLocationName(name, query.getPageSize());
                        if (found != null) {
                            for (Address a : found) {
                                String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
                                String title = a.getFeatureName() != null ? a.getFeatureName() : line;
                                items.add(new PoiItem("poi" + Math.abs((title + line).hashCode()),
                                        new LatLonPoint(a.getLatitude(), a.getLongitude()), title, line));
                            }
                        }
                        code = AMapException.CODE_AMAP_SUCCESS;
                    }
                } catch (Exception e) {
                    items.clear();
                }
                synchronized (FOUND) {
                    FOUND.addAll(items);
                }
                final int c = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onPoiSearched(new PoiResult(query, items), c);
                    }
                });
            }
        }).start();
    }

    public void searchPOIIdAsyn(final String poiId) {
        PoiItem hit = null;
        synchronized (FOUND) {
            for (PoiItem p : FOUND) {
                if (p.getPoiId().equals(poiId)) hit = p;
            }
        }
        final PoiItem item = hit;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                int code = item != null ? AMapException.CODE_AMAP_SUCCESS : AMapException.CODE_AMAP_SERVICE_UNAVAILABLE;
                listener.onPoiItemSearched(item, code);
                listener.onPoiItemDetailSearched(item == null ? null
                        : new PoiItemDetail(item.getPoiId(), item.getLatLonPoint(), item.getTitle(), item.getSnippet()), code);
            }
        });
    }
}
