/*
 * Acts on a notification intent carrying an earthquake id. It clears notifications, hands the id
 * to GoogleMapFragment under the ALERTS screen and flags HomeActivity to open the map. It then
 * broadcasts a switch to the map when the app has focus, or otherwise launches HomeActivity.
 * Intents without extras or without a non-null ALERT_EQID are only logged.
 */
package com.dorneza.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorneza.app.BundleKeys;
import com.dorneza.app.IntentConstants;
import com.dorneza.app.UserPrefferences;
import com.dorneza.app.Utils;
import com.dorneza.app.development.Loger;
import com.dorneza.app.ui.activities.HomeActivity;
import com.dorneza.app.ui.activities.Screens;
import com.dorneza.app.ui.fragments.screens.GoogleMapFragment;

public class PushNotificationHandlerReceiver extends BroadcastReceiver {
	private static final String TAG = PushNotificationHandlerReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Loger.i(TAG, "ON RECEIVE:::: " + intent.getAction());

		Bundle b = intent.getExtras();
		if (b != null) {
			Loger.i(TAG, "(b != null");
			if (b.containsKey(BundleKeys.ALERT_EQID)) {
				Loger.i(TAG, "containsKey(BundleKeys.ALERT_EQID");
				String id = b.getString(BundleKeys.ALERT_EQID);
				if (id != null) {
					Loger.i(TAG, "ALERT_EQID : " + id);

					Utils.clearNotifications(context);

					GoogleMapFragment.showEarthquake(id, Screens.ALERTS);
					HomeActivity.setIsNeedOpenMap(true);

					if (UserPrefferences.isAppOnFocus()) {
						context.sendBroadcast(new Intent(IntentConstants.BROADCAST_SWITCH_TO_MAP));
					} else {
						Intent i = new Intent(context, HomeActivity.class);
						// NEW_TASK is needed because a receiver's Context is not an Activity, so
						// the activity must start in a task of its own.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}

				}
			}
		}

	}

}
