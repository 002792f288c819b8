/*
 * Stand-in for the Google Maps Android API (a renderer; not rebuilt): see GoogleMap.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public static SupportMapFragment newInstance(GoogleMapOptions options) {
		// The options are ignored, unlike the real fragment, which applies them to its map.
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map = new GoogleMap(inflater.getContext());
		return map.getView();
	}

	/** The map, once the fragment's view exists; null before. */
	public final GoogleMap getMap() {
		return map;
	}
}
