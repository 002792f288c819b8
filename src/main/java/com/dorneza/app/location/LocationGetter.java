/*
 * Finds the device's position in two ways. getLastKnownLocation picks the newest fix that is still
 * within AppConfig.TIME_LOCATION_VALID, taken from UserPrefferences or from an enabled provider.
 * getLastLocation asks the enabled providers for a live fix and reports to an AppLocationListener:
 * it registers locationUpdates with every provider and posts onTimeout on a main-looper Handler.
 * Whichever fires first calls interrupt, which clears isLooking and undoes both, so the listener
 * hears one result.
 */
package com.dorneza.app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorneza.app.AppConfig;
import com.dorneza.app.CheckUtils;
import com.dorneza.app.UserPrefferences;
import com.dorneza.app.development.Loger;
import com.dorneza.app.listeners.AppLocationListener;
import com.dorneza.app.web.ResultReason;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the device's location from the enabled providers (GPS when it is used and the device has
 * it, and the network).
 */
public class LocationGetter {

	private static final String TAG = LocationGetter.class.getSimpleName();

	private final String name;
	/**
	 * Timeouts run on the main looper, the same looper that location updates are delivered on, so
	 * the timeout and an update never run at the same time.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationManager locationManager;
	private AppLocationListener listener;
	private boolean isLooking = false;

	public LocationGetter(String name) {
		this.name = name;
	}

	/**
	 * The newest location, stored or known to an enabled provider, that is younger than
	 * TIME_LOCATION_VALID; null when there is none.
	 */
	public Location getLastKnownLocation(Context context) {
		Location best = null;
		if (isYoungerThan(UserPrefferences.getLastLocationKnownUpdateTime(), AppConfig.TIME_LOCATION_VALID)) {
			best = UserPrefferences.getLastKnownLocation();
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : getEnabledProviders(context)) {
			Location location = manager.getLastKnownLocation(provider);
			// A provider fix replaces the current best only if it is strictly newer, so on equal
			// times the stored location wins.
			if (location != null && isYoungerThan(location.getTime(), AppConfig.TIME_LOCATION_VALID)
					&& (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		Loger.i(TAG, name + " getLastKnownLocation: " + best);
		return best;
	}

	/**
	 * Asks the enabled providers for a fix. The listener hears onBeforeDetermineLocation, then
	 * onLocationChanged with the first fix, or onError when no provider is on or none answers in
	 * time: 5 s when quick, else 20 s with GPS and 10 s with the network alone.
	 */
	public void getLastLocation(Context context, AppLocationListener listener, boolean isQuick) {
		// Drops any earlier request first, so its timeout cannot fire into the new listener.
		interrupt();
		this.listener = listener;
		listener.onBeforeDetermineLocation();
		List<String> providers = getEnabledProviders(context);
		// With no provider on, the error comes at once: nothing is registered and isLooking stays
		// false.
		if (providers.isEmpty()) {
			listener.onError(ResultReason.LOCATION_NOT_FOUND);
			return;
		}
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		isLooking = true;
		for (String provider : providers) {
			locationManager.requestLocationUpdates(provider, 0, 0, locationUpdates, Looper.getMainLooper());
		}
		// For example, with GPS and network both on and isQuick false the wait is 20 seconds; with
		// the network alone it is 10 seconds.
		long timeout = isQuick ? AppConfig.TIME_DETERMINING_LOCATION_5_SEC
				: providers.contains(LocationManager.GPS_PROVIDER) ? AppConfig.TIME_DETERMINING_LOCATION_20_SEC
						: AppConfig.TIME_DETERMINING_LOCATION_10_SEC;
		handler.postDelayed(onTimeout, timeout);
	}

	/**
	 * Stops looking; the listener hears nothing more.
	 */
	public void interrupt() {
		// Without this check, a call made before any request would use a null locationManager.
		if (isLooking) {
			isLooking = false;
			handler.removeCallbacks(onTimeout);
			locationManager.removeUpdates(locationUpdates);
		}
	}

	private final LocationListener locationUpdates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Later fixes, such as the second provider's, are ignored once the first has ended the
			// lookup. interrupt runs before the listener, so the listener may start a new request
			// from inside its callback.
			if (isLooking) {
				interrupt();
				listener.onLocationChanged(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable onTimeout = new Runnable() {
		@Override
		public void run() {
			interrupt();
			listener.onError(ResultReason.LOCATION_NOT_FOUND);
		}
	};

	private static List<String> getEnabledProviders(Context context) {
		List<String> providers = new ArrayList<String>();
		if (UserPrefferences.isNeedUseGPS() && UserPrefferences.isHasGps()
				&& CheckUtils.isGpsLocationProviderEnabled(context)) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (UserPrefferences.isHasNetworkGps() && CheckUtils.isNetworkLocationProviderEnabled(context)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		return providers;
	}

	/**
	 * The test is strictly less than: a time exactly age ms old already counts as too old.
	 */
	private static boolean isYoungerThan(long time, long age) {
		return System.currentTimeMillis() - time < age;
	}
}
