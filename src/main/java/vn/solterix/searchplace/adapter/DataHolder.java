/*
 * Plain mutable pair of a GuideOverlay subtype model and a text label, with no checks on either
 * value.
 */
package vn.solterix.searchplace.adapter;

import vn.solterix.searchplacedn.GuideOverlay;

public class DataHolder<T extends GuideOverlay> {
	private T model;
	private String label;

	public T getModel() {
		return model;
	}

	public void setModel(T model) {
		this.model = model;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
