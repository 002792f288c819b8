/*
 * Keys of push message extras; GCMIntentService reads E and M.
 */
package com.dorneza.app.gcm;

public class PushKeys {

	public static final String H = "h";
	public static final String FROM = "from";
	public static final String M = "m";
	public static final String E = "e";

}
