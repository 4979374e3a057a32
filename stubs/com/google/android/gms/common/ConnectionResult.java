// Stand-in for Google Play Services' ConnectionResult: the reason a client failed to connect.
// The LocationClient stand-in always connects, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {

	private ConnectionResult() {
	}
}
