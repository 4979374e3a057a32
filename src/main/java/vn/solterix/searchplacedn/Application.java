package vn.solterix.searchplacedn;

import android.os.Handler;
import android.view.LayoutInflater;

import com.google.a.e;
import com.google.a.n;

import java.util.ArrayList;

import vn.solterix.searchplace.maps.AnalyticsTracker;
import vn.solterix.searchplace.maps.AppConfig;
import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplace.maps.DebugUtils;

public class Application extends android.app.Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first so the feature flags are set before anything below reads AppConfig. A build
		// type outside these three leaves the flags at their defaults.
		applyBuildFlags();

		AppData.layoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Must be set before any criterion's getTitle() is called, since they resolve strings
		// through it.
		AppData.application = this;
		AppData.gson = new e();
		AppData.jsonParser = new n();
		AppData.handler = new Handler();
		// The shared place list starts empty in each process.
		AppData.places = new ArrayList<>();

		AnalyticsTracker.getTracker(AnalyticsTracker.TrackerType.APP_TRACKER);

		DebugUtils.setup();

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	private void applyBuildFlags() {
		if (AppConfig.buildType == AppConfig.BuildType.BUILD_ECLIPSE) {
			AppConfig.featureOne = true;
			AppConfig.featureTwo = true;
			AppConfig.featureThree = true;
			AppConfig.featureFour = true;		
			AppConfig.featureSix = false;			
			AppConfig.featureFive = true;	
			AppConfig.featureSeven = true;
			
		} else if (AppConfig.buildType == AppConfig.BuildType.BUILD_EXPORT_LOCAL) {
			AppConfig.featureOne = true;
			AppConfig.featureTwo = false;
			AppConfig.featureThree = true;
			AppConfig.featureFour = true;		
			AppConfig.featureSix = false;			
			AppConfig.featureFive = true;	
			AppConfig.featureSeven = true;
			
		} else if (AppConfig.buildType == AppConfig.BuildType.BUILD_EXPORT_RELEASE) {
			// Release turns off features one to four and turns feature six on. Five and seven stay
			// on in every build.
			AppConfig.featureOne = false;
			AppConfig.featureTwo = false;
			AppConfig.featureThree = false;
			AppConfig.featureFour = false;		
			AppConfig.featureSix = true;
			
			AppConfig.featureFive = true;	
			AppConfig.featureSeven = true;
		} 
	}
	
}
