package vn.solterix.searchplace.adapter;

import vn.solterix.searchplacedn.GuideOverlay;

/**
 * Pairs a GuideOverlay model with its display label. Both stay null until set.
 */
public class DataHolder {
	private GuideOverlay model;
	private String label;

	public GuideOverlay getModel() {
		return model;
	}

	public void setModel(GuideOverlay model) {
		this.model = model;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
