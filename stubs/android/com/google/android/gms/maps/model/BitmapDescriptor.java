/*
 * Stand-in for the Google Maps Android API (a renderer; not rebuilt): see GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	/** the drawable resource the marker shows */
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
