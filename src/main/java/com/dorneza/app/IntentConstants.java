/*
 * Every action string starts with the package name from AppConfig.PACKAGE_NAME followed by
 * .BROADCAST., so sender and receiver must use the same constant for a receiver to match the
 * broadcast.
 */
package com.dorneza.app;

/** Broadcast intent actions used within the application. */
public class IntentConstants {

	public static final String BROADCAST_SWITCH_TO_MAP = "com.dorneza.quake.BROADCAST.SWITCH_TO_MAP";
	public static final String BROADCAST_SETTINGS_CHANGED = "com.dorneza.quake.BROADCAST.SETTINGS_CHANGED";
	public static final String BROADCAST_ALERT_OPEN_ON_MAP = "com.dorneza.quake.BROADCAST.ALERT_OPEN_ON_MAP";
	public static final String BROADCAST_GOT_LOCATION = "com.dorneza.quake.BROADCAST.GOT_LOCATION";
	public static final String BROADCAST_REFRESH_WEATHER_AND_ALERTS = "com.dorneza.quake.BROADCAST.REFRESH_WEATHER_AND_ALERTS";
	public static final String BROADCAST_REFRESH_GOOGLE_PLACES = "com.dorneza.quake.BROADCAST.REFRESH_GOOGLE_PLACES";
	public static final String BROADCAST_CHECK_FOR_LIFE360APP = "com.dorneza.quake.BROADCAST.CHECK_FOR_LIFE360APP";
	public static final String BROADCAST_ALERT_FLAGGED = "com.dorneza.quake.BROADCAST.ALERT_FLAGGED";
}
