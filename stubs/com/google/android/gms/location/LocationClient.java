// Stand-in for Google Play Services' LocationClient: connects at once, and answers a location
// request once with the device's last known GPS position from Android's LocationManager (none
// when there is no fix). Both answers are posted to the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private boolean connecting;
	private boolean connected;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
	}

	public void connect() {
		if (connecting || connected) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {

			@Override
			public void run() {
				// A disconnect before this runs cancels the connection.
				if (!connecting) {
					return;
				}
				connecting = false;
				connected = true;
				connectionCallbacks.onConnected(null);
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/**
	 * Drops the pending connection and all location requests, without calling onDisconnected.
	 */
	public void disconnect() {
		connecting = false;
		connected = false;
		listeners.clear();
	}

	/**
	 * The request's interval is ignored, and unlike Google's LocationClient, which throws
	 * IllegalStateException when not connected, this stub accepts requests before connect.
	 */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (lastKnown == null) {
			return;
		}
		// A copy, so a listener that changes it does not change the device's position.
		final Location location = new Location(lastKnown);
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listeners.contains(listener)) {
					listener.onLocationChanged(location);
				}
			}
		});
	}

	public void removeLocationUpdates(LocationListener listener) {
		listeners.remove(listener);
	}
}
