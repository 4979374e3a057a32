/*
 * Logging goes through the enabled flag, which stays false until setup runs, so lines logged
 * before that are dropped. The other helpers format the shared search field and list rows.
 */
package vn.solterix.searchplace.maps;

import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

/**
 * Debug logging, on only in builds with AppConfig.isDebug, and the small text helpers the
 * screens share.
 */
public class DebugUtils {
	private static final String TAG = "SearchPlace";
	private static boolean enabled;

	/** Reads the build's debug flag; Application calls it after applying the flags. */
	public static void setup() {
		enabled = AppConfig.isDebug;
	}

	public static void log(String message) {
		if (enabled) {
			Log.w(TAG, message);
		}
	}

	public static void logException(Exception e) {
		if (enabled) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/** A search field: one line of text. */
	public static void initEditText(EditText editText) {
		editText.setSingleLine(true);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
	}

	/** A list row: the place's name with its address on the next line. */
	public static String formatPlace(String name, String address) {
		// For example, the name Quán Mỹ with the address Quán Mỹ street gives those two texts
		// joined by one newline; string concatenation writes a null part as the text null.
		return name + "\n" + address;
	}

	/** A list row with one more line, such as the distance. */
	public static String formatPlace(String name, String address, String extra) {
		// Appends extra after a second newline, so the row has three lines.
		return formatPlace(name, address) + "\n" + extra;
	}
}
