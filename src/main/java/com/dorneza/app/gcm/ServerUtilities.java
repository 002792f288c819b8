/*
 * Completes registration once GCM has issued an id: register posts the id through Poster, reads
 * the device id from the server's JSON answer, and only then saves that id and marks the device as
 * registered on the server.
 */
package com.dorneza.app.gcm;

import android.content.Context;

import com.dorneza.app.UserPrefferences;
import com.dorneza.app.development.Loger;
import com.dorneza.app.tasks.SaveLocationAsyncTask;
import com.dorneza.app.web.Poster;
import com.dorneza.app.web.Result;
import com.dorneza.app.web.ResultReason;
import com.google.android.gcm.GCMRegistrar;

/**
 * Registration of the device with the app's server.
 */
public final class ServerUtilities {

	private static final String TAG = ServerUtilities.class.getSimpleName();

	/**
	 * Registers the GCM id with the server and stores the device id it answers with. Returns false
	 * when the server could not be reached or gave no device id.
	 */
	public static boolean register(Context context, String regId) {
		Result<String> result = Poster.getInstance().registerDevice(regId);
		String deviceId = null;
		if (result.getReason() == ResultReason.OK) {
			try {
				// A parse failure is swallowed and leaves deviceId null, so it ends in false just
				// like a failed request.
				deviceId = SaveLocationAsyncTask.restoreFromJsonResponse(result.getData());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Loger.i(TAG, "register: " + result.getReason() + ", deviceId = " + deviceId);
		if (deviceId == null) {
			return false;
		}
		// Nothing is saved or flagged on a false return.
		UserPrefferences.setDeviceServerId(deviceId);
		GCMRegistrar.setRegisteredOnServer(context, true);
		return true;
	}
}
