package com.galnovex.uap.um.control.gaodemapview;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

/**
 * The map of the map control, with the image names it marks places with: the current location,
 * the points around it and a clicked location. geoMarker marks the place a geocode search found.
 */
public class GaodeInnerMapView extends MapView {
	public static Marker geoMarker;

	private String locationImg;
	private String aroundImg;
	private String clickLocationImg;

	public GaodeInnerMapView(Context context) {
		super(context);
		geoMarker = getAmap().addMarker(new MarkerOptions().anchor(0.5f, 0.5f));
	}

	public AMap getAmap() {
		return getMap();
	}

	public String getLocationImg() {
		return locationImg;
	}

	public void setLocationImg(String locationImg) {
		this.locationImg = locationImg;
	}

	public String getAroundImg() {
		return aroundImg;
	}

	public void setAroundImg(String aroundImg) {
		this.aroundImg = aroundImg;
	}

	public String getClickLocationImg() {
		return clickLocationImg;
	}

	public void setClickLocationImg(String clickLocationImg) {
		this.clickLocationImg = clickLocationImg;
	}
}
