/*
 * Filters places by district: a place passes when its search-form district equals any entry of the
 * given list, and the place's value and each entry tried are logged.
 */
package vn.solterix.searchplace.model;

import java.util.ArrayList;

import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplace.maps.Logger;
import vn.solterix.searchplacedn.R;

public class SearchingByDistrict extends SearchingPlace<ArrayList<String>>{
	@Override
	public String getTitle() {
		return AppData.application.getString(R.string.district)+ ":";
	}

	@Override
	public boolean canAddBySearch(Place place, ArrayList<String> data) {
		Logger.log(this, "place.getDistrictForSearch() = " + place.getDistrictForSearch());
		for (String search : data) {
			Logger.log(this, "canAddBySearch - search = " + search);
			// The match is exact and case-sensitive, and an empty list returns false.
			if (place.getDistrictForSearch().equals(search)) {
				return true;
			}
		}
		return false;
		
	}

}
