/*
 * Unit tests that call DataLoader, the SearchingBy filters and TextListAdapter directly, without
 * opening screens. Paging uses a ten-place array and a name filter on "X", and load returns the
 * callback's result as places, position and a last flag.
 */
package vn.solterix.searchplacedn;

import static org.junit.Assert.*;

import android.app.Activity;
import android.location.Location;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.solterix.searchplace.adapter.TextListAdapter;
import vn.solterix.searchplace.maps.AppConfig;
import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplace.maps.DataLoader;
import vn.solterix.searchplace.model.CallBack;
import vn.solterix.searchplace.model.CategorySub;
import vn.solterix.searchplace.model.Place;
import vn.solterix.searchplace.model.SearchingByDistrict;
import vn.solterix.searchplace.model.SearchingByName;
import vn.solterix.searchplace.model.SearchingByNear;
import vn.solterix.searchplace.model.SearchingByStreet;
import vn.solterix.searchplace.model.SearchingByWard;
import vn.solterix.searchplace.model.SearchingPlace;

/** The rules the place screen rests on: search paging, the filters, the distance and the list rows. */
@RunWith(RobolectricTestRunner.class)
public class PlaceRulesTest {
	/** Ten places; the names holding "x" are at 1, 3, 4, 7 and 8. */
	private final JsonArray array = new Gson().fromJson("[{namePlace:a0},{namePlace:x1},{namePlace:a2},"
			+ "{namePlace:x3},{namePlace:x4},{namePlace:a5},{namePlace:a6},{namePlace:x7},{namePlace:x8},"
			+ "{namePlace:a9}]", JsonArray.class);

	@Test
	public void searchPagingOverItsCacheBranches() throws Exception {
		// One cache is reused across all the loads, so each step depends on the cache the steps
		// before it left.
		ArrayList<Place> cache = new ArrayList<Place>();
		// empty cache: every place read is cached; the position is the last index read
		check(load(0, 2, cache), "x1 x3", 3, false);
		// Indices 0 to 3 were read to find two matches, and all four places were cached.
		assertEquals(4, cache.size());
		// cache short of the start: read from the array and not cached; the position is the last match
		check(load(4, 2, cache), "x4 x7", 7, false);
		// x8 is the only match left, so the page falls short and is last; the position is 8, the
		// match, not 9, the last index read.
		check(load(8, 2, cache), "x8", 8, true);
		assertEquals(4, cache.size());
		// cache past the start: the cached places first, then the array from the cache's end
		check(load(2, 3, cache), "x3 x4 x7", 7, false);
		assertEquals(8, cache.size());
		// All's pages add only what the cache lacks, so the cache keeps the array's order
		assertEquals(4, DataLoader.getPlacesInRange(array, 6, 30, cache).size());
		assertEquals("a0 x1 a2 x3 x4 a5 a6 x7 x8 a9", names(cache));
		// The whole page comes from the cache, a5 to a9; the end of data makes it last, with
		// position 9.
		check(load(5, 5, cache), "x7 x8", 9, true);
	}

	@Test
	public void filtersMatchNameAndStreetByPartWardAndDistrictWhole() {
		Place p = AppData.gson.fromJson("{namePlace:'Phở Bắc Hà',street:'Bạch Đằng',ward:'Hải Châu 1',"
				+ "district:'Hải Châu'}", Place.class);
		SearchingByName name = new SearchingByName("");
		// Name and street match a part of the text with accents ignored: "bac ha" is found in "Phở
		// Bắc Hà".
		assertTrue(name.canAddBySearch(p, "bac ha"));
		assertFalse(name.canAddBySearch(p, "bac hai"));
		SearchingByStreet street = new SearchingByStreet();
		assertTrue(street.canAddBySearch(p, "dang"));
		assertFalse(street.canAddBySearch(p, "dong"));
		SearchingByWard ward = new SearchingByWard();
		// Ward and district match a whole value from the list: "hai chau" misses ward "Hải Châu
		// 1", and an empty list matches nothing.
		assertTrue(ward.canAddBySearch(p, list("phuoc ninh", "hai chau 1")));
		assertFalse(ward.canAddBySearch(p, list("hai chau")));
		assertFalse(ward.canAddBySearch(p, list()));
		SearchingByDistrict district = new SearchingByDistrict();
		assertTrue(district.canAddBySearch(p, list("son tra", "hai chau")));
		assertFalse(district.canAddBySearch(p, list("hai chau 1")));
		assertFalse(district.canAddBySearch(p, list()));
	}

	@Test
	public void nearKeepsPlacesWithinTheRadiusInclusive() {
		float radius = AppConfig.searchRadius;
		try {
			Place p = AppData.gson.fromJson("{lat:'1',log:'0'}", Place.class);
			SearchingByNear near = new SearchingByNear();
			AppConfig.searchRadius = 112;
			// One degree of latitude comes out at 111.19, so a radius of 112 keeps the place and
			// records the distance.
			assertTrue(near.canAddBySearch(p, at(0, 0)));
			assertEquals(111.19, p.getDistance(), 0.01);
			AppConfig.searchRadius = 111; // one beyond: rejected, its distance reset
			assertFalse(near.canAddBySearch(p, at(0, 0)));
			assertEquals(0, p.getDistance(), 0);
			AppConfig.searchRadius = 0; // exactly at the radius
			// The same point gives distance 0, which a radius of 0 still accepts, so the bound is
			// inclusive.
			assertTrue(near.canAddBySearch(p, at(1, 0)));
		} finally {
			// searchRadius is static, so it is restored for later tests.
			AppConfig.searchRadius = radius;
		}
	}

	@Test
	public void aRowRecycledFromACategoryShowsAPlacesStar() {
		TextListAdapter<Object> adapter = new TextListAdapter<Object>() {
			@Override
			public String getLabel(Object value) {
				return "";
			}
		};
		Place favorite = TestSupport.place("Phở Hồng", "restaurant", "");
		AppData.favoritePlaces = new ArrayList<Place>(Arrays.asList(favorite));
		adapter.setItems(new ArrayList<Object>(Arrays.asList(new CategorySub(), favorite)));
		// The category's row is passed back in as the convertView, so the favourite's star must be
		// made visible again rather than left as the category row had it.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.image_text_adapter_image).getVisibility());
	}

	private Object[] load(int start, int count, ArrayList<Place> cache) throws Exception {
		Hashtable<Integer, SearchingPlace> filters = new Hashtable<Integer, SearchingPlace>();
		filters.put(0, new SearchingByName("X"));
		// The holder lets the callback's result out of the anonymous class, and null means still
		// loading.
		Object[][] result = new Object[1][];
		DataLoader.loadPlaceBySearchAndRange(array, start, count, cache, filters,
				new CallBack(Robolectric.buildActivity(Activity.class).setup().get()) {
					@Override
					protected void call() {
						result[0] = (Object[]) getObj();
					}
				});
		TestSupport.idleUntil(() -> result[0] != null);
		return result[0];
	}

	@SuppressWarnings("unchecked")
	private static void check(Object[] result, String names, int position, boolean last) {
		// The result is [places, position, last].
		assertEquals(names, names((List<Place>) result[0]));
		assertEquals(position, result[1]);
		assertEquals(last, result[2]);
	}

	private static String names(List<Place> places) {
		StringBuilder names = new StringBuilder();
		for (Place place : places) {
			names.append(names.length() == 0 ? "" : " ").append(place.getNamePlace());
		}
		return names.toString();
	}

	private static ArrayList<String> list(String... items) {
		return new ArrayList<String>(Arrays.asList(items));
	}

	private static Location at(double lat, double lng) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}
}
