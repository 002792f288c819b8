/*
 * Central static configuration for the app: fixed thresholds, defaults and time spans as
 * constants, plus a little runtime state. System properties can override the server and places
 * URLs, init fills in thumbnail sizes from resources, and the logo cache folder is created lazily
 * under the cache directory the first time it is asked for.
 */
package com.dorneza.app;

import android.content.Context;

import com.dorneza.app.web.Poster;
import com.dorneza.app.web.Requestable;
import com.dorneza.quake.R;

import java.io.File;

public class AppConfig {
	
	public static final String PACKAGE_NAME = "com.dorneza.quake";
	public static final String PUSH_SENDER_ID      = "YOUR_PUSH_SENDER_ID";
	
	public static final String LIFE360_PACKAGE_NAME = "com.life360.android.safetymapd";
	
	public static final float MAX_MAGNITURE_GREEN = 4.0f;
	public static final float MAX_MAGNITURE_YELLOW = 6.0f;
	
	public static final String VERSION_CODE_APP_TYPE_PREFIX = "800";
	
	public static final float DEFAULT_MAGNITUDE = 5;
	/**
	 * 1609300 is 1609.3 per mile times 1000 miles.
	 */
	public static final int DEFAULT_DISTANCE = 1609300; // 1000 miles
	public static final float DEFAULT_VOLUME = 0.5f;

	public static final double DEGREES_IN_MILE = 0.014469686; // degrees in one mile

	/**
	 * Evaluates in int arithmetic to 10,800,000 ms, which stays below the int limit before being
	 * widened to long.
	 */
	public static final long TIME_LOCATION_VALID = 60 * 60 * 1000 * 3; // 3 hours
	public static final long TIME_DETERMINING_LOCATION_10_SEC = 10 * 1000;
	public static final long TIME_DETERMINING_LOCATION_5_SEC = 5 * 1000;
	public static final long TIME_DETERMINING_LOCATION_20_SEC = 20 * 1000;
	public static final long TIME_LOCATION_NULL_VALID_20_SEC = 20 * 1000;
	
	/**
	 * 0x80000 is 524,288 bytes, half of MAX_CACHE_SIZE_BYTES below (0x100000, 1,048,576 bytes).
	 */
	public static final long MAX_CACHE_REST_SIZE_BYTES = 0x80000;
	
	public static final long MAX_CACHE_SIZE_BYTES = 0x100000;

	public static final String LOGO_DIR_FILE_PATH = "logos";
	public static final String FLURRY_APP_KEY = "YOUR_FLURRY_APP_KEY";
	public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";

	/** The app's server; the system property quake.server.url points the app at another one. */
	public static final String SERVER_URL = "https://qa.service.example/weather/api/";
	/** The places source; the system property quake.places.url points the app at another one. */
	public static final String PLACES_URL = "https://ajax.googleapis.com/ajax/services/search/local";


	private static int thumbSize;
	private static int thumbRadius;
	
	private static File rootDir;
	
	/**
	 * The property is read on every call, so setting it later still redirects later requests.
	 */
	public static String getServerUrl() {
		return System.getProperty("quake.server.url", SERVER_URL);
	}

	public static String getPlacesUrl() {
		return System.getProperty("quake.places.url", PLACES_URL);
	}

	public static Requestable getRequestable() {
		return Poster.getInstance();
	}
	
	/**
	 * Must run before getThumbSize or getThumbRadius; until then both return 0, the static int
	 * default.
	 */
	public static void init(Context context) {
		thumbSize = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
		thumbRadius = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_radius);
	}

	/**
	 * Reads App.context only on the first call; later calls return the cached path without
	 * checking that the directory still exists.
	 */
	public static String getFolderRoot() {
		if( rootDir == null ) {
			rootDir = new File( App.context.getCacheDir(), LOGO_DIR_FILE_PATH );
			if( !rootDir.exists() )
				rootDir.mkdirs();
		}
		return  rootDir.getPath();
	}
	
	public static int getThumbSize() {
		return thumbSize;
	}
	
	public static int getThumbRadius() {
		return thumbRadius;
	}
}
