// Stand-in for Google Play Services' BitmapDescriptor: a marker icon, kept as its drawable
// resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
