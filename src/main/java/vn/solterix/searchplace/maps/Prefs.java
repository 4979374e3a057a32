/*
 * Every accessor opens the same private preferences file by name, so a value one screen writes is
 * seen by all; writes use commit, which stores the value before returning. readAsset needs
 * AppData.application, and saveFavorites and saveMyLocation need AppData.gson, both set at
 * start-up.
 */
package vn.solterix.searchplace.maps;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import vn.solterix.searchplace.model.Place;

/**
 * The app's stored settings, favourites and last location, and its shipped data files.
 */
public class Prefs {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("searchplace", Context.MODE_PRIVATE);
	}

	/** The stored text under key, or "" when there is none. */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static float getFloat(Context context, String key, float defaultValue) {
		return prefs(context).getFloat(key, defaultValue);
	}

	public static void putFloat(Context context, String key, float value) {
		prefs(context).edit().putFloat(key, value).commit();
	}

	public static void saveFavorites(Context context, ArrayList<Place> places) {
		// The whole list is written as one JSON string that replaces the last one; Place has no
		// transient fields, so favorite and distance are stored too.
		prefs(context).edit().putString("favorite", AppData.gson.toJson(places)).commit();
	}

	public static void saveMyLocation(Context context, Place place) {
		prefs(context).edit().putString("myLocation", AppData.gson.toJson(place)).commit();
	}

	/** The text of the asset file name, read as UTF-8. */
	public static String readAsset(String name) {
		try {
			InputStream in = AppData.application.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the file, which ends the loop; a 20000-byte file comes
			// in as 8192, 8192 and 3616 bytes.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Decoding once, after all bytes are read, keeps a multi-byte character whole when it
			// is split across two reads.
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException("missing data file " + name, e);
		}
	}
}
