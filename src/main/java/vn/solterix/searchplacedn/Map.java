/*
 * Shows one selected place on a Google map, lets the user find their own position, fetch a route
 * from there to the place and step through the route's markers, and shows a banner ad. onCreate
 * calls setupMap first, then wires the buttons and the ad. Location, address and direction results
 * come back through CallBack objects from MapHelper. drawRoute parses the directions JSON and
 * posts the drawing to the UI thread. gpsMarker, placeMarker, stepMarkers, currentIndex and
 * selectedPlace are shared with subclasses such as MapAllPlace, which override the
 * showPlaceMarker, focusPlace and onMyLocationUpdated hooks.
 */
package vn.solterix.searchplacedn;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import vn.solterix.searchplace.maps.AnalyticsTracker;
import vn.solterix.searchplace.maps.AppConfig;
import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplace.maps.Logger;
import vn.solterix.searchplace.maps.MapHelper;
import vn.solterix.searchplace.maps.Prefs;
import vn.solterix.searchplace.model.CallBack;
import vn.solterix.searchplace.model.End_location;
import vn.solterix.searchplace.model.Legs;
import vn.solterix.searchplace.model.MyFrameLayout;
import vn.solterix.searchplace.model.Place;
import vn.solterix.searchplace.model.PolyLine;
import vn.solterix.searchplace.model.Routes;
import vn.solterix.searchplace.model.Start_location;
import vn.solterix.searchplace.model.Steps;

public class Map extends FragmentActivity implements GoogleMap.OnCameraChangeListener {

	/**
	 * Set only by onBackPressed; onStop reads it to decide whether to disconnect location, then
	 * resets it.
	 */
	private boolean exiting = false;
	/**
	 * Read from AppData once, when the activity object is created; subclasses may reassign it
	 * later.
	 */
	protected Place selectedPlace = AppData.selectedPlace;
	/**
	 * Kept equal to the camera's zoom by onCameraChange, so focusOnMarker moves the camera without
	 * undoing the user's zoom. It is 15 until the first camera change.
	 */
	private float zoom = 15;
	protected GoogleMap map;
	private Polyline routePolyline;
	protected Marker gpsMarker, placeMarker;
	private boolean guideShown;
	/**
	 * Index into stepMarkers used by previousStep and nextStep. drawRoute resets it to 0, and
	 * clicking a step marker sets it.
	 */
	protected int currentIndex = 0;
	/**
	 * Markers of the current route in route order: one start marker per step plus one end marker
	 * for the last step. A 3-step route gives 4 markers, indexes 0 to 3.
	 */
	protected List<Marker> stepMarkers = new ArrayList<Marker>();
	private AdView adView;
	/**
	 * Queued in AppData.callBacks after a network ad failure. Its object is read as a Boolean, and
	 * true re-requests the ad. onDestroy removes it from the queue.
	 */
	private CallBack adRetryCallBack = new CallBack(this) {

		@Override
		protected void call() {
			boolean success = (Boolean) getObj();
			if (success) {
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}
	};

	/**
	 * Returns early when banner ads are off, which leaves adView null; the lifecycle methods check
	 * for that. The view joins the map_adview frame only once an ad has loaded, so the frame stays
	 * hidden if none arrives.
	 */
	private void setupAds() {
		if (!AppConfig.bannerAdEnabled) {
			return;
		}
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				log("showAdViewOrNot:onAdLoaded");
				// Later loads, such as a retry, call onAdLoaded again; the parent check keeps the
				// view from being added twice.
				if (adView.getParent() == null) {
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					FrameLayout adViewLayout = (FrameLayout) findViewById(R.id.map_adview);
					adViewLayout.setVisibility(View.VISIBLE);
					adViewLayout.addView(adView, layoutParams);
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				log("showAdViewOrNot:onAdFailedToLoad:errorCode=" + errorCode);
				// Only network errors are queued for retry; other errors leave the banner hidden.
				if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
					// retry later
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
		adView.loadAd(adRequest);

	}

	/**
	 * setupMap must run right after setContentView so that map exists before any button can act on
	 * it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MapHelper.releaseLocationClient();
		setContentView(R.layout.map);
		setupMap();
		// Each button handler follows the same pattern. It sends an analytics event, then checks
		// its own pref flag. If the flag is true, the handler clears it and shows a one-time hint
		// dialog whose OK runs the action. Otherwise the action runs at once.
		findViewById(R.id.map_location)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AnalyticsTracker.sendEvent(AnalyticsTracker.mapId,
								"action_gps", "", 0);
						// The flag defaults to false, so the hint appears only when true has been
						// stored under this key.
						boolean guided = Prefs.getBoolean(Map.this, "btngps", false);
						if (guided) {
							Prefs.putBoolean(Map.this, "btngps", false);
							DialogHelper.showOkDialog(Map.this, "",
									getString(R.string.guide_map_1),
									new CallBack(Map.this) {

										@Override
										protected void call() {
											locateUser();
										}
									});
						} else {
							locateUser();
						}
					}
				});
		findViewById(R.id.map_direct)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AnalyticsTracker.sendEvent(AnalyticsTracker.mapId,
								"action_directing", "", 0);
						boolean guided = Prefs.getBoolean(Map.this, "btndirect", false);
						if (guided) {
							Prefs.putBoolean(Map.this, "btndirect", false);
							DialogHelper.showOkDialog(Map.this, "",
									getString(R.string.guide_map_3),
									new CallBack(Map.this) {

										@Override
										protected void call() {
											requestDirections();
										}
									});
						} else {
							requestDirections();
						}
					}
				});
		// onclick selected marker previous
		findViewById(R.id.map_direct_pre)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AnalyticsTracker.sendEvent(AnalyticsTracker.mapId,
								"action_directing_pre", "", 0);
						boolean guided = Prefs.getBoolean(Map.this, "btnpre", false);
						if (guided) {
							Prefs.putBoolean(Map.this, "btnpre", false);
							DialogHelper.showOkDialog(Map.this, "",
									getString(R.string.guide_map_4),
									new CallBack(Map.this) {

										@Override
										protected void call() {
											previousStep();
										}
									});
						} else {
							previousStep();
						}
					}
				});
		// onclick selected marker next
		findViewById(R.id.map_direct_nxt)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AnalyticsTracker.sendEvent(AnalyticsTracker.mapId,
								"action_directing_next", "", 0);
						boolean guided = Prefs.getBoolean(Map.this, "btnnext", false);
						if (guided) {
							Prefs.putBoolean(Map.this, "btnnext", false);
							DialogHelper.showOkDialog(Map.this, "",
									getString(R.string.guide_map_5),
									new CallBack(Map.this) {

										@Override
										protected void call() {
											nextStep();
										}
									});
						} else {
							nextStep();
						}
					}
				});
		findViewById(R.id.map_place)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AnalyticsTracker.sendEvent(AnalyticsTracker.mapId,
								"action_focus_place", "", 0);
						boolean guided = Prefs.getBoolean(Map.this, "btnplace", false);
						if (guided) {
							Prefs.putBoolean(Map.this, "btnplace", false);
							DialogHelper.showOkDialog(Map.this, "",
									getString(R.string.guide_map_2),
									new CallBack(Map.this) {

										@Override
										protected void call() {
											focusPlace();
										}
									});
						} else {
							focusPlace();
						}
					}
				});
		showGuideIfNeeded();
		setupAds();
	}

	/**
	 * Clamps at 0, so repeated presses stay on the first marker. Expects stepMarkers to hold at
	 * least one marker; drawRoute fills it and then shows this button.
	 */
	private void previousStep() {
		currentIndex--;
		if (currentIndex < 0) {
			currentIndex = 0;
		}
		focusOnMarker(stepMarkers.get(currentIndex));
	}

	/**
	 * Clamps to the last index. With 4 markers and currentIndex 3, another press stays on 3.
	 */
	private void nextStep() {
		currentIndex++;
		if (currentIndex >= stepMarkers.size()) {
			currentIndex = stepMarkers.size() - 1;
		}
		focusOnMarker(stepMarkers.get(currentIndex));
	}

	/**
	 * A route needs the user's position, taken from gpsMarker. Without it, choosing yes clicks the
	 * location button, which runs its own hint and locateUser; the user must then ask for
	 * directions again. The place's coordinates are stored as strings and parsed here.
	 */
	private void requestDirections() {
		if (gpsMarker == null) { // ask to locate first

			DialogHelper.showConfirmDialog(this, getString(R.string.error),
					getString(R.string.no_gps_now_for_direct),
					getString(R.string.yes), getString(R.string.cancel),
					new CallBack(this) {

						@Override
						protected void call() {
							findViewById(R.id.map_location)
									.performClick();
						}
					}, new CallBack(this) {

						@Override
						protected void call() {
						}
					});
		} else {
			MapHelper.getDirections(this, gpsMarker.getPosition().latitude,
					gpsMarker.getPosition().longitude,
					Double.parseDouble(selectedPlace.getLat()),
					Double.parseDouble(selectedPlace.getLog()), new CallBack(
							this) {

						@Override
						public void call() {
							// The object is the directions response text, or the failure marker
							// that drawRoute checks for.
							String data = (String) getObj();
							drawRoute(data);
						}

					});

		}
	}

	protected void focusPlace() {
		if (placeMarker != null) {
			focusOnMarker(placeMarker);
		}

	}

	/**
	 * MapHelper.getLocation delivers a Location. The marker is placed or moved first, then a
	 * reverse lookup through getPlaceInfo fills in the marker's title and the saved address.
	 */
	protected void locateUser() {
		// Without a map there is nothing to mark the position on.
		if (map == null) {
			return;
		}
		MapHelper.getLocation(this, new CallBack(this) {

			@Override
			protected void call() {
				Location location = (Location) getObj();
				showLocationMarker(location);
				// The coordinates are stored before the address lookup. If the lookup never
				// returns or finds no address, AppData holds the new position with the previous
				// address, and nothing is saved to prefs.
				AppData.myLocationPlace.setLat(location.getLatitude() + "");
				AppData.myLocationPlace.setLog(location.getLongitude() + "");
				// get the place address
				MapHelper.getPlaceInfo(location.getLatitude(),
						location.getLongitude(), new CallBack(Map.this) {

							@Override
							protected void call() {
								String response = (String) getObj();
								// Only the first result's formatted_address is used.
								JsonArray results = AppData.jsonParser
										.parse(response).getAsJsonObject().get("results")
										.getAsJsonArray();
								// No address found: the marker and the saved address stay.
								if (results.size() == 0) {
									return;
								}
								String address = results.get(0).getAsJsonObject()
										.get("formatted_address").getAsJsonPrimitive().getAsString();
								// gpsMarker is set here because showLocationMarker ran earlier in
								// the outer callback.
								gpsMarker.setTitle(address);
								// refresh popup
								gpsMarker.hideInfoWindow();
								gpsMarker.showInfoWindow();
								AppData.myLocationPlace.setAddress(address);
								// save to prefs
								Prefs.saveMyLocation(Map.this, AppData.myLocationPlace);
							}
						});
			}
		});

	}

	/**
	 * Builds the line and marker options on the calling thread. Every change to the map (removing
	 * the old route, adding the new one) is posted with runOnUiThread.
	 */
	private void drawRoute(String jsonString) {
		// "-9876" marks a failed directions request
		if (jsonString.equals("-9876")) {
			return;
		}
		currentIndex = 0;
		if (routePolyline != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					routePolyline.remove();
				}
			});

		}
		final PolylineOptions polylineOptions = new PolylineOptions().width(7)
				.color(Color.RED);
		log("directAndDraw , data = " + jsonString);
		JsonArray routes = AppData.jsonParser.parse(jsonString).getAsJsonObject().getAsJsonArray("routes");
		// Only the first route and its first leg are drawn.
		final Legs legs = AppData.gson.fromJson(routes.get(0), Routes.class)
				.getLegs().get(0);
		// where we stand now in route
		legs.setCurrStep(0);
		// find the stops
		final List<Steps> stepList = legs.getSteps();
		// Adds points so the line runs without gaps: the first step's start point, then for each
		// step its decoded polyline points and its end point.
		for (int i = 0; i < stepList.size(); i++) {
			Steps step = stepList.get(i);
			// draw polylines
			PolyLine polyLine = step.getPolyline();
			End_location end_location = step.getEnd_location();
			Start_location start_location = step.getStart_location();
			String instructions = step.getHtml_instructions();
			if (i == 0) {
				polylineOptions.add(new LatLng(start_location.getLat(),
						start_location.getLng()));
			}
			polylineOptions.color(Color.RED);
			decodePolyline(polyLine.getPoints(), polylineOptions);
			polylineOptions.add(new LatLng(end_location.getLat(), end_location
					.getLng()));
			// add markers
			MarkerOptions markerOptions = createMarkerOptions(
					start_location.getLat(), start_location.getLng(),
					instructions, PopupAdapter.STEP_MARKER_SNIPPET,
					R.drawable.measurement_dot);
			step.setMkoStart(markerOptions);
			// Only the last step gets an end marker, titled with R.string.end, so n steps give n+1
			// markers.
			if (i == stepList.size() - 1) {
				MarkerOptions endOptions = createMarkerOptions(end_location.getLat(),
						end_location.getLng(), getString(R.string.end),
						PopupAdapter.STEP_MARKER_SNIPPET, R.drawable.measurement_dot);
				step.setMkoEnd(endOptions);
			}
		}
		// draw on map
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The old route's markers are removed first, so the indexes in stepMarkers refer
				// only to the new route.
				if (!stepMarkers.isEmpty()) {
					for (Marker marker : stepMarkers) {
						marker.remove();
					}
					stepMarkers.clear();
				}
				for (int i = 0; i < stepList.size(); i++) {
					Steps step = stepList.get(i);
					// add start marker
					MarkerOptions mko = step.getMkoStart();
					Marker m = map.addMarker(mko);
					step.setMkStart(m);
					stepMarkers.add(m);
					// With a single step, i is both 0 and the last index. This branch wins, so the
					// camera is not moved to the first step.
					if (i == stepList.size() - 1) {
						log("directAndDraw:end icon ");
						MarkerOptions mkoEnd = step.getMkoEnd();
						m = map.addMarker(mkoEnd);
						step.setMkEnd(m);
						stepMarkers.add(m);
					} else if (i == 0) {
						// focus on first step
						focusOnMarker(m);
					}
				}
				// Saved so the next drawRoute can remove this line.
				routePolyline = map.addPolyline(polylineOptions);
				findViewById(R.id.map_direct_pre).setVisibility(View.VISIBLE);
				findViewById(R.id.map_direct_nxt).setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The first fix creates the blue marker with a placeholder title, which locateUser replaces
	 * with the address, and reveals the direct button. Later fixes only move the marker. In both
	 * cases the camera follows, then the onMyLocationUpdated hook runs.
	 */
	private void showLocationMarker(Location location) {
		if (gpsMarker != null) {
			log("updateLocation");
			gpsMarker.setPosition(new LatLng(location.getLatitude(), location
					.getLongitude()));
		} else {
			findViewById(R.id.map_direct).setVisibility(View.VISIBLE);
			log("newLocation");
			MarkerOptions markerOptions = createMarkerOptions(
					location.getLatitude(), location.getLongitude(),
					getString(R.string.getting_your_gps_address),
					getString(R.string.your_gps), R.drawable.blue_dot_off);
			gpsMarker = map.addMarker(markerOptions);
		}
		focusOnMarker(gpsMarker);
		onMyLocationUpdated();
	}

	protected void onMyLocationUpdated() {

	}

	/**
	 * Tracks the zoom so focusOnMarker can keep it.
	 */
	public void onCameraChange(CameraPosition position) {
		zoom = position.zoom;
	}

	/**
	 * The listeners set here can be replaced by subclasses after super.onCreate, as MapAllPlace
	 * does.
	 */
	protected void setupMap() {
		// Only the first call that gets a map installs the listeners, but showPlaceMarker runs on
		// every call with a map. Without one (no map services) nothing is set up.
		if (map == null) {
			SupportMapFragment fragment = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map_mapfragment));
			map = fragment.getMap();
			if (map == null) {
				return;
			}
			map.setMyLocationEnabled(true);
			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
					// disabled
				}
			});
			map.setOnCameraChangeListener(this);
			map.setMyLocationEnabled(false);
			map.setInfoWindowAdapter(new PopupAdapter());
			// Returning false keeps the map's default click behavior, which centres the marker and
			// opens its info window.
			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker clickedMarker) {
					log("onMarkerClick");
					// The GPS marker is matched by identity or by equal coordinates. Nothing
					// changes for it.
					if (gpsMarker != null
							&& (clickedMarker == gpsMarker || (clickedMarker
									.getPosition().latitude == gpsMarker
									.getPosition().latitude && clickedMarker
									.getPosition().longitude == gpsMarker
									.getPosition().longitude))) {
						log("onMarkerClick:hide");
					} else {
						// A step marker whose coordinates match exactly becomes the current step,
						// so next and previous continue from it.
						if (stepMarkers.size() > 0) {
							// check is stop marker
							for (int i = 0; i < stepMarkers.size(); i++) {
								Marker m = stepMarkers.get(i);
								if (m.getPosition().latitude == clickedMarker
										.getPosition().latitude
										&& m.getPosition().longitude == clickedMarker
												.getPosition().longitude) {
									currentIndex = i;
									return false;
								}
							}
							return false;
						}
					}
					return false;
				}
			});
			map.getUiSettings().setZoomControlsEnabled(false);
		}
		showPlaceMarker();
	}

	/**
	 * Parses the place's string coordinates and focuses the camera on its default-icon marker.
	 * This runs from setupMap, so subclasses override it to draw other markers.
	 */
	protected void showPlaceMarker() {
		placeMarker = createMarker(Double.parseDouble(selectedPlace.getLat()),
				Double.parseDouble(selectedPlace.getLog()),
				selectedPlace.getNamePlace(), selectedPlace.getAddress());
		focusOnMarker(placeMarker);
	}

	/**
	 * Back does nothing while guideShown is true. Otherwise exiting is set so that onStop
	 * disconnects location.
	 */
	public void onBackPressed() {
		if (!guideShown) {
			exiting = true;
			super.onBackPressed();
			finish();
		}
	}

	protected Marker createMarker(double latitude, double longitude,
			String title, String snippet) {
		// add a marker item
		MarkerOptions markerOptions = new MarkerOptions()
				.position(new LatLng(latitude, longitude)).title(title)
				.snippet(snippet);
		return map.addMarker(markerOptions);
	}

	/**
	 * Uses the tracked zoom. Showing the info window makes the map call PopupAdapter for this
	 * marker.
	 */
	protected void focusOnMarker(Marker marker) {
		CameraPosition cp = new CameraPosition.Builder()
				.target(new LatLng(marker.getPosition().latitude, marker
						.getPosition().longitude)).zoom(zoom).build();
		CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cp);
		map.animateCamera(cu);
		marker.showInfoWindow();
	}

	private MarkerOptions createMarkerOptions(double latitude,
			double longitude, String title, String snippet,
			int bitmapDescriptor) {
		MarkerOptions markerOptions = new MarkerOptions().snippet(
				snippet).position(new LatLng(latitude, longitude))
				.title(title)
				.icon(BitmapDescriptorFactory.fromResource(bitmapDescriptor));
		return markerOptions;
	}

	/**
	 * Location is disconnected only when the stop follows a back press. Other stops, such as going
	 * to the background, keep it connected.
	 */
	protected void onStop() {
		log("onStop");
		super.onStop();
		if (exiting) {
			MapHelper.disconnectLocation();
		}
		exiting = false;
		AnalyticsTracker.reportActivityStop(this);
	}

	/**
	 * Inflates two popup views once and reuses them for every marker, rewriting their contents
	 * each time one is rendered.
	 */
	private class PopupAdapter implements GoogleMap.InfoWindowAdapter {
		private final View infoWindowView;
		private final View infoContentsView;
		public static final String STEP_MARKER_SNIPPET = "++ForTest++";

		public PopupAdapter() {
			infoWindowView = AppData.inflater.inflate(R.layout.popup, null);
			infoContentsView = AppData.inflater.inflate(R.layout.popup, null);
		}

		public View getInfoContents(Marker marker) {
			renderPopup(infoContentsView, marker);
			return infoContentsView;
		}

		public View getInfoWindow(Marker marker) {
			renderPopup(infoWindowView, marker);
			return infoWindowView;
		}

		/**
		 * Step markers show their HTML instruction as the title, with the snippet and favorite
		 * hidden. Other markers show the snippet, and the toggle reflects selectedPlace's favorite
		 * state. The GPS-marker case runs last and overrides both.
		 */
		private void renderPopup(View view, final Marker marker) {
			log("render");
			TextView title = (TextView) view.findViewById(R.id.popup_title);
			TextView snippet = (TextView) view.findViewById(R.id.popup_snippet);
			ToggleButton fav = (ToggleButton) view
					.findViewById(R.id.popup_favorite);
			title.setText(marker.getTitle());
			snippet.setText(marker.getSnippet());
			log("marker snippet = " + marker.getSnippet());
			if (marker.getSnippet().contains(STEP_MARKER_SNIPPET)) {
				snippet.setVisibility(View.GONE);
				title.setText(Html.fromHtml(marker.getTitle()));
				fav.setVisibility(View.GONE);
				view.setOnClickListener(null);
			} else {
				snippet.setVisibility(View.VISIBLE);
				fav.setVisibility(View.VISIBLE);
				if (selectedPlace != null) {
					log("render:place:" + selectedPlace.getNamePlace());
					fav.setChecked(selectedPlace.isFavorite());
				}
			}
			// current location
			if (gpsMarker != null
					&& marker.getTitle().equals(gpsMarker.getTitle())) {
				fav.setVisibility(View.GONE);
				snippet.setVisibility(View.VISIBLE);
				snippet.setText(getString(R.string.your_gps));
			}
		}

	}

	/**
	 * Decodes the Google encoded polyline format and appends each point. Each coordinate is a
	 * difference from the previous point, written as 5-bit chunks, lowest chunk first. Each
	 * character is offset by 63, and bit 0x20 means more chunks follow.
	 */
	private void decodePolyline(String encoded, PolylineOptions polylineOptions) {

		int len = encoded.length();
		int index = 0;
		int lat = 0;
		int lng = 0;

		while (index < len) {
			int b;
			int shift = 0;
			int result = 0;
			do {
				// Assumes well-formed input: a string that ends mid-value throws from charAt.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The low bit marks a negative value. For example, result 3 gives ~(3>>1) = -2 and
			// result 4 gives 2. The difference is then added to the running latitude.
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			// Values are in units of 1e-5 degrees, so 1606000 becomes 16.06.
			polylineOptions.add(new LatLng(lat / 1E5, lng / 1E5));
		}

	}

	protected void onStart() {
		super.onStart();
		AnalyticsTracker.reportActivityStart(this);
	}

	private void showGuideIfNeeded() {
		guideShown = Prefs.getBoolean(this, "asdfg", true);
		guideShown = false;
		Prefs.putBoolean(this, "asdfg", false);
		if (guideShown) {
			Prefs.putBoolean(this, "asdfg", false);
			((MyFrameLayout) findViewById(R.id.map_myframelayout)).showGuide();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void log(String message){
		Logger.log(this, message);
	}
	/**
	 * adView is null when ads are disabled; otherwise the ad follows the activity's pause and
	 * resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(adView != null){
			adView.resume();
		}
	}

	@Override
	protected void onPause() {
		if(adView != null){
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dropping the queued retry keeps it from loading an ad into a destroyed view.
		AppData.callBacks.remove(adRetryCallBack);
		if(adView != null){
			adView.destroy();
		}
		super.onDestroy();
	}
	
	
}
