/*
 * A province and its districts; listDistrict is created empty, so it is never null on a new
 * object.
 */
package vn.solterix.searchplace.model;

import java.util.ArrayList;

/**
 * A province of province.txt with its districts.
 */
public class Province {
	private String idProvince;
	private String name;
	private ArrayList<District> listDistrict = new ArrayList<District>();

	public String getIdProvince() {
		return idProvince;
	}

	public ArrayList<District> getListDistrict() {
		return listDistrict;
	}
}
