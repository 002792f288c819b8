package com.dorneza.app.web;

import android.location.Location;

import com.dorneza.app.db.tables.TableGoogleData;
import com.google.android.gms.maps.model.LatLng;

/**
 * The app's requests to its server and to the places source.
 */
public interface Requestable {

	/** The earthquake list. */
	public Result<String> getWeather();

	/** The alerts near the location that match this device's saved settings. */
	public Result<String> getAlerts(Location location);

	/** Places of the type near the point. */
	public Result<String> getGoogleData(LatLng location, TableGoogleData.DataType type);

	/** Saves the device's location; the answer carries its DeviceId. */
	public Result<String> saveLocation(Location location);

	/** Saves the settings (magnitude, distance, push notifications). */
	public Result<String> savePrefs();
}
