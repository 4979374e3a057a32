/*
 * Shows every place in AppData.places on the map instead of a single one. The camera starts at the
 * last saved user location, and the user is located again. Map's shared state is reused: the
 * showPlaceMarker override makes setupMap draw all places. A replacement marker click listener
 * sets selectedPlace from the clicked marker, so the inherited direct button routes to that place.
 * The direct button shows only while a place marker is selected.
 */
package vn.solterix.searchplacedn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplace.maps.Logger;
import vn.solterix.searchplace.model.Place;

public class MapAllPlace extends Map {

	/**
	 * Parallel to AppData.places: entry i is the marker for places.get(i), which the click
	 * listener relies on.
	 */
	private ArrayList<Marker> placeMarkers = new ArrayList<Marker>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a map (no map services) there is nothing to show.
		if (map == null) {
			return;
		}
		log("onCreate:AppData.myLocationPlace=" + AppData.myLocationPlace.getLat()
				+ ";" + AppData.myLocationPlace.getLog());
		// Starts from the coordinates saved in AppData.myLocationPlace, stored as strings, until
		// locateUser gets a new fix.
		CameraPosition cp = new CameraPosition.Builder()
				.target(new LatLng(Double.parseDouble(AppData.myLocationPlace.getLat()),
						Double.parseDouble(AppData.myLocationPlace.getLog()))).zoom(15)
				.build();
		CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cp);
		map.animateCamera(cu);
		locateUser();
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				findViewById(R.id.map_direct).setVisibility(View.GONE);
			}
		});
		// Replaces the listener set in Map.setupMap. Each click first clears placeMarker and hides
		// the direct button. A place marker whose coordinates match exactly then sets
		// selectedPlace and placeMarker and shows the button again. Step markers are checked
		// first, so a step at a place's exact position selects the step.
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker clickedMarker) {
				log("onMarkerClick");
				findViewById(R.id.map_direct).setVisibility(View.GONE);
				placeMarker = null;
				if (gpsMarker == null
						|| (clickedMarker != gpsMarker && (clickedMarker
								.getPosition().latitude != gpsMarker
								.getPosition().latitude || clickedMarker
								.getPosition().longitude != gpsMarker
								.getPosition().longitude))) {
					if (stepMarkers.size() > 0) {
						// check is stop marker
						for (int i = 0; i < stepMarkers.size(); i++) {
							Marker m = stepMarkers.get(i);
							if (m.getPosition().latitude == clickedMarker
									.getPosition().latitude
									&& m.getPosition().longitude == clickedMarker
											.getPosition().longitude) {
								currentIndex = i;
								return false;
							}
						}
						// check is place marker
						for (int i = 0; i < placeMarkers.size(); i++) {
							Marker m = placeMarkers.get(i);
							if (m.getPosition().latitude == clickedMarker
									.getPosition().latitude
									&& m.getPosition().longitude == clickedMarker
											.getPosition().longitude) {
								selectedPlace = AppData.places.get(i);
								placeMarker = clickedMarker;
								findViewById(R.id.map_direct).setVisibility(
										View.VISIBLE);
								return false;
							}
						}
					} else {
						// check is place marker
						log("onMarkerClick:marker=" + clickedMarker.getTitle());
						for (int i = 0; i < placeMarkers.size(); i++) {
							Marker m = placeMarkers.get(i);
							log("onMarkerClick:markerPlace=" + m.getTitle());
							if (m.getPosition().latitude == clickedMarker
									.getPosition().latitude
									&& m.getPosition().longitude == clickedMarker
											.getPosition().longitude) {
								selectedPlace = AppData.places.get(i);
								placeMarker = clickedMarker;
								findViewById(R.id.map_direct).setVisibility(
										View.VISIBLE);
								return false;
							}
						}
					}
				} else {
					log("onMarkerClick:hide");
				}
				return false;
			}
		});

	}

	/**
	 * Called from setupMap during super.onCreate, so placeMarkers is filled before this class's
	 * listener is installed. Unlike the base version, it does not move the camera.
	 */
	public void showPlaceMarker() {
		placeMarkers.clear();
		for (Place p : AppData.places) {
			Marker m = createMarker(Double.parseDouble(p.getLat()),
					Double.parseDouble(p.getLog()), p.getNamePlace(),
					p.getAddress());
			placeMarkers.add(m);
		}
	}

	/**
	 * A new fix hides the direct button, and placeMarker stays as it was.
	 */
	protected void onMyLocationUpdated() {
		findViewById(R.id.map_direct).setVisibility(View.GONE);
	}

	/**
	 * Shows the direct button again for the still-selected place.
	 */
	protected void focusPlace() {
		if (placeMarker != null) {
			focusOnMarker(placeMarker);
			findViewById(R.id.map_direct).setVisibility(View.VISIBLE);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	protected void log(String message){
		Logger.log(this, message);
	}
}
