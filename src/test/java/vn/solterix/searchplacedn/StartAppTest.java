/*
 * Starts the app from Splash and checks what MainActivity first shows, then checks when the banner
 * ad is retried after connectivity broadcasts. The first test polls in real time for the activity
 * Splash starts and builds MainActivity from that Intent, printing tabs and categories as it reads
 * them. The second counts entries in the static AppData.callBacks list while turning the active
 * network off and on.
 */
package vn.solterix.searchplacedn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.viewpagerindicator.MyTabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplace.model.Category;

/**
 * Starts the app as its launcher does: Splash hands over to MainActivity, which shows its tabs,
 * the shipped categories and, on a first run, the guide. Prints what a user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void splashStartsMainActivityWithTabsCategoriesAndGuide() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		String splashText = ((TextView) splash.findViewById(R.id.splash_txt)).getText().toString();
		System.out.println("Splash: " + splashText);
		assertTrue(splashText.contains("Đà Nẵng"));
		Intent next = null;
		// Polls up to 100 times with 100 ms sleeps, about 10 s, stopping at the first activity
		// started.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("Splash started nothing", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Idles the main looper so work posted during setup runs before views are read.
		shadowOf(Looper.getMainLooper()).idle();

		MyTabPageIndicator tabs = (MyTabPageIndicator) main.findViewById(R.id.activity_main_tab);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Each tab of the indicator is a TextView holding its label.
			labels.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		System.out.println("Tabs: " + labels);
		assertEquals(Arrays.asList("Tìm kiếm", "Tất cả", "Yêu thích", "Trợ giúp"), labels);

		ExpandableListAdapter categories = ((ExpandableListView) TestSupport.page(main, 1).findViewById(R.id.category_expandable_list_list)).getExpandableListAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < categories.getGroupCount(); i++) {
			// Each entry reads "name (n)", n being the number of children of that category group.
			names.add(((Category) categories.getGroup(i)).getName() + " (" + categories.getChildrenCount(i) + ")");
		}
		System.out.println("All: " + names);
		assertEquals(5, names.size());
		assertTrue(names.get(0).startsWith("Ăn uống"));

		// a first run lays the guide over every page
		for (int i = 0; i < 4; i++) {
			// No guide flag is set in this test, so each of the four pages carries the guide's
			// Next button.
			assertNotNull(TestSupport.page(main, i).findViewById(R.id.activity_main_guide_next));
		}
	}

	@Test
	public void aConnectivityChangeRetriesTheBannerOnlyWhenConnected() throws Exception {
		// callBacks is static and can outlive a test, so it is cleared to count from zero.
		AppData.callBacks.clear();
		TestSupport.skipGuides();
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// no ad server: the banner's load failed on the network, and its retry waits
		assertEquals(2, AppData.callBacks.size());
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the broadcast brings no retry, so the count stays 2.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, AppData.callBacks.size());
		// Restoring the original network info makes the second broadcast find a connection.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// connected: the banner loaded again, failed again and waits once more
		assertEquals(3, AppData.callBacks.size());
	}
}
