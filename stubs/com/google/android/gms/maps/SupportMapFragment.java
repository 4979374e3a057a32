// Stand-in for Google Play Services' SupportMapFragment: a support Fragment holding a
// GoogleMap stand-in. Its view lists each marker as a tappable TextView (its title, tagged with
// the Marker) that goes through GoogleMap.clickMarker; a tap elsewhere is a map tap at the
// camera target. A run can set servicesMissing: getMap then answers null, as on a device without
// map services.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {

	public static boolean servicesMissing;
	private final GoogleMap map = new GoogleMap();
	private LinearLayout markerViews;

	public SupportMapFragment() {
		map.onMarkersChanged = new Runnable() {

			@Override
			public void run() {
				showMarkers();
			}
		};
	}

	public GoogleMap getMap() {
		// This answers the map even before onCreateView, unlike Play Services' getMap, which gives
		// null until the fragment's view is ready.
		return servicesMissing ? null : map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(getActivity());
		frame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				map.clickMap(map.getCameraPosition().target);
			}
		});
		markerViews = new LinearLayout(getActivity());
		markerViews.setOrientation(LinearLayout.VERTICAL);
		frame.addView(markerViews);
		showMarkers();
		return frame;
	}

	@Override
	public void onDestroyView() {
		markerViews = null;
		super.onDestroyView();
	}

	private void showMarkers() {
		if (markerViews == null) {
			return;
		}
		markerViews.removeAllViews();
		for (final Marker marker : map.getMarkers()) {
			TextView markerView = new TextView(getActivity());
			markerView.setText(marker.getTitle());
			markerView.setTag(marker);
			markerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					map.clickMarker(marker);
				}
			});
			markerViews.addView(markerView);
		}
	}
}
