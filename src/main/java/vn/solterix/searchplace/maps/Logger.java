/*
 * A String tag is used as given, and any other tag by its class's simple name; a null tag throws
 * NullPointerException at getClass.
 */
package vn.solterix.searchplace.maps;

import android.util.Log;

/**
 * Writes a debug line to the Android log, tagged with the caller's class or its given tag.
 */
public class Logger {
	public static void log(Object tag, String message) {
		String name = tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
		Log.d("SearchPlace " + name, message);
	}
}
