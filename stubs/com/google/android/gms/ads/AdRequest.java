// Stand-in for Google Play Services' AdRequest: an empty request, and the error code the
// AdView stand-in reports.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
