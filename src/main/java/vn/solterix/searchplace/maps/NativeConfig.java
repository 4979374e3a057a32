/*
 * a and b return their argument unchanged, null included, so passing stored or shipped text
 * through them leaves it as it was.
 */
package vn.solterix.searchplace.maps;

/**
 * The app once hid its data files and stored favourites behind a key index from native code
 * (MainActivity.getFooIndex). No decoder is written for it: the data shipped with the app, and what
 * Prefs stores, is plain JSON, so a and b hand the text on unchanged.
 */
public class NativeConfig {
	public static int fooIndex;

	public static String a(String data) {
		return data;
	}

	public static String b(String data) {
		return data;
	}
}
