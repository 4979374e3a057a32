package vn.solterix.searchplace.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.solterix.searchplace.maps.AppData;
import vn.solterix.searchplace.model.CategorySub;
import vn.solterix.searchplace.model.Place;
import vn.solterix.searchplacedn.R;

/**
 * Base list adapter that draws every item with image_text_adapter. Subclasses supply the row text
 * through getLabel.
 */
public abstract class TextListAdapter<T> extends BaseAdapter {
	private Context context = AppData.application;
	private List<T> items;

	public TextListAdapter() {

		this.items = new ArrayList<T>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Layout params are set on every call, so a recycled row takes the height of its new item.
		if (convertView == null) {

			view = AppData.inflater.inflate(R.layout.image_text_adapter, null);
		}
		AbsListView.LayoutParams wrapParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (getItem(position) instanceof CategorySub) {
			AbsListView.LayoutParams size48Params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) context
							.getResources().getDimension(R.dimen.size48));
			view.setLayoutParams(size48Params);
		} else {
			view.setLayoutParams(wrapParams);
		}

		ImageView img = (ImageView) view
				.findViewById(R.id.image_text_adapter_image);
		// Reset to a shown star_off first, since a recycled row may still show the star of an
		// earlier item, or hide the image as a category row does.
		img.setBackgroundResource(R.drawable.star_off);
		img.setVisibility(View.VISIBLE);
		if (getItem(position) instanceof Place) {
			Place place = (Place) getItem(position);
			// The first entry with an equal address and name copies its favorite flag onto the
			// shown place. Only that match can switch the star on.
			for (Place favorite : AppData.favoritePlaces) {
				if (favorite.getAddress().equals(place.getAddress())) {
					if (favorite.getNamePlace().equals(place.getNamePlace())) {
						place.setFavorite(favorite.isFavorite());
						if (favorite.isFavorite()) {
							img.setBackgroundResource(R.drawable.star_on);
						}
						break;
					}
				}
			}
		} else {
			if (getItem(position) instanceof CategorySub) {
				img.setVisibility(View.GONE);
			}
		}

		TextView textView = (TextView) view
				.findViewById(R.id.image_text_adapter_text);
		textView.setText(getLabel(items.get(position)));
		onBindText(textView, items.get(position));

		return view;
	}

	/**
	 * Must return the label of the particular item
	 * 
	 * @param value
	 * @return the label
	 */
	public abstract String getLabel(T value);

	/**
	 * Binds the text view and modifies it if required
	 */
	protected void onBindText(TextView view, T item) {

	}

	/**
	 * Sets the items.
	 * 
	 * @param items
	 */
	public void setItems(List<T> items) {
		// The list is held by reference, not copied. Later edits to it need another
		// notifyDataSetChanged.
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Returns the items.
	 * 
	 * @return items
	 */
	public List<T> getItems() {
		return items;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	public int getCount() {
		return items.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) {
		return items.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public long getItemId(int position) {
		// Ids are positions, so an id names a different item after setItems.
		return position;
	}

}
