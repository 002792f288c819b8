/*
 * Logs the broadcast's action and starts GCM registration through Utils, passing a Handler tied to
 * the looper of the thread that constructed this receiver and null for the remaining arguments.
 */
package com.dorneza.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dorneza.app.Utils;
import com.dorneza.app.development.Loger;

public class BootReceiver extends BroadcastReceiver {
	static String TAG = BootReceiver.class.getSimpleName();
	/**
	 * Created with the receiver and passed to the GCM registration.
	 */
	private Handler handler = new Handler();

	@Override
	public void onReceive(Context context, Intent intent) {

		Loger.i(TAG, "onReceive == " + intent.getAction());

		Utils.registerGCM(context, handler, null, null, null);

	}
}
