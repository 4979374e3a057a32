/*
 * Keeps a place when its search-form street contains the query as a case-sensitive substring, so
 * an empty query keeps every place.
 */
package vn.solterix.searchplace.model;

import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplacedn.R;

public class SearchingByStreet extends SearchingPlace<String>{
	@Override
	public String getTitle() {
		return AppData.application.getString(R.string.street)+ ":";
	}

	@Override
	public boolean canAddBySearch(Place place, String data) {
		return place.getStreetPlaceForSearch().contains(data);
	}

}
