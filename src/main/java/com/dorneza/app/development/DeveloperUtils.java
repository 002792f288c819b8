/*
 * Logs at info level whether an object is null, labelled with where, e.g. "init :::
 * (obj==null)=true". It never throws.
 */
package com.dorneza.app.development;

public class DeveloperUtils {
	private final static String TAG = DeveloperUtils.class.getSimpleName();
	
	
	public static void nullCheck(String where, Object obj) {
		Loger.i(TAG, where
				+ " "
				+ ":::"
				+ " "
				+ "(obj==null)"
				+ "="
				+ (obj == null)
		)
		;
	}
}
