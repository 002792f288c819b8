/*
 * Copies the provider, coordinates, accuracy and time of an android Location into a plain holder,
 * so later changes to that Location do not reach it.
 */
package com.dorneza.app.domain;

import android.location.Location;

public class MyLocation {
	private double lat, lng;
	private float accurate;
	private long time;
	private String provider;
	
	public MyLocation() {
		
	}
	
	public MyLocation(Location location) {
		// A null Location leaves every field at its default: 0.0 coordinates, 0 accuracy, 0 time
		// and a null provider. The getters return these like any real fix.
		if (location != null) {
			this.provider = location.getProvider();
			this.lat = location.getLatitude();
			this.lng = location.getLongitude();
			this.accurate = location.getAccuracy();
			this.time = location.getTime();
		}
	}

	public double getLongitude() {
		return lng;
	}

	public double getLatitude() {
		return lat;
	}

	public String getProvider() {
		return provider;
	}

	public float getAccurate() {
		return this.accurate;
	}

	public long getTime() {
		return this.time;
	}

	@Override
	public String toString() {
		return "MyLocation [lat=" + lat + ", lng=" + lng + ", accurate=" + accurate + ", time=" + time + ", provider="
				+ provider + "]";
	}
}
