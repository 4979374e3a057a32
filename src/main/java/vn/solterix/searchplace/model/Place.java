/*
 * Plain data read and written through getters. Each of the four ForSearch getters recomputes its
 * key on every call instead of caching it.
 */
package vn.solterix.searchplace.model;

import vn.solterix.searchplace.maps.TextNormalizer;

/**
 * One place of a sub-category file. Coordinates are kept as strings, as in the data; the
 * ...ForSearch getters give the accent-free lower-case forms that the filters compare.
 */
public class Place {
	private String namePlace;
	private String address;
	private String phoneNumber;
	private String lat;
	private String log;
	private String street;
	private String ward;
	private String district;
	private String cateSubIdEng;
	/**
	 * Not transient, so it is stored in the favourites JSON along with distance.
	 */
	private boolean favorite;
	private double distance;

	public String getNamePlace() {
		return namePlace;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getCateSubIdEng() {
		return cateSubIdEng;
	}

	public void setCateSubIdEng(String cateSubIdEng) {
		this.cateSubIdEng = cateSubIdEng;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getNamePlaceForSearch() {
		// For example, Quán Mỹ gives quan my. The field must not be null, because
		// Normalizer.normalize throws on null; the same holds for street, ward and district below.
		return TextNormalizer.removeAccents(namePlace).toLowerCase();
	}

	public String getStreetPlaceForSearch() {
		return TextNormalizer.removeAccents(street).toLowerCase();
	}

	public String getWardPlaceForSearch() {
		return TextNormalizer.removeAccents(ward).toLowerCase();
	}

	public String getDistrictForSearch() {
		return TextNormalizer.removeAccents(district).toLowerCase();
	}
}
