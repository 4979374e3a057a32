/*
 * Gets the device location through a Play services LocationClient, and fetches driving directions
 * and reverse-geocoding JSON from Google Maps over HTTP. getLocation and getDirections first run
 * checkInternet. It probes a URL on the single-thread executor under a progress dialog, then
 * passes a Boolean to its callback, and those flows go on only when it is true. All state is held
 * in static fields: one location client and listener, one probe connection and one HttpGet. So
 * abortRequest and disconnectConnection act on whichever request set them last. initHttpClient
 * must run before getDirections or getPlaceInfo, because httpClient starts null.
 */
package vn.solterix.searchplace.maps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import vn.solterix.searchplace.model.CallBack;
import vn.solterix.searchplacedn.DialogHelper;
import vn.solterix.searchplacedn.R;

public class MapHelper {
	/**
	 * A single worker thread serialises internet probes, direction requests and geocode requests,
	 * so a slow request delays the next one.
	 */
	private static Executor executor	= Executors.newFixedThreadPool(1);

	// ------HTTP cient-----------------------
	private static DefaultHttpClient httpClient;
	/**
	 * Holds only the latest probe connection. disconnectConnection closes it and clears it.
	 */
	private static HttpURLConnection connection;

	/**
	 * Overwritten by each direction or geocode request. abortRequest cancels whichever one was
	 * stored last.
	 */
	private static HttpGet httpGet;

	/**
	 * Sets both the socket read timeout and the connect timeout to 5000 ms. The client is replaced
	 * on each call.
	 */
	public static void initHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		httpClient = new DefaultHttpClient(httpParameters);
	}

	private static LocationClient locationClient;
	private static LocationListener locationListener;

	/**
	 * Only builds the client; connectLocationClient must be called to start connecting. On
	 * disconnect or connection failure it disconnects the client and shows an alert whose button
	 * does nothing. On connect it shows a toast on the UI thread and then runs callBack.
	 */
	private static void createLocationClient(final Activity activity, final CallBack callBack) {
		locationClient = new LocationClient(activity, new GooglePlayServicesClient.ConnectionCallbacks() {
			@Override
			public void onDisconnected() {
				disconnectLocation();
				DialogHelper.showAlertDialog(activity, activity.getString(R.string.error), activity.getString(R.string.gps_disconnted), new CallBack(activity) {
					@Override
					protected void call() {
					}
				});
			}

			@Override
			public void onConnected(Bundle bundle) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
				      Toast.makeText(activity, activity.getString(R.string.gps_connected), Toast.LENGTH_LONG).show();
					}
				});
				callBack.callBackWithThreadUI();
			}
		}, new GooglePlayServicesClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult connectionResult) {
				disconnectLocation();
				DialogHelper.showAlertDialog(activity, activity.getString(R.string.error), activity.getString(R.string.gps_connected_failed), new CallBack(activity) {
					@Override
					protected void call() {
					}
				});
			}
		});
	}

	/**
	 * Does nothing until createLocationClient has run.
	 */
	private static void connectLocationClient() {
		if (locationClient != null) {
			locationClient.connect();
		}
	}

	/**
	 * When the probe succeeds and the GPS provider is on, this asks for high-accuracy updates
	 * every 5000 ms, at fastest every 1000 ms. Three cases follow. A missing client is created and
	 * connected, and its connect callback requests the updates. A connected client requests them
	 * at once. A client still connecting is left alone. If the probe fails, nothing further
	 * happens here.
	 */
	public static void getLocation(final Activity activity, final CallBack callBack) {
		MapHelper.checkInternet(activity, "http://www.google.com","google",30000,new CallBack(activity) {
			@Override
			protected void call() {
				boolean isInternetConnected = (Boolean) getObj();
				if (isInternetConnected) {
					LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						final LocationRequest locationRequest = LocationRequest.create();
						locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
						locationRequest.setInterval(5000);
						locationRequest.setFastestInterval(1000);

						Logger.log("LocationGPSManager", "requestGetLocation");
						if (locationClient == null) {
							createLocationClient(activity, new CallBack(activity) {
								@Override
								protected void call() {
									requestLocationUpdates(activity, callBack, locationRequest);
								}
							});
							connectLocationClient();
						} else {
							if (locationClient.isConnected()) {
								requestLocationUpdates(activity, callBack, locationRequest);
							} else if (!locationClient.isConnecting() && !locationClient.isConnected()) {
								connectLocationClient();
							}
						}
					} else {
						// With GPS off, the user may open the location source settings screen. The
						// "no" button does nothing, and callBack is not invoked.
						DialogHelper.showConfirmDialog(activity,
								activity.getString(
				              R.string.error), activity.getString(
				              R.string.msg_gps_disable_and_open), activity.getString(
				              R.string.setting), activity.getString(
				              R.string.no), new CallBack(activity) {
							@Override
							public void call() {
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								activity.startActivityForResult(intent, 44);
							}
						}, new CallBack(activity) {
							@Override
							public void call() {
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Uses a one-shot listener. It dismisses the progress dialog, delivers the first fix and
	 * unregisters itself. The dialog's first callback registers for updates. Its 30000 ms timeout
	 * callback unregisters the listener if the client is still connected.
	 */
	private static void requestLocationUpdates(final Activity activity, final CallBack callBack, final LocationRequest locationRequest) {
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				DialogHelper.dismissProgressDialog();
				Logger.log("LocationGPSManager", "requestGetLocation:got gps");
				// Only in these two local build types, and only for city codes "4" and "511", is
				// the fix replaced with fixed coordinates. Any other build type or city code gets
				// the real fix.
				if (AppConfig.buildType == AppConfig.BuildType.BUILD_ECLIPSE || AppConfig.buildType == AppConfig.BuildType.BUILD_EXPORT_LOCAL) {
					if (AppConfig.cityCode.equals("4")) {//for test HN
						location.setLatitude(21.008023);
						location.setLongitude(105.841352);
					} else if (AppConfig.cityCode.equals("511")) {
						//for test DN
						location.setLatitude(16.053808);
						location.setLongitude(108.216832);
					}
				}
				callBack.setObj(location);
				callBack.callBackWithThreadUI();
				// Removal runs after callBack has been handed the location, so each request yields
				// one location.
				locationClient.removeLocationUpdates(this);
			}
		};
		Logger.log("", "requestGetGPSLocation:showing dialog getting gps");
		DialogHelper.showProgressDialog(activity, new CallBack(activity) {
			@Override
			protected void call() {
				locationClient.requestLocationUpdates(locationRequest, locationListener);
			}
		}, "", activity.getString(R.string.getting_gps), 30000, new CallBack(activity) {
			@Override
			protected void call() {
				if (locationClient.isConnected())
					locationClient.removeLocationUpdates(locationListener);
			}
		});
	}

	/**
	 * Haversine great-circle distance on a sphere of radius 6371 km, so the result is in
	 * kilometres. For (0,0) to (0,1): dLon = 0.017453, a = sin²(0.0087266) ≈ 7.615e-5, c ≈
	 * 0.017453, giving about 111.19 km.
	 */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double radius = 6371.0;
		double dLat = toRadians(lat2 - lat1);
		double dLon = toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
				Math.cos(toRadians(lat1)) *
				Math.cos(toRadians(lat2)) *
				Math.sin(dLon / 2) *
				Math.sin(dLon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return radius * c;
	}

	/**
	 * Converts degrees to radians; for example, 180 gives π.
	 */
	private static double toRadians(double input) {
		return Math.PI / 180.0 * input;
	}

	/**
	 * Sends the Directions API response body to callBack as a String. On IOException or a dialog
	 * timeout, callBack gets "-9876" instead, so callers must check for it before parsing JSON. A
	 * non-200 status closes the progress dialog, shows an alert and does not invoke callBack.
	 */
	public static void getDirections(final Activity activity, final double originLat, final double originLng, final double destLat, final double destLng, final CallBack callBack) {
		MapHelper.checkInternet(activity, "http://www.google.com","google",30000,new CallBack(activity) {
			@Override
			protected void call() {
				boolean isInternetConnected = (Boolean) getObj();
				if (isInternetConnected) {
					// The request runs on the executor under a "directing" progress dialog with a
					// 30000 ms timeout.
					DialogHelper.showProgressDialog(activity, new CallBack(activity) {
						@Override
						protected void call() {
							executor.execute(new Runnable() {
								@Override
								public void run() {
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									// Coordinates are joined as "lat,lng" and then form-encoded,
									// so 16.05,108.21 becomes "16.05%2C108.21". Travel mode, units
									// and language are fixed.
									params.add(new BasicNameValuePair("origin", originLat + "," + originLng));
									params.add(new BasicNameValuePair("destination", destLat + "," + destLng));
									params.add(new BasicNameValuePair("sensor", "true"));
									params.add(new BasicNameValuePair("units", "metric"));
									params.add(new BasicNameValuePair("mode", "driving"));
									params.add(new BasicNameValuePair("language", "vi"));
									String paramString = URLEncodedUtils.format(params, "utf-8");
									String directionUrl = "http://maps.googleapis.com/maps/api/directions/json?" + paramString;
									// Stored in the shared field so the dialog's timeout callback
									// can abort it through abortRequest.
									httpGet = new HttpGet(directionUrl);
									Logger.log(this, "getDirection:url=" + directionUrl);
									HttpResponse responseGet;
									try {
										responseGet = httpClient.execute(httpGet);
										int code = responseGet.getStatusLine().getStatusCode();
										if (code != HttpURLConnection.HTTP_OK) {
											abortRequest();
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													DialogHelper.dismissProgressDialog();
													DialogHelper.showAlertDialog(activity, activity.getString(R.string.error), activity.getString(R.string.msg_error_directing1), new CallBack(activity) {
														@Override
														protected void call() {
														}
													});
												}
											});
										} else {
											HttpEntity resEntityGet = responseGet.getEntity();
											// The "\\A" delimiter makes the whole body one token.
											// An empty body has no token and yields "".
											Scanner scanner = new Scanner(resEntityGet.getContent()).useDelimiter("\\A");
											callBack.setObj(scanner.hasNext() ? scanner.next() : "");
											DialogHelper.dismissProgressDialogOnUiThread(activity);

											// On success, callBack runs on the executor thread. On
											// the IOException path it runs on the UI thread.
											callBack.callBack();
										}
									} catch (IOException e) {
										DebugUtils.logException(e);
										abortRequest();
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												DialogHelper.dismissProgressDialog();
												DialogHelper.showAlertDialog(activity, activity.getString(R.string.error), activity.getString(R.string.msg_error_directing), new CallBack(activity) {
													@Override
													protected void call() {
													}
												});
												callBack.setObj("-9876");
												callBack.callBack();
											}
										});
									}
								}
							});
						}
					}, "", activity.getString(R.string.directing), 30000, new CallBack(activity) {
						@Override
						protected void call() {
							// After a timeout, abortRequest cancels only the most recently stored
							// HttpGet before callBack gets the error marker.
							abortRequest();
							DialogHelper.showAlertDialog(activity, activity.getString(R.string.error), activity.getString(R.string.directing), new CallBack(activity) {
								@Override
								protected void call() {
								}
							});
							callBack.setObj("-9876");
							callBack.callBackWithThreadUI();
						}
					});
				}
			}
		});
	}


	public static void checkInternet(final Activity activity, final String url,final String host, final int timeout, final CallBack callBack){
		DialogHelper.showProgressDialog(activity, new CallBack(activity) {
			@Override
			public void call() {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						//check internet connection
						try {
							URLConnection urlConnection = new URL(url).openConnection();
							urlConnection.setConnectTimeout(timeout);
							connection = (HttpURLConnection)urlConnection;
							boolean checkInternet = false;
							// A non-200 status or a foreign host shows a settings prompt, and
							// callBack is still invoked with false.
							if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
								if(connection.getURL().getHost().contains(host)){
									checkInternet = true;
								}else{
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											DialogHelper.showConfirmDialog(activity, activity.getString(R.string.error),
													activity.getString(R.string.msg_internet_nook_and_setting1),
													activity.getString(R.string.setting), activity.getString(R.string.no),new CallBack(activity) {
														@Override
														protected void call() {
															openSettings(activity);
														}
													},new CallBack(activity) {
														@Override
														protected void call() {
														}
													});
											
										}
									});
								}
							}else{
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DialogHelper.showConfirmDialog(activity, activity.getString(R.string.error),
												activity.getString(R.string.msg_internet_nook_and_setting2),
												activity.getString(R.string.setting), activity.getString(R.string.no),new CallBack(activity) {
											@Override
											protected void call() {
												openSettings(activity);
											}
										},new CallBack(activity) {
											@Override
											protected void call() {
											}
										});
									}
								});
							}
							callBack.setObj(checkInternet);
							// The connection is closed before the result is posted. callBack runs
							// on the UI thread after the dialog is dismissed.
							disconnectConnection();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogHelper.dismissProgressDialog();
									callBack.callBack();
								}
							});
						} catch (Exception e) {
							// Any exception, including a malformed URL or a timeout, results in
							// false.
							DebugUtils.logException(e);
							disconnectConnection();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogHelper.dismissProgressDialog();
									DialogHelper.showConfirmDialog(activity,
							              activity.getString(R.string.error),
							              activity.getString(R.string.msg_internet_nook_and_setting3),
							              activity.getString(R.string.setting), activity.getString(R.string.no),
											new CallBack(activity) {
												@Override
												protected void call() {
													openSettings(activity);
												}
											},new CallBack(activity) {
												@Override
												protected void call() {
												}
											});
									callBack.setObj(false);
									callBack.callBack();
								}
							});
						}
					}
				});

			}
		}, "", activity.getString(R.string.checking_internet), timeout, new CallBack(activity) {
			// The timeout callback only prompts for settings and never invokes callBack.
			@Override
			public void call() {
				DialogHelper.showConfirmDialog(activity,
                activity.getString(R.string.error),
                activity.getString(R.string.msg_internet_nook_and_setting),
                activity.getString(R.string.setting), activity.getString(R.string.no),
						new CallBack(activity) {
							@Override
							protected void call() {
								openSettings(activity);
							}
						},new CallBack(activity) {
							@Override
							protected void call() {
							}
						});
			}
		});
		
	}


	/**
	 * Reverse-geocodes a point on the executor, with no internet probe and no dialog. callBack
	 * receives the raw JSON body. On a non-200 status or an IOException it is never invoked.
	 */
	public static void getPlaceInfo(final double latitude, final double longitude, final CallBack callBack) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The point is sent as "lat,lng". For example, 21.0,105.8 is encoded as
				// "21.0%2C105.8".
				params.add(new BasicNameValuePair("latlng", latitude + "," + longitude));
				params.add(new BasicNameValuePair("language", "vi"));
				params.add(new BasicNameValuePair("sensor", "true"));
				String paramString = URLEncodedUtils.format(params, "utf-8");
				String url = "http://maps.googleapis.com/maps/api/geocode/json?" + paramString;
				httpGet = new HttpGet(url);
				HttpResponse responseGet;
				try {
					responseGet = httpClient.execute(httpGet);
					int code = responseGet.getStatusLine().getStatusCode();
					if (code != HttpURLConnection.HTTP_OK) {
						Logger.log(this, "getInfoPlaceInBackground error");
					} else {
						HttpEntity resEntityGet = responseGet.getEntity();
						Scanner scanner = new Scanner(resEntityGet.getContent()).useDelimiter("\\A");
						callBack.setObj(scanner.hasNext() ? scanner.next() : "");
						callBack.callBackWithThreadUI();
					}
				} catch (IOException e) {
					DebugUtils.logException(e);
					abortRequest();
				}
			}
		});

	}

	/**
	 * Opens the general system settings screen, not the network-specific one.
	 */
	private static void openSettings(Activity activity) {
		Intent i = new Intent(Settings.ACTION_SETTINGS);
		activity.startActivity(i);
	}

	/**
	 * Keeps the client instance, so the next getLocation reconnects the same client and its first
	 * callback.
	 */
	public static void disconnectLocation() {
		if (locationClient != null) {
			locationClient.disconnect();
		}
	}

	/**
	 * Clearing the reference makes the next getLocation build a new client with fresh callbacks.
	 */
	public static void releaseLocationClient() {
		if (locationClient != null) {
			locationClient.disconnect();
		}
		locationClient = null;
	}

	/**
	 * Can be called repeatedly, because it skips the disconnect when no connection is stored.
	 */
	public static void disconnectConnection() {
		if (connection != null) {
			connection.disconnect();
		}
		connection = null;
	}

	/**
	 * Can be called repeatedly. After it runs, the next request must store a new HttpGet before
	 * another abort can take effect.
	 */
	public static void abortRequest() {
		if (httpGet != null) {
			httpGet.abort();
		}
		httpGet = null;
	}
}
