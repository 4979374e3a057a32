/*
 * Sets up process-wide state when the app starts: the build flags go into AppConfig first, then
 * AppData receives the inflater, the application itself, Gson, a JSON parser, a Handler and an
 * empty place list. The filters' titles read strings through AppData.application, so they depend
 * on this having run. After that it starts the app tracker, sets up debug logging and listens for
 * connectivity changes for the app's lifetime.
 */
package vn.solterix.searchplacedn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.LayoutInflater;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import vn.solterix.searchplace.maps.AnalyticsTracker;
import vn.solterix.searchplace.maps.AppConfig;
import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplace.maps.DebugUtils;
import vn.solterix.searchplace.model.CallBack;

public class Application extends android.app.Application {

	@Override
	public void onCreate() {
		super.onCreate();
		applyBuildFlags();

		AppData.inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		AppData.application = this;
		AppData.gson = new Gson();
		AppData.jsonParser = new JsonParser();
		// The Handler binds to the thread that runs onCreate, which is the main thread.
		AppData.handler = new Handler();
		AppData.places = new ArrayList<>();

		AnalyticsTracker.getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);

		DebugUtils.setup();

		// The ad screens register retry callbacks in AppData.callBacks; each connectivity change
		// hands them whether the network is connected.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				// A missing active network counts as disconnected.
				boolean connected = network != null && network.isConnected();
				// The loop runs over a copy, so a callback may add or remove entries in
				// AppData.callBacks without breaking the iteration.
				for (CallBack callBack : new ArrayList<CallBack>(AppData.callBacks)) {
					callBack.setObj(connected);
					callBack.callBack();
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Maps AppConfig.buildType to the feature, debug and ad flags, and a build type that matches
	 * none of the three branches leaves the flags as they were. The two non-release builds differ
	 * only in isDebug.
	 */
	private void applyBuildFlags() {
		if (AppConfig.buildType == AppConfig.BuildType.BUILD_ECLIPSE) {
			AppConfig.featureOne = true;
			AppConfig.isDebug = true;
			AppConfig.featureThree = true;
			AppConfig.featureFour = true;		
			AppConfig.guideFeature = false;			
			AppConfig.bannerAdEnabled = true;	
			AppConfig.startAppAdEnabled = true;
			
		} else if (AppConfig.buildType == AppConfig.BuildType.BUILD_EXPORT_LOCAL) {
			AppConfig.featureOne = true;
			AppConfig.isDebug = false;
			AppConfig.featureThree = true;
			AppConfig.featureFour = true;		
			AppConfig.guideFeature = false;			
			AppConfig.bannerAdEnabled = true;	
			AppConfig.startAppAdEnabled = true;
			
		} else if (AppConfig.buildType == AppConfig.BuildType.BUILD_EXPORT_RELEASE) {
			// Release turns off features one, three and four and the debug log, and turns the guide
			// feature on. Both kinds of ad stay on in every build.
			AppConfig.featureOne = false;
			AppConfig.isDebug = false;
			AppConfig.featureThree = false;
			AppConfig.featureFour = false;		
			AppConfig.guideFeature = true;
			
			AppConfig.bannerAdEnabled = true;	
			AppConfig.startAppAdEnabled = true;
		} 
	}
	
}
