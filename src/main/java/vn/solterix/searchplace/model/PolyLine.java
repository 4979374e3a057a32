/*
 * A step's polyline, kept exactly as the answer gives it, still encoded.
 */
package vn.solterix.searchplace.model;

/**
 * A step's encoded polyline.
 */
public class PolyLine {
	private String points;

	public String getPoints() {
		return points;
	}
}
