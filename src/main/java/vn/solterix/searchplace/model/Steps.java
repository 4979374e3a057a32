/*
 * Start and end give the step's two ends, and each marker pair has one entry per end. The markers
 * have setters only, while the marker options also have getters.
 */
package vn.solterix.searchplace.model;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * One step of a leg, named as in the directions JSON. The marker fields are the map's own and are
 * not read from JSON.
 */
public class Steps {
	private Start_location start_location;
	private End_location end_location;
	private PolyLine polyline;
	private String html_instructions;
	/**
	 * Transient keeps these map objects, which are not JSON data, out of both parsing and any
	 * toJson of a route.
	 */
	private transient MarkerOptions mkoStart, mkoEnd;
	private transient Marker mkStart, mkEnd;

	public Start_location getStart_location() {
		return start_location;
	}

	public End_location getEnd_location() {
		return end_location;
	}

	public PolyLine getPolyline() {
		return polyline;
	}

	public String getHtml_instructions() {
		return html_instructions;
	}

	public MarkerOptions getMkoStart() {
		return mkoStart;
	}

	public void setMkoStart(MarkerOptions mkoStart) {
		this.mkoStart = mkoStart;
	}

	public MarkerOptions getMkoEnd() {
		return mkoEnd;
	}

	public void setMkoEnd(MarkerOptions mkoEnd) {
		this.mkoEnd = mkoEnd;
	}

	public void setMkStart(Marker mkStart) {
		this.mkStart = mkStart;
	}

	public void setMkEnd(Marker mkEnd) {
		this.mkEnd = mkEnd;
	}
}
