/*
 * Robolectric tests that start MainActivity as a user would and work its four tabs, the Help rows,
 * the first-run guide and exit; they then check the rules underneath through DataLoader and the
 * stored preferences. Each test starts the activity with start, reaches a tab through
 * TestSupport.page and reads lists with rows, which builds each row fresh and takes its first
 * text. Static state outlives a test, so freshProcess clears the DialogHelper fields first and
 * tidy dismisses dialogs and restores searchRadius afterwards. Most tests call skipGuides before
 * start so the first-run guide is not in the way.
 */
package vn.solterix.searchplacedn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.solterix.searchplace.maps.AppConfig;
import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplace.maps.DataLoader;
import vn.solterix.searchplace.maps.Prefs;
import vn.solterix.searchplace.model.CallBack;
import vn.solterix.searchplace.model.Category;
import vn.solterix.searchplace.model.CategorySub;
import vn.solterix.searchplace.model.Place;

/**
 * The main screen, worked as a user does: search, All, Favorite, Help, guide and exit; then
 * the rules it rests on: the sub-category keyword match, the favourite groups, the guide keys.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void freshProcess() throws Exception {
		// DialogHelper keeps its dialogs in static fields, which outlive a test (not a process):
		// dismissing one left showing by an earlier test fails
		for (Field field : DialogHelper.class.getDeclaredFields()) {
			// Every declared field must be static, non-final and of a reference type, because
			// set(null, null) throws for an instance, final or primitive field.
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@After
	public void tidy() {
		// Dismisses every dialog a test left open, including ones it never looked at.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		AppConfig.searchRadius = 1f; // static too: the next test's place screens start from the default
	}

	private static MainActivity start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idleUntil(() -> true);
		return main;
	}

	private static String text(View row) {
		// Depth-first: a TextView gives its text, a group gives the text of its first child that
		// has any, and any other view gives null. For example, a row made of an image and then a
		// label gives the label's text.
		if (row instanceof TextView) {
			return ((TextView) row).getText().toString();
		}
		for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
			String text = text(((ViewGroup) row).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	private static List<String> rows(Adapter adapter) {
		List<String> texts = new ArrayList<String>();
		// Each row is built fresh, with no recycled view and no parent. For an ExpandableListView
		// the adapter is the flat one: the groups plus the children of expanded groups, in screen
		// order.
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(text(adapter.getView(i, null, null)));
		}
		return texts;
	}

	private static ListView helpList(MainActivity main) {
		// Page 3 is Help; by these tests its rows are rate, guide, radius, info and exit.
		return (ListView) TestSupport.page(main, 3).findViewById(R.id.help_list);
	}

	private static void tapHelp(MainActivity main, int row) {
		ListView list = helpList(main);
		// Passes a freshly built row, with the row number as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private static List<String> dialogItems() {
		// Reads only the newest alert dialog, so call it right after the tap that opens one.
		return rows(ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter());
	}

	@Test
	public void searchTabListsSubsWithOrWithoutAccentsAndOpensOne() throws Exception {
		TestSupport.skipGuides();
		MainActivity main = start();
		View page = TestSupport.page(main, 0);
		EditText input = (EditText) page.findViewById(R.id.search_input);
		ListView list = (ListView) page.findViewById(R.id.search_result);
		View searching = page.findViewById(R.id.search_searching), noResult = page.findViewById(R.id.search_no_result);
		// Both sub-categories contain hàng; the keyword without accents must find the same two in
		// the same order.
		List<String> both = Arrays.asList("Ăn uống : Nhà hàng", "Dịch vụ : Ngân hàng");
		for (String keyword : new String[] { "hàng", "hang" }) {
			input.setText(keyword);
			// The searching view goes back to GONE once a search has answered, so it serves as the
			// wait condition.
			TestSupport.idleUntil(() -> searching.getVisibility() == View.GONE);
			assertEquals(View.VISIBLE, list.getVisibility());
			assertEquals(both, rows(list.getAdapter()));
		}
		// No wait here: an empty keyword shows the no-result view at once.
		input.setText("");
		assertEquals(View.VISIBLE, noResult.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		input.setText("pizza");
		TestSupport.idleUntil(() -> searching.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, noResult.getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		input.setText("nha hang");
		TestSupport.idleUntil(() -> searching.getVisibility() == View.GONE);
		// Row 0 for nha hang is the restaurant sub; opening it starts the place screen and stores
		// the sub in AppData.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(SearchPlaceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("restaurant", AppData.categorySub.getIdEng());
	}

	@Test
	public void allTabExpandsACategoryAndOpensASub() throws Exception {
		TestSupport.skipGuides();
		MainActivity main = start();
		ExpandableListView list = (ExpandableListView) TestSupport.page(main, 1).findViewById(R.id.category_expandable_list_list);
		// Flat position 3 is the group Giáo dục; clicking a group row expands it, so its two subs
		// follow it in the rows.
		list.performItemClick(null, 3, 3); // "Giáo dục"
		assertEquals(Arrays.asList("Ăn uống", "Mua sắm", "Y tế", "Giáo dục", "Trường đại học", "Trung tâm ngoại ngữ", "Dịch vụ"),
				rows(list.getAdapter()));
		// Flat row 5 is the second child of that group, child id 1.
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 1);
		assertEquals(SearchPlaceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("language_center", AppData.categorySub.getIdEng());
	}

	@Test
	public void favoriteTabGroupsStarsCallsAndRemoves() throws Exception {
		TestSupport.skipGuides();
		// Three favourites: one restaurant with a number, and two banks, one with an empty number
		// and one with a null number.
		Prefs.saveFavorites(RuntimeEnvironment.getApplication(),
				new ArrayList<Place>(Arrays.asList(TestSupport.place("Quán Mỹ", "restaurant", "0236111222"), TestSupport.place("Ngân hàng Á", "bank", ""),
						TestSupport.place("Ngân hàng B", "bank", null))));
		MainActivity main = start();
		ExpandableListView list = (ExpandableListView) TestSupport.page(main, 2).findViewById(R.id.category_expandable_list_list);
		// Favourites load in the background; two groups mean both subs have been grouped.
		TestSupport.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		list.expandGroup(0);
		// Only group 0 is expanded, so the bank group shows as a header on its own.
		assertEquals(Arrays.asList("Ăn uống - Nhà hàng", "Quán Mỹ\nQuán Mỹ street", "Dịch vụ - Ngân hàng"), rows(list.getAdapter()));
		ImageView star = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.image_text_adapter_image);
		assertEquals(R.drawable.star_on, shadowOf(star.getBackground()).getCreatedFromResId());

		// Flat row 1 is the restaurant favourite; having a number adds the third item, Gọi
		// followed by the number.
		list.performItemClick(null, 1, 0);
		assertEquals(Arrays.asList("Xem trên bản đồ", "Bỏ khỏi yêu thích", "Gọi 0236111222"), dialogItems());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0236111222", dial.getDataString());

		list.performItemClick(null, 1, 0);
		// Item 1 removes the favourite: it shows a toast, updates storage and regroups, leaving
		// only the bank group.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Đã bỏ khỏi danh sách yêu thích", ShadowToast.getTextOfLatestToast());
		assertFalse(Prefs.getString(main, "favorite").contains("Quán Mỹ"));
		TestSupport.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		// The bank group is now group 0 and has to be expanded again.
		list.expandGroup(0);
		assertEquals(Arrays.asList("Dịch vụ - Ngân hàng", "Ngân hàng Á\nNgân hàng Á street", "Ngân hàng B\nNgân hàng B street"), rows(list.getAdapter()));
		for (int child = 1; child <= 2; child++) { // an empty number, then none stored: no call
			list.performItemClick(null, child, 0);
			assertEquals(Arrays.asList("Xem trên bản đồ", "Bỏ khỏi yêu thích"), dialogItems());
		}
	}

	@Test
	public void helpRateOpensTheStoreOrElseItsWebPage() throws Exception {
		TestSupport.skipGuides();
		MainActivity main = start();
		tapHelp(main, 0);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=vn.solterix.searchplacedn", market.getDataString());

		shadowOf(main.getApplication()).checkActivities(true); // no store app: market:// is unhandled
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=vn.solterix.searchplacedn"));
		// A browser entry gives the web page intent an activity to resolve to, which
		// checkActivities requires before a start.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
		tapHelp(main, 0);
		assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
	}

	/**
	 * The hint keys that a first run, or the Help guide row, sets to true.
	 */
	private static final List<String> HINTS = Arrays.asList("btndirect", "btngps", "btnnext", "btnplace", "btnpre", "btncontrol", "btnallmap");

	@Test
	public void helpGuideShowsTheGuideAgainAndReArmsTheHints() throws Exception {
		TestSupport.skipGuides();
		MainActivity main = start();
		// skipGuides leaves no guide, so the next button is missing at first.
		assertNull(TestSupport.page(main, 0).findViewById(R.id.activity_main_guide_next));
		tapHelp(main, 1);
		for (int i = 0; i < 4; i++) {
			assertNotNull(TestSupport.page(main, i).findViewById(R.id.activity_main_guide_next));
		}
		assertFalse(Prefs.getBoolean(main, "asd", true)); // armed, then cleared by the guide it shows
		List<String> armed = new ArrayList<String>(HINTS);
		// Besides the hints, the Help row must also set asdf and asdfg.
		armed.addAll(Arrays.asList("asdf", "asdfg"));
		for (String key : armed) {
			assertTrue(key, Prefs.getBoolean(main, key, false));
		}
	}

	@Test
	public void helpRadiusIsChosenKeptAfterRestartAndUsedByTheNearMeEntry() throws Exception {
		TestSupport.skipGuides();
		MainActivity main = start();
		// Row 2 shows the radius in km with one decimal; 1.0 is the default.
		assertEquals("Bán kính tìm kiếm : 1.0 km", text(helpList(main).getAdapter().getView(2, null, null)));
		tapHelp(main, 2);
		assertEquals(Arrays.asList("1 km", "2 km", "3 km", "4 km", "5 km"), dialogItems());
		// Item 2 is the third choice, 3 km.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Bán kính tìm kiếm : 3.0 km", text(helpList(main).getAdapter().getView(2, null, null)));

		AppConfig.searchRadius = 1f; // a restart starts from the defaults
		main = start();
		// The row still shows 3.0 after the reset, so the choice was stored and not only kept in
		// AppConfig.
		assertEquals("Bán kính tìm kiếm : 3.0 km", text(helpList(main).getAdapter().getView(2, null, null)));
		ExpandableListView all = (ExpandableListView) TestSupport.page(main, 1).findViewById(R.id.category_expandable_list_list);
		// Expands group 0, so flat row 1 below is its first sub.
		all.performItemClick(null, 0, 0);
		all.performItemClick(null, 1, 0); // "Nhà hàng"
		// Builds the place screen from the intent MainActivity started, then waits until its pager
		// is visible.
		SearchPlaceActivity place = Robolectric.buildActivity(SearchPlaceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TestSupport.idleUntil(() -> place.findViewById(R.id.activity_main_pager).getVisibility() == View.VISIBLE);
		TestSupport.page(place, 1).findViewById(R.id.search_by_search).performClick();
		// Item 4 of that dialog is the near-me entry, labelled with the chosen radius.
		assertEquals("Gần vị trí của tôi (3.0 km)", dialogItems().get(4));
	}

	@Test
	public void helpInfoOpensTheInfoScreen() throws Exception {
		TestSupport.skipGuides();
		MainActivity main = start();
		// Row 3 starts the Info screen, which is built here from the started intent.
		tapHelp(main, 3);
		Info info = Robolectric.buildActivity(Info.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Tìm địa điểm Đà Nẵng\nPhiên bản 1.0", ((TextView) info.findViewById(R.id.info_name_version)).getText().toString());
		assertTrue(((TextView) info.findViewById(R.id.info_1)).getText().toString().contains("Đà Nẵng"));
		assertTrue(((TextView) info.findViewById(R.id.info_2)).getText().toString().startsWith("Tìm theo tên"));
	}

	@Test
	public void helpExitAsksAndFinishesOnYesOnly() throws Exception {
		TestSupport.skipGuides();
		MainActivity main = start();
		tapHelp(main, 4);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bạn có muốn thoát ứng dụng không?", shadowOf(ask).getMessage().toString());
		// No must leave the activity running; the wait makes sure the dialog really closed first.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.idleUntil(() -> !ask.isShowing()); // the buttons answer through the looper
		assertFalse(main.isFinishing());
		tapHelp(main, 4);
		// Yes finishes the activity, again through the looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(() -> main.isFinishing());
	}

	private static void tapGuide(MainActivity main, int page, int button) {
		// Clicks a button on the guide overlay of the given tab's page.
		TestSupport.page(main, page).findViewById(button).performClick();
	}

	@Test
	public void firstRunGuideIgnoresBackAndSkipEndsIt() throws Exception {
		// No skipGuides: a fresh run shows the guide on all four pages.
		MainActivity main = start();
		for (int i = 0; i < 4; i++) {
			assertNotNull(TestSupport.page(main, i).findViewById(R.id.activity_main_guide_skip));
		}
		main.onBackPressed();
		// Back is ignored while the guide shows, so no exit dialog opens.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Skip on one page removes the guide from every page.
		tapGuide(main, 0, R.id.activity_main_guide_skip);
		for (int i = 0; i < 4; i++) {
			assertNull(TestSupport.page(main, i).findViewById(R.id.activity_main_guide_skip));
		}
		// With the guide gone, back asks the exit question again.
		main.onBackPressed();
		assertEquals("Bạn có muốn thoát ứng dụng không?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void firstRunGuideNextWalksTheTabsAndEndClosesIt() throws Exception {
		MainActivity main = start();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.activity_main_pager);
		// Next on pages 0 to 2 moves the pager one page forward each time.
		for (int i = 0; i < 3; i++) {
			tapGuide(main, i, R.id.activity_main_guide_next);
			assertEquals(i + 1, pager.getCurrentItem());
		}
		View help = TestSupport.page(main, 3);
		// The last page has no skip, and its next button reads Kết thúc.
		assertEquals(View.GONE, help.findViewById(R.id.activity_main_guide_skip).getVisibility());
		assertEquals("Kết thúc", ((TextView) help.findViewById(R.id.activity_main_guide_next)).getText().toString());
		tapGuide(main, 3, R.id.activity_main_guide_next);
		// That tap ends the guide and returns to page 0; help was fetched before the tap, so the
		// same page view now lacks the button.
		assertEquals(0, pager.getCurrentItem());
		assertNull(help.findViewById(R.id.activity_main_guide_next));
		main.onBackPressed();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// ---- the rules the main screen rests on

	private static List<String> search(ArrayList<Category> categories, String keyword) throws Exception {
		List<String> ids = new ArrayList<String>();
		// A one-element array, because the anonymous class can read local variables but cannot
		// assign them.
		boolean[] done = { false };
		DataLoader.searchCategorySubs(keyword, categories, new CallBack(Robolectric.buildActivity(Activity.class).get()) {
			@Override
			protected void call() {
				// The result object is the list of matching subs, in the order the search found
				// them.
				for (CategorySub sub : (List<CategorySub>) getObj()) {
					ids.add(sub.getIdEng());
				}
				done[0] = true;
			}
		});
		// Waits until call has run, since the search answers asynchronously.
		TestSupport.idleUntil(() -> done[0]);
		return ids;
	}

	@Test
	public void keywordMatchesTheAccentFreeCategorySubKey() throws Exception {
		ArrayList<Category> categories = DataLoader.loadCategories();
		// Upper case and accents do not matter: CÀ PHÊ finds coffee.
		assertEquals(Arrays.asList("coffee"), search(categories, "CÀ PHÊ"));
		assertEquals(Arrays.asList("restaurant", "coffee"), search(categories, "ăn uống")); // the category part
		assertEquals(Arrays.asList("restaurant"), search(categories, "uong-nha")); // across the hyphen
		assertEquals(Arrays.asList("university"), search(categories, " Đại học ")); // đ, trimmed
		assertEquals(Arrays.asList("karaoke"), search(categories, "karaoke-bar"));
		// A hyphen is matched as a hyphen, not as a space, so nhà-hàng finds nothing.
		assertEquals(Arrays.asList(), search(categories, "nhà-hàng"));
	}

	@Test
	public void favouritesGroupBySubInOrderOfFirstAppearance() throws Exception {
		TestSupport.skipGuides();
		Prefs.saveFavorites(RuntimeEnvironment.getApplication(), new ArrayList<Place>(Arrays.asList(TestSupport.place("A", "restaurant", ""),
				TestSupport.place("B", "coffee", ""), TestSupport.place("C", "restaurant", ""), TestSupport.place("D", "bank", ""), TestSupport.place("E", "coffee", ""), TestSupport.place("F", "bank", ""))));
		MainActivity main = start();
		View page = TestSupport.page(main, 2);
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.category_expandable_list_list);
		// The loading view going away marks the end of the background grouping.
		TestSupport.idleUntil(() -> page.findViewById(R.id.category_expandable_loading).getVisibility() == View.GONE);
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			list.expandGroup(i);
		}
		// Groups follow each sub's first place in the saved list (A, B, D), and children keep
		// their saved order within each group.
		assertEquals(Arrays.asList("Ăn uống - Nhà hàng", "A\nA street", "C\nC street", "Ăn uống - Quán cà phê", "B\nB street", "E\nE street",
				"Dịch vụ - Ngân hàng", "D\nD street", "F\nF street"), rows(list.getAdapter()));
		// All six are loaded into AppData.favoritePlaces.
		assertEquals(6, AppData.favoritePlaces.size());
	}

	@Test
	public void theFirstRunClearsItsGuideKeyAndArmsTheHints() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Starts without skipGuides, as a first run does.
		start();
		// The default true would come back for a missing key, so false proves the run stored
		// false.
		assertFalse(Prefs.getBoolean(app, "asd", true));
		for (String key : HINTS) {
			assertTrue(key, Prefs.getBoolean(app, key, false));
			Prefs.putBoolean(app, key, false); // every hint seen
		}
		start(); // a later run leaves them alone
		for (String key : HINTS) {
			// The default is true again, so only a stored false passes.
			assertFalse(key, Prefs.getBoolean(app, key, true));
		}
	}
}
