/*
 * Typed views over TabPagerAdapter's holders. The casts in getPage and getPages hold because the
 * constructor accepts only DataHolder<GuideOverlay> lists.
 */
package vn.solterix.searchplace.adapter;

import java.util.List;

import vn.solterix.searchplacedn.GuideOverlay;

/**
 * The typed form of TabPagerAdapter that the place screen uses.
 */
public class PlacePagerAdapter extends TabPagerAdapter {
	public PlacePagerAdapter(List<DataHolder<GuideOverlay>> pages) {
		super(pages);
	}

	@SuppressWarnings("unchecked")
	public DataHolder<GuideOverlay> getPage(int position) {
		return getHolder(position);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<DataHolder<GuideOverlay>> getPages() {
		// Returns the list given to the constructor itself, not a copy.
		return (List) getHolders();
	}
}
