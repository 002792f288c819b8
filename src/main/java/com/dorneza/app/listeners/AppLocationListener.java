/*
 * Callbacks for a location lookup: before it starts, on failure, on a new fix, and to silence UI
 * reactions.
 */
package com.dorneza.app.listeners;

import android.location.Location;

import com.dorneza.app.web.ResultReason;

public interface AppLocationListener {
	public void onBeforeDetermineLocation();

	public void onError(ResultReason locationError);

	public void onLocationChanged(Location location);

	public void lockUI();
}
