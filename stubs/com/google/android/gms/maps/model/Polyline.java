// Stand-in for Google Play Services' Polyline: a line drawn on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final GoogleMap map;
	private final List<LatLng> points;

	/**
	 * Made by GoogleMap.addPolyline.
	 */
	public Polyline(GoogleMap map, PolylineOptions options) {
		this.map = map;
		this.points = new ArrayList<LatLng>(options.getPoints());
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public void remove() {
		map.removePolyline(this);
	}
}
