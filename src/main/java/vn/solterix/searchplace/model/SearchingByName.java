/*
 * Filters places by name, keeping a place whose search-form name contains the query.
 */
package vn.solterix.searchplace.model;

import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplacedn.R;

public class SearchingByName extends SearchingPlace<String>{
	
	public SearchingByName(String data) {
		super();
		setData(data);
	}

	@Override
	public boolean canAddBySearch(Place place, String data) {
		print("SearchingByName", "canAddBySearch,placenameforsearch="+place.getNamePlaceForSearch());
		print("SearchingByName", "canAddBySearch,data="+data);
		// This is a case-sensitive substring test, so an empty query matches every place.
		return  place.getNamePlaceForSearch().contains(data);
	}

	@Override
	public String getTitle() {
		return  AppData.application.getString(R.string.name) + ":";
	}

	
}
