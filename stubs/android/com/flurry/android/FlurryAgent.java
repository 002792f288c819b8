/*
 * Stand-in for the Flurry analytics agent (analytics are not rebuilt): it only logs the calls.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/**
	 * apiKey is ignored; the real agent needs it.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession " + context);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession " + context);
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "logEvent " + eventId);
	}
}
