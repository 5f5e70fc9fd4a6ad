package com.galnovex.uap.um.control.mapview;

import com.amap.api.maps2d.model.Marker;

import org.json.JSONObject;

/**
 * A marker the map control placed and the values the page gave with it (its "onclick" script and
 * any other data handed back on a click).
 */
public class MarkerInfo {
	private final Marker marker;
	private final JSONObject info;

	public MarkerInfo(Marker marker, JSONObject info) {
		this.marker = marker;
		this.info = info == null ? new JSONObject() : info;
	}

	public Marker getMarkerObject() {
		return marker;
	}

	public JSONObject getInfo() {
		return info;
	}

	/** One value of the marker's data, "" when it has none. */
	public String getInfo(String key) {
		return info.optString(key, "");
	}
}
