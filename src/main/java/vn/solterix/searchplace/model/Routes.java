/*
 * A route's legs in order; the list starts empty rather than null.
 */
package vn.solterix.searchplace.model;

import java.util.ArrayList;

/**
 * One route of a directions answer, named as in its JSON.
 */
public class Routes {
	private ArrayList<Legs> legs = new ArrayList<Legs>();

	public ArrayList<Legs> getLegs() {
		return legs;
	}
}
