// Stand-in for Google Play Services' Marker: a marker on a GoogleMap stand-in. Its info window
// and its removal are handled by the map it belongs to.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private LatLng position;
	private String title;
	private final String snippet;

	/**
	 * Made by GoogleMap.addMarker.
	 */
	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.markersChanged();
	}

	public String getTitle() {
		return title;
	}

	/**
	 * A shown info window keeps its old text until it is shown again.
	 */
	public void setTitle(String title) {
		this.title = title;
		map.markersChanged();
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return map.getInfoWindowMarker() == this;
	}

	public void remove() {
		map.removeMarker(this);
	}
}
