// Stand-in for Google Play Services' LocationRequest: the accuracy and intervals asked for. The
// LocationClient stand-in answers once whatever they are, so none is kept.
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	/**
	 * Any value is taken here, unlike Play Services' LocationRequest, which throws
	 * IllegalArgumentException for an unknown priority or a negative interval.
	 */
	public LocationRequest setPriority(int priority) {
		return this;
	}

	public LocationRequest setInterval(long millis) {
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		return this;
	}
}
