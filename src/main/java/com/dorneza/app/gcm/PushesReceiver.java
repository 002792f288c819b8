/*
 * Sends GCM broadcasts to GCMIntentService by returning its fully qualified class name, which must
 * match that class.
 */
package com.dorneza.app.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class PushesReceiver extends GCMBroadcastReceiver{

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.dorneza.app.gcm.GCMIntentService";
	}

}
