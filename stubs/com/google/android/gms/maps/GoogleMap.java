// Stand-in for Google Play Services' GoogleMap: keeps the markers, polylines, camera position
// and listeners set on it, renders info windows through the InfoWindowAdapter, and takes
// marker and map taps through clickMarker and clickMap.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition.Builder()
			.target(new LatLng(0, 0)).zoom(2).build();
	private OnCameraChangeListener onCameraChangeListener;
	/**
	 * This listener is kept but never called here, since nothing taps an info window, unlike Play
	 * Services, which calls it when the shown info window is tapped.
	 */
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;
	private View infoWindow;
	/**
	 * Set by the SupportMapFragment that shows this map, to redraw its marker views.
	 */
	Runnable onMarkersChanged;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		markersChanged();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		polylines.add(polyline);
		return polyline;
	}

	/**
	 * Moves at once and tells the OnCameraChangeListener.
	 */
	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.getCameraPosition();
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(cameraPosition);
		}
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/**
	 * The call is ignored here, where Play Services' map would show the my-location layer and
	 * button.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/**
	 * A tap on a marker of this map. When the OnMarkerClickListener does not consume it, the
	 * camera centres on the marker at the current zoom and the marker's info window is shown.
	 */
	public void clickMarker(Marker marker) {
		if (!markers.contains(marker)) {
			return;
		}
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return;
		}
		animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.target(marker.getPosition()).zoom(cameraPosition.zoom).build()));
		marker.showInfoWindow();
	}

	/**
	 * A tap on the map away from any marker: the shown info window closes and the
	 * OnMapClickListener is told.
	 */
	public void clickMap(LatLng point) {
		if (infoWindowMarker != null) {
			hideInfoWindow(infoWindowMarker);
		}
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	/**
	 * For tests: a copy of the markers on the map, in the order they were added.
	 */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/**
	 * For tests: a copy of the polylines on the map, in the order they were added.
	 */
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	/**
	 * For tests: the view of the shown info window, or null when none is shown (or the adapter
	 * gave none).
	 */
	public View getInfoWindow() {
		return infoWindow;
	}

	/**
	 * The marker whose info window is shown, or null.
	 */
	public Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	/**
	 * Used by Marker.showInfoWindow: renders through the adapter's getInfoWindow, falling back to
	 * getInfoContents when that gives null, and keeps the view as the shown info window.
	 */
	public void showInfoWindow(Marker marker) {
		if (!markers.contains(marker)) {
			return;
		}
		// With no adapter, or when both adapter methods give null, no view is made here, where
		// Play Services would draw its default window with the marker's title and snippet.
		View view = null;
		if (infoWindowAdapter != null) {
			view = infoWindowAdapter.getInfoWindow(marker);
			if (view == null) {
				view = infoWindowAdapter.getInfoContents(marker);
			}
		}
		infoWindowMarker = marker;
		infoWindow = view;
	}

	/**
	 * Used by Marker.hideInfoWindow.
	 */
	public void hideInfoWindow(Marker marker) {
		if (infoWindowMarker == marker) {
			infoWindowMarker = null;
			infoWindow = null;
		}
	}

	/**
	 * Used by Marker.remove.
	 */
	public void removeMarker(Marker marker) {
		hideInfoWindow(marker);
		if (markers.remove(marker)) {
			markersChanged();
		}
	}

	/**
	 * Used by Polyline.remove.
	 */
	public void removePolyline(Polyline polyline) {
		polylines.remove(polyline);
	}

	/**
	 * Used by Marker when its position or title changes, and here when markers come and go.
	 */
	public void markersChanged() {
		if (onMarkersChanged != null) {
			onMarkersChanged.run();
		}
	}
}
