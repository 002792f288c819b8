/*
 * Stand-in for the GCM client library's GCMRegistrar (not served by any registry; Google's push
 * service is not rebuilt). register() makes a registration id and hands it to the app the way the
 * push service does, in a REGISTRATION broadcast to the app's GCM receiver. What it stores lasts
 * across restarts.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";

	/**
	 * Empty here; the real call throws when the device cannot use GCM.
	 */
	public static void checkDevice(Context context) {
	}

	/** Throws when no receiver of the app takes the push service's intents. */
	public static void checkManifest(Context context) {
		Intent intent = new Intent(INTENT_REGISTRATION).setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
			throw new IllegalStateException("No receiver for " + INTENT_REGISTRATION);
		}
	}

	public static String getRegistrationId(Context context) {
		// Unlike the real call, no app-version check clears the id.
		return prefs(context).getString(KEY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		// Sender ids are ignored and the id is made locally; the real call asks Google's push
		// service.
		send(context, new Intent(INTENT_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString()));
	}

	public static void unregister(Context context) {
		send(context, new Intent(INTENT_REGISTRATION).putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(KEY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(KEY_REG_ID, regId).commit();
	}

	private static void send(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
