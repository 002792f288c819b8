/*
 * Thin wrapper over android.util.Log that prefixes each tag with firstPartOfTag, then logs at info
 * or error level. The three-argument i also logs the throwable's stack trace.
 */
package com.dorneza.app.development;

import android.util.Log;

public class Loger {
	
	private final static String firstPartOfTag = "";
	
	@SuppressWarnings("unused")
	private final static String TAG = Loger.class.getSimpleName();
	
	public static void i(String tag, String text) {
		Log.i(firstPartOfTag + tag, text);
	}
	
	public static void e(String tag, String errorText) {
		Log.e(firstPartOfTag + tag, errorText);
	}
	
	public static void i(String tag, String text, Throwable e) {
		Log.i(firstPartOfTag + tag, text, e);
	}
}
