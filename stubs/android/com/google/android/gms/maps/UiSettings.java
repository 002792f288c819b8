/*
 * Stand-in for the Google Maps Android API (a renderer; not rebuilt): see GoogleMap.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	/**
	 * Only stored; no compass or button appears.
	 */
	boolean myLocationButtonEnabled = true;
	boolean compassEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
