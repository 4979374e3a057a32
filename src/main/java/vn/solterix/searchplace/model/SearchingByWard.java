/*
 * Keeps a place when its search-form ward exactly equals any entry of the given list, stopping at
 * the first match, so an empty list keeps none.
 */
package vn.solterix.searchplace.model;

import java.util.ArrayList;

import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplacedn.R;

public class SearchingByWard extends SearchingPlace<ArrayList<String>>{
	@Override
	public String getTitle() {
		return AppData.application.getString(R.string.ward)+ ":";
	}

	@Override
	public boolean canAddBySearch(Place place, ArrayList<String> data) {
		   for (String search : data) {
			   if (place.getWardPlaceForSearch().equals(search)) {
				   return true;
			   }
		   }
		   return false;
	}
}
