// Stand-in for Google Play Services' BitmapDescriptor: a marker icon; the stand-in map draws
// none, so it keeps nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
