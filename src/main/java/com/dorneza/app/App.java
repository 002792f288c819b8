/*
 * Runs once when the process starts: it stores the application context in App.context first, then
 * initialises preferences, configuration, typefaces and Utils, in that order.
 */
package com.dorneza.app;

import android.app.Application;
import android.content.Context;

/**
 * The application. App.context is the application context that the static helpers use.
 */
public class App extends Application {

	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		UserPrefferences.init(this);
		AppConfig.init(this);
		AppResources.initTypeFaces(this);
		Utils.init(this);
	}
}
