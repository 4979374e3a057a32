/*
 * Builds the app's main screen as four swipeable tabs: a text search over sub-categories, an
 * expandable list of every category, the saved favourite places grouped by sub-category, and a
 * help list of actions. onCreate loads the wards, categories, province and location into the
 * shared AppData/DataLoader state before the pages are built, because the pages read the
 * categories list when they run. On the first launch a step-by-step guide is laid over each page,
 * and the banner ad is loaded only after that guide ends. Choices are passed to the other
 * activities through static AppData fields, and the results of slow work come back through
 * CallBack objects.
 */
package vn.solterix.searchplacedn;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.viewpagerindicator.MyTabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import vn.solterix.searchplace.adapter.DataHolder;
import vn.solterix.searchplace.adapter.TabPagerAdapter;
import vn.solterix.searchplace.adapter.TextListAdapter;
import vn.solterix.searchplace.maps.AnalyticsTracker;
import vn.solterix.searchplace.maps.AppConfig;
import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplace.maps.DataLoader;
import vn.solterix.searchplace.maps.DebugUtils;
import vn.solterix.searchplace.maps.Logger;
import vn.solterix.searchplace.maps.MapHelper;
import vn.solterix.searchplace.maps.NativeConfig;
import vn.solterix.searchplace.maps.Prefs;
import vn.solterix.searchplace.model.CallBack;
import vn.solterix.searchplace.model.Category;
import vn.solterix.searchplace.model.CategorySub;
import vn.solterix.searchplace.model.MyViewPager;
import vn.solterix.searchplace.model.Place;

/**
 * The activity owns every page as an inner class, so the pages can reach its categories list, its
 * guide state and its helper methods directly.
 */
public class MainActivity extends Activity {

	/**
	 * Loaded once in onCreate and never replaced; the search callback, CategoryAdapter and the
	 * favourite grouping all read this same list.
	 */
	private ArrayList<Category> categories;
	/**
	 * True while the guide overlay is showing; while true, back presses are ignored and the search
	 * keyboard is kept hidden.
	 */
	private boolean guideMode;

	/**
	 * Null until loadAdView runs, and loadAdView only runs once the guide is not showing, so every
	 * lifecycle method checks it before use.
	 */
	private AdView adView;
	/**
	 * Created in onCreate; shown from the exit dialog and told about resume and pause by the
	 * matching lifecycle methods.
	 */
	private StartAppAd startAppAd;
	static {
		// Loading the native library in the static initializer means it is in place before
		// onCreate calls the native getFooIndex.
		System.loadLibrary("ndkfoo");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The native method runs before super.onCreate, and its result is stored in the static
		// NativeConfig.fooIndex for other code to read.
		NativeConfig.fooIndex = getFooIndex();
		super.onCreate(savedInstanceState);
		// Crash reporting and the StartApp SDK are started before the layout is set and before
		// StartAppAd is constructed.
		BugSenseHandler.initAndStartSession(MainActivity.this, "YOUR_BUGSENSE_API_KEY");
		StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID");
		setContentView(R.layout.activity_main);
		startAppAd = new StartAppAd(this);
		// The data loads run in sequence on the UI thread. The categories must be in place before
		// onResume calls reloadFavorites, which groups places by the categories' sub-category ids.
		AppData.wards = DataLoader.loadWards();
		categories = DataLoader.loadCategories();
		MapHelper.initHttpClient();
		AppData.city = DataLoader.loadProvince();
		DataLoader.loadMyLocation(this);
		final MyTabPageIndicator tabPageIndicator = (MyTabPageIndicator) findViewById(R.id.activity_main_tab);
		tabPageIndicator.setViewGuideBackgroundRes(R.drawable.shape_dark_transparent);
		final ViewPager pager = (ViewPager) findViewById(R.id.activity_main_pager);
		// The searching indicator in the activity layout stays hidden; each page has its own
		// loading views.
		findViewById(R.id.activity_main_searching).setVisibility(View.GONE);
		// The page order is fixed: 0 search, 1 all categories, 2 favourites, 3 help.
		// onPageSelected reads page 0's view and onResume casts holder 2 to FavoritePage, so
		// reordering these breaks both lookups.
		final ArrayList<DataHolder> pages = new ArrayList<DataHolder>();
		DataHolder dataHolder;
		dataHolder = new DataHolder();
		final SearchPage searchPage = new SearchPage();
		dataHolder.setModel(searchPage);
		dataHolder.setLabel(getString(R.string.search));
		pages.add(dataHolder);
		//
		dataHolder = new DataHolder();
		final CategoryPage categoryPage = new CategoryPage();
		dataHolder.setModel(categoryPage);
		dataHolder.setLabel(getString(R.string.all));
		pages.add(dataHolder);
		//
		dataHolder = new DataHolder();
		final FavoritePage favoritePage = new FavoritePage();
		dataHolder.setModel(favoritePage);
		dataHolder.setLabel(getString(R.string.favorite));
		pages.add(dataHolder);
		//
		dataHolder = new DataHolder();
		final HelpPage helpPage = new HelpPage();
		dataHolder.setModel(helpPage);
		dataHolder.setLabel(getString(R.string.help));
		pages.add(dataHolder);
		//
		pager.setAdapter(new TabPagerAdapter(pages));
		// The indicator takes over the pager's page-change events, so the listener below is
		// registered on the indicator and not on the pager.
		tabPageIndicator.setViewPager(pager);
		tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The search field is looked up again on every page change from the search page's
				// own view, not from the activity layout.
				EditText editText = (EditText) pages.get(0).getModel().getView().findViewById(R.id.search_input);
				if (!guideMode) {
					// Only the search tab (position 0) brings up the keyboard; moving to any other
					// tab hides it. For example, a swipe from tab 0 to tab 1 hides it.
					switch (position) {
					default:
						logEvent("hideKeyBoard");
						hideKeyboard(editText);
						break;
					case 0:
						logEvent("showKeyBoard");
						showKeyboard(editText);
						break;
					}
				} else {
					// During the guide the keyboard would cover the overlay's buttons, so it is
					// hidden on every page.
					hideKeyboard(editText);
				}
			}

			@Override
			public void onPageScrolled(int pageNum, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		//
		checkGuide();
	}

	/**
	 * Hides the soft keyboard using the window token of the given field; the 0 flag sets no extra
	 * hide conditions.
	 */
	private void hideKeyboard(EditText editText) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * SHOW_IMPLICIT asks for the keyboard as an implicit request rather than one the user forced.
	 */
	private void showKeyboard(EditText editText) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	private boolean firstResume = true;

	/**
	 * Shared by the back button and the Exit help row. "Yes" shows a StartApp interstitial when
	 * enabled, loads the next one, then finishes the activity; "No" leaves everything as it is.
	 */
	private void showExitDialog() {
		DialogHelper.showConfirmDialog(MainActivity.this, "", getString(R.string.help_exit_dialog), getString(R.string.yes), getString(R.string.no), new CallBack(this) {
			@Override
			protected void call() {
				if (startAppAd != null && AppConfig.startAppAdEnabled) {
					startAppAd.showAd();
					startAppAd.loadAd();
				}
				finish();
			}
		}, new CallBack(this) {
			@Override
			protected void call() {
				// do nothing
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back presses are dropped while the guide is showing, so the guide can only be left
		// through its skip or end buttons.
		if (!guideMode) {
			showExitDialog();
		}
	}

	private void openSearchPlace(final CategorySub subCategory) {
		// The selected sub-category is passed through the shared AppData field, not through
		// Intent extras.
		AppData.categorySub = subCategory;
		Intent i = new Intent(MainActivity.this, SearchPlaceActivity.class);
		startActivity(i);
	}

	/**
	 * Favourites are reloaded on every resume, including the first one after onCreate, so the tab
	 * is rebuilt from stored data whenever the activity comes back to the foreground.
	 */
	@Override
	public void onResume() {
		logEvent("onResume");
		super.onResume();
		final ViewPager pager = (ViewPager) findViewById(R.id.activity_main_pager);
		// The holder is fetched from the pager's adapter at index 2; the cast holds only while the
		// favourites page stays third in the pages list.
		FavoritePage favoritePage = (FavoritePage) ((TabPagerAdapter) pager.getAdapter()).getHolder(2).getModel();
		logEvent("onResume:firstResume=" + firstResume);
		favoritePage.reloadFavorites();
		// The banner is resumed only if loadAdView has created it.
		if (adView != null)
			adView.resume();
		if (startAppAd != null)
			startAppAd.onResume();
	}

	private void logEvent(String event) {
		Logger.log(this, event);
	}

	/**
	 * Key "asd" defaults to true, so a fresh install enters the guide. The key is set to false at
	 * once so later launches skip the guide. GuideHelpItem sets it back to true and calls this
	 * method again to replay the guide.
	 */
	private void checkGuide() {
		guideMode = Prefs.getBoolean(this, "asd", true); // default: true
		if (guideMode) {
			Prefs.putBoolean(this, "asd", false);
			// These keys are set to true together whenever the guide starts.
			Prefs.putBoolean(this, "btndirect", true);
			Prefs.putBoolean(this, "btngps", true);
			Prefs.putBoolean(this, "btnnext", true);
			Prefs.putBoolean(this, "btnplace", true);
			Prefs.putBoolean(this, "btnpre", true);
			Prefs.putBoolean(this, "btncontrol", true);
			Prefs.putBoolean(this, "btnallmap", true);
			// Passing false enters guide mode, because setGuideMode stores the opposite of its
			// argument in guideMode.
			setGuideMode(false);
		} else {
			logEvent("showGuideOrNot");
			// Without a guide the banner loads straight away; after a guide it is loaded by
			// setGuideMode(true) when the user skips or ends it.
			loadAdView();
		}
	}

	/**
	 * Here use is true when the guide is being closed: the overlays come off, touch is turned back
	 * on and the ad loads. When use is false, the overlays are shown on every page, touch is
	 * locked and the ad area is hidden.
	 */
	private void setGuideMode(boolean use) {
		final MyViewPager pager = (MyViewPager) findViewById(R.id.activity_main_pager);
		final TabPagerAdapter adapter = (TabPagerAdapter) pager.getAdapter();
		final MyTabPageIndicator tabPageIndicator = (MyTabPageIndicator) findViewById(R.id.activity_main_tab);
		if (use) {
			tabPageIndicator.hideGuide();
			loadAdView();
		} else {
			// The indicator's own guide highlight always starts on the first tab; each page's next
			// callback moves it one tab along.
			tabPageIndicator.guideOnPage(0);
			findViewById(R.id.activity_main_adview).setVisibility(View.GONE);
		}
		// A guideMode of true means the guide is showing, which is the inverse of the argument.
		guideMode = !use;
		// The current tab is reset to the first one both when the guide opens and when it closes.
		tabPageIndicator.setCurrentItem(0);
		// Every page's overlay is switched. The pager and indicator touch locks are set again on
		// each pass, but they get the same value each time.
		for (DataHolder dataHolder : adapter.getHolders()) {
			GuideOverlay guideOverlay = dataHolder.getModel();
			if (use) {
				guideOverlay.hideGuide();
				pager.setDisableAllTouch(false);
				tabPageIndicator.setDisableAllTouch(false);
			} else {
				guideOverlay.showGuide();
				pager.setDisableAllTouch(true);
				tabPageIndicator.setDisableAllTouch(true);
			}
		}
	}

	@Override
	public void onPause() {
		// The banner is paused before super.onPause and the StartApp ad after it.
		logEvent("onPause");
		if (adView != null) {
			adView.pause();
		}
		super.onPause();

		if (startAppAd != null) {
			startAppAd.onPause();
		}
	}

	@Override
	public void onDestroy() {
		// AppData.callBacks is shared static state and these anonymous callbacks hold this
		// activity. They are removed here so none stays registered after destroy.
		AppData.callBacks.remove(adRetryCallBack);
		// The callbacks are removed before the banner is destroyed and before super.onDestroy.
		AppData.callBacks.remove(adStateCallBack);
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Added to AppData.callBacks only after a network load failure. Whoever calls it must supply a
	 * Boolean; when that is true, a fresh request is loaded into the current banner.
	 */
	private CallBack adRetryCallBack = new CallBack(this) {
		@Override
		protected void call() {
			boolean show = (Boolean) getObj();
			if (show) {
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}
	};
	private CallBack adStateCallBack = new CallBack(this) {
		@Override
		protected void call() {
		}
	};

	/**
	 * Can run more than once, on the first non-guide start and again each time a replayed guide
	 * ends. Each run builds a new banner and starts its request right away.
	 */
	private void loadAdView() {
		if (AppConfig.startAppAdEnabled)
			AppData.callBacks.add(adStateCallBack);
		// The existing comment's branch removes the old banner from its container and destroys it,
		// so two banners never share the frame.
		if (AppConfig.bannerAdEnabled) {
			// A replayed guide loads a new banner: the previous one goes first.
			if (adView != null) {
				((FrameLayout) findViewById(R.id.activity_main_adview)).removeView(adView);
				adView.destroy();
			}
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					logEvent("showAdViewOrNot:onAdLoaded");
					// The banner is added to the frame only on the first successful load. Later
					// loads of the same view find it already attached and leave it alone.
					if (adView.getParent() == null) {
						// The banner fills the container's width, and its height wraps the ad size
						// set above.
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_main_adview);
						frameLayout.setVisibility(View.VISIBLE);
						frameLayout.addView(adView, layoutParams);
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					logEvent("showAdViewOrNot:onAdFailedToLoad:errorCode=" + errorCode);
					// retry later through the shared callbacks when the network was the cause
					if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
						AppData.callBacks.add(adRetryCallBack);
					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}
			});
			// The request starts after the listener is set, so the load result always reaches the
			// callbacks above.
			adView.loadAd(adRequest);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics start and stop reports follow the visible lifetime, after super.onStart
		// and after super.onStop.
		AnalyticsTracker.reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsTracker.reportActivityStop(this);
	}

	/**
	 * The first tab. Its guide text is guide_main_1; skip ends the guide, and next moves both the
	 * tab and the guide highlight to tab 1.
	 */
	private class SearchPage extends GuideOverlay {

		@Override
		public Spanned getStringGuide() {
			return Html.fromHtml(getString(R.string.guide_main_1));
		}

		@Override
		public CallBack callBackSkip() {
			return new CallBack(MainActivity.this) {
				@Override
				protected void call() {
					setGuideMode(true);
				}
			};
		}

		@Override
		public CallBack callBackNext() {
			return new CallBack(MainActivity.this) {
				@Override
				protected void call() {
					MyTabPageIndicator tabPageIndicator = (MyTabPageIndicator) findViewById(R.id.activity_main_tab);
					tabPageIndicator.setCurrentItem(1);
					tabPageIndicator.guideOnPage(1);
				}
			};
		}

		/**
		 * The GuideOverlay constructor inflates R.layout.search into view before the fields below
		 * are looked up in it.
		 */
		public SearchPage() {
			super(MainActivity.this, R.layout.search);
			EditText editText = (EditText) view.findViewById(R.id.search_input);
			DebugUtils.initEditText(editText);
			editText.setHint(getString(R.string.input_subcategory));
			final ListView listSubCategories = (ListView) view.findViewById(R.id.search_result);
			final TextView txSearchNoResult = (TextView) view.findViewById(R.id.search_no_result);
			final TextView txSearching = (TextView) view.findViewById(R.id.search_searching);
			// The "no result" text shows at first, because an empty query has nothing to list.
			txSearchNoResult.setVisibility(View.VISIBLE);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Each non-empty change starts a new asynchronous search over the categories
					// and shows the searching text until the callback answers. Clearing the field
					// returns to the empty state with no search started.
					if (!s.toString().equals("")) {
						listSubCategories.setVisibility(View.GONE);
						txSearchNoResult.setVisibility(View.GONE);
						txSearching.setVisibility(View.VISIBLE);
						DataLoader.searchCategorySubs(s.toString(), categories, new CallBack(MainActivity.this) {
							@Override
							public void call() {
								// The search callback delivers an ArrayList of matching
								// sub-categories; an empty list shows "no result" instead of the
								// list.
								ArrayList<CategorySub> subCategories = (ArrayList<CategorySub>) getObj();
								txSearching.setVisibility(View.GONE);
								if (subCategories.size() == 0) {
									listSubCategories.setVisibility(View.GONE);
									txSearchNoResult.setVisibility(View.VISIBLE);
								} else {
									listSubCategories.setVisibility(View.VISIBLE);
									txSearchNoResult.setVisibility(View.GONE);
								}
								TextListAdapter<CategorySub> adapter = (TextListAdapter<CategorySub>) listSubCategories.getAdapter();
								// The adapter's items are replaced even when the list is empty, so
								// results from an earlier query are not left behind.
								adapter.setItems(subCategories);
							}
						});
					} else {
						listSubCategories.setVisibility(View.GONE);
						txSearchNoResult.setVisibility(View.VISIBLE);
						txSearching.setVisibility(View.GONE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// Each row reads "Category : sub-category", using the sub-category's Vietnamese name
			// field.
			TextListAdapter<CategorySub> adapter = new TextListAdapter<CategorySub>() {
				@Override
				public String getLabel(CategorySub subCategory) {
					return subCategory.getCategory().getName() + " : " + subCategory.getNamevn();
				}
			};
			listSubCategories.setAdapter(adapter);
			// A transparent cache colour hint keeps the list background visible while scrolling.
			listSubCategories.setCacheColorHint(Color.TRANSPARENT);
			listSubCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final TextListAdapter<CategorySub> adapter = (TextListAdapter<CategorySub>) listSubCategories.getAdapter();
					final CategorySub subCategory = (CategorySub) adapter.getItem(position);
					AnalyticsTracker.sendEvent(AnalyticsTracker.categoryId, "go_to_searchingplace_from_searchingcategoryview", "", 0L);
					openSearchPlace(subCategory);
				}
			});
		}
	}

	/**
	 * The second tab, which lists every category with its sub-categories as children. Its guide
	 * uses guide_main_2, and next moves to tab 2.
	 */
	private class CategoryPage extends GuideOverlay {

		@Override
		public Spanned getStringGuide() {
			return Html.fromHtml(getString(R.string.guide_main_2));
		}

		@Override
		public CallBack callBackSkip() {
			return new CallBack(MainActivity.this) {
				@Override
				protected void call() {
					setGuideMode(true);
				}
			};
		}

		@Override
		public CallBack callBackNext() {
			return new CallBack(MainActivity.this) {
				@Override
				protected void call() {
					MyTabPageIndicator tabPageIndicator = (MyTabPageIndicator) findViewById(R.id.activity_main_tab);
					tabPageIndicator.setCurrentItem(2);
					tabPageIndicator.guideOnPage(2);
				}
			};
		}

		/**
		 * Reads the activity's categories list live with no copy: groups are categories and
		 * children are their sub-categories. Ids are plain positions, and hasStableIds reports
		 * false.
		 */
		private class CategoryAdapter extends BaseExpandableListAdapter {
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return categories.get(groupPosition).getListCategorySub().get(childPosition);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Rows are inflated with no parent, so the layout params are set by hand here:
					// full width and a fixed size48 height.
					convertView = AppData.inflater.inflate(R.layout.text_adapter, null);
					AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.size48));
					convertView.setLayoutParams(layoutParams);
				}
				final CategorySub item = (CategorySub) getChild(groupPosition, childPosition);
				((TextView) convertView.findViewById(R.id.text_adapter_text)).setText(item.getNamevn());
				return convertView;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				return categories.get(groupPosition).getListCategorySub().size();
			}

			@Override
			public Object getGroup(int groupPosition) {
				return categories.get(groupPosition);
			}

			@Override
			public int getGroupCount() {
				return categories.size();
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = AppData.inflater.inflate(R.layout.text_adapter, null);
					AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.size48));
					convertView.setLayoutParams(layoutParams);
				}
				final Category category = (Category) getGroup(groupPosition);
				((TextView) convertView.findViewById(R.id.text_adapter_text)).setText(category.getName());
				return convertView;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}
		}

		/**
		 * Shares its layout with the favourites page; here the list is always shown and that
		 * layout's no-result view is hidden.
		 */
		public CategoryPage() {
			super(MainActivity.this, R.layout.category_expandable_list);
			ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.category_expandable_list_list);
			final CategoryAdapter adapter = new CategoryAdapter();
			expandableListView.setAdapter(adapter);
			expandableListView.setCacheColorHint(Color.TRANSPARENT);
			expandableListView.setVisibility(View.VISIBLE);
			View txNoFavorites = view.findViewById(R.id.category_expandable_no_result);
			txNoFavorites.setVisibility(View.GONE);
			expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					final CategoryAdapter adapter = (CategoryAdapter) parent.getExpandableListAdapter();
					final CategorySub subCategory = (CategorySub) adapter.getChild(groupPosition, childPosition);
					AnalyticsTracker.sendEvent(AnalyticsTracker.categoryId, "go_to_searchingplace_from_allcategoryview", "", 0L);
					openSearchPlace(subCategory);
					// Returning true tells the list that the child click has been handled.
					return true;
				}
			});
		}
	}

	/**
	 * The third tab, showing saved places grouped by sub-category. It starts empty and is filled
	 * by reloadFavorites, which onResume calls.
	 */
	private class FavoritePage extends GuideOverlay {

		public FavoritePage() {
			super(MainActivity.this, R.layout.category_expandable_list);
			ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.category_expandable_list_list);
			final FavoriteAdapter adapter = new FavoriteAdapter();
			expandableListView.setAdapter(adapter);
			expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					final FavoriteAdapter adapter = (FavoriteAdapter) parent.getExpandableListAdapter();
					final Place place = (Place) adapter.getChild(groupPosition, childPosition);
					// The menu works on the clicked Place object. showPlaceMenu records it in
					// AppData.selectedPlace.
					showPlaceMenu(place);
					return false;
				}
			});
			expandableListView.setCacheColorHint(Color.TRANSPARENT);
		}

		/**
		 * Holds a list of FavoriteGroup objects that reloadFavorites replaces as a whole through
		 * setGroups. Ids are positions, like CategoryAdapter.
		 */
		private class FavoriteAdapter extends BaseExpandableListAdapter {

			private List<FavoriteGroup> groups = new ArrayList<FavoriteGroup>();

			public FavoriteAdapter() {
				super();
			}

			public List<FavoriteGroup> getGroups() {
				return groups;
			}

			/**
			 * The reference is swapped rather than copied, and notifyDataSetChanged redraws the
			 * list.
			 */
			public void setGroups(List<FavoriteGroup> groups) {
				this.groups = groups;
				notifyDataSetChanged();
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return groups.get(groupPosition).getPlaces().get(childPosition);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = AppData.inflater.inflate(R.layout.image_text_adapter, null);
					AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
					convertView.setLayoutParams(layoutParams);
				}
				TextView txTitle = (TextView) convertView.findViewById(R.id.image_text_adapter_text);
				((ImageView) convertView.findViewById(R.id.image_text_adapter_image)).setBackgroundResource(R.drawable.star_on);
				final FavoriteGroup group = (FavoriteGroup) getGroup(groupPosition);
				// DebugUtils.formatPlace builds the row text from the place's name and address.
				txTitle.setText(DebugUtils.formatPlace(group.getPlaces().get(childPosition).getNamePlace(), group.getPlaces().get(childPosition).getAddress()));
				return convertView;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				return groups.get(groupPosition).getPlaces().size();
			}

			@Override
			public Object getGroup(int groupPosition) {
				return groups.get(groupPosition);
			}

			@Override
			public int getGroupCount() {
				return groups.size();
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = AppData.inflater.inflate(R.layout.text_adapter, null);
					AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.size48));
					convertView.setLayoutParams(layoutParams);
				}
				TextView txTitle = (TextView) convertView.findViewById(R.id.text_adapter_text);
				final FavoriteGroup group = (FavoriteGroup) getGroup(groupPosition);
				CategorySub subCategory = group.getSub();
				// Group headers use " - " between the category and sub-category names, unlike the
				// " : " in the search results.
				txTitle.setText(subCategory.getCategory().getName() + " - " + subCategory.getNamevn());
				return convertView;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}
		}

		/**
		 * A single sub-category together with the favourite places whose sub-category id matches
		 * it; built only inside reloadFavorites.
		 */
		private class FavoriteGroup {

			private CategorySub subCategory;
			private List<Place> places;

			public CategorySub getSub() {
				return subCategory;
			}

			public void setSub(CategorySub subCategory) {
				this.subCategory = subCategory;
			}

			public List<Place> getPlaces() {
				return places;
			}

			public void setPlaces(List<Place> places) {
				this.places = places;
			}
		}

		@Override
		public Spanned getStringGuide() {
			return Html.fromHtml(getString(R.string.guide_main_3));
		}

		@Override
		public CallBack callBackSkip() {
			return new CallBack(MainActivity.this) {
				@Override
				protected void call() {
					setGuideMode(true);
				}
			};
		}

		@Override
		public CallBack callBackNext() {
			return new CallBack(MainActivity.this) {
				@Override
				protected void call() {
					MyTabPageIndicator tabPageIndicator = (MyTabPageIndicator) findViewById(R.id.activity_main_tab);
					tabPageIndicator.setCurrentItem(3);
					tabPageIndicator.guideOnPage(3);
				}
			};
		}

		/**
		 * Shows the loading view, then asks DataLoader for the stored favourites. The callback
		 * refills AppData.favoritePlaces and rebuilds the grouped list, or shows the "no result"
		 * text when there are none.
		 */
		public void reloadFavorites() {
			logEvent("reloadListFavoriteAll");
			view.findViewById(R.id.category_expandable_loading).setVisibility(View.VISIBLE);
			view.findViewById(R.id.category_expandable_no_result).setVisibility(View.GONE);
			view.findViewById(R.id.category_expandable_list_list).setVisibility(View.GONE);
			DataLoader.loadAllFavorites(MainActivity.this, new CallBack(MainActivity.this) {
				@Override
				public void call() {
					final ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.category_expandable_list_list);
					final FavoriteAdapter adapter = (FavoriteAdapter) expandableListView.getExpandableListAdapter();
					// The old groups are cleared first. When no favourites come back, the adapter
					// keeps this empty list and the list view stays hidden.
					adapter.getGroups().clear();

					final List<Place> places = (List<Place>) getObj();
					AppData.favoritePlaces.clear();
					// The favourites are copied into AppData.favoritePlaces before the grouping
					// loop starts removing entries from places. Because of this, the shared list
					// keeps every favourite even though places ends up empty.
					AppData.favoritePlaces.addAll(places);
					view.findViewById(R.id.category_expandable_loading).setVisibility(View.GONE);
					logEvent("reloadListFavoriteAll:AppData.favoritePlaces.isEmpty()=" + AppData.favoritePlaces.isEmpty());
					if (!AppData.favoritePlaces.isEmpty()) {
						// group the favorite places by their sub-category
						final List<FavoriteGroup> groups = new ArrayList<FavoriteGroup>();
						{
							// Groups are made in order of first appearance. For example, with
							// places [A(s1), B(s2), C(s1)]: the first group is s1 with A; the scan
							// adds C; removeAll leaves [B]; a new group s2 starts with B. The
							// result is [s1:{A,C}, s2:{B}].
							Place firstFavoritePlace = places.get(0);
							FavoriteGroup firstGroup = new FavoriteGroup();
							List<Place> firstGroupPlaces = new ArrayList<Place>();
							firstGroup.setPlaces(firstGroupPlaces);
							firstGroupPlaces.add(firstFavoritePlace);
							// Every sub-category of every category is scanned without stopping
							// early, so if two share an id, the last one scanned becomes the
							// group's sub-category.
							for (Category c : categories) {
								List<CategorySub> subCategories = c.getListCategorySub();
								for (CategorySub subCategory : subCategories) {
									if (subCategory.getIdEng().equals(firstFavoritePlace.getCateSubIdEng())) {
										firstGroup.setSub(subCategory);
									}
								}
							}
							groups.add(firstGroup);
							places.remove(0);
							int i = 0;
							while (true) {
								// Group i is the newest group, since each pass creates at most
								// one. So only the remaining places are checked against that
								// group's sub-category id.
								for (int j = 0; j < places.size(); j++) {
									Place p = places.get(j);
									if (p.getCateSubIdEng().equals(groups.get(i).getSub().getIdEng())) {
										groups.get(i).getPlaces().add(p);
									}
								}
								// Each pass either ends the loop or removes at least the new
								// group's first place. So the loop ends after at most one pass per
								// remaining place.
								places.removeAll(groups.get(i).getPlaces());
								if (places.size() == 0) {
									// The adapter gets the finished groups only once, after every
									// place has been placed, and the list is shown then.
									adapter.setGroups(groups);
									view.findViewById(R.id.category_expandable_no_result).setVisibility(View.GONE);
									view.findViewById(R.id.category_expandable_list_list).setVisibility(View.VISIBLE);
									break;
								} else {
									Place firstPlaceInNewGroup = places.get(0);
									FavoriteGroup newGroup = new FavoriteGroup();
									List<Place> firstNewGroupPlaces = new ArrayList<Place>();
									newGroup.setPlaces(firstNewGroupPlaces);
									firstNewGroupPlaces.add(firstPlaceInNewGroup);
									for (Category c : categories) {
										List<CategorySub> subCategories = c.getListCategorySub();
										for (CategorySub subCategory : subCategories) {
											if (subCategory.getIdEng().equals(firstPlaceInNewGroup.getCateSubIdEng())) {
												newGroup.setSub(subCategory);
											}
										}
									}
									groups.add(newGroup);
									places.remove(0);
									i++;
								}
							}
						}
					} else {
						view.findViewById(R.id.category_expandable_no_result).setVisibility(View.VISIBLE);
						view.findViewById(R.id.category_expandable_list_list).setVisibility(View.GONE);
					}
				}
			});
		}

		/**
		 * Builds a menu with show-map and add-or-remove-favourite, plus a call entry only when the
		 * place has a non-empty phone number.
		 */
		private void showPlaceMenu(Place place) {
			// The chosen place is kept in AppData.selectedPlace because the dialog callback
			// and the Map activity work from it.
			AppData.selectedPlace = place;
			String favoriteMenu;
			if (place.isFavorite()) {
				favoriteMenu = getString(R.string.remove_from_favorite);
			} else {
				favoriteMenu = getString(R.string.add_to_favorite);
			}
			String[] items;
			if (place.getPhoneNumber() == null || place.getPhoneNumber().equals("")) {
				items = new String[] { getString(R.string.show_map), favoriteMenu };
			} else {
				// The call entry's label is the call string with the number appended.
				items = new String[] { getString(R.string.show_map), favoriteMenu, getString(R.string.call) + place.getPhoneNumber() };
			}
			// Menu positions map one-to-one onto actions, so choice 2 (call) can only arrive when
			// the three-item menu was shown.
			final int[] actions = new int[] { 0, 1, 2 };
			DialogHelper.showListDialog(MainActivity.this, items, "", new CallBack(MainActivity.this) {

				@Override
				public void call() {
					Place fPlace = null;
					// Before acting, the place's favourite flag is refreshed from the entry in
					// AppData.favoritePlaces with the same address and name. That entry, fPlace,
					// is what gets removed when un-favouriting.
					for (Place place : AppData.favoritePlaces) {
						if (place.getAddress().equals(AppData.selectedPlace.getAddress()) && place.getNamePlace().equals(AppData.selectedPlace.getNamePlace())) {
							AppData.selectedPlace.setFavorite(place.isFavorite());
							fPlace = place;
							break;
						}
					}
					int choice = (Integer) getObj();
					String message = "";
					switch (actions[choice]) {
					case 0:
						// The map opens only if the connectivity check, with a 30000 timeout,
						// reports true through its callback. Otherwise nothing happens.
						MapHelper.checkInternet(MainActivity.this, "http://www.google.com", "google", 30000, new CallBack(MainActivity.this) {
							@Override
							public void call() {
								if ((Boolean) getObj()) {
									Intent i = new Intent(MainActivity.this, Map.class);
									startActivity(i);
								}
							}
						});
						break;
					case 1:
						logEvent("AppData.selectedPlace favorite = " + AppData.selectedPlace.isFavorite());
						// Toggles the flag. Adding appends the selected place itself; removing
						// drops the matching stored entry found above.
						AppData.selectedPlace.setFavorite(!AppData.selectedPlace.isFavorite());
						logEvent("showMenuWithPlace:AppData.place favorite=" + AppData.selectedPlace.isFavorite());
						if (AppData.selectedPlace.isFavorite()) {
							AnalyticsTracker.sendEvent(AnalyticsTracker.utilId, "action_add_favorite", "", 0L);
							AppData.favoritePlaces.add(AppData.selectedPlace);
							message = getString(R.string.added_favorite_place);
						} else {
							AnalyticsTracker.sendEvent(AnalyticsTracker.utilId, "action_remove_favorite", "", 0L);
							AppData.favoritePlaces.remove(fPlace);
							message = getString(R.string.removed_favorite_place);
						}
						Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
						// The list is saved before reloadFavorites runs, so the rebuilt tab reads
						// the updated data.
						Prefs.saveFavorites(MainActivity.this, AppData.favoritePlaces);
						reloadFavorites();
						break;
					case 2:
						// ACTION_DIAL opens the dialer with the number filled in and leaves
						// placing the call to the user.
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppData.selectedPlace.getPhoneNumber())));
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * The fourth and last tab, a list of action rows. Its guide step has no skip, and its next
	 * button, labelled "end", closes the guide.
	 */
	private class HelpPage extends GuideOverlay {
		@Override
		public Spanned getStringGuide() {
			return Html.fromHtml(getString(R.string.guide_main_4));
		}

		@Override
		public CallBack callBackSkip() {
			return new CallBack(MainActivity.this) {
				@Override
				protected void call() {
					setGuideMode(true);
				}
			};
		}

		/**
		 * Replaces the default overlay. The guide view is inflated on the first call, reused
		 * afterwards, and added to the page frame on each call.
		 */
		@Override
		public void showGuide() {
			sub.setDisableAllTouch(true);
			FrameLayout frameLayout = (FrameLayout) view;
			if (guide == null) {
				guide = AppData.inflater.inflate(R.layout.activity_main_guide, null);
			}
			frameLayout.addView(guide, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			Button btnSkip = (Button) guide.findViewById(R.id.activity_main_guide_skip);
			Button btnNext = (Button) guide.findViewById(R.id.activity_main_guide_next);
			TextView txUse = (TextView) guide.findViewById(R.id.activity_main_guide_use);
			txUse.setText(getStringGuide());
			btnSkip.setVisibility(View.GONE);
			btnNext.setText(getString(R.string.end));
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Next here runs callBackNext, which calls setGuideMode(true) and so closes
					// the guide.
					callBackNext().callBack();
				}
			});
		}

		@Override
		public CallBack callBackNext() {
			return new CallBack(MainActivity.this) {
				@Override
				protected void call() {
					setGuideMode(true);
				}
			};
		}

		/**
		 * Each row is a whole GuideOverlay item; the item supplies its own view and click action.
		 */
		private class HelpAdapter extends BaseAdapter {

			private ArrayList<GuideOverlay> items = new ArrayList<GuideOverlay>();

			public void setItems(ArrayList<GuideOverlay> items) {
				this.items = items;
				notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row is the help item's own view, sized to full width and size48 height
				// whenever the view passed is not that one.
				GuideOverlay currentGuideOverlay = (GuideOverlay) getItem(position);
				if (convertView != currentGuideOverlay.getView()) {
					AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.size48));
					currentGuideOverlay.getView().setLayoutParams(layoutParams);
					convertView = currentGuideOverlay.getView();
				}
				return convertView;
			}
		}

		/**
		 * Reuses the activity's exit confirmation dialog.
		 */
		private class ExitHelpItem extends GuideOverlay {
			public ExitHelpItem() {
				super(MainActivity.this, R.layout.help_text_and_image);
				((TextView) view.findViewById(R.id.help_text)).setText(getString(R.string.help_exit));
			}

			@Override
			public void callClickMySelf() {
				showExitDialog();
			}
		}

		/**
		 * Records an analytics event, then opens the Info screen.
		 */
		private class InfoHelpItem extends GuideOverlay {
			public InfoHelpItem() {
				super(MainActivity.this, R.layout.help_text_and_image);
				((TextView) view.findViewById(R.id.help_text)).setText(getString(R.string.help_info));
			}

			@Override
			public void callClickMySelf() {
				AnalyticsTracker.sendEvent(AnalyticsTracker.utilId, "action_info", "", 0L);
				Intent i = new Intent(MainActivity.this, Info.class);
				startActivity(i);
			}
		}

		/**
		 * Displays the current search radius and lets the user pick a new one from 1 to 5 km.
		 */
		private class RadiusHelpItem extends GuideOverlay {
			public RadiusHelpItem() {
				super(MainActivity.this, R.layout.help_text_and_image);
				final TextView txTitle = (TextView) view.findViewById(R.id.help_text);
				// The radius is read from key "kk", defaulting to 1.0 km, and also stored in
				// AppConfig.searchRadius for other screens.
				AppConfig.searchRadius = Prefs.getFloat(MainActivity.this, "kk", 1.0F);
				// The label is built as the radius string plus " : " plus the float value plus "
				// km", so the default reads "… : 1.0 km".
				txTitle.setText(getString(R.string.help_radius) + " : " + AppConfig.searchRadius + " " + "km");
			}

			@Override
			public void callClickMySelf() {
				// The choice index from the dialog selects one of these labels; its number is
				// parsed back out of the label text.
				final String[] distances = { "1 km", "2 km", "3 km", "4 km", "5 km" };
				DialogHelper.showListDialog(MainActivity.this, distances, "", new CallBack(MainActivity.this) {
					@Override
					protected void call() {
						int choice = (Integer) getObj();
						// For example, "3 km" trims to "3 km", replace gives "3 ", and
						// Float.parseFloat ignores the surrounding whitespace and returns 3.0. The
						// label then reads "… : 3.0 km".
						AppConfig.searchRadius = Float.parseFloat(distances[choice].trim().replace("km", ""));
						final TextView txTitle = (TextView) view.findViewById(R.id.help_text);
						txTitle.setText(getString(R.string.help_radius) + " : " + AppConfig.searchRadius + " " + "km");
						// Saved under the same "kk" key that the constructor reads, so the choice
						// survives a restart.
						Prefs.putFloat(MainActivity.this, "kk", AppConfig.searchRadius);
					}
				});
			}
		}

		/**
		 * Opens the store page for this package. It tries the store app's URI first and falls back
		 * to the web page when no activity can handle it.
		 */
		private class RateHelpItem extends GuideOverlay {
			public RateHelpItem() {
				super(MainActivity.this, R.layout.help_text_and_image);
				((TextView) view.findViewById(R.id.help_text)).setText(getString(R.string.help_rate));
			}

			@Override
			public void callClickMySelf() {
				AnalyticsTracker.sendEvent(AnalyticsTracker.utilId, "action_rate", "", 0L);
				final String appPackageName = getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			}
		}

		/**
		 * Sets the guide keys back to true, including "asdf" and "asdfg", which checkGuide does
		 * not touch. It then calls checkGuide, which restarts the guide from tab 0 in the running
		 * activity.
		 */
		private class GuideHelpItem extends GuideOverlay {
			public GuideHelpItem() {
				super(MainActivity.this, R.layout.help_text_and_image);
				((TextView) view.findViewById(R.id.help_text)).setText(getString(R.string.help_guide));
			}

			@Override
			public void callClickMySelf() {
				Prefs.putBoolean(MainActivity.this, "asd", true);
				Prefs.putBoolean(MainActivity.this, "asdf", true);
				Prefs.putBoolean(MainActivity.this, "asdfg", true);
				Prefs.putBoolean(MainActivity.this, "btndirect", true);
				Prefs.putBoolean(MainActivity.this, "btngps", true);
				Prefs.putBoolean(MainActivity.this, "btnnext", true);
				Prefs.putBoolean(MainActivity.this, "btnplace", true);
				Prefs.putBoolean(MainActivity.this, "btnpre", true);
				Prefs.putBoolean(MainActivity.this, "btncontrol", true);
				Prefs.putBoolean(MainActivity.this, "btnallmap", true);
				checkGuide();
			}
		}

		/**
		 * The rows appear in the order they are added: rate, guide, radius, info, exit.
		 */
		public HelpPage() {
			super(MainActivity.this, R.layout.help);
			final ListView listView = (ListView) view.findViewById(R.id.help_list);
			final HelpAdapter adapter = new HelpAdapter();
			listView.setAdapter(adapter);
			ArrayList<GuideOverlay> items = new ArrayList<GuideOverlay>();
			items.add(new RateHelpItem());
			items.add(new GuideHelpItem());
			items.add(new RadiusHelpItem());
			items.add(new InfoHelpItem());
			items.add(new ExitHelpItem());
			adapter.setItems(items);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final HelpAdapter adapter = (HelpAdapter) listView.getAdapter();
					final GuideOverlay guideOverlay = (GuideOverlay) adapter.getItem(position);
					// Each item decides what its own click does.
					guideOverlay.callClickMySelf();
				}
			});
		}
	}

	// index supplied by the native library
	private native int getFooIndex();
}
