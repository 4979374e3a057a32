/*
 * Turns stored text into model objects: each loader reads asset or preference text, applies
 * NativeConfig.b and then NativeConfig.a, and parses the result into provinces, ward names,
 * categories or places. loadProvince, loadWards, loadCategories, getPlacesInRange and
 * loadMyLocation run on the calling thread; the rest hand their result to a CallBack.
 * loadCategories sets the search keys and parent links that searchCategorySubs and
 * loadPlacesByCategorySub rely on. The two paging methods read slices of a place array and share a
 * caller-owned cache of parsed places.
 */
package vn.solterix.searchplace.maps;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import vn.solterix.searchplace.model.CallBack;
import vn.solterix.searchplace.model.Category;
import vn.solterix.searchplace.model.CategorySub;
import vn.solterix.searchplace.model.Place;
import vn.solterix.searchplace.model.Province;
import vn.solterix.searchplace.model.SearchingByDistrict;
import vn.solterix.searchplace.model.SearchingByName;
import vn.solterix.searchplace.model.SearchingByStreet;
import vn.solterix.searchplace.model.SearchingByWard;
import vn.solterix.searchplace.model.SearchingPlace;

/**
 * Reads data files through Prefs.readAsset and NativeConfig, then parses them. Async methods queue
 * on one shared executor and report through CallBack.callBackWithThreadUI.
 */
public class DataLoader {
	private static void log(String message) {
		Logger.log("DataLoaderSearch", message);
	}

	/**
	 * Captured from AppData when this class is initialised; reassigning AppData's fields later
	 * does not change the instances used here.
	 */
	private static JsonParser jsonParser = AppData.jsonParser;
	private static Gson gson = AppData.gson;

	/**
	 * Returns the first entry whose id is "511". When none matches, it calls DebugUtils.log and
	 * returns null.
	 */
	public static Province loadProvince() {
		String fileText = Prefs.readAsset("province.txt");
		String dataEncoded = NativeConfig.b(fileText);
		String dataDecoded = NativeConfig.a(dataEncoded);
		log("getProvinceByID : decode = " + dataDecoded);

		// The decoded text must be a top-level JSON array, since getAsJsonArray throws
		// IllegalStateException otherwise, and the first entry with id "511" wins even if later
		// entries share it.
		JsonArray provinces = jsonParser.parse(dataDecoded).getAsJsonArray();
		log("getProvinceByID : 1");
		for (JsonElement json : provinces) {
			Province province = gson.fromJson(json, Province.class);
			if (province.getIdProvince().equals("511")) {
				return province;
			}
		}
		DebugUtils.log("DataLoader::getListProvince");
		return null;
	}

	/**
	 * Collects the "name" string of every object in the ward array; an entry without "name" makes
	 * get return null and getAsString throw NullPointerException.
	 */
	public static ArrayList<String> loadWards() {
		ArrayList<String> wards = new ArrayList<String>();
		String fileText = Prefs.readAsset("ward.txt");
		String dataEncoded = NativeConfig.b(fileText);
		String dataDecoded = NativeConfig.a(dataEncoded);

		JsonArray wardArray = jsonParser.parse(dataDecoded).getAsJsonArray();
		for (JsonElement json : wardArray) {
			wards.add(json.getAsJsonObject().get("name").getAsString());
		}
		// String.compareTo orders by UTF-16 code unit, so case and accents affect the order; for
		// example "Z" sorts before "a".
		Collections.sort(wards);
		return wards;
	}

	public static ArrayList<Category> loadCategories() {
		ArrayList<Category> categories = new ArrayList<Category>();
		String fileText = Prefs.readAsset("category.txt");
		String dataEncoded = NativeConfig.b(fileText);
		String dataDecoded = NativeConfig.a(dataEncoded);

		// The category text must be an object holding a "listCategory" array; each Category gets a
		// lowercase, accent-stripped search key from its trimmed name.
		JsonArray jsonArrayCategory = jsonParser.parse(dataDecoded).getAsJsonObject()
				.getAsJsonArray("listCategory");
		for (JsonElement element : jsonArrayCategory) {
			Category category = gson.fromJson(element, Category.class);
			category.setNameForSeach(TextNormalizer.removeAccents(
					category.getName().trim()).toLowerCase());
			categories.add(category);
			for (CategorySub categorySub : category.getListCategorySub()) {
				String subNameFriendly = TextNormalizer.removeAccents(
						categorySub.getNamevn().trim()).toLowerCase();
				categorySub.setNameFriendly(subNameFriendly);
				// Sub keys are prefixed with the category key, so a sub search also matches
				// category names; for example category key "food" and sub "cafe" give "food-cafe".
				String categorySubName = category.getNameForSeach() + "-"
						+ subNameFriendly;
				categorySub.setNameForSeach(categorySubName);
				// loadPlacesByCategorySub reads this parent link to choose the asset folder, so
				// subs must come through this method before their places are loaded.
				categorySub.setCategory(category);
			}

		}

		return categories;
	}

	/**
	 * One worker thread, so queued loads and searches never overlap and finish in submission
	 * order; a slow file read delays every later request.
	 */
	private static Executor executor = Executors.newFixedThreadPool(1);

	public static void loadPlacesByCategorySub(
			final CategorySub categorySub, final CallBack callBack) {
		executor.execute(new Runnable() {
			@Override
			public void run() {

				String subNameFriendly = categorySub.getNameFriendly();
				// Hyphens and ampersands are dropped but spaces stay; for example friendly name
				// "bar-pub" under category key "food" gives the asset path "food/barpub.txt".
				subNameFriendly = subNameFriendly.replace("-", "");
				subNameFriendly = subNameFriendly.replace("&", "");
				String fileName = subNameFriendly + ".txt";
				// Only the name "con" is redirected, to "con_.txt"; every other name maps
				// directly.
				if (fileName.equals("con.txt")) {
					fileName = "con_.txt";
				}
				String categoryKey = categorySub.getCategory().getNameForSeach();
				String fullPath = categoryKey + "/" + fileName;
				Logger.log("", "loadPlacesByCategorySub,fullPath=" + fullPath);
				String fileText = Prefs.readAsset(fullPath);
				String dataEncoded = NativeConfig.b(fileText);
				String dataDecoded = NativeConfig.a(dataEncoded);
				// The whole "listPLace" array, with that exact key spelling, goes to the callback
				// unparsed, so getPlacesInRange or loadPlaceBySearchAndRange can turn slices of it
				// into Place objects.
				JsonArray jsonArraySubCategory = jsonParser.parse(dataDecoded)
						.getAsJsonObject().getAsJsonArray("listPLace");
				callBack.setObj(jsonArraySubCategory);
				callBack.callBackWithThreadUI();
			}
		});
	}

	public static void searchCategorySubs(final String keyword,
			final ArrayList<Category> categories, final CallBack callBack) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Keys were built with TextNormalizer.removeAccents, while the keyword uses
				// TextNormalizer.normalizeKeyword.
				// An empty keyword matches every sub, because contains("") is true.
				String keySearch = TextNormalizer.normalizeKeyword(keyword.trim())
						.toLowerCase();

				ArrayList<CategorySub> list = new ArrayList<CategorySub>();
				for (Category category : categories) {
					ArrayList<CategorySub> subs = category
							.getListCategorySub();
					for (CategorySub categorySub : subs) {
						// A substring test on the combined key, so a keyword matching a category
						// name returns all of its subs; for key "food-cafe", the keywords "food",
						// "cafe" and "d-c" all match. Results keep category order, then sub order.
						if (categorySub.getNameForSeach().contains(keySearch)) {
							list.add(categorySub);
						}
					}
				}

				callBack.setObj(list);
				callBack.callBackWithThreadUI();
			}
		});
	}

	/**
	 * Parses indices postEnd up to postEnd+numLoad, clipped to the array size. Each place is added
	 * to the result, and to placeLoadTemp unless the searches have already cached it there (the
	 * cache holds the array's places in order). Example: postEnd 20, numLoad 10, size 25 reads 20 to 24.
	 */
	public static ArrayList<Place> getPlacesInRange(JsonArray jsonArray,
			int postEnd, int numLoad, ArrayList<Place> placeLoadTemp) {
		ArrayList<Place> places = new ArrayList<Place>();
		int index = postEnd;
		while (index < jsonArray.size() && index < postEnd + numLoad) {
			JsonElement jsonElement = jsonArray.get(index);
			Place place = gson.fromJson(jsonElement, Place.class);
			places.add(place);
			// Appends only when index is exactly the next free cache slot, which keeps cache slot
			// i equal to array element i; with cache size 20 and postEnd 20, elements 20 to 24 are
			// appended, but with cache size 10 and postEnd 20 none are.
			if (index == placeLoadTemp.size()) {
				placeLoadTemp.add(place);
			}
			index++;
		}
		return places;
	}

	/**
	 * Criterion data is rewritten in place, so the caller's SearchingPlace objects hold lowercase
	 * accent-stripped values afterwards. placeLoadedBySearch is read and extended on the executor
	 * thread, so the caller must not change it while the task runs.
	 */
	public static void loadPlaceBySearchAndRange(
			final JsonArray jsonArrayPlaces, final int postEnd,
			final int numLoad, final ArrayList<Place> placeLoadedBySearch,
			final Hashtable<Integer, SearchingPlace> searchingPlaces,
			final CallBack callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Logger.log(this, "loadPlaceBySearchAndRange:size="
						+ searchingPlaces.size());
				// normalize the search criteria before matching
				Enumeration<Integer> keys = searchingPlaces.keys();
				while (keys.hasMoreElements()) {
					Integer key = keys.nextElement();
					SearchingPlace searchingPlace = searchingPlaces.get(key);
					if (searchingPlace instanceof SearchingByName) {
						SearchingByName byName = (SearchingByName) searchingPlace;
						byName.setData(TextNormalizer.removeAccents(byName.getData())
								.toLowerCase());
						continue;
					}
					if (searchingPlace instanceof SearchingByStreet) {
						SearchingByStreet byStreet = (SearchingByStreet) searchingPlace;
						byStreet.setData(TextNormalizer.removeAccents(byStreet.getData())
								.toLowerCase());
						continue;
					}
					// District and ward lists are rewritten element by element through set, so the
					// caller's own lists change.
					if (searchingPlace instanceof SearchingByDistrict) {
						ArrayList<String> districts = ((SearchingByDistrict) searchingPlace)
								.getData();
						for (int i = 0; i < districts.size(); i++) {
							String s = districts.get(i);
							s = TextNormalizer.removeAccents(s).toLowerCase();
							districts.set(i, s);
						}
						continue;
					}
					if (searchingPlace instanceof SearchingByWard) {
						ArrayList<String> wards = ((SearchingByWard) searchingPlace)
								.getData();
						for (int i = 0; i < wards.size(); i++) {
							String s = wards.get(i);
							s = TextNormalizer.removeAccents(s).toLowerCase();
							wards.set(i, s);
						}
						continue;
					}
				}

				// These defaults are reported when nothing is read or matched, so a lastPosition
				// of 0 alone does not show whether element 0 matched.
				int lastPosition = 0;
				ArrayList<Place> matches = new ArrayList<Place>();
				boolean lastItem = false;

				// An empty cache parses from postEnd and caches every place; a cache longer than
				// postEnd is scanned first and then extended; otherwise the array is read from
				// postEnd and the cache is left untouched.
				if (placeLoadedBySearch.size() == 0) {
					int index = postEnd;
					int matchCount = 0;
					// Stops after numLoad matches or at the array end; for example postEnd 0,
					// numLoad 10 and a match at every third place starting with the first reads
					// elements 0 to 27.
					while (index < jsonArrayPlaces.size() && matchCount < numLoad) {
						JsonElement jsonElement = jsonArrayPlaces.get(index);
						Place place = gson.fromJson(jsonElement, Place.class);
						boolean canAdd = true;
						Enumeration<Integer> criterionKeys = searchingPlaces.keys();
						// Every criterion must pass, and the loop stops at the first one that
						// fails; an empty table lets every place through. Hashtable key order is
						// unspecified, which only changes which criterion is tried first.
						while (criterionKeys.hasMoreElements()) {
							Integer key = criterionKeys.nextElement();
							SearchingPlace searchingPlace = searchingPlaces
									.get(key);
							if (!searchingPlace.canAddBySearch(place,
									searchingPlace.getData())) {
								canAdd = false;
								break;
							}
						}

						if (canAdd) {
							matches.add(place);
							matchCount++;
						}
						// Every parsed place is cached, matched or not, so cache slot i equals
						// array element i only when this branch starts at postEnd 0.
						placeLoadedBySearch.add(place);

						if (index == jsonArrayPlaces.size() - 1) {
							lastItem = true;
						}
						// In this branch lastPosition follows every index read, not just matches.
						lastPosition = index;
						index++;
					}
				} else {
					// Example: cache size 30, postEnd 20 and numLoad 10 scan cached places 20 to
					// 29 without parsing; if only 4 match, parsing resumes at array element 30
					// until 6 more match or the array ends.
					if (placeLoadedBySearch.size() > postEnd) {
						// first scan places already loaded, then continue with the JSON array
						int index = postEnd;

						int matchCount = 0;
						while (index < placeLoadedBySearch.size()
								&& matchCount < numLoad) {
							Place place = placeLoadedBySearch.get(index);
							boolean canAdd = true;
							Enumeration<Integer> criterionKeys = searchingPlaces
									.keys();
							while (criterionKeys.hasMoreElements()) {
								Integer key = criterionKeys.nextElement();
								SearchingPlace searchingPlace = searchingPlaces
										.get(key);
								if (!searchingPlace.canAddBySearch(place,
										searchingPlace.getData())) {
									canAdd = false;
									break;
								}
							}
							if (canAdd) {
								matches.add(place);
								matchCount++;
							}

							// During the cache scan, the end counts as reached only when the cache
							// already holds the whole array and its last entry is examined.
							if (placeLoadedBySearch.size() == jsonArrayPlaces
									.size()
									&& index == placeLoadedBySearch.size() - 1) {
								lastItem = true;
							}
							lastPosition = index;
							index++;

						}
						if (matchCount < numLoad) {
							// Resumes at the cache's end rather than at index, so no cached place
							// is parsed twice and each new place lands in the slot for its array
							// position; this is skipped when the cache scan already found numLoad
							// matches.
							int parseIndex = placeLoadedBySearch.size();
							while (parseIndex < jsonArrayPlaces.size()
									&& matchCount < numLoad) {
								JsonElement jsonElement = jsonArrayPlaces
										.get(parseIndex);
								Place place = gson.fromJson(jsonElement,
										Place.class);
								boolean canAdd = true;
								Enumeration<Integer> criterionKeys = searchingPlaces
										.keys();
								while (criterionKeys.hasMoreElements()) {
									Integer key = criterionKeys.nextElement();
									SearchingPlace searchingPlace = searchingPlaces
											.get(key);
									if (!searchingPlace.canAddBySearch(place,
											searchingPlace.getData())) {
										canAdd = false;
										break;
									}
								}

								if (canAdd) {
									matches.add(place);
									matchCount++;
									// Here lastPosition moves only on a match.
									lastPosition = parseIndex;
								}
								placeLoadedBySearch.add(place);

								if (parseIndex == jsonArrayPlaces.size() - 1) {
									lastItem = true;
								}

								parseIndex++;
							}
						}
					} else {
						// Reached when the cache is non-empty but no longer than postEnd; for
						// example cache size 20 and postEnd 20 read array elements from 20 onward,
						// and these places are not cached.
						int index = postEnd;
						int matchCount = 0;
						while (index < jsonArrayPlaces.size() && matchCount < numLoad) {
							JsonElement jsonElement = jsonArrayPlaces.get(index);
							Place place = gson.fromJson(jsonElement, Place.class);
							boolean canAdd = true;
							Enumeration<Integer> criterionKeys = searchingPlaces
									.keys();
							while (criterionKeys.hasMoreElements()) {
								Integer key = criterionKeys.nextElement();
								SearchingPlace searchingPlace = searchingPlaces
										.get(key);
								if (!searchingPlace.canAddBySearch(place,
										searchingPlace.getData())) {
									canAdd = false;
									break;
								}
							}

							if (canAdd) {
								matches.add(place);
								matchCount++;
								lastPosition = index;
							}

							if (index == jsonArrayPlaces.size() - 1) {
								lastItem = true;
							}
							index++;
						}
					}
				}
				// matching places, last position read, whether the end of the data was reached
				Object[] result = { matches,
						lastPosition, lastItem };
				// The callback receives Object[] {ArrayList<Place>, Integer, Boolean}; the int and
				// boolean are boxed, so readers must cast to those wrapper types.
				callback.setObj(result);
				callback.callBackWithThreadUI();
			}
		});
	}

	/**
	 * Filters the given favourites on the executor, keeping those whose sub-category id equals
	 * categorySub.getIdEng() in input order; no match gives an empty list rather than null.
	 */
	public static void loadFavoritesBySubCategory(final Activity activity,
			final CallBack callback, final CategorySub categorySub,
			final List<Place> placeFavorites) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				List<Place> list = new ArrayList<Place>();
				Logger.log(this, "categorySub.getIdEng()=" + categorySub.getIdEng());
				for (Place placeFavorite : placeFavorites) {
					Logger.log(this, "placeFavorite.getCateSubIdEng() = "
							+ placeFavorite.getCateSubIdEng());
					if (categorySub.getIdEng().equals(
							placeFavorite.getCateSubIdEng())) {
						Logger.log(this, "add");
						list.add(placeFavorite);
					}
				}

				callback.setObj(list);
				callback.callBackWithThreadUI();
			}
		});
	}

	/**
	 * Reads the "favorite" preference, applies NativeConfig.b then NativeConfig.a, and parses a
	 * JSON array of places; an empty stored string gives an empty list rather than null.
	 */
	public static void loadAllFavorites(final Activity activity,
			final CallBack callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				List<Place> placeFavorites = new ArrayList<Place>();
				Logger.log(this, "loadAllPlaceFavorite:readdata");
				String stored = Prefs.getString(activity, "favorite");
				Logger.log(this, "loadAllPlaceFavorite:dataEncode=" + stored);
				if (!stored.equals("")) {
					String dataDecoded = NativeConfig.a(NativeConfig
							.b(stored));
					Logger.log(this, "loadAllPlaceFavorite:dataDecode="
							+ dataDecoded);
					JsonArray jsonArray = jsonParser
							.parse(dataDecoded)
							.getAsJsonArray();
					for (JsonElement element : jsonArray) {
						placeFavorites.add(gson.fromJson(element,
								Place.class));
					}
				}

				callback.setObj(placeFavorites);
				callback.callBackWithThreadUI();

			}
		});
	}

	/**
	 * Runs on the calling thread, unlike the favourite loaders, and stores its result in
	 * AppData.myLocationPlace instead of returning it.
	 */
	public static void loadMyLocation(final Activity activity) {
		// Assigned first, so AppData.myLocationPlace is a non-null empty Place when nothing is stored.
		AppData.myLocationPlace = new Place();
		String dataEncoded = Prefs.getString(activity, "myLocation");
		if (!dataEncoded.equals("")) {
			String dataDecoded = NativeConfig
					.a(NativeConfig.b(dataEncoded));
			// A stored value replaces the empty place, so the decoded text must be a single JSON
			// object that maps to Place.
			AppData.myLocationPlace = gson.fromJson(dataDecoded,
					Place.class);
		}
	}
}
