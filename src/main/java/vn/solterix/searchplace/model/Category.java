/*
 * The category's name and its list of sub-categories; nameForSeach stays null until the loader
 * sets it.
 */
package vn.solterix.searchplace.model;

import java.util.ArrayList;

/**
 * A category of places as read from category.txt. nameForSeach is the search key the loader
 * builds.
 */
public class Category {
	private String name;
	private ArrayList<CategorySub> listCategorySub = new ArrayList<CategorySub>();
	private String nameForSeach;

	public String getName() {
		return name;
	}

	public ArrayList<CategorySub> getListCategorySub() {
		return listCategorySub;
	}

	public String getNameForSeach() {
		return nameForSeach;
	}

	public void setNameForSeach(String nameForSeach) {
		this.nameForSeach = nameForSeach;
	}
}
