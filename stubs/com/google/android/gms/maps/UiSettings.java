// Stand-in for Google Play Services' UiSettings: the map's on-screen controls, of which only
// the zoom controls switch is kept.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
