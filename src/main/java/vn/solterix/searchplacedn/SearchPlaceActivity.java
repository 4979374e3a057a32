/*
 * Shows the places of the category held in AppData.categorySub on four swipeable pages: a live
 * name search, a search built from several filters, a paged list of all places and the favorites.
 * onCreate asks DataLoader for the category's place data, and only its callback builds the pages,
 * so placeData stays null and no page exists until that reply arrives. Each page is a GuideOverlay
 * wrapped in a DataHolder inside a PlacePagerAdapter, and a tap on a place in any list goes
 * through showPlaceMenu, which writes AppData.selectedPlace and may change AppData.favoritePlaces.
 * On the first start a guide steps through pages 0, 1, 2 and 3, and the banner ad is set up only
 * after the guide is ended. Each list pages its data through an offset field in which -9999 means
 * nothing more is to be loaded.
 */
package vn.solterix.searchplacedn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.viewpagerindicator.MyTabPageIndicator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import vn.solterix.searchplace.adapter.DataHolder;
import vn.solterix.searchplace.adapter.PlacePagerAdapter;
import vn.solterix.searchplace.adapter.TextListAdapter;
import vn.solterix.searchplace.maps.AnalyticsTracker;
import vn.solterix.searchplace.maps.AppConfig;
import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplace.maps.DataLoader;
import vn.solterix.searchplace.maps.DebugUtils;
import vn.solterix.searchplace.maps.Logger;
import vn.solterix.searchplace.maps.MapHelper;
import vn.solterix.searchplace.maps.Prefs;
import vn.solterix.searchplace.model.CallBack;
import vn.solterix.searchplace.model.CategorySub;
import vn.solterix.searchplace.model.MyFrameLayoutTouchOutSite;
import vn.solterix.searchplace.model.MyListViewTouchOutSite;
import vn.solterix.searchplace.model.MyRelativeTouchOutSite;
import vn.solterix.searchplace.model.MyTextViewTouchOutsite;
import vn.solterix.searchplace.model.MyViewPager;
import vn.solterix.searchplace.model.Place;
import vn.solterix.searchplace.model.SearchingByDistrict;
import vn.solterix.searchplace.model.SearchingByName;
import vn.solterix.searchplace.model.SearchingByNear;
import vn.solterix.searchplace.model.SearchingByStreet;
import vn.solterix.searchplace.model.SearchingByWard;
import vn.solterix.searchplace.model.SearchingPlace;

public class SearchPlaceActivity extends Activity
{
	/**
	 * List handed to every DataLoader loading call next to placeData; all four pages share this
	 * one instance.
	 */
	private ArrayList<Place> places;
	/**
	 * Raw place data for the category, set once in the onCreate callback; every page reads it for
	 * paging and searching, and onBackPressed uses null to tell that the pages are not built yet.
	 */
	private JsonArray placeData = null;
	/**
	 * Set to true only in onBackPressed just before finishing, so onStop disconnects the location
	 * client only when the activity is left with back; onStop resets it afterwards.
	 */
	private boolean finishing = false;
	private CategorySub categorySub;
	/**
	 * True while the guide is shown; set by checkFirstStart and setGuideMode, and while it is true
	 * onBackPressed does not finish the activity.
	 */
	private boolean firstStart;
	/**
	 * Stays null until showAdView creates it, so every lifecycle method that touches it checks for
	 * null first.
	 */
	private AdView adView;
	/**
	 * Added to AppData.callBacks after an ad fails with a network error; when it is run with a
	 * Boolean true object it sends a new ad request to the existing adView.
	 */
	private CallBack adRetryCallBack = new CallBack(this)
	{

		@Override
		protected void call()
		{
			// The object must be a Boolean, because the cast fails on any other type.
			if (((Boolean) getObj()))
			{
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}
	};
	/**
	 * Does nothing when run; showAdView registers it only when startAppAdEnabled is on, and
	 * onDestroy removes it again.
	 */
	private CallBack adStateCallBack = new CallBack(this)
	{

		@Override
		protected void call()
		{
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		logMessage("onCreate");
		// The category is read from shared AppData at creation; logSubCategory dereferences it
		// when debug is on, and it is passed to the loader below.
		categorySub = AppData.categorySub;
		places = new ArrayList<Place>();
		logSubCategory();
		setContentView(R.layout.activity_main);
		// Until the data arrives only the searching text is visible; the tabs and pager are hidden
		// and shown again in the loader callback.
		findViewById(R.id.activity_main_tab).setVisibility(View.GONE);
		findViewById(R.id.activity_main_pager).setVisibility(View.GONE);
		findViewById(R.id.activity_main_searching).setVisibility(View.VISIBLE);
		// All page construction happens in this callback, because AllPlaceView loads its first
		// page from placeData as soon as it is created.
		DataLoader.loadPlacesByCategorySub(categorySub, new CallBack(this)
		{

			@Override
			public void call()
			{
				// Assigned before any page is built, since the page constructors and their later
				// searches read this field.
				placeData = (JsonArray) getObj();
				logMessage("SearchPlaceActivity::onCreate:arrayPlace size = " + placeData.size());
				View indicator = findViewById(R.id.activity_main_tab);
				((MyTabPageIndicator) indicator)
						.setViewGuideBackgroundRes(R.drawable.shape_dark_transparent);
				indicator.setVisibility(View.VISIBLE);
				ViewPager pager = (ViewPager) findViewById(R.id.activity_main_pager);
				pager.setVisibility(View.VISIBLE);
				findViewById(R.id.activity_main_searching).setVisibility(View.GONE);
				// The order of the pages is fixed: 0 is name search, 1 is search by filters, 2 is
				// all places and 3 is favorites. showPlaceMenu, onBackPressed, onPageSelected and
				// each callBackNext cast pages by these positions.
				final List<DataHolder<GuideOverlay>> pages = new ArrayList<DataHolder<GuideOverlay>>();
				GuideOverlay view = new SearchInputView();
				DataHolder<GuideOverlay> page = new DataHolder<GuideOverlay>();
				page.setModel(view);
				page.setLabel(getString(R.string.search));
				pages.add(page);
				view = new SearchByView();
				page = new DataHolder<GuideOverlay>();
				page.setModel(view);
				page.setLabel(getString(R.string.search_by));
				pages.add(page);
				view = new AllPlaceView();
				page = new DataHolder<GuideOverlay>();
				page.setModel(view);
				page.setLabel(getString(R.string.all));
				pages.add(page);
				view = new FavoritePlaceView();
				page = new DataHolder<GuideOverlay>();
				page.setModel(view);
				page.setLabel(getString(R.string.favorite));
				pages.add(page);
				pager.setAdapter(new PlacePagerAdapter(pages));
				((MyTabPageIndicator) indicator).setViewPager(pager);
				((MyTabPageIndicator) indicator)
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
						{

							@Override
							public void onPageScrollStateChanged(int state)
							{
							}

							@Override
							public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
							{
							}

							@Override
							public void onPageSelected(int position)
							{
								// The input field is looked up from page 0 on every page change;
								// the keyboard is shown only when page 0 is selected and hidden
								// for any other page.
								EditText content = (EditText) pages.get(0).getModel().getView()
										.findViewById(R.id.search_input);
								if (position != 0)
								{
									logMessage("hideKeyBoard");
									hideKeyboard(content);
								} else
								{
									logMessage("showKeyBoard");
									showKeyboard(content);
								}
							}
						});
				// Runs after the adapter is set, because setGuideMode reads the pager's adapter
				// and its pages.
				checkFirstStart();
			}
		});
	}

	/**
	 * Hides the soft keyboard by using the window token of the given field, with no extra flags.
	 */
	private void hideKeyboard(EditText editText)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Asks for the soft keyboard with SHOW_IMPLICIT, a request that the input method may decline.
	 */
	private void showKeyboard(EditText editText)
	{
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	private void logSubCategory()
	{
		// Nothing is logged unless AppConfig.isDebug is set.
		if (!AppConfig.isDebug)
		{
			return;
		}
		logMessage("sub category = " + categorySub.getNamevn() + ";"
				+ categorySub.getNameFriendly() + ";" + categorySub.getNameForSeach());
	}

	/**
	 * All logging in this activity goes through Logger with the activity passed as the source.
	 */
	private void logMessage(String message)
	{
		Logger.log(SearchPlaceActivity.this, message);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Each start and stop is reported to AnalyticsTracker, paired with reportActivityStop in
		// onStop.
		AnalyticsTracker.reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		logMessage("onStop");
		super.onStop();
		// Other stops, for example when a map activity is opened from the menu, keep the location
		// client; only a stop after a back-press finish disconnects it.
		if (finishing)
		{
			MapHelper.disconnectLocation();
		}
		// Reset so that a later stop of the same instance does not disconnect again.
		finishing = false;
		AnalyticsTracker.reportActivityStop(this);
	}

	/**
	 * Lists every place of the category, taking 30 entries at a time from placeData and appending
	 * the next 30 each time the list is scrolled to its end.
	 */
	private class AllPlaceView extends GuideOverlay
	{

		/**
		 * Guards against a second load starting while onScroll is already loading a page.
		 */
		private boolean loading = false;
		/**
		 * Index in placeData where the next page starts; loadPage moves it up by 30 and sets it to
		 * -9999 once a short page shows that the data is used up.
		 */
		private int offset = 0;

		public AllPlaceView()
		{
			super(SearchPlaceActivity.this, R.layout.category_list);
			// The list is shown and the searching text hidden at once, because loadPage fills the
			// list synchronously in this constructor.
			final ListView listView = (ListView) view.findViewById(R.id.category_list_list);
			listView.setVisibility(View.VISIBLE);
			view.findViewById(R.id.category_list_text_searching).setVisibility(View.GONE);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The place is taken from the adapter's item list at the tapped position.
					Place place = ((TextListAdapter<Place>) listView.getAdapter()).getItems()
							.get(position);
					AnalyticsTracker.sendEvent(AnalyticsTracker.searchingPlaceId,
							"go_to_map_from_allview", "", 0L);
					showPlaceMenu(place);
				}
			});
			listView.setOnScrollListener(new AbsListView.OnScrollListener()
			{

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount)
				{
					// load the next page when the end of the list is reached
					if (firstVisibleItem + visibleItemCount == totalItemCount && !loading
							&& firstVisibleItem != 0 && offset != -9999)
					{
						// loadPage returns only after the page is added, so loading is true just
						// for the length of that call. Example: with 30 items and 10 visible,
						// scrolling to first 20 gives 20 + 10 = 30 and loads the next page; while
						// first is still 0, nothing loads.
						loading = true;
						loadPage(listView);
						loading = false;
					}
				}
			});
			TextListAdapter<Place> adapter = new TextListAdapter<Place>()
			{

				@Override
				protected void onBindText(TextView view, Place item)
				{
					view.setText(DebugUtils.formatPlace(item.getNamePlace(), item.getAddress()));
				}

				@Override
				public String getLabel(Place item)
				{
					return item.getNamePlace() + "\n" + item.getAddress();
				}
			};
			// The adapter starts with an empty, modifiable list, because loadPage appends to the
			// list returned by getItems.
			adapter.setItems(new ArrayList<Place>());
			listView.setAdapter(adapter);
			listView.setCacheColorHint(Color.TRANSPARENT);
			// The first page is loaded right away, which needs placeData to be set already.
			loadPage(listView);
		}

		/**
		 * Takes up to 30 places from placeData at offset and appends them. Example: the first call
		 * returns 30 and offset goes to 30; the next returns 12, so offset becomes -9999 and
		 * scroll loading stops.
		 */
		private void loadPage(ListView listView)
		{
			ArrayList<Place> data = DataLoader.getPlacesInRange(placeData, offset,
					30, places);
			TextListAdapter<Place> adapter = (TextListAdapter<Place>) listView.getAdapter();
			// The new places are added to the adapter's existing list, which is then set again so
			// the list view shows the longer list.
			List<Place> items = adapter.getItems();
			items.addAll(data);
			adapter.setItems(items);
			// No-result is shown only when this page and the list are both empty; an empty page
			// after earlier pages falls into the else branch and just sets offset to -9999.
			if (data.size() == 0 && items.size() == 0)
			{
				view.findViewById(R.id.category_list_text_noresult).setVisibility(View.VISIBLE);
				view.findViewById(R.id.category_list_list).setVisibility(View.GONE);
			} else
			{
				// Example: exactly 60 places give pages of 30 and 30, leaving offset at 60; the
				// next call returns 0, which is fewer than 30, so offset becomes -9999.
				if (data.size() == 30)
				{
					offset += 30;
				} else if (data.size() < 30)
				{
					// -9999 marks that all places have been loaded
					offset = -9999;
				} else
				{
					// A page longer than 30 leaves offset unchanged and is only logged.
					DebugUtils.log("list more size > config length");
				}
			}
		}

		/**
		 * Used by showPlaceMenu to refresh this list after a favorite changes.
		 */
		public ListView getListView()
		{
			return (ListView) view.findViewById(R.id.category_list_list);
		}

		@Override
		public Spanned getStringGuide()
		{
			return Html.fromHtml(getString(R.string.guide_search_3));
		}

		/**
		 * Skip ends the guide on every page.
		 */
		@Override
		public CallBack callBackSkip()
		{
			return new CallBack(SearchPlaceActivity.this)
			{

				@Override
				protected void call()
				{
					setGuideMode(true);
				}
			};
		}

		/**
		 * The guide moves from this page to the favorites page at index 3.
		 */
		@Override
		public CallBack callBackNext()
		{
			return new CallBack(SearchPlaceActivity.this)
			{

				@Override
				protected void call()
				{
					MyTabPageIndicator indicator = (MyTabPageIndicator) findViewById(R.id.activity_main_tab);
					indicator.setCurrentItem(3);
					indicator.guideOnPage(3);
				}
			};
		}
	}

	/**
	 * Shows the favorites of the current category, which DataLoader builds from
	 * AppData.favoritePlaces; showPlaceMenu calls loadFavorites again after each favorite change.
	 */
	private class FavoritePlaceView extends GuideOverlay
	{
		private ListView favoriteList;

		public FavoritePlaceView()
		{
			super(SearchPlaceActivity.this, R.layout.favorite);
			favoriteList = (ListView) view.findViewById(R.id.favorite_result);
			// The adapter is created without items, so the list relies on loadFavorites setting
			// them before it is used.
			favoriteList.setAdapter(new TextListAdapter<Place>()
			{

				@Override
				protected void onBindText(TextView view, Place item)
				{
					view.setText(DebugUtils.formatPlace(item.getNamePlace(), item.getAddress()));

				}

				@Override
				public String getLabel(Place item)
				{
					return item.getNamePlace() + "\n" + item.getAddress();
				}
			});
			favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Here the place comes from getItem cast to Place, while the other pages index
					// the adapter's item list.
					Place place = (Place) ((TextListAdapter<Place>) favoriteList.getAdapter())
							.getItem(position);
					AnalyticsTracker.sendEvent(AnalyticsTracker.searchingPlaceId,
							"go_to_map_from_favoriteview", "", 0L);
					showPlaceMenu(place);
				}
			});
			favoriteList.setCacheColorHint(Color.TRANSPARENT);
			// Loading starts in the constructor; the loading text stays visible until the callback
			// sets the result.
			loadFavorites();
		}

		/**
		 * Asks DataLoader for the favorites of categorySub from AppData.favoritePlaces; the
		 * callback replaces the whole adapter list instead of appending, so a reload never shows
		 * duplicates.
		 */
		private void loadFavorites()
		{
			DataLoader.loadFavoritesBySubCategory(SearchPlaceActivity.this,
					new CallBack(SearchPlaceActivity.this)
					{

						@SuppressWarnings("unchecked")
						@Override
						public void call()
						{
							List<Place> data = (List<Place>) getObj();
							TextListAdapter<Place> adapter = (TextListAdapter<Place>) favoriteList
									.getAdapter();
							adapter.setItems(data);
							logMessage("loadFavoriteByCategorySub:adapter size = "
									+ adapter.getCount());
							// For an empty result the loading text and the list are hidden and the
							// no-result text is shown; otherwise only the list is shown.
							if (data.isEmpty())
							{
								view.findViewById(R.id.favorite_loading)
										.setVisibility(View.GONE);
								view.findViewById(R.id.favorite_no_result).setVisibility(
										View.VISIBLE);
								favoriteList.setVisibility(View.GONE);
							} else
							{
								view.findViewById(R.id.favorite_loading)
										.setVisibility(View.GONE);
								view.findViewById(R.id.favorite_no_result).setVisibility(
										View.GONE);
								favoriteList.setVisibility(View.VISIBLE);
							}
						}
					}, categorySub, AppData.favoritePlaces);
		}

		@Override
		public Spanned getStringGuide()
		{
			return Html.fromHtml(getString(R.string.guide_search_4));
		}

		@Override
		public CallBack callBackSkip()
		{
			return new CallBack(SearchPlaceActivity.this)
			{

				@Override
				protected void call()
				{
					setGuideMode(true);
				}
			};
		}

		/**
		 * This is the last page of the guide, so next ends the guide just like skip does.
		 */
		@Override
		public CallBack callBackNext()
		{
			return new CallBack(SearchPlaceActivity.this)
			{

				@Override
				protected void call()
				{
					setGuideMode(true);
				}
			};
		}

		/**
		 * Unlike the shared guide overlay, the last page hides the skip button and labels next as
		 * end, and next then ends the guide through callBackNext.
		 */
		@Override
		public void showGuide()
		{
			// Touches on sub are turned off while the guide is laid over this page.
			sub.setDisableAllTouch(true);
			// The page's root view must be a FrameLayout, because the guide is added to it as a
			// full-size child.
			FrameLayout container = (FrameLayout) view;
			if (guide == null)
			{
				// The guide view is inflated only once and reused each time the guide is shown.
				guide = AppData.inflater.inflate(R.layout.activity_main_guide, null);
			}
			container.addView(guide, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			Button closeButton = (Button) guide.findViewById(R.id.activity_main_guide_skip);
			Button nextButton = (Button) guide.findViewById(R.id.activity_main_guide_next);
			TextView use = (TextView) guide.findViewById(R.id.activity_main_guide_use);
			use.setText(getStringGuide());
			closeButton.setVisibility(View.GONE);
			nextButton.setText(getString(R.string.end));
			nextButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					callBackNext().callBack();
				}
			});
		}
	}

	/**
	 * Searches places by name as the user types, and loads the next 30 matches when the result
	 * list is scrolled to its end.
	 */
	private class SearchInputView extends GuideOverlay
	{

		/**
		 * Stays true from the start of a scroll request until its reply is shown, so only one
		 * paging request is out at a time.
		 */
		private boolean loading = false;
		/**
		 * Offset taken from the last reply, or -9999 once the reply marks the search as complete.
		 */
		private int offset = 0;
		/**
		 * Holds only key 0, a name searcher; the whole table is passed to DataLoader as the filter
		 * for each search.
		 */
		private Hashtable<Integer, SearchingPlace> searchers = new Hashtable<Integer, SearchingPlace>();

		public SearchInputView()
		{
			super(SearchPlaceActivity.this, R.layout.search);
			// The name searcher starts with empty text and gets the typed text before each
			// request.
			searchers.put(0, new SearchingByName(""));
			final EditText content = (EditText) view.findViewById(R.id.search_input);
			DebugUtils.initEditText(content);
			content.setHint(getString(R.string.input_name));
			final ListView resultList = (ListView) view.findViewById(R.id.search_result);
			final TextView noResult = (TextView) view.findViewById(R.id.search_no_result);
			final TextView searching = (TextView) view.findViewById(R.id.search_searching);
			resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Place place = ((TextListAdapter<Place>) resultList.getAdapter()).getItems()
							.get(position);
					AnalyticsTracker.sendEvent(AnalyticsTracker.searchingPlaceId,
							"go_to_map_from_inputview", "", 0L);
					showPlaceMenu(place);
				}
			});
			content.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					logMessage("onclick input");
					AnalyticsTracker.sendEvent(AnalyticsTracker.searchingPlaceId,
							"searching_place_by_input", "", 0L);
				}
			});
			content.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(final CharSequence s, int start, int before, int count)
				{
					// Non-empty text starts a new search from the beginning; empty text shows
					// no-result and leaves the list hidden with its old items.
					if (!s.toString().equals(""))
					{
						resultList.setVisibility(View.GONE);
						noResult.setVisibility(View.GONE);
						searching.setVisibility(View.VISIBLE);
						// Set to 0 so the new text is searched from the start of placeData.
						offset = 0;
						((SearchingByName) searchers.get(0))
								.setData(s.toString());
						DataLoader.loadPlaceBySearchAndRange(placeData, offset,
								30, places, searchers, new CallBack(
										SearchPlaceActivity.this)
								{

									@Override
									public void call()
									{
										((TextListAdapter<Place>) resultList.getAdapter())
												.getItems().clear();
										searching.setVisibility(View.GONE);
										showResults(getObj(),resultList);
									}
								});
					} else
					{
						resultList.setVisibility(View.GONE);
						noResult.setVisibility(View.VISIBLE);
						searching.setVisibility(View.GONE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});
			resultList.setOnScrollListener(new AbsListView.OnScrollListener()
			{

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount)
				{
					// Scroll paging copies the current field text into the name searcher again and
					// asks for the range after offset; loading is cleared only in the reply
					// callback.
					if (firstVisibleItem + visibleItemCount == totalItemCount && !loading
							&& firstVisibleItem != 0 && offset != -9999)
					{
						loading = true;
						((SearchingByName) searchers.get(0))
								.setData(content.getEditableText().toString());
						DataLoader
								.loadPlaceBySearchAndRange(placeData, offset + 1,
										30, places, searchers,
										new CallBack(SearchPlaceActivity.this)
										{

											@Override
											public void call()
											{
												showResults(getObj(),resultList);
												loading = false;
											}
										});
					}
				}
			});
			TextListAdapter<Place> adapter = new TextListAdapter<Place>()
			{

				@Override
				protected void onBindText(TextView view, Place item)
				{
					view.setText(DebugUtils.formatPlace(item.getNamePlace(), item.getAddress()));

				}

				@Override
				public String getLabel(Place item)
				{
					return item.getNamePlace() + "\n" + item.getAddress();
				}
			};
			// The adapter starts with an empty ArrayList, which showResults depends on when it
			// casts getItems to ArrayList.
			adapter.setItems(new ArrayList<Place>());
			resultList.setAdapter(adapter);
			resultList.setCacheColorHint(Color.TRANSPARENT);
		}

		private void showResults(Object data, ListView resultList) {
			// data holds the found places, the next offset and whether the search is complete
			Object[] datas = (Object[]) data;
			@SuppressWarnings("unchecked")
			ArrayList<Place> findData = (ArrayList<Place>) datas[0];
			Integer nextOffset = (Integer) datas[1];
			Boolean isComplete = (Boolean) datas[2];
			// The next offset comes from the reply, and a complete reply replaces it with -9999 so
			// scrolling makes no more requests.
			offset = nextOffset;
			if (isComplete) {
				offset = -9999;
			}
			TextListAdapter<Place> adapter = (TextListAdapter<Place>) resultList
					.getAdapter();
			// No-result is shown only when the search is complete and found nothing and nothing is
			// listed. Example: a complete reply with 0 places while 30 are listed keeps the list
			// as it is.
			if (isComplete
					&& findData.size() == 0
					&& adapter.getItems().size() == 0) {
				view.findViewById(R.id.search_no_result).setVisibility(
						View.VISIBLE);
				resultList.setVisibility(View.GONE);
			} else {
				// New places are appended to the adapter's list and set again so the view updates.
				ArrayList<Place> items = (ArrayList<Place>) adapter.getItems();
				items.addAll(findData);
				adapter.setItems(items);
				view.findViewById(R.id.search_no_result).setVisibility(
						View.GONE);
				resultList.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Used by showPlaceMenu to refresh the list after a favorite change.
		 */
		public ListView getListView()
		{
			return (ListView) view.findViewById(R.id.search_result);
		}

		@Override
		public Spanned getStringGuide()
		{
			return Html.fromHtml(getString(R.string.guide_search_1));
		}

		@Override
		public CallBack callBackSkip()
		{
			return new CallBack(SearchPlaceActivity.this)
			{

				@Override
				protected void call()
				{
					setGuideMode(true);
				}
			};
		}

		/**
		 * The guide moves from this page to the search-by page at index 1.
		 */
		@Override
		public CallBack callBackNext()
		{
			return new CallBack(SearchPlaceActivity.this)
			{

				@Override
				protected void call()
				{
					MyTabPageIndicator indicator = (MyTabPageIndicator) findViewById(R.id.activity_main_tab);
					indicator.setCurrentItem(1);
					indicator.guideOnPage(1);
				}
			};
		}
	}

	// search by
	private class SearchByView extends GuideOverlay
	{

		/**
		 * Start index for the next request, taken from each reply, or -9999 once a reply is
		 * complete; each add control resets it to 0.
		 */
		private int offset = 0;
		/**
		 * True while a scroll paging request is waiting for its reply.
		 */
		private boolean loading = false;
		/**
		 * Filters by key: 0 name, 1 street, 2 ward, 3 district and 4 near, matching the index
		 * picked in the menu dialog; the whole table is passed to DataLoader on every search.
		 */
		private Hashtable<Integer, SearchingPlace> searchers = new Hashtable<Integer, SearchingPlace>();

		public SearchByView()
		{
			super(SearchPlaceActivity.this, R.layout.search_by);
			// The add button opens the filter menu, the list button opens or closes the control
			// bar with the active filter buttons, and the map button opens all places on a map.
			ImageButton add = (ImageButton) view.findViewById(R.id.search_by_search);
			ImageButton list = (ImageButton) view.findViewById(R.id.search_by_list);
			ImageButton showAllMap = (ImageButton) view.findViewById(R.id.search_by_show_map_all);
			list.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The btncontrol preference defaults to false; when it is true, a guide dialog
					// is shown once, the flag is cleared, and the bar is toggled after OK.
					if (!Prefs.getBoolean(SearchPlaceActivity.this,
							"btncontrol", false))
					{
						if (view.findViewById(R.id.search_by_control_bar).getVisibility() == View.VISIBLE)
						{
							view.findViewById(R.id.search_by_control_bar).setVisibility(View.GONE);
						} else
						{
							view.findViewById(R.id.search_by_control_bar).setVisibility(View.VISIBLE);
						}
						// After every toggle the outside-touch handlers are attached or removed to
						// match the bar's new visibility.
						setControlBarTouch(view.findViewById(R.id.search_by_control_bar));
					} else
					{
						Prefs.putBoolean(SearchPlaceActivity.this,
								"btncontrol", false);
						DialogHelper.showOkDialog(
								SearchPlaceActivity.this,
								"",
								getString(R.string.guide_search_5),
								new CallBack(SearchPlaceActivity.this)
								{

									@Override
									protected void call()
									{
										if (view.findViewById(R.id.search_by_control_bar)
												.getVisibility() == View.VISIBLE)
										{
											view.findViewById(R.id.search_by_control_bar)
													.setVisibility(View.GONE);
										} else
										{
											view.findViewById(R.id.search_by_control_bar)
													.setVisibility(View.VISIBLE);
										}
										setControlBarTouch(view
												.findViewById(R.id.search_by_control_bar));
									}
								});
					}
				}
			});
			showAllMap.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The btnallmap preference works the same way: when it is true, a guide dialog
					// is shown once and the map opens after OK; otherwise the map opens at once.
					if (Prefs.getBoolean(SearchPlaceActivity.this,
							"btnallmap", false))
					{
						Prefs.putBoolean(SearchPlaceActivity.this,
								"btnallmap", false);
						DialogHelper.showOkDialog(SearchPlaceActivity.this, "",
								getString(R.string.guide_search_6), new CallBack(
										SearchPlaceActivity.this)
								{

									@Override
									protected void call()
									{
										openMap();
									}
								});
					} else
					{
						openMap();
					}
				}
			});
			final ListView resultList = (ListView) view
					.findViewById(R.id.search_by_result_parent);
			add.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The menu dialog returns the chosen filter index, which showSearchDialog maps
					// to a dialog and a key in searchers.
					DialogHelper.showSearchMenuDialog(SearchPlaceActivity.this, new CallBack(
							SearchPlaceActivity.this)
					{

						@Override
						public void call()
						{
							int index = (Integer) getObj();
							showSearchDialog(view.findViewById(R.id.search_by_control_bar), index);
						}
					});
				}
			});
			resultList.setOnScrollListener(new AbsListView.OnScrollListener()
			{

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount)
				{
					// No paging happens after a complete result or while a request is still out.
					// Pages loaded here are appended by showResults without clearing the list.
					if (firstVisibleItem + visibleItemCount == totalItemCount && !loading
							&& firstVisibleItem != 0 && offset != -9999)
					{
						// Asks for the range after offset with the same searchers table; unlike
						// searchMore, the reply is appended without clearing the list.
						loading = true;
						DataLoader
								.loadPlaceBySearchAndRange(placeData, offset + 1,
										30, places, searchers, new CallBack(
												SearchPlaceActivity.this)
										{

											@Override
											public void call()
											{
												showResults(getObj());
												loading = false;
											}
										});

					}
				}
			});
			resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The tapped place is taken from the adapter's item list by position.
					Place place = ((TextListAdapter<Place>) resultList.getAdapter()).getItems()
							.get(position);
					AnalyticsTracker.sendEvent(AnalyticsTracker.searchingPlaceId,
							"go_to_map_from_advancedview", "", 0L);
					showPlaceMenu(place);
				}
			});
			TextListAdapter<Place> adapter = new TextListAdapter<Place>()
			{

				@Override
				protected void onBindText(TextView view, Place item)
				{
					// A distance above 0 is shown as two decimals followed by km, for example
					// 1.234 becomes 1.23 km; a distance of 0 shows only the name and address.
					if (item.getDistance() > 0)
					{
						view.setText(DebugUtils.formatPlace(
								item.getNamePlace(),
								item.getAddress(),
								getString(R.string.distance) + ":"
										+ String.format("%.2f", item.getDistance()) + " " + "km"));
					} else
					{
						view.setText(DebugUtils.formatPlace(item.getNamePlace(), item.getAddress()));
					}

				}

				@Override
				public String getLabel(Place item)
				{
					return item.getNamePlace() + "\n" + item.getAddress();
				}
			};
			resultList.setAdapter(adapter);
			resultList.setCacheColorHint(Color.TRANSPARENT);
		}

		/**
		 * Checks that the google URL can be reached, with a 30000 limit, and opens MapAllPlace
		 * only when the check reports true; otherwise nothing happens.
		 */
		private void openMap()
		{
			MapHelper
					.checkInternet(SearchPlaceActivity.this, "http://www.google.com",
							"google", 30000, new CallBack(SearchPlaceActivity.this)
							{

								@Override
								protected void call()
								{
									if (((Boolean) getObj()).booleanValue())
									{
										Intent intent = new Intent(
												SearchPlaceActivity.this,
												MapAllPlace.class);
										startActivity(intent);
									}
								}
							});
		}

		/**
		 * Besides hiding the bar on outside touches, showing the bar turns off touches on the
		 * pager, so a swipe cannot change the page while the bar is open. Hiding the bar sets all
		 * six handlers to null and turns pager touches back on.
		 */
		private void setControlBarTouch(View view)
		{
			// while the control bar is shown, a touch outside of it hides it
			if (view.getVisibility() == View.VISIBLE)
			{
				((MyTextViewTouchOutsite) SearchByView.this.view
						.findViewById(R.id.search_by_list_searching))
						.setThingWhenTouchAndNull(new CallBack(SearchPlaceActivity.this)
						{

							@Override
							protected void call()
							{
								if (isControlBarVisible())
								{
									hideControlBar();
								}
							}
						});
				((MyTextViewTouchOutsite) SearchByView.this.view
						.findViewById(R.id.search_by_list_noresult))
						.setThingWhenTouchAndNull(new CallBack(SearchPlaceActivity.this)
						{

							@Override
							protected void call()
							{
								if (isControlBarVisible())
								{
									hideControlBar();
								}
							}
						});
				((MyListViewTouchOutSite) SearchByView.this.view
						.findViewById(R.id.search_by_result_parent))
						.setThingWhenTouchAndNull(new CallBack(SearchPlaceActivity.this)
						{

							@Override
							protected void call()
							{
								if (isControlBarVisible())
								{
									hideControlBar();
								}
							}
						});
				((MyRelativeTouchOutSite) SearchByView.this.view.findViewById(R.id.top))
						.setThingWhenTouchAndNull(new CallBack(SearchPlaceActivity.this)
						{

							@Override
							protected void call()
							{
								if (isControlBarVisible())
								{
									hideControlBar();
								}
							}
						});
				((MyTabPageIndicator) findViewById(R.id.activity_main_tab))
						.setThingWhenTouchAndNull(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								if (isControlBarVisible())
								{
									hideControlBar();
								}
							}
						});
				((MyFrameLayoutTouchOutSite) findViewById(R.id.activity_main_adview))
						.setThingWhenTouchAndNull(new CallBack(SearchPlaceActivity.this)
						{

							@Override
							protected void call()
							{
								if (isControlBarVisible())
								{
									hideControlBar();
								}
							}
						});
				((MyViewPager) findViewById(R.id.activity_main_pager)).setDisableAllTouch(true);
			} else
			{
				((MyTextViewTouchOutsite) SearchByView.this.view
						.findViewById(R.id.search_by_list_searching))
						.setThingWhenTouchAndNull(null);
				((MyTextViewTouchOutsite) SearchByView.this.view
						.findViewById(R.id.search_by_list_noresult))
						.setThingWhenTouchAndNull(null);
				((MyListViewTouchOutSite) SearchByView.this.view
						.findViewById(R.id.search_by_result_parent)).setThingWhenTouchAndNull(null);
				((MyRelativeTouchOutSite) SearchByView.this.view.findViewById(R.id.top))
						.setThingWhenTouchAndNull(null);
				((MyTabPageIndicator) findViewById(R.id.activity_main_tab))
						.setThingWhenTouchAndNull(null);
				((MyFrameLayoutTouchOutSite) findViewById(R.id.activity_main_adview))
						.setThingWhenTouchAndNull(null);
				((MyViewPager) findViewById(R.id.activity_main_pager)).setDisableAllTouch(false);
			}
		}

		/**
		 * The result holds the same three items as in SearchInputView.showResults: the places, the
		 * next offset and the completion flag. Places are appended; searchMore clears the list
		 * first when a new search starts.
		 */
		private void showResults(Object data)
		{
			logMessage("showResults");
			Object[] result = (Object[]) data;
			@SuppressWarnings("unchecked")
			ArrayList<Place> foundPlaces = (ArrayList<Place>) result[0];
			Integer nextOffset = (Integer) result[1];
			Boolean isComplete = (Boolean) result[2];
			// The offset comes from the reply; -9999 after a complete reply stops scroll paging
			// until an add control resets it.
			offset = nextOffset;
			if (isComplete)
			{
				offset = -9999;
			}
			final ListView resultList = (ListView) view.findViewById(R.id.search_by_result_parent);
			TextListAdapter<Place> adapter = (TextListAdapter<Place>) resultList.getAdapter();
			// No-result is shown only when the search is complete, found nothing and nothing is
			// already listed; in every case the searching text is hidden.
			if (isComplete && foundPlaces.size() == 0 && adapter.getItems().size() == 0)
			{
				view.findViewById(R.id.search_by_list_searching).setVisibility(View.GONE);
				view.findViewById(R.id.search_by_list_noresult).setVisibility(View.VISIBLE);
				resultList.setVisibility(View.GONE);
			} else
			{
				view.findViewById(R.id.search_by_list_searching).setVisibility(View.GONE);
				view.findViewById(R.id.search_by_list_noresult).setVisibility(View.GONE);
				resultList.setVisibility(View.VISIBLE);
				// Places are appended to the adapter's list; a new search gets a clean list
				// because searchMore clears it first.
				List<Place> items = adapter.getItems();
				items.addAll(foundPlaces);
				adapter.setItems(items);
			}
			// check show all map button
			Enumeration<Integer> keys = searchers.keys();
			while (keys.hasMoreElements())
			{
				// At most one near searcher can be present, since only key 4 ever holds one, so
				// the loop stops at the first one it finds.
				Integer indexSearcher = keys.nextElement();
				SearchingPlace searcher = searchers.get(indexSearcher);
				// Only the near filter enables the show-all-map button, and only while the list
				// has items. The shown places are also put in AppData.places.
				if (searcher instanceof SearchingByNear)
				{
					if (adapter.getItems().isEmpty())
					{
						view.findViewById(R.id.search_by_show_map_all).setVisibility(View.INVISIBLE);
					} else
					{
						view.findViewById(R.id.search_by_show_map_all).setVisibility(View.VISIBLE);
					}
					AppData.places = (ArrayList<Place>) adapter.getItems();
					break;
				}
			}
		}

		/**
		 * Each add control method follows the same steps on the UI thread: create the searcher for
		 * its key if it is missing, with a close handler that removes the key and calls
		 * resetSearch; put the content on its button and into the searcher; attach the button
		 * once; reset offset; show searching; and call searchMore.
		 */
		private void addNameControl(final View container, final String content)
		{
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					AnalyticsTracker.sendEvent(AnalyticsTracker.searchingPlaceId,
							"searching_place_by_advanced_name", "", 0L);
					SearchingByName searcher = (SearchingByName) searchers
							.get(0);
					// The searcher is created once per key; adding the same filter again only
					// replaces its content.
					if (searcher == null)
					{
						searcher = new SearchingByName("");
						searchers.put(0, searcher);
						searcher.getMyButton(SearchPlaceActivity.this)
								.setOnClickClose(new CallBack(SearchPlaceActivity.this)
								{

									@Override
									public void call()
									{
									    // Closing the button removes the name filter and searches
									    // again with the filters that remain.
									    searchers.remove(Integer.valueOf(0));
										resetSearch();
									}
								});
					}
					SearchingPlace.MyButton button = searcher.getMyButton(SearchPlaceActivity.this);
					button.setContent(content);
					searcher.setData(content);
					// A button already in the control bar has a parent, so it is not added a
					// second time.
					if (button.getView().getParent() == null)
					{
						((LinearLayout) container).addView(button.getView());
					}
					// The offset is reset so searchMore starts from the beginning; its callback
					// clears the old results.
					offset = 0;
					showSearching();
					logMessage("SearchPlaceActivity::addSearchingPlaceControlByName");
					searchMore();
				}
			});
		}

		private void addStreetControl(final View container, final String content)
		{
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					AnalyticsTracker.sendEvent(AnalyticsTracker.searchingPlaceId,
							"searching_place_by_advanced_street", "", 0L);
					SearchingByStreet searcher = (SearchingByStreet) searchers
							.get(1);
					// If this key is missing, a new street searcher is made and stored under key
					// 1, with a close handler that removes key 1.
					if (searcher == null)
					{
						searcher = new SearchingByStreet();
						searchers.put(1, searcher);
						searcher.getMyButton(SearchPlaceActivity.this)
								.setOnClickClose(new CallBack(SearchPlaceActivity.this)
								{

									@Override
									public void call()
									{
										searchers.remove(Integer.valueOf(1));
										resetSearch();
									}
								});
					}
					SearchingPlace.MyButton button = searcher.getMyButton(SearchPlaceActivity.this);
					button.setContent(content);
					searcher.setData(content);
					if (button.getView().getParent() == null)
					{
						((LinearLayout) container).addView(button.getView());
					}
					// Like the name filter, a street change restarts the search from offset 0.
					offset = 0;
					showSearching();
					searchMore();
				}
			});
		}

		private void addWardControl(final View container, final ArrayList<String> content)
		{
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					AnalyticsTracker.sendEvent(AnalyticsTracker.searchingPlaceId,
							"searching_place_by_advanced_ward", "", 0L);
					// The ward searcher lives under key 2; closing its button removes key 2 and
					// searches again.
					SearchingByWard searcher = (SearchingByWard) searchers
							.get(2);
					if (searcher == null)
					{
						searcher = new SearchingByWard();
						searchers.put(2, searcher);
						searcher.getMyButton(SearchPlaceActivity.this)
								.setOnClickClose(new CallBack(SearchPlaceActivity.this)
								{

									@Override
									public void call()
									{
									    searchers.remove(Integer.valueOf(2));
										resetSearch();
									}
								});
					}
					SearchingPlace.MyButton button = searcher.getMyButton(SearchPlaceActivity.this);
					String show = "";
					for (String item : content)
					{
						show += item + ";";
					}
					// The chosen wards are joined with semicolons and the last one dropped, for
					// example A and B give A;B. The list must be non-empty, and showSearchDialog
					// calls this only with a non-empty selection.
					button.setContent(show.substring(0, show.length() - 1));
					searcher.setData(content);
					if (button.getView().getParent() == null)
					{
						((LinearLayout) container).addView(button.getView());
					}
					offset = 0;
					showSearching();
					logMessage("SearchPlaceActivity::addSearchingPlaceControlByWard");
					searchMore();
				}
			});
		}

		private void addDistrictControl(final View container, final ArrayList<String> content)
		{
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					AnalyticsTracker.sendEvent(AnalyticsTracker.searchingPlaceId,
							"searching_place_by_advanced_district", "", 0L);
					SearchingByDistrict searcher = (SearchingByDistrict) searchers
							.get(3);
					// The district searcher lives under key 3 and is created on first use.
					if (searcher == null)
					{
						searcher = new SearchingByDistrict();
						searchers.put(3, searcher);
						searcher.getMyButton(SearchPlaceActivity.this)
								.setOnClickClose(new CallBack(SearchPlaceActivity.this)
								{
									@Override
									public void call()
									{
									    searchers.remove(Integer.valueOf(3));
										resetSearch();
									}
								});
					}
					SearchingPlace.MyButton button = searcher.getMyButton(SearchPlaceActivity.this);
					String show = "";
					for (String item : content)
					{
						show += item + ";";
					}
					// The districts are joined the same way as wards, so this too needs a
					// non-empty list.
					button.setContent(show.substring(0, show.length() - 1));
					searcher.setData(content);
					if (button.getView().getParent() == null)
					{
						((LinearLayout) container).addView(button.getView());
					}
					offset = 0;
					showSearching();
					logMessage("SearchPlaceActivity::addSearchingPlaceControlByDistric");
					searchMore();
				}
			});
		}

		private void addNearControl(final View container, final Location content)
		{
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					AnalyticsTracker.sendEvent(AnalyticsTracker.searchingPlaceId,
							"searching_place_by_advanced_gps", "", 0L);
					SearchingByNear searcher = (SearchingByNear) searchers
							.get(4);
					// The near searcher lives under key 4; it is the only filter that also
					// controls the show-all-map button.
					if (searcher == null)
					{
						searcher = new SearchingByNear();
						searchers.put(4, searcher);
						searcher.getMyButton(SearchPlaceActivity.this)
								.setOnClickClose(new CallBack(SearchPlaceActivity.this)
								{

									@Override
									public void call()
									{
										ListView resultList = (ListView) view
												.findViewById(R.id.search_by_result_parent);
										for (Place place : ((TextListAdapter<Place>) resultList
												.getAdapter()).getItems())
										{
											// Each listed place has its distance set back to 0, so
											// onBindText stops showing a distance for it.
											place.setDistance(0.0);
										}
										searchers.remove(Integer.valueOf(4));
										resetSearch();
										view.findViewById(R.id.search_by_show_map_all)
												.setVisibility(View.INVISIBLE);
									}
								});
					}
					SearchingPlace.MyButton button = searcher.getMyButton(SearchPlaceActivity.this);
					// The near button shows no text; the location is passed only to the searcher.
					button.setContent("");
					searcher.setData(content);
					if (button.getView().getParent() == null)
					{
						((LinearLayout) container).addView(button.getView());
					}
					offset = 0;
					showSearching();
					logMessage("SearchPlaceActivity::addSearchingPlaceControlByNear");
					searchMore();
				}
			});
		}

		/**
		 * Starts a new search from the current offset; the reply clears the list before
		 * showResults appends, unlike scroll paging, which only appends.
		 */
		private void searchMore()
		{
			DataLoader.loadPlaceBySearchAndRange(placeData, offset, 30,
					places, searchers, new CallBack(SearchPlaceActivity.this)
					{

						@Override
						public void call()
						{
							clearResults();
							showResults(getObj());
						}
					});
		}

		/**
		 * Used by onBackPressed and the outside-touch handlers to decide whether to close the bar.
		 */
		public boolean isControlBarVisible()
		{
			return view.findViewById(R.id.search_by_control_bar).getVisibility() == View.VISIBLE;
		}

		/**
		 * Hides the bar and calls setControlBarTouch, which then removes the outside handlers and
		 * turns pager touches back on.
		 */
		public void hideControlBar()
		{
			view.findViewById(R.id.search_by_control_bar).setVisibility(View.GONE);
			setControlBarTouch(view.findViewById(R.id.search_by_control_bar));
		}

		/**
		 * Called after a filter button is closed: the list scrolls to the top, and the search runs
		 * again from 0 if any filters remain. Otherwise no-result is shown, and the list button
		 * and the bar are hidden.
		 */
		private void resetSearch()
		{
			offset = 0;
			final ListView resultList = (ListView) view.findViewById(R.id.search_by_result_parent);
			resultList.setSelectionAfterHeaderView();
			if (searchers.size() > 0){
			    searchMore();
			}
			else
			{
				view.findViewById(R.id.search_by_list_searching).setVisibility(View.GONE);
				view.findViewById(R.id.search_by_list_noresult).setVisibility(View.VISIBLE);
				resultList.setVisibility(View.GONE);
				view.findViewById(R.id.search_by_list).setVisibility(View.INVISIBLE);
				hideControlBar();
			}
		}

		private void showSearchDialog(final View controlBar, int which)
		{
			// The menu index selects a dialog: 0 name text, 1 street text, 2 ward choice, 3
			// district choice and 4 current location; any other index is only logged.
			switch (which)
			{
				case 0:
					DialogHelper.showTextInputDialog(
							SearchPlaceActivity.this,
							getString(R.string.input_name),
							getString(R.string.input_name_guide),
							getString(R.string.input_name),
							new CallBack(SearchPlaceActivity.this)
							{

								@Override
								public void call()
								{
									String data = (String) getObj();
									// An empty name is ignored, so no empty filter is added.
									if (!data.equals(""))
									{
										addNameControl(controlBar, data);
									}
								}
							});
					break;
				case 2:
					// Ward names are copied from AppData.wards into an array for the multi-choice
					// dialog.
					int wardCount = AppData.wards.size();
					String[] wards = new String[wardCount];
					for (int i = 0; i < wardCount; i++)
					{
						wards[i] = AppData.wards.get(i);
					}
					DialogHelper.showMultiChoiceDialog(
							SearchPlaceActivity.this,
							wards,
							getString(R.string.select_ward),
							new CallBack(SearchPlaceActivity.this)
							{

								@Override
								public void call()
								{
									ArrayList<String> data = (ArrayList<String>) getObj();
									// An empty selection adds no filter, which also keeps
									// addWardControl from joining an empty list.
									if (!data.isEmpty())
									{
										addWardControl(controlBar, data);
									}
								}
							});
					break;
				case 3:
					// District names are taken from AppData.city's district list, one entry per
					// district, in list order.
					int districtCount = AppData.city.getListDistrict().size();
					String[] districts = new String[districtCount];
					for (int i = 0; i < districtCount; i++)
					{
						districts[i] = AppData.city.getListDistrict().get(i).getName();
					}
					DialogHelper.showMultiChoiceDialog(
							SearchPlaceActivity.this,
							districts,
							getString(R.string.select_district),
							new CallBack(SearchPlaceActivity.this)
							{

								@Override
								public void call()
								{
									ArrayList<String> data = (ArrayList<String>) getObj();
									if (!data.isEmpty())
									{
										addDistrictControl(controlBar, data);
									}
								}
							});
					break;
				case 1:
					DialogHelper.showTextInputDialog(
							SearchPlaceActivity.this,
							getString(R.string.input_street),
							getString(R.string.input_street_guide),
							getString(R.string.input_street),
							new CallBack(SearchPlaceActivity.this)
							{

								@Override
								public void call()
								{
									String data = (String) getObj();
									if (!data.equals(""))
									{
										addStreetControl(controlBar, data);
									}
								}
							});
					break;
				case 4:
					MapHelper
							.getLocation(SearchPlaceActivity.this, new CallBack(
									SearchPlaceActivity.this)
							{
								@Override
								public void call()
								{
									// The location from MapHelper is used at once for the near
									// filter, before the address lookup starts.
									Location data = (Location) getObj();
									addNearControl(controlBar, data);
									// The coordinates are stored as strings in AppData.myLocationPlace.
									// The address from the reply is added later, and the whole
									// location is then saved to preferences.
									AppData.myLocationPlace.setLat(data.getLatitude() + "");
									AppData.myLocationPlace.setLog(data.getLongitude() + "");
									// get address
									MapHelper.getPlaceInfo(data.getLatitude(),
											data.getLongitude(), new CallBack(
													SearchPlaceActivity.this)
											{

												@Override
												protected void call()
												{
													String response = (String) getObj();
													// The reply is parsed as a JSON object whose results
													// array holds at least one entry with a
													// formatted_address string when an address was
													// found.
													JsonArray results = AppData.jsonParser.parse(response).getAsJsonObject()
															.get("results").getAsJsonArray();
													// No address found: the saved location stays.
													if (results.size() == 0)
													{
														return;
													}
													String address = results
															.get(0).getAsJsonObject().get("formatted_address").getAsJsonPrimitive()
															.getAsString();
													// The address is stored and the whole location is
													// saved to preferences only when a result came back.
													AppData.myLocationPlace.setAddress(address);
													Prefs.saveMyLocation(SearchPlaceActivity.this, AppData.myLocationPlace);
												}
											});
								}
							});
					break;
				default:
					DebugUtils.log("getSearchingPlaceControl wrong index");
					break;
			}
		}

		/**
		 * Empties the adapter's list without notifying the view; the showResults call that follows
		 * sets the items and updates it.
		 */
		private void clearResults()
		{
			final ListView resultList = (ListView) view.findViewById(R.id.search_by_result_parent);
			TextListAdapter<Place> adapter = (TextListAdapter<Place>) resultList.getAdapter();
			adapter.getItems().clear();
		}

		/**
		 * Shows only the searching text and makes the list button visible again, since resetSearch
		 * hides it when the last filter is removed.
		 */
		private void showSearching()
		{
			logMessage("showSearching");
			view.findViewById(R.id.search_by_list_searching).setVisibility(View.VISIBLE);
			view.findViewById(R.id.search_by_list_noresult).setVisibility(View.GONE);
			view.findViewById(R.id.search_by_result_parent).setVisibility(View.GONE);
			view.findViewById(R.id.search_by_list).setVisibility(View.VISIBLE);
		}

		public ListView getListView()
		{
			return (ListView) view.findViewById(R.id.search_by_result_parent);
		}

		/**
		 * The guide text for this page comes from the guide_search_2 string, read as HTML.
		 */
		@Override
		public Spanned getStringGuide()
		{
			return Html.fromHtml(getString(R.string.guide_search_2));
		}

		@Override
		public CallBack callBackSkip()
		{
			return new CallBack(SearchPlaceActivity.this)
			{

				@Override
				protected void call()
				{
					setGuideMode(true);
				}
			};
		}

		@Override
		public CallBack callBackNext()
		{
			return new CallBack(SearchPlaceActivity.this)
			{

				@Override
				protected void call()
				{
					MyTabPageIndicator indicator = (MyTabPageIndicator) findViewById(R.id.activity_main_tab);
					// The guide moves from this page to the all-places page at index 2.
					indicator.setCurrentItem(2);
					indicator.guideOnPage(2);
				}
			};
		}

		/**
		 * On this page the guide has both buttons wired: skip ends the guide, and next moves to
		 * the all-places page.
		 */
		@Override
		public void showGuide()
		{
			sub.setDisableAllTouch(true);
			FrameLayout container = (FrameLayout) view;
			if (guide == null)
			{
				// The guide view is inflated on first use and kept for later showings.
				guide = AppData.inflater.inflate(R.layout.activity_main_guide, null);
			}
			container.addView(guide, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			Button closeButton = (Button) guide.findViewById(R.id.activity_main_guide_skip);
			Button nextButton = (Button) guide.findViewById(R.id.activity_main_guide_next);
			TextView use = (TextView) guide.findViewById(R.id.activity_main_guide_use);
			use.setText(getStringGuide());
			closeButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					callBackSkip().callBack();
				}
			});
			nextButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					callBackNext().callBack();
				}
			});
		}
	}

	/**
	 * Stores the tapped place in AppData.selectedPlace and shows a menu; the callback works on
	 * AppData.selectedPlace rather than the parameter, so the shared value is what is changed and
	 * saved.
	 */
	private void showPlaceMenu(final Place placeClick)
	{
		AppData.selectedPlace = placeClick;
		String favorite;
		if (placeClick.isFavorite())
		{
			favorite = getString(R.string.remove_from_favorite);
		} else
		{
			favorite = getString(R.string.add_to_favorite);
		}
		String[] showOnMenu;
		// A place without a phone number, null or empty, gets two menu entries; with a number a
		// third entry offers to call it.
		if (placeClick.getPhoneNumber() == null
				|| placeClick.getPhoneNumber().equals(""))
		{
			showOnMenu = new String[2];
			showOnMenu[0] = getString(R.string.show_map);
			showOnMenu[1] = favorite;
		} else
		{
			showOnMenu = new String[3];
			showOnMenu[0] = getString(R.string.show_map);
			showOnMenu[1] = favorite;

			showOnMenu[2] = getString(R.string.call) + placeClick.getPhoneNumber();
		}
		// menu position -> action: 0 show map, 1 toggle favorite, 2 call
		final int[] action =
		{ 0, 1, 2 };
		DialogHelper.showListDialog(SearchPlaceActivity.this, showOnMenu, "",
				new CallBack(SearchPlaceActivity.this)
				{

					@Override
					public void call()
					{
						Place place = null;
						// The matching favorite is found by address and name; its flag is copied
						// to the selected place, and place stays null when no favorite matches.
						for (Place item : AppData.favoritePlaces)
						{
							if (item.getAddress().equals(AppData.selectedPlace.getAddress())
									&& item.getNamePlace().equals(AppData.selectedPlace.getNamePlace()))
							{
								AppData.selectedPlace.setFavorite(item.isFavorite());
								place = item;
								break;
							}
						}
						// The chosen menu position is mapped to an action through the array;
						// position 2 exists only when a phone entry was shown.
						switch (action[(Integer) getObj()])
						{
							case 1:
								logMessage("AppData.selectedPlace favorite = "
										+ AppData.selectedPlace.isFavorite());
								// The flag is toggled and the category id set; adding stores the
								// selected place itself, while removing takes out the favorite
								// entry that was matched above.
								AppData.selectedPlace.setFavorite(!AppData.selectedPlace.isFavorite());
								AppData.selectedPlace.setCateSubIdEng(categorySub.getIdEng());
								logMessage("showMenuWithPlace:AppData.selectedPlace favorite="
										+ AppData.selectedPlace.isFavorite());
								String toast = "";
								if (AppData.selectedPlace.isFavorite())
								{
									AnalyticsTracker.sendEvent(AnalyticsTracker.utilId,
											"action_add_favorite", "", 0L);
									AppData.favoritePlaces.add(AppData.selectedPlace);
									toast = getString(R.string.added_favorite_place);
								} else
								{
									AnalyticsTracker.sendEvent(AnalyticsTracker.utilId,
											"action_remove_favorite", "", 0L);
									AppData.favoritePlaces.remove(place);
									toast = getString(R.string.removed_favorite_place);
								}
								Toast.makeText(SearchPlaceActivity.this, toast, Toast.LENGTH_SHORT)
										.show();
								// The whole favorites list is saved to preferences after every
								// change.
								Prefs.saveFavorites(SearchPlaceActivity.this, AppData.favoritePlaces);
								//update list;
								ViewPager pager=(ViewPager)findViewById(R.id.activity_main_pager);
								PlacePagerAdapter adapter=(PlacePagerAdapter)pager.getAdapter();
								SearchInputView viewByName=(SearchInputView)adapter.getPage(0).getModel();
								((TextListAdapter<Place>) viewByName.getListView().getAdapter()).notifyDataSetChanged();
								SearchByView viewBy = (SearchByView) adapter.getPage(1).getModel();
								((TextListAdapter<Place>) viewBy.getListView().getAdapter()).notifyDataSetChanged();
								AllPlaceView viewAll=(AllPlaceView)adapter.getPage(2).getModel();
								((TextListAdapter<Place>) viewAll.getListView().getAdapter()).notifyDataSetChanged();
								FavoritePlaceView viewFavorite=(FavoritePlaceView)adapter.getPage(3).getModel();
								viewFavorite.loadFavorites();
								break;
							case 0:
								// The map is opened only when the google URL check reports true.
								MapHelper.checkInternet(SearchPlaceActivity.this, "http://www.google.com",
										"google", 30000, new CallBack(SearchPlaceActivity.this)
										{
											
											@Override
											protected void call()
											{
												if (((Boolean) getObj()).booleanValue())
												{
													Intent intent = new Intent(
															SearchPlaceActivity.this, Map.class);
													startActivity(intent);
												}
											}
										});
								
								break;
							case 2:
								// ACTION_DIAL opens the dialer with the number filled in, without
								// placing the call.
								startActivity(new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:" + AppData.selectedPlace.getPhoneNumber())));
								break;
						    default:
                                break;
						}
					}
				});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The location client is released on each resume.
		MapHelper.releaseLocationClient();
		// adView exists only after showAdView has created it, which does not happen while the
		// guide is on or when bannerAdEnabled is off.
		if (adView != null)
		{
			adView.resume();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Before the pages exist there is no control bar to close, so only the guide check
		// applies.
		if (placeData != null)
		{
			ViewPager pager = (ViewPager) findViewById(R.id.activity_main_pager);
			PlacePagerAdapter adapter = (PlacePagerAdapter) pager.getAdapter();
			SearchByView searchView = (SearchByView) adapter.getPage(1).getModel();
			// An open control bar takes the first back press, which closes it instead of leaving
			// the activity.
			if (searchView.isControlBarVisible())
			{
				searchView.hideControlBar();
				return;
			}
		}
		// While the guide is on, back does nothing.
		if (!firstStart)
		{
			// Marks the finish so onStop disconnects the location client.
			finishing = true;
			super.onBackPressed();
			finish();
		}
	}

	private void checkFirstStart()
	{
		// The asdf preference defaults to true and is set to false right away, so the guide is
		// shown only on the first start, even if it is not finished.
		firstStart = Prefs.getBoolean(this, "asdf", true);
		logMessage("showGuideOrNot:isFirstStartSearchingActivity=" + firstStart);
		if (firstStart)
		{
			Prefs.putBoolean(this, "asdf", false);
			// The guide is started, and showAdView runs only when the guide ends through
			// setGuideMode(true).
			setGuideMode(false);
		} else
		{
			showAdView();
		}
	}

	/**
	 * With true, the guide is ended: it is hidden, page 0 is selected, the ad is set up and
	 * touches are turned back on. With false, the guide starts on page 0 with the ad frame hidden
	 * and swipes turned off.
	 */
	private void setGuideMode(boolean isTurnOff)
	{
		final MyViewPager pager = (MyViewPager) findViewById(R.id.activity_main_pager);
		PlacePagerAdapter adapter = (PlacePagerAdapter) pager.getAdapter();
		MyTabPageIndicator indicator = (MyTabPageIndicator) findViewById(R.id.activity_main_tab);
		if (isTurnOff)
		{
			indicator.hideGuide();
			indicator.setCurrentItem(0);
			showAdView();
		} else
		{
			indicator.guideOnPage(0);
			findViewById(R.id.activity_main_adview).setVisibility(View.GONE);
		}
		// firstStart follows whether the guide is showing, which onBackPressed checks.
		firstStart = !isTurnOff;
		List<DataHolder<GuideOverlay>> pages = adapter.getPages();
		for (DataHolder<GuideOverlay> page : pages)
		{
			GuideOverlay overlay = page.getModel();
			if (isTurnOff)
			{
				overlay.hideGuide();
				// The pager and indicator are set once for each page in the loop, so the last pass
				// decides their touch state.
				pager.setDisableAllTouch(false);
				indicator.setDisableAllTouch(false);
			} else
			{
				overlay.showGuide();
				pager.setDisableAllTouch(true);
				indicator.setDisableAllTouch(true);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPause()
	{
		// The ad is paused before the activity pauses and resumed in onResume.
		if (adView != null)
		{
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		if (adView != null)
		{
			adView.destroy();
		}
		// Both callbacks are taken out of the shared AppData.callBacks so nothing runs them after
		// the activity is gone.
		AppData.callBacks.remove(adRetryCallBack);
		AppData.callBacks.remove(adStateCallBack);
		super.onDestroy();
	}

	/**
	 * adStateCallBack is registered whenever startAppAdEnabled is on, even when ads are off.
	 * onDestroy removes it and adRetryCallBack from AppData.callBacks.
	 */
	private void showAdView()
	{
		if (AppConfig.startAppAdEnabled) {
		    AppData.callBacks.add(adStateCallBack);
		}
		// With banner ads off, adView stays null, and the lifecycle methods skip it.
		if (!AppConfig.bannerAdEnabled)
		{
			return;
		}
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				super.onAdLoaded();
				logMessage("showAdViewOrNot:onAdLoaded");
				// The ad view is added to the ad frame only on its first successful load; a later
				// load reuses the view that is already attached.
				if (adView.getParent() == null)
				{
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					FrameLayout layout = (FrameLayout) findViewById(R.id.activity_main_adview);
					layout.setVisibility(View.VISIBLE);
					layout.addView(adView, params);
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				super.onAdFailedToLoad(errorCode);
				logMessage("showAdViewOrNot:onAdFailedToLoad:errorCode=" + errorCode);
				// retry later when the failure was caused by the network
				if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR)
				{
					// The retry callback waits in AppData.callBacks until something runs it with
					// true; onDestroy removes it.
					AppData.callBacks.add(adRetryCallBack);
				}
			}

			@Override
			public void onAdOpened()
			{
				super.onAdOpened();
			}

			@Override
			public void onAdClosed()
			{
				super.onAdClosed();
			}

			@Override
			public void onAdLeftApplication()
			{
				super.onAdLeftApplication();
			}
		});
		// The first request is sent right after the listener is set, so the first load result
		// reaches the listener.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
}
