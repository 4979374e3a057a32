/*
 * A sub-category, linked back to the Category whose list holds it.
 */
package vn.solterix.searchplace.model;

/**
 * A sub-category. idEng and namevn come from category.txt; the loader sets the friendly name, the
 * search key and the back-reference to its category.
 */
public class CategorySub {
	private String idEng;
	private String namevn;
	private String nameFriendly;
	private String nameForSeach;
	/**
	 * Transient, so serialisers such as Gson skip it; otherwise a category and its subs would
	 * refer to each other in JSON, and the loader rebuilds the link instead.
	 */
	private transient Category category;

	public String getIdEng() {
		return idEng;
	}

	public String getNamevn() {
		return namevn;
	}

	public String getNameFriendly() {
		return nameFriendly;
	}

	public void setNameFriendly(String nameFriendly) {
		this.nameFriendly = nameFriendly;
	}

	public String getNameForSeach() {
		return nameForSeach;
	}

	public void setNameForSeach(String nameForSeach) {
		this.nameForSeach = nameForSeach;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}
}
