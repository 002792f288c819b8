/*
 * Forwards location lookup events to tasks posted on a handler. Each callback posts its task only
 * when one was given and lockUI has not been called. Once locked, the listener stays silent for
 * good, though onLocationChanged still records the location in preferences.
 */
package com.dorneza.app.listeners;

import android.location.Location;
import android.os.Handler;

import com.dorneza.app.AppRunnable;
import com.dorneza.app.UserPrefferences;
import com.dorneza.app.development.Loger;
import com.dorneza.app.web.ResultReason;

import java.sql.Time;

public class AppLocationListenerImpl implements AppLocationListener {

	private static final String TAG = AppLocationListenerImpl.class
			.getSimpleName();
	
	private String provider = "";
	private Runnable onBeforeDetermineLocation = null;
	private AppRunnable onErrorTask = null;
	private Runnable onLocationChangedTask = null;
	private Handler handler = null;
	/**
	 * Set only by lockUI and never reset.
	 */
	private boolean isLockUI = false;
	
	public AppLocationListenerImpl (Handler handler, Runnable onBeforeDetermineLocation, AppRunnable onErrorTask, Runnable onLocationChangedTask) {
		this.handler = handler;
		this.onErrorTask = onErrorTask;
		this.onBeforeDetermineLocation = onBeforeDetermineLocation;
		this.onLocationChangedTask = onLocationChangedTask;
	}
	
	@Override
	public void onBeforeDetermineLocation() {
		Loger.e(TAG, "== !!!!! onBeforeDetermineLocation !!!! ===");
		if (!isLockUI && onBeforeDetermineLocation != null) {
			handler.post(onBeforeDetermineLocation);
		}
	}

	@Override
	public void onError(ResultReason reason) {
		// reason must be non-null, since name() is called before any check.
		Loger.e(TAG,
				"===== !!!!!!! onErrorTask, reason:" + reason.name()
						+ " !!!!!!! =========");
		if (!isLockUI && onErrorTask != null && handler != null) {
			// Args are set before posting, so the task reads this reason when it runs on the
			// handler thread.
			onErrorTask.setArgs(reason);
			Loger.i(TAG,
					"===== !!!!!!! onErrorTask task execution, reason:"
							+ reason.name() + " !!!!!!! =========");
			handler.post(onErrorTask);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Saved before the lock check and even when null, so preferences follow every reported
		// fix.
		UserPrefferences.setLastKnownLocation(location);
		if (location != null) {
			Loger.i(TAG, "======= DEVICE LOCATION ========" + "\nPROVIDER: "
					+ provider + "" + "\nLNG: " + location.getLongitude()
					+ "\nLAT: " + location.getLatitude() + "\nTIME: "
					+ (new Time(location.getTime()))
					+ "\n================================");
		} else {
			Loger.i(TAG, "======= DEVICE LOCATION ======== NULL");
		}
		if (!isLockUI && onLocationChangedTask != null) {
			handler.post(onLocationChangedTask);
		}
	}
	
	/**
	 * One-way: later callbacks post nothing, but they still log.
	 */
	public void lockUI () {
		isLockUI = true;
	}

}
