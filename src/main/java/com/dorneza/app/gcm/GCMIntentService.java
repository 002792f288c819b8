/*
 * Receives GCM callbacks for the app's push channel. Registration stores the id in preferences,
 * sends it to the server and, once the server side is confirmed, broadcasts a settings change.
 * Each message clears a "got data" flag and fetches earthquakes for the last known location. Only
 * after an OK result does it post a task on the constructor's handler that shows a notification
 * and sets the flag back, and then it saves the location. The handler and connectionListener
 * fields are shared by these steps.
 */
package com.dorneza.app.gcm;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;

import com.dorneza.app.AppRunnable;
import com.dorneza.app.IntentConstants;
import com.dorneza.app.UserPrefferences;
import com.dorneza.app.Utils;
import com.dorneza.app.db.EarthquakesContentProvider;
import com.dorneza.app.development.Loger;
import com.dorneza.app.listeners.ConnectionListenerImpl;
import com.dorneza.app.location.LocationGetter;
import com.dorneza.app.tasks.GetEarthquakesAsyncTask;
import com.dorneza.app.tasks.SaveLocationAsyncTask;
import com.dorneza.app.ui.activities.Screens;
import com.dorneza.app.web.ResultReason;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = GCMIntentService.class.getSimpleName();
	private Handler handler;
	private ConnectionListenerImpl connectionListener;
	private LocationGetter locationGetter;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
		// Handler() binds to the looper of the thread that constructs the service, and both the
		// result task and the notification runnable are posted there.
		handler = new Handler();
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Loger.i(TAG, "Device registered: regId = " + registrationId);
		// The id is stored before the server call, so the check below can read a non-null push id.
		UserPrefferences.setDevicePushId(context, registrationId);
		ServerUtilities.register(context, registrationId);
		// The broadcast goes out only when the server registration is confirmed and a push id is
		// stored.
		if (GCMRegistrar.isRegisteredOnServer(context)
				&& UserPrefferences.getDevicePushId() != null) {
			Intent i = new Intent(IntentConstants.BROADCAST_SETTINGS_CHANGED);
			context.sendBroadcast(i);
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Loger.i(TAG, "Device unregistered");
		if (!GCMRegistrar.isRegisteredOnServer(context)) {
			Loger.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(final Context c, final Intent i) {
		Loger.i(TAG, "Received message");
		// The extras' string form is only logged; the runnable below declares its own message from
		// the M extra.
		final String message = i.getExtras().toString();
		Loger.i(TAG, "PUSH MESSAGE:" + message);

		try {
			// Cleared before fetching and set true only at the end of the runnable, so it stays
			// false when no location is known or the fetch does not return OK.
			UserPrefferences.setIsGotDataForPush(false);
			getLastEarthquakes(new Runnable() {
				@Override
				public void run() {
					// With notifications off, the fetch still runs and the flag is still set.
					if (UserPrefferences.isNeedPushNotifications()) {
						String earthquakeId = i.getStringExtra(PushKeys.E);
						String message = i.getStringExtra(PushKeys.M);
						Cursor cursor = EarthquakesContentProvider.getCursor(
								Screens.ALERTS, earthquakeId);

						// A matching row means the pushed id is among the stored alerts, so that
						// id is notified. Otherwise the first alert row's usgs_eqid is used with
						// the pushed text, and with no alerts nothing is shown.
						if (cursor.getCount() > 0) {
							Utils.showNotification(c, earthquakeId, message);
						} else {
							Cursor cursorLastAlerts = EarthquakesContentProvider
									.getCursor(Screens.ALERTS);
							if (cursorLastAlerts.getCount() > 0) {
								cursorLastAlerts.moveToFirst();
								String lastEarthquakeId = cursorLastAlerts
										.getString(cursorLastAlerts
												.getColumnIndex("usgs_eqid"));
								Utils.showNotification(c, lastEarthquakeId,
										message);
							}
							cursorLastAlerts.close();
						}
						cursor.close();
					}
					UserPrefferences.setIsGotDataForPush(true);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The fetch runs only when a last known location exists, and that location is saved to
	 * preferences first. With none, the runnable never runs.
	 */
	private void getLastEarthquakes(final Runnable runnable) {
		locationGetter = new LocationGetter("");
		Location location = locationGetter.getLastKnownLocation(this); 
		if(location != null){
			UserPrefferences.setLastKnownLocation(location);
			Loger.i(TAG, "location != null");
			getWeatherAndAlerts(runnable, location);
		}
		
	}

	protected void getWeatherAndAlerts(final Runnable runnable,
			final Location location) {
		if (location != null) {
			// The before-action runnable is empty and the result task reacts only to OK.
			// ConnectionListenerImpl calls setArgs with the reason before posting, so result is
			// set when run executes.
			connectionListener = new ConnectionListenerImpl(handler, new Runnable() {
				@Override
				public void run() {
				}
			}, new AppRunnable() {
				
				private ResultReason result;

				@Override
				public void run() {
					switch (result) {
					case OK:
						if (handler != null) {
							handler.post(runnable);
							// After the notification runnable is posted, the field is replaced by
							// a listener with null tasks, so the save task's callbacks post
							// nothing.
							connectionListener = new ConnectionListenerImpl(
										handler, null, null);
							new SaveLocationAsyncTask(connectionListener,
									location).execute();
						}
						break;
					default:
						break;
					}
				}

				@Override
				public void setArgs(Object obj) {
					if (obj instanceof ResultReason) {
						result = (ResultReason)obj;
					}
				}
			});
			// Started after the listener is built, because the task reports its result to it.
			new GetEarthquakesAsyncTask(connectionListener, location).execute();
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Loger.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Loger.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Loger.i(TAG, "Received recoverable error: " + errorId);
		// The retry decision is left to the base class.
		return super.onRecoverableError(context, errorId);
	}
}
