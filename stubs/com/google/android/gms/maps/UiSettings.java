// Stand-in for Google Play Services' UiSettings: the map's on-screen controls. The stand-in map
// shows none, so the zoom controls switch only takes the call.
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
