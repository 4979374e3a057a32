/*
 * Pages are the holders' model views, added to the pager's container when the pager asks and
 * removed when it drops them; page titles are the labels. The list is kept by reference, so
 * getHolders returns the caller's own list.
 */
package vn.solterix.searchplace.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over the holders: each holder's model view is a page and its label the page title.
 */
public class TabPagerAdapter extends PagerAdapter {
	private List<DataHolder> holders;

	@SuppressWarnings("unchecked")
	public TabPagerAdapter(List<? extends DataHolder> holders) {
		this.holders = (List<DataHolder>) holders;
	}

	public DataHolder getHolder(int position) {
		return holders.get(position);
	}

	public List<DataHolder> getHolders() {
		return holders;
	}

	@Override
	public int getCount() {
		return holders.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return holders.get(position).getLabel();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// addView rejects a view that already has a parent, so the model view must be detached
		// before its page is built again; destroyItem does that.
		View page = holders.get(position).getModel().getView();
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the view itself, so identity is the whole test.
		return view == object;
	}
}
