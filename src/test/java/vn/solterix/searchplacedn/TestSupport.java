/*
 * Helpers the Robolectric tests share: polling the main looper while worker threads finish,
 * marking both guides seen through Prefs, reaching a pager page's root view, and building a
 * favourite Place from JSON.
 */
package vn.solterix.searchplacedn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import vn.solterix.searchplace.adapter.TabPagerAdapter;
import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplace.maps.Prefs;
import vn.solterix.searchplace.model.Place;

/**
 * What the app's tests share: waiting for the loaders' worker threads, reaching a screen's pages,
 * and making favourites.
 */
public class TestSupport {
	/** Runs the main looper until condition holds; the loaders post their results to it. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 s of wall time; fail throws, so the loop ends there.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// Sleeping gives the worker threads time before the looper is idled again.
			Thread.sleep(20);
		}
	}

	/** Marks the first-run guides of both list screens as seen. */
	public static void skipGuides() {
		Prefs.putBoolean(RuntimeEnvironment.getApplication(), "asd", false);
		Prefs.putBoolean(RuntimeEnvironment.getApplication(), "asdf", false);
	}

	/** The root view of page i of a screen's pager. */
	public static View page(android.app.Activity activity, int i) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_main_pager);
		// Reads the view held by page i's holder in the pager's TabPagerAdapter.
		return ((TabPagerAdapter) pager.getAdapter()).getHolder(i).getModel().getView();
	}

	/** A favourite place of sub-category sub, addressed "name street"; phone may be null. */
	public static Place place(String name, String sub, String phone) {
		// Builds single-quoted JSON, which Gson reads leniently; place("Phở Hồng", "restaurant",
		// null) writes 'phoneNumber':null and address 'Phở Hồng street'. No argument may hold a
		// single quote.
		return AppData.gson.fromJson("{'namePlace':'" + name + "','address':'" + name + " street','phoneNumber':"
				+ (phone == null ? null : "'" + phone + "'") + ",'cateSubIdEng':'" + sub + "','favorite':true}", Place.class);
	}
}
