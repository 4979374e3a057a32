// Stand-in for Google Play Services' BitmapDescriptorFactory: makes marker icons from drawable
// resources.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	/**
	 * The resource id is ignored, and no maps initialization is needed first, unlike Play
	 * Services, which throws when maps are not initialized.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
