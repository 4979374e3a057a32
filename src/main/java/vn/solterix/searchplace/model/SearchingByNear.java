/*
 * Applies the nearby filter shown under the GPS title, and as a side effect records the distance
 * on each place it tests.
 */
package vn.solterix.searchplace.model;

import android.location.Location;

import vn.solterix.searchplace.maps.AppConfig;
import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplace.maps.MapHelper;
import vn.solterix.searchplacedn.R;

/**
 * Filter that keeps places within AppConfig.searchRadius of the given GPS location, measured by
 * MapHelper.distance.
 */
public class SearchingByNear extends SearchingPlace<Location>{
	@Override
	public String getTitle() {
		return  AppData.application.getString(R.string.your_gps);
	}

	@Override
	public boolean canAddBySearch(Place place, Location data) {
		// Place coordinates are strings, so a lat or log value that is not a number makes
		// parseDouble throw.
		double distance =  MapHelper.distance(Double.parseDouble(place.getLat()), Double.parseDouble(place.getLog()),  data.getLatitude(), data.getLongitude());
		// The bound is inclusive: a place exactly at the radius is kept, and a rejected place gets
		// distance 0.
		if (distance <= AppConfig.searchRadius) {
			place.setDistance(distance);
			return true;
		}else {
			place.setDistance(0d);
			return false;
		}
	}
	
}
