/*
 * The end point of a step, as latitude and longitude.
 */
package vn.solterix.searchplace.model;

public class End_location {
	private double lat;
	private double lng;

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
