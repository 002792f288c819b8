/*
 * Turns every broadcast it receives into the app's BROADCAST_CHECK_FOR_LIFE360APP broadcast, sent
 * through the Context, after logging the incoming action.
 */
package com.dorneza.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorneza.app.IntentConstants;
import com.dorneza.app.development.Loger;

public class PackageChangeReceiver extends BroadcastReceiver {

	private static final String TAG = PackageChangeReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Loger.i(TAG, "onReceive :: Action: " + intent.getAction());

		ctx.sendBroadcast(new Intent(IntentConstants.BROADCAST_CHECK_FOR_LIFE360APP));

	}
}
