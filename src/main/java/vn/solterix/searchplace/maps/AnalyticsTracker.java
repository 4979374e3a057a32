/*
 * Creates Google Analytics trackers, one per tracker type, and caches them. Release export builds
 * use the production XML configs and every other build type uses the "_test" configs. The other
 * methods send events and activity start/stop reports through Google Analytics and log each one.
 * The ID constants prefix a fixed suffix with the configured city code.
 */
package vn.solterix.searchplace.maps;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import vn.solterix.searchplacedn.R;

public class AnalyticsTracker {
	/**
	 * Each ID is the city code joined to a suffix, so a city code of "511" gives
	 * "511_searchingplace".
	 */
	public static final String	searchingPlaceId			= AppConfig.cityCode + "_searchingplace";
	public static final String	categoryId					= AppConfig.cityCode+"_category";
	public static final String	mapId						= AppConfig.cityCode+"_map";
	public static final String	mapAllId					= AppConfig.cityCode+"_mapall";
	public static final String	utilId						= AppConfig.cityCode+"_util";

	public static enum TrackerType{APP_TRACKER,GLOBAL_TRACKER,ECOMMERCE_TRACKER}
	/**
	 * Only getTracker touches this cache, and that method is synchronized, so each tracker type is
	 * built at most once per process.
	 */
	private static HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();
	
	/**
	 * Looks up the cached tracker first and builds it only on a miss. Any type other than
	 * APP_TRACKER or GLOBAL_TRACKER falls through to the ecommerce config.
	 */
	public static synchronized Tracker getTracker(TrackerType trackerId) {
		if(AppConfig.buildType == AppConfig.BuildType.BUILD_EXPORT_RELEASE){
			if (!trackers.containsKey(trackerId)) {
				GoogleAnalytics analytics = GoogleAnalytics.getInstance(AppData.application);
				Tracker t = null;
					if (trackerId == TrackerType.APP_TRACKER) {
						t = analytics.newTracker(R.xml.app_tracker);
					}else if (trackerId == TrackerType.GLOBAL_TRACKER) {
						t = analytics.newTracker(R.xml.global_tracker);
					} else {
						t = analytics.newTracker(R.xml.ecommerce_tracker);
					}
					trackers.put(trackerId, t);
			}
			
			return trackers.get(trackerId);
		}else{
			if (!trackers.containsKey(trackerId)) {
	              GoogleAnalytics analytics = GoogleAnalytics.getInstance(AppData.application);
	              Tracker t = null;
	                  
	                  if (trackerId == TrackerType.APP_TRACKER) {
	                      t = analytics.newTracker(R.xml.app_tracker_test);
	                      
	                  }else if (trackerId == TrackerType.GLOBAL_TRACKER) {
	                      t = analytics.newTracker(R.xml.global_tracker_test);
	                  } else {
	                      t = analytics.newTracker(R.xml.ecommerce_tracker_test);
	                  }
	                  trackers.put(trackerId, t);
	          }
			
			return trackers.get(trackerId);
		}
	}
	
	/**
	 * Every event goes to the APP_TRACKER. It is logged before it is sent.
	 */
	public static void sendEvent(final String category, final String action, final String label, final long value) {
		Tracker tracker = getTracker(TrackerType.APP_TRACKER);
		
		Logger.log("", "sendEvent="+category+";"+action+";"+label+";"+value);
		
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value);

		tracker.send(builder.build());
	}

	/**
	 * Call it with reportActivityStop on the same activity, so start and stop are reported in
	 * pairs.
	 */
	public static void reportActivityStart(final Activity activity) {
	    // Fetches the GoogleAnalytics instance through the activity on each call, not through
	    // AppData.application as getTracker does.
	    GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
	    Logger.log("", "activityStart="+activity);
	}

	public static void reportActivityStop(final Activity activity) {
	    GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	    Logger.log("", "activityStop="+activity);
	}

}
