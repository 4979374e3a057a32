// Stand-in for Google Play Services' AdListener: the ad events an AdView reports, all no-ops
// here so a listener overrides only the ones it needs.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
