/*
 * Robolectric tests drive MainActivity, SearchPlaceActivity, Map and MapAllPlace the way a user
 * does, with clicks, dialog answers and the intents each screen starts, while WebServicesStandIn
 * answers HTTP on port 80 and ShadowLocationManager sets whether GPS is on and what the last fix
 * is. Asynchronous work is awaited with TestSupport.idleUntil on a condition, never on a fixed
 * delay. Screens share state through static AppData fields such as places, selectedPlace and
 * myLocationPlace, which some tests set directly to skip navigation. Every test starts from a
 * running web service and a freshly built MainActivity.
 */
package vn.solterix.searchplacedn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import standin.WebServicesStandIn;
import vn.solterix.searchplace.maps.AppConfig;
import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplace.maps.MapHelper;
import vn.solterix.searchplace.maps.Prefs;
import vn.solterix.searchplace.model.CallBack;
import vn.solterix.searchplace.model.Place;

/**
 * The map screens as a user works them, against the web stand-in on port 80 and a device
 * position set in Android's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * The device fix most tests use; the address asserted in the locate test shows these values to
	 * five decimals.
	 */
	static final double LAT = 16.0544, LNG = 108.2022;
	/**
	 * Rebuilt in every setUp; probe and openRestaurants use it as their context and starting
	 * screen.
	 */
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Started before MainActivity is built, so any request made during its setup finds the
		// server; port 80 is the default for plain http URLs.
		WebServicesStandIn.start(80);
		TestSupport.skipGuides();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		WebServicesStandIn.stop();
		// servicesMissing is static, so a test that sets it would otherwise leave later tests in
		// the same run without map services.
		SupportMapFragment.servicesMissing = false;
	}

	@Test
	public void showMapFocusesThePlaceOrSaysNoInternet() throws Exception {
		SearchPlaceActivity s = openRestaurants();
		ListView all = (ListView) TestSupport.page(s, 2).findViewById(R.id.category_list_list);
		TestSupport.idleUntil(() -> all.getCount() > 0);
		// Tapping the first place opens a dialog of actions; its first item is expected to start
		// the Map screen, whose intent is then taken from s.
		all.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Map m = Robolectric.buildActivity(Map.class, started(s)).setup().get();
		// Only the place marker exists, because locate me has not been pressed.
		assertEquals(1, m.map.getMarkers().size());
		assertEquals("Nhà hàng Biển Xanh", m.placeMarker.getTitle());
		assertAt(m.placeMarker.getPosition(), m.map.getCameraPosition().target);
		assertTrue(m.placeMarker.isInfoWindowShown());

		// the same menu on the main screen's favourites, with the stand-in down
		Prefs.saveFavorites(main, new ArrayList<Place>(Arrays.asList(place(0))));
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		ExpandableListView favorites = (ExpandableListView) TestSupport.page(again, 2).findViewById(R.id.category_expandable_list_list);
		TestSupport.idleUntil(() -> favorites.getExpandableListAdapter().getGroupCount() > 0);
		favorites.expandGroup(0);
		// Stopped only after the favourites have loaded, so the network is down just for the
		// show-map action.
		WebServicesStandIn.stop();
		// Flat position 1 is the first child, since the expanded group header sits at position 0.
		favorites.performItemClick(null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.idleUntil(() -> message().equals(text(R.string.msg_internet_nook_and_setting3)));
		// When the internet check fails, the dialog is shown and no Map screen is started.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void locateMeMarksAddressesAndKeepsThePositionOrAsksForGps() throws Exception {
		Map m = located(fix(LAT, LNG));
		assertAt(new LatLng(LAT, LNG), m.gpsMarker.getPosition());
		assertAt(m.gpsMarker.getPosition(), m.map.getCameraPosition().target);
		String address = "Vị trí 16.05440, 108.20220, Đà Nẵng";
		assertEquals(address, m.gpsMarker.getTitle());
		assertTrue(m.gpsMarker.isInfoWindowShown());
		// Clearing the static and building MainActivity again shows that the located address and
		// position are restored at startup, not merely kept in memory.
		AppData.myLocationPlace = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(address, AppData.myLocationPlace.getAddress());
		// The string comparison checks both coordinates at once and needs the stored text to equal
		// the doubles' own formatting.
		assertEquals(LAT + "," + LNG, AppData.myLocationPlace.getLat() + "," + AppData.myLocationPlace.getLog());

		// GPS off with no fix: locate me must ask to open settings, and the positive answer must
		// start the location source settings screen.
		gps(false, null);
		m.findViewById(R.id.map_location).performClick();
		TestSupport.idleUntil(() -> message().equals(text(R.string.msg_gps_disable_and_open)));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(m).getAction());
	}

	@Test
	public void directionsOfferToLocateFirstThenStepThroughTheRoute() throws Exception {
		// GPS on but no fix yet, so MapAllPlace starts out waiting for a position.
		gps(true, null);
		AppData.places = new ArrayList<Place>(Arrays.asList(place(0), place(1)));
		// myLocationPlace already has coordinates here, yet directions still report no GPS, so a
		// route needs a live fix rather than the stored position.
		AppData.myLocationPlace.setLat("" + LAT);
		AppData.myLocationPlace.setLog("" + LNG);
		MapAllPlace m = Robolectric.buildActivity(MapAllPlace.class).setup().get();
		// no fix yet: locate me waits, and a place tap already offers directions
		TestSupport.idleUntil(() -> message().equals(text(R.string.getting_gps)));
		Marker target = m.map.getMarkers().get(1);
		m.map.clickMarker(target);
		View direct = m.findViewById(R.id.map_direct);
		direct.performClick();
		assertEquals(text(R.string.no_gps_now_for_direct), message());
		// The fix is provided before the positive answer, so the locate that the answer triggers
		// finds it.
		gps(true, fix(LAT, LNG));
		answer(AlertDialog.BUTTON_POSITIVE);
		TestSupport.idleUntil(() -> m.gpsMarker != null);
		m.map.clickMarker(target);
		direct.performClick();
		TestSupport.idleUntil(() -> m.map.getPolylines().size() == 1);
		// Step markers run from the device position, first, to the tapped place, last.
		assertEquals(3, m.stepMarkers.size());
		assertAt(m.gpsMarker.getPosition(), m.stepMarkers.get(0).getPosition());
		assertAt(target.getPosition(), m.stepMarkers.get(2).getPosition());

		// Three presses on three steps stop at index 2: next never goes past the last step, and
		// the three presses back stop at 0 the same way.
		for (int i = 0; i < 3; i++) {
			m.findViewById(R.id.map_direct_nxt).performClick();
		}
		assertEquals(2, m.currentIndex);
		assertAt(target.getPosition(), m.map.getCameraPosition().target);
		for (int i = 0; i < 3; i++) {
			m.findViewById(R.id.map_direct_pre).performClick();
		}
		assertEquals(0, m.currentIndex);
		assertAt(m.gpsMarker.getPosition(), m.map.getCameraPosition().target);
		// map_place leaves the route steps and returns the camera to the selected place with its
		// info window open.
		m.findViewById(R.id.map_place).performClick();
		assertAt(target.getPosition(), m.map.getCameraPosition().target);
		assertTrue(target.isInfoWindowShown());
	}

	@Test
	public void nearMeListsPlacesWithinTheRadiusAndMapsThem() throws Exception {
		SearchPlaceActivity s = openRestaurants();
		View page = TestSupport.page(s, 1);
		// With GPS off, a near-me search asks to enable GPS before searching.
		gps(false, null);
		nearMe(page);
		TestSupport.idleUntil(() -> message().equals(text(R.string.msg_gps_disable_and_open)));
		gps(true, fix(LAT, LNG));
		WebServicesStandIn.geocodeFinds = false; // no address here, for this screen and the map's locate
		nearMe(page);
		ListView list = (ListView) page.findViewById(R.id.search_by_result_parent);
		TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE);
		// A new list keeps the result order checkable, while the Place objects stay shared, which
		// lets the final loop see their distances reset.
		List<Place> near = new ArrayList<Place>(AppData.places);
		assertEquals(9, near.size());
		for (int i = 0; i < near.size(); i++) {
			// Each distance lies in (0, searchRadius], and each row ends with it to two decimals,
			// so 1.234 shows as "1.23 km".
			assertTrue(near.get(i).getDistance() > 0 && near.get(i).getDistance() <= AppConfig.searchRadius);
			TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.image_text_adapter_text);
			assertTrue(row.getText().toString().endsWith(String.format("%.2f km", near.get(i).getDistance())));
		}
		View showAll = page.findViewById(R.id.search_by_show_map_all);
		assertEquals(View.VISIBLE, showAll.getVisibility());
		showAll.performClick();
		MapAllPlace m = Robolectric.buildActivity(MapAllPlace.class, started(s)).setup().get();
		TestSupport.idleUntil(() -> m.gpsMarker != null);
		List<Marker> markers = m.map.getMarkers();
		// With the GPS marker removed, the place markers are left in the order of the near list.
		markers.remove(m.gpsMarker);
		assertEquals(9, markers.size());
		for (int i = 0; i < 9; i++) {
			assertEquals(near.get(i).getNamePlace(), markers.get(i).getTitle());
		}
		// Any place marker offers directions, and the route's last step ends at that marker.
		m.map.clickMarker(markers.get(4));
		assertEquals(View.VISIBLE, m.findViewById(R.id.map_direct).getVisibility());
		m.findViewById(R.id.map_direct).performClick();
		TestSupport.idleUntil(() -> m.map.getPolylines().size() == 1);
		assertAt(markers.get(4).getPosition(), m.stepMarkers.get(m.stepMarkers.size() - 1).getPosition());

		// Deleting the search hides show-all and sets every listed place's distance back to 0.
		page.findViewById(R.id.control_item_delete).performClick();
		assertEquals(View.INVISIBLE, showAll.getVisibility());
		for (Place p : near) {
			assertEquals(0.0, p.getDistance(), 0);
		}
	}

	@Test
	public void mapButtonHintsShowOnceAfterTheGuideThenTheButtonsAct() throws Exception {
		((ListView) TestSupport.page(main, 3).findViewById(R.id.help_list)).performItemClick(null, 1, 1);
		gps(true, fix(LAT, LNG));
		Map m = openMap(place(0));
		int[] buttons = { R.id.map_location, R.id.map_direct, R.id.map_direct_nxt, R.id.map_direct_pre, R.id.map_place };
		// Hints pair with buttons by index, so the strings are not in numeric order.
		int[] hints = { R.string.guide_map_1, R.string.guide_map_3, R.string.guide_map_5, R.string.guide_map_4, R.string.guide_map_2 };
		// A one-element array lets the lambdas read a latitude that changes between rounds.
		double[] at = { LAT };
		List<Callable<Boolean>> acted = Arrays.asList(
				() -> m.gpsMarker != null && m.gpsMarker.getPosition().latitude == at[0],
				() -> !m.stepMarkers.isEmpty() && m.stepMarkers.get(0).getPosition().latitude == at[0],
				() -> m.currentIndex == 1, () -> m.currentIndex == 0, () -> m.placeMarker.isInfoWindowShown());
		// Round 0 answers each hint before the action, and round 1 expects no hint. Moving the fix
		// 0.001 north after each round proves that locate and the route use the new position.
		for (int round = 0; round < 2; round++) {
			for (int i = 0; i < buttons.length; i++) {
				m.findViewById(buttons[i]).performClick();
				if (round == 0) {
					assertEquals(text(hints[i]), message());
					answer(AlertDialog.BUTTON_POSITIVE);
				} else {
					assertNotEquals(text(hints[i]), message());
				}
				TestSupport.idleUntil(acted.get(i));
			}
			at[0] = LAT + 0.001;
			gps(true, fix(at[0], LNG));
		}
	}

	@Test
	public void withoutMapServicesTheMapScreensOpenAndLocateMeWaits() throws Exception {
		SupportMapFragment.servicesMissing = true;
		gps(true, fix(LAT, LNG));
		Map m = openMap(place(0));
		m.findViewById(R.id.map_location).performClick();
		// Only the main looper is drained, since nothing should happen that is worth waiting for.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(m.gpsMarker);
		assertFalse(Robolectric.buildActivity(MapAllPlace.class).setup().get().isFinishing());
	}

	// --- the rules the map screens rest on

	@Test
	public void checkInternetIsTrueOnlyFor200FromTheProbedHost() throws Exception {
		// 200 gives true and no dialog, 503 gives false with one message, and an unreachable
		// server gives false with another, so the two failures can be told apart.
		assertTrue(probe());
		assertEquals("", message());
		WebServicesStandIn.probeStatus = 503;
		assertFalse(probe());
		assertEquals(text(R.string.msg_internet_nook_and_setting2), message());
		WebServicesStandIn.stop();
		assertFalse(probe());
		assertEquals(text(R.string.msg_internet_nook_and_setting3), message());
	}

	@Test
	public void routePolylineDecodesThroughTheCornerOfTheRoute() throws Exception {
		// the device north-east of the place: every delta after the first point is negative
		Map m = located(fix(16.07, 108.22));
		m.findViewById(R.id.map_direct).performClick();
		TestSupport.idleUntil(() -> m.map.getPolylines().size() == 1);
		LatLng from = m.gpsMarker.getPosition(), to = m.placeMarker.getPosition();
		// The route bends at a point with the device's latitude and the place's longitude: the
		// first leg changes only longitude and the second only latitude.
		LatLng corner = new LatLng(from.latitude, to.longitude);
		// the first start, then per step its decoded start and end, then its end location
		List<LatLng> expected = Arrays.asList(from, from, corner, corner, corner, to, to);
		List<LatLng> points = m.map.getPolylines().get(0).getPoints();
		// 1 start point + 3 points per step × 2 steps = 7.
		assertEquals(expected.size(), points.size());
		for (int i = 0; i < points.size(); i++) {
			// The loose tolerance allows for decoded coordinates that differ slightly from the
			// exact ones.
			assertEquals(expected.get(i).latitude, points.get(i).latitude, 6e-6);
			assertEquals(expected.get(i).longitude, points.get(i).longitude, 6e-6);
		}
	}

	@Test
	public void failedDirectionsShowTheErrorAndLeaveTheMapUsable() throws Exception {
		Map m = located(fix(LAT, LNG));
		// Each pair gives the directions status to serve and the message expected for it.
		int[][] failures = { { 500, R.string.msg_error_directing1 }, { 0, R.string.msg_error_directing } };
		for (int[] failure : failures) {
			WebServicesStandIn.directionsStatus = failure[0];
			m.findViewById(R.id.map_direct).performClick();
			TestSupport.idleUntil(() -> message().equals(text(failure[1])));
			answer(AlertDialog.BUTTON_POSITIVE);
			assertTrue(m.map.getPolylines().isEmpty());
			// After a failure, the progress dialog must no longer be showing.
			assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		}
		// After both failures, the place button and a successful route at status 200 still work.
		m.findViewById(R.id.map_place).performClick();
		assertTrue(m.placeMarker.isInfoWindowShown());
		WebServicesStandIn.directionsStatus = 200;
		m.findViewById(R.id.map_direct).performClick();
		TestSupport.idleUntil(() -> m.map.getPolylines().size() == 1);
	}

	// --- helpers: the user's way to a screen, the device position, what a dialog says

	Boolean probe() throws Exception {
		// The array carries the callback's result out of the anonymous class, and null means not
		// yet called.
		Object[] result = new Object[1];
		MapHelper.checkInternet(main, "http://www.google.com", "google", 30000, new CallBack(main) {
			@Override
			protected void call() {
				result[0] = getObj();
			}
		});
		TestSupport.idleUntil(() -> result[0] != null);
		return (Boolean) result[0];
	}

	SearchPlaceActivity openRestaurants() throws Exception {
		// Flat position 1 is the first child of the expanded first group; the SearchPlaceActivity
		// it starts counts as ready once its pager is visible.
		ExpandableListView categories = (ExpandableListView) TestSupport.page(main, 1).findViewById(R.id.category_expandable_list_list);
		categories.expandGroup(0);
		categories.performItemClick(null, 1, 0);
		SearchPlaceActivity s = Robolectric.buildActivity(SearchPlaceActivity.class, started(main)).setup().get();
		TestSupport.idleUntil(() -> s.findViewById(R.id.activity_main_pager).getVisibility() == View.VISIBLE);
		return s;
	}

	static void nearMe(View searchByPage) {
		searchByPage.findViewById(R.id.search_by_search).performClick();
		// Item 4 of the search dialog is taken as the near-me search.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
	}

	static Map openMap(Place place) {
		// Map reads the place from AppData.selectedPlace, so it must be set before the activity is
		// built.
		AppData.selectedPlace = place;
		return Robolectric.buildActivity(Map.class).setup().get();
	}

	/** Place 0's map after locate me found the device at fix and its address came back. */
	static Map located(Location fix) throws Exception {
		gps(true, fix);
		Map m = openMap(place(0));
		m.findViewById(R.id.map_location).performClick();
		// Waiting past the placeholder title ensures the address lookup has finished, not just the
		// fix.
		TestSupport.idleUntil(() -> m.gpsMarker != null && !m.gpsMarker.getTitle().equals(text(R.string.getting_your_gps_address)));
		return m;
	}

	static Place place(int i) {
		// Reads the i-th entry of the "listPLace" array in the same asset the app loads.
		return AppData.gson.fromJson(AppData.jsonParser.parse(Prefs.readAsset("an uong/nha hang.txt")).getAsJsonObject()
				.getAsJsonArray("listPLace").get(i), Place.class);
	}

	static Location fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}

	/** GPS on or off, and the device's last fix (null: none yet). */
	static void gps(boolean on, Location fix) {
		ShadowLocationManager manager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// A null fix clears any earlier last-known location for the GPS provider.
		manager.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	static Intent started(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// started activity.
		TestSupport.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The message of the dialog showing last, or "". */
	static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An empty string instead of null lets equals checks run before any dialog exists.
		return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : "";
	}

	static void answer(int button) {
		// Throws if no dialog has been shown yet.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void assertAt(LatLng expected, LatLng actual) {
		// The 1e-9 tolerance makes this an effectively exact comparison.
		assertEquals(expected.latitude, actual.latitude, 1e-9);
		assertEquals(expected.longitude, actual.longitude, 1e-9);
	}
}
