/*
 * Static fields with no locking, read and written by any screen of the process. All but the two
 * lists stay null until code assigns them, so readers must run after Application.onCreate has set
 * the helpers.
 */
package vn.solterix.searchplace.maps;

import android.app.Application;
import android.os.Handler;
import android.view.LayoutInflater;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import vn.solterix.searchplace.model.CallBack;
import vn.solterix.searchplace.model.CategorySub;
import vn.solterix.searchplace.model.Place;
import vn.solterix.searchplace.model.Province;

/**
 * State shared by the screens of one process. Application.onCreate sets the helpers; the
 * activities hand the chosen sub-category and place to the next screen through it.
 */
public class AppData {
	public static Application application;
	public static LayoutInflater inflater;
	public static Gson gson;
	public static JsonParser jsonParser;
	public static Handler handler;
	/**
	 * Starts empty rather than null, so readers can iterate it before any favourites are loaded.
	 */
	public static ArrayList<Place> favoritePlaces = new ArrayList<Place>();
	public static Place myLocationPlace;
	public static ArrayList<Place> places;
	public static Province city;
	public static ArrayList<String> wards;
	/**
	 * The sub-category the user opened last; the main screen sets it before starting the place
	 * screen.
	 */
	public static CategorySub categorySub;
	public static Place selectedPlace;
	/** Told of every connectivity change with a Boolean: whether the network is connected. */
	public static ArrayList<CallBack> callBacks = new ArrayList<CallBack>();
}
