/*
 * Stand-in for the Google Maps Android API (a renderer; not rebuilt): see GoogleMap.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {

	boolean zOrderOnTop;

	public GoogleMapOptions zOrderOnTop(boolean zOrderOnTop) {
		this.zOrderOnTop = zOrderOnTop;
		return this;
	}
}
