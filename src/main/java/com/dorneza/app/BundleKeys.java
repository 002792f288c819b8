/*
 * Holds string key constants for passing Google objects, their lists and an alert id between
 * components.
 */
package com.dorneza.app;

public class BundleKeys {
	
	public static final String GOOGLE_OBJECT = "google_object";
	public static final String GOOGLE_OBJECTS_LIST = "google_objects_list";
	
	public static final String ALERT_EQID = "alert_eqid";
}
