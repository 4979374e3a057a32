package vn.solterix.searchplace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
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

			LayoutInflater inflater = AppData.inflater;
			view = inflater.inflate(R.layout.image_text_adapter, null);
		}
		android.widget.AbsListView.LayoutParams params2 = new android.widget.AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (getItem(position) instanceof CategorySub) {
			AbsListView.LayoutParams params3 = new android.widget.AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) context
							.getResources().getDimension(R.dimen.size48));
			view.setLayoutParams(params3);
		} else {
			view.setLayoutParams(params2);
		}

		ImageView img = (ImageView) view
				.findViewById(R.id.image_text_adapter_image);
		// Reset to a shown star_off first, since a recycled row may still show the star of an
		// earlier item, or hide the image as a category row does.
		img.setBackgroundResource(R.drawable.star_off);
		img.setVisibility(View.VISIBLE);
		if (getItem(position) instanceof Place) {
			Place placeCu = (Place) getItem(position);
			// The first entry with an equal address and name copies its favorite flag onto the
			// shown place. Only that match can switch the star on.
			for (Place placea : AppData.favoritePlaces) {
				if (placea.getAddress().equals(placeCu.getAddress())) {
					if (placea.getNamePlace().equals(placeCu.getNamePlace())) {
						placeCu.setFavorite(placea.isFavorite());
						if (placea.isFavorite()) {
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

		TextView view1 = (TextView) view
				.findViewById(R.id.image_text_adapter_text);
		view1.setText(getLabel(items.get(position)));
		onBindText(view1, items.get(position));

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
