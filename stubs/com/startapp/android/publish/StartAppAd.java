// Stand-in for StartApp's StartAppAd: the ad service is not rebuilt, so the interstitial is
// never loaded or shown.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void showAd() {
	}

	public void loadAd() {
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
