/*
 * Drives SearchPlaceActivity under Robolectric the way a user reaches it. open() starts
 * MainActivity, clicks into its first category's first sub-category, takes the Intent that click
 * starts and builds the screen from it, and loaded() then waits for the background loads. Each
 * test taps a tab with tab(), works that page's views and checks counts, place names, visibilities
 * and dialog entries. Dialogs are read through Robolectric's latest AlertDialog, so each helper
 * calls latest() right after the tap that opens one. Results arrive from worker threads, so
 * waitCount and TestSupport.idleUntil alternate idling the main looper with short sleeps.
 */
package vn.solterix.searchplacedn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.solterix.searchplace.maps.AppConfig;
import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplace.maps.Prefs;
import vn.solterix.searchplace.model.Place;

/** The place screen, worked as a user would from MainActivity's "Nhà hàng" row. */
@RunWith(RobolectricTestRunner.class)
public class PlaceScreenTest {
	/**
	 * Set by open(); placeMenuTogglesFavoriteAndCalls resumes this MainActivity to check the
	 * favourites it lists after the place screen finishes.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * The Intent open() captured; firstStartGuideAndBack builds a second screen from it.
	 */
	private Intent opened;

	@Test
	public void allTabShowsThirtyPlacesAPageUntilAShortPage() throws Exception {
		SearchPlaceActivity a = open(true);
		// Tab 2 lists every place of the sub-category; loaded() has already waited, so the first
		// page is in.
		ListView list = (ListView) tab(a, 2).findViewById(R.id.category_list_list);
		assertEquals(30, list.getCount());
		assertEquals("Nhà hàng Biển Xanh", names(list).get(0));
		// Each scroll that shows the last row loads one more page of 30: 30 becomes 60, then a
		// third page of only 5 gives 65.
		scrollToEnd(list);
		assertEquals(60, list.getCount());
		scrollToEnd(list);
		assertEquals(65, list.getCount());
		scrollToEnd(list); // the short page ended the paging: nothing more is asked
		assertEquals(65, list.getCount());
	}

	@Test
	public void searchTabFindsNamesWithOrWithoutAccentsAndPages() throws Exception {
		View page = tab(open(true), 0);
		ListView list = (ListView) page.findViewById(R.id.search_result);
		View none = page.findViewById(R.id.search_no_result);
		// No name holds "zzz", so the no-result view shows instead of the list.
		type(page, "zzz");
		assertEquals(View.VISIBLE, none.getVisibility());
		type(page, "phở");
		List<String> pho = names(list);
		assertEquals(7, pho.size());
		for (String name : pho) {
			assertTrue(name, name.startsWith("Phở"));
		}
		assertEquals(View.GONE, none.getVisibility());
		// The unaccented query gives the same seven names in the same order, so matching folds
		// accents.
		type(page, "pho");
		assertEquals(pho, names(list));
		type(page, "ng"); // 44 names hold "ng"
		// Only the first page of 30 shows; the scroll asks for the next page, which arrives off
		// the main thread, so waitCount polls until all 44 are in.
		assertEquals(30, list.getCount());
		scrollToEnd(list);
		waitCount(list, 44);
		// An empty query clears the results: the list becomes GONE rather than empty.
		type(page, "");
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void searchByAddsFiltersAsChipsAndListsPlacesPassingAll() throws Exception {
		SearchPlaceActivity a = open(true);
		View page = tab(a, 1);
		ViewGroup bar = (ViewGroup) page.findViewById(R.id.search_by_control_bar);
		ListView list = (ListView) page.findViewById(R.id.search_by_result_parent);
		View none = page.findViewById(R.id.search_by_list_noresult);
		// The + button opens a menu of five filter kinds; the last label is built from
		// AppConfig.searchRadius.
		page.findViewById(R.id.search_by_search).performClick();
		assertEquals(Arrays.asList("Theo tên", "Theo đường", "Theo phường", "Theo quận",
				"Gần vị trí của tôi (" + AppConfig.searchRadius + " km)"), items(latest()));
		// Confirming an empty name adds no filter, as the empty bar below shows.
		textFilter(page, 0, "");
		// Confirming the ward choice with nothing checked adds no filter either; the rows offered
		// are exactly AppData.wards.
		assertEquals(AppData.wards, choiceFilter(page, 2));
		assertEquals(0, bar.getChildCount());

		// Filters narrow together: the ward alone gives 8 places, adding the unaccented street
		// "bach dang" gives 3, and adding the name "Phở" leaves 1.
		choiceFilter(page, 2, AppData.wards.indexOf("Thạch Thang"));
		waitCount(list, 8);
		textFilter(page, 1, "bach dang");
		waitCount(list, 3);
		textFilter(page, 0, "Phở");
		waitCount(list, 1);
		assertEquals("Phở Đức Hải Châu", names(list).get(0));
		// No place passes all four filters once the district is added, so the count drops to 0.
		assertEquals(Arrays.asList("Hải Châu", "Thanh Khê", "Sơn Trà", "Ngũ Hành Sơn", "Liên Chiểu",
				"Cẩm Lệ", "Hòa Vang"), choiceFilter(page, 3, 2)); // Sơn Trà
		waitCount(list, 0);
		assertEquals(View.VISIBLE, none.getVisibility());
		// Each chip reads kind and value joined by a colon, in the order the filters were added.
		List<String> chips = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			chips.add(((TextView) bar.getChildAt(i).findViewById(R.id.control_item_content)).getText().toString());
		}
		assertEquals(Arrays.asList("Phường:Thạch Thang", "Đường:bach dang", "Tên:Phở", "Quận:Sơn Trà"), chips);

		// a tap on the list button shows and hides the bar; a touch outside it hides it
		View listButton = page.findViewById(R.id.search_by_list);
		// The bar starts hidden even with four chips; only the list button shows it.
		assertEquals(View.GONE, bar.getVisibility());
		// touch() sends a real down and up through the window, so the screen's outside-touch
		// handling runs, which performClick would bypass.
		touch(a, listButton);
		assertEquals(View.VISIBLE, bar.getVisibility());
		touch(a, listButton);
		assertEquals(View.GONE, bar.getVisibility());
		touch(a, listButton);
		// The tab strip lies outside the bar, so touching it hides the bar the tap before had
		// shown.
		touch(a, a.findViewById(R.id.activity_main_tab));
		assertEquals(View.GONE, bar.getVisibility());

		// Chips are closed from the last one back so each index still points at a chip; each
		// removal searches again and restores the count from before that filter was added: 1, 3,
		// then 8.
		close(bar, 3); // the district: searches again
		waitCount(list, 1);
		close(bar, 2); // the name
		waitCount(list, 3);
		close(bar, 1); // the street
		waitCount(list, 8);
		close(bar, 0); // the last one empties the page
		assertEquals(0, bar.getChildCount());
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		// With no filters left the list button becomes INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, listButton.getVisibility());
	}

	@Test
	public void favoriteTabListsThisSubsFavorites() throws Exception {
		ArrayList<Place> favorites = new ArrayList<Place>();
		favorites.add(TestSupport.place("Cà phê Sông Hàn", "coffee", ""));
		favorites.add(TestSupport.place("Phở Hồng", "restaurant", null));
		Prefs.saveFavorites(RuntimeEnvironment.getApplication(), favorites);
		View page = tab(open(true), 3);
		// Only the place whose sub is "restaurant" is listed, so this tab keeps the favourites of
		// the sub-category the screen was opened for.
		assertEquals(Arrays.asList("Phở Hồng"), names((ListView) page.findViewById(R.id.favorite_result)));
		assertEquals(View.GONE, page.findViewById(R.id.favorite_no_result).getVisibility());
		assertEquals(2, menu((ListView) page.findViewById(R.id.favorite_result), 0).size()); // no number stored: no call
		latest().cancel(); // Back closes the menu
	}

	@Test
	public void favoriteTabSaysSoWhenThisSubHasNone() throws Exception {
		// No favourites are saved before open(), so the tab shows its no-result view and hides the
		// list.
		View page = tab(open(true), 3);
		assertEquals(View.VISIBLE, page.findViewById(R.id.favorite_no_result).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.favorite_result).getVisibility());
	}

	@Test
	public void placeMenuTogglesFavoriteAndCalls() throws Exception {
		SearchPlaceActivity a = open(true);
		ListView all = (ListView) tab(a, 2).findViewById(R.id.category_list_list);
		// Page 3 is read without tapping its tab; loaded() already waited for its favourites.
		View favoritePage = TestSupport.page(a, 3);
		ListView favorites = (ListView) favoritePage.findViewById(R.id.favorite_result);
		// Row 0 has a number, so its menu holds three entries, the last showing the number.
		assertEquals(Arrays.asList("Xem trên bản đồ", "Thêm vào yêu thích", "Gọi 0236 3885 324"), menu(all, 0));
		// Entry 1 adds the place: the stored "favorite" JSON gains its namePlace, the row's star
		// turns on and the favourites tab gains it.
		shadowOf(latest()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Prefs.getString(a, "favorite").contains("\"namePlace\":\"Nhà hàng Biển Xanh\""));
		assertEquals(R.drawable.star_on, star(all, 0));
		waitCount(favorites, 1);

		// Row 4 has no number, so its menu has two entries; entry 1 adds it as the second
		// favourite.
		assertEquals(2, menu(all, 4).size()); // no number: no call entry
		shadowOf(latest()).clickOnItem(1);
		waitCount(favorites, 2);
		// Once a favourite, row 0's entry 1 reads as removal; choosing it drops the place from the
		// tab, the star and the stored JSON.
		assertEquals("Bỏ khỏi yêu thích", menu(all, 0).get(1));
		shadowOf(latest()).clickOnItem(1);
		waitCount(favorites, 1);
		assertEquals(R.drawable.star_off, star(all, 0));
		assertFalse(Prefs.getString(a, "favorite").contains("Biển Xanh"));

		menu(all, 0);
		// The call entry starts ACTION_DIAL with "tel:" and the number as shown, spaces kept.
		shadowOf(latest()).clickOnItem(2);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0236 3885 324", dial.getData().toString());

		a.onBackPressed();
		assertTrue(a.isFinishing());
		// The one favourite left, added from row 4, shows in the resumed MainActivity's favourites
		// tab as the only group's first child.
		main.resume();
		ExpandableListView mainFavorites = (ExpandableListView) TestSupport.page(main.get(), 2)
				.findViewById(R.id.category_expandable_list_list);
		TestSupport.idleUntil(() -> mainFavorites.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("Bún chả cá Bà Ba", ((Place) mainFavorites.getExpandableListAdapter().getChild(0, 0)).getNamePlace());
	}

	@Test
	public void firstStartGuideAndBack() throws Exception {
		// open(false) stores "asdf" as true, so every page carries the guide, and Back does not
		// finish the screen while it shows.
		SearchPlaceActivity a = open(false);
		assertNotNull(guide(a, 0));
		assertNotNull(guide(a, 3));
		a.onBackPressed();
		assertFalse(a.isFinishing());
		guide(a, 0).findViewById(R.id.activity_main_guide_next).performClick();
		assertEquals(1, pager(a).getCurrentItem());
		// Skip on page 1 returns the pager to page 0, removes all four guides and stores "asdf"
		// false.
		guide(a, 1).findViewById(R.id.activity_main_guide_skip).performClick();
		assertEquals(0, pager(a).getCurrentItem());
		for (int i = 0; i < 4; i++) {
			assertNull(guide(a, i));
		}
		assertFalse(Prefs.getBoolean(a, "asdf", true));

		// Setting "asdf" true again and building a new screen from the same Intent brings the
		// guide back.
		Prefs.putBoolean(a, "asdf", true);
		a = loaded(Robolectric.buildActivity(SearchPlaceActivity.class, opened).setup().get());
		for (int i = 0; i < 3; i++) {
			guide(a, i).findViewById(R.id.activity_main_guide_next).performClick();
		}
		assertEquals(3, pager(a).getCurrentItem());
		// On the last page Skip is hidden and Next reads "Kết thúc"; tapping it removes the guide.
		assertEquals(View.GONE, guide(a, 3).findViewById(R.id.activity_main_guide_skip).getVisibility());
		TextView end = (TextView) guide(a, 3).findViewById(R.id.activity_main_guide_next);
		assertEquals("Kết thúc", end.getText().toString());
		end.performClick();
		assertNull(guide(a, 3));

		View page = tab(a, 1);
		page.findViewById(R.id.search_by_list).performClick();
		View bar = page.findViewById(R.id.search_by_control_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// With the bar shown, the first Back only hides it; the second finishes the screen.
		a.onBackPressed();
		assertEquals(View.GONE, bar.getVisibility());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/** Starts MainActivity, taps "Ăn uống" then "Nhà hàng" on its All tab and opens the screen it asks for. */
	private SearchPlaceActivity open(boolean skipGuide) throws Exception {
		// skipGuides also writes "asdf" false, so it must run before the next line sets the flag
		// this test wants.
		TestSupport.skipGuides();
		Prefs.putBoolean(RuntimeEnvironment.getApplication(), "asdf", !skipGuide);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		ExpandableListView all = (ExpandableListView) TestSupport.page(main.get(), 1)
				.findViewById(R.id.category_expandable_list_list);
		// Flat position 0 is the first group's header, so this click expands it; only then is
		// position 1 its first child, whose click starts the place screen.
		all.performItemClick(null, 0, 0);
		all.performItemClick(null, 1, 1);
		opened = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SearchPlaceActivity.class.getName(), opened.getComponent().getClassName());
		// Paused as it would be behind the new screen; placeMenuTogglesFavoriteAndCalls resumes it
		// later.
		main.pause();
		return loaded(Robolectric.buildActivity(SearchPlaceActivity.class, opened).setup().get());
	}

	/** Waits for the places and this sub's favourites to load. */
	private static SearchPlaceActivity loaded(SearchPlaceActivity a) throws Exception {
		TestSupport.idleUntil(() -> a.findViewById(R.id.activity_main_pager).getVisibility() == View.VISIBLE
				&& TestSupport.page(a, 3).findViewById(R.id.favorite_loading).getVisibility() == View.GONE);
		return a;
	}

	private static android.support.v4.view.ViewPager pager(SearchPlaceActivity a) {
		return (android.support.v4.view.ViewPager) a.findViewById(R.id.activity_main_pager);
	}

	/** Taps tab i and lets the page lay out. */
	private static View tab(SearchPlaceActivity a, int i) {
		((ViewGroup) a.findViewById(R.id.activity_main_tab)).getChildAt(i).performClick();
		// Idling runs the pager's page change so the tapped page is laid out before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return TestSupport.page(a, i);
	}

	private static View guide(SearchPlaceActivity a, int i) {
		View next = TestSupport.page(a, i).findViewById(R.id.activity_main_guide_next);
		// A page without a guide has no Next button and gives null; otherwise the guide's root is
		// two parents above the button.
		return next == null ? null : (View) next.getParent().getParent();
	}

	private static void type(View page, String text) throws Exception {
		((EditText) page.findViewById(R.id.search_input)).setText(text);
		// The searching indicator going GONE marks the search for the new text as done.
		TestSupport.idleUntil(() -> page.findViewById(R.id.search_searching).getVisibility() == View.GONE);
	}

	/** Shows the last row, as a fling to the end of the list does. */
	private static void scrollToEnd(ListView list) {
		// Selecting the last row makes it visible, which is what asks for the next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitCount(ListView list, int n) throws Exception {
		// Polls up to 200 times with 10 ms sleeps, about 2 s plus idling; the assert then reports
		// the last count seen.
		for (int i = 0; i < 200 && list.getAdapter().getCount() != n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(n, list.getAdapter().getCount());
		// One more idle lets the list lay out new rows before a caller reads its child views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Place) list.getAdapter().getItem(i)).getNamePlace());
		}
		return names;
	}

	private static AlertDialog latest() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> items(AlertDialog dialog) {
		List<String> items = new ArrayList<String>();
		ListAdapter adapter = dialog.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i).toString());
		}
		return items;
	}

	/** Taps the + button, then menu entry item, and answers the text dialog. */
	private static void textFilter(View page, int item, String text) {
		page.findViewById(R.id.search_by_search).performClick();
		// The menu click opens the text dialog, so latest() now gives that dialog, not the menu.
		shadowOf(latest()).clickOnItem(item);
		AlertDialog input = latest();
		((EditText) input.findViewById(R.id.text_input_input)).setText(text);
		input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Taps the + button, then menu entry item, checks rows and answers; gives the rows offered. */
	private static List<String> choiceFilter(View page, int item, int... rows) {
		page.findViewById(R.id.search_by_search).performClick();
		shadowOf(latest()).clickOnItem(item);
		AlertDialog choice = latest();
		// Each row click toggles a check; with no rows the dialog is confirmed with nothing
		// checked.
		for (int row : rows) {
			shadowOf(choice).clickOnItem(row);
		}
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return items(choice);
	}

	private static void close(ViewGroup bar, int chip) {
		bar.getChildAt(chip).findViewById(R.id.control_item_delete).performClick();
	}

	private static void touch(SearchPlaceActivity a, View target) {
		// ends the pager's smooth scroll, as drawing does on a device
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		a.findViewById(R.id.activity_main_pager).computeScroll();
		a.findViewById(R.id.activity_main_pager).computeScroll();
		int[] at = new int[2];
		// Touches the centre of target in window coordinates, which the decor view dispatches by.
		target.getLocationInWindow(at);
		MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, at[0] + target.getWidth() / 2, at[1] + target.getHeight() / 2, 0);
		a.getWindow().getDecorView().dispatchTouchEvent(down);
		down.setAction(MotionEvent.ACTION_UP);
		a.getWindow().getDecorView().dispatchTouchEvent(down);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps row i and gives the place menu's entries. */
	private static List<String> menu(ListView list, int i) {
		list.performItemClick(null, i, i);
		return items(latest());
	}

	private static int star(ListView list, int row) {
		// ListView keeps children only for visible rows, so the child index is the row minus the
		// first visible position and the row must be on screen.
		View image = list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.image_text_adapter_image);
		// Gives the drawable resource the row image's background came from, such as
		// R.drawable.star_on.
		return shadowOf(image.getBackground()).getCreatedFromResId();
	}
}
