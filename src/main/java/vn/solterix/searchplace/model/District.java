/*
 * A district name, read with its province; it has no setter.
 */
package vn.solterix.searchplace.model;

public class District {
	private String name;

	public String getName() {
		return name;
	}
}
