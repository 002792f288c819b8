/*
 * Keeps the app's settings and device facts in one static holder: init binds a Context and opens a
 * private SharedPreferences file, and each stored getter and setter then reads or writes one key
 * of it. Setters for the user's map and alert options compare the new value with the stored one
 * and raise in-memory change flags, which other code polls and clears. Device ID, version code and
 * name, and location hardware support are looked up once and cached in static fields. Connectivity
 * and focus are held only in memory. The last known location is stored as JSON, and storing one
 * sends a broadcast.
 */
package com.dorneza.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorneza.app.db.FlagsContentProvider;
import com.dorneza.app.development.Loger;
import com.dorneza.app.domain.MyLocation;
import com.dorneza.quake.R;
import com.google.gson.Gson;

/**
 * Holds only static state, so all callers share one settings file and one set of flags. init must
 * run before any method that touches prefs or mContext, or those calls hit a null reference.
 */
public class UserPrefferences {

	private static final String TAG = UserPrefferences.class.getSimpleName();
	
	/**
	 * Every getter logs GET_PREFIX plus the key and value, and every setter logs SET_PREFIX, so
	 * each read and write can be found in the log.
	 */
	private static final String GET_PREFIX = "GET::::::";
	private static final String SET_PREFIX = "SET::::::";
	
	/**
	 * Name of the single preferences file opened in init; every KEY_ constant below is an entry in
	 * it.
	 */
	private static final String KEY = "users_settings";
	
	private static final String KEY_DEVICE_PUSH_ID = "key_device_push_id";
	private static final String KEY_APP_START_QUANTITY = "key_app_start_quantity";
	private static final String KEY_VERSION_CODE = "key_version_code";
	private static final String KEY_ANDROID_ID = "key_android_id";
	
	private static final String KEY_PREFS_MAGNITUDE = "key_prefs_magnitude";
	private static final String KEY_PREFS_DISTANCE = "key_prefs_distance";
	private static final String KEY_PREFS_SHOW_EARTHQUAKES = "key_prefs_show_earthquakes";
	private static final String KEY_PREFS_SHOW_HOSPITALS = "key_prefs_show_hospitals";
	private static final String KEY_PREFS_SHOW_FIRE_STATIONS = "key_prefs_show_fire_stations";
	private static final String KEY_PREFS_SHOW_POLICE_STATIONS = "key_prefs_show_police_stations";
	private static final String KEY_PREFS_PUSH_NOTIFICATIONS = "key_prefs_push_notifications";
	private static final String KEY_PREFS_INIT = "key_prefs_init";
	private static final String KEY_PREFS_HELP = "key_prefs_help";
	
	private static final String KEY_IS_NEED_TO_SHOW_LOCATION_DISABLE_DIALOG = "key_is_need_to_show_location_disable_dialog";
	private static final String KEY_IS_GOT_DATA_FOR_PUSH = "key_is_got_data_for_push";
	private static final String KEY_IS_NEED_UPGRADE_DIALOG = "key_is_need_upgrade_dialog";
	
	private static final String KEY_DEVICE_SERVER_ID = "key_device_server_id";
	
	private static final String KEY_FLAG_ALL_TIME = "key_flag_all_time";
	private static final String KEY_FLAG_ALERTS_COUNT = "key_flag_alerts_count";
	
	private static final String KEY_LOCATION = "key_location";
	
	/**
	 * Set by init and replaced by setDevicePushId; used for package, settings and feature lookups.
	 */
	private static Context mContext = null;
	private static SharedPreferences prefs = null;
	
	/**
	 * Memory cache for getAndroidId; while it stays null, the next call looks the ID up again.
	 */
	private static String mAndroidId = null;
	
	private static String mVersionName;
	/**
	 * -1 marks "not loaded yet"; if the package lookup fails, the value stays -1 and the next call
	 * tries again.
	 */
	private static int mVersionCode = -1;
	
	/**
	 * Public and static, so other code can read or clear these directly. They live only in memory
	 * and start false in each new process. setDistance and setMagniture raise them, and
	 * resetPrefsChanged does not touch them.
	 */
	public static boolean isDistanceChanged;
	public static boolean isMagnitudeChanged;
	/**
	 * Raised by any option setter whose value differs from the stored one; cleared only by
	 * resetPrefsChanged.
	 */
	private static boolean isPrefsChanged;

	private static boolean mIsAppOnFocus = false;
	
	public static void init(Context context) {
		mContext = context;
		prefs = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		Loger.i(TAG, "###################### PREFS ####################");
		// Runs after prefs is assigned because getDumpSharedPrefs reads it; each init logs every
		// stored key and value.
		Loger.i(TAG, getDumpSharedPrefs());
		Loger.i(TAG, "###################### /PREFS ####################");
	}
	
	public static boolean isNeedShowLocationProvidersDisableDialog() {
		// Defaults to true, so the dialog is wanted until false has been stored.
		boolean value = prefs.getBoolean(KEY_IS_NEED_TO_SHOW_LOCATION_DISABLE_DIALOG, true);
		Loger.i(TAG, GET_PREFIX+KEY_IS_NEED_TO_SHOW_LOCATION_DISABLE_DIALOG+" === "+value);
		return value;
	}

	public static void setIsNeedShowLocationDisableDialog(boolean isNeedToShowLocationDisableDialog) {
		Loger.i(TAG, SET_PREFIX+KEY_IS_NEED_TO_SHOW_LOCATION_DISABLE_DIALOG+" === "+isNeedToShowLocationDisableDialog);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_IS_NEED_TO_SHOW_LOCATION_DISABLE_DIALOG, isNeedToShowLocationDisableDialog);
		// commit writes synchronously on the calling thread, and its boolean result is ignored
		// here; every setter below does the same.
		editor.commit();
	}

	/**
	 * Looks the ID up in three steps: the memory cache, then the stored value, then the system
	 * ANDROID_ID passed through Utils.combineAndroidId. Once a value is stored, later runs return
	 * it even if the system value changes.
	 */
	public static String getAndroidId() {
		if (mAndroidId == null) {
			mAndroidId = prefs.getString(KEY_ANDROID_ID, null);
			if (mAndroidId == null)
				mAndroidId = Utils.combineAndroidId(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
			
			// Writes the value back whether it came from prefs or from the system; a null ID is
			// neither stored nor kept.
			if (mAndroidId != null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(KEY_ANDROID_ID, mAndroidId);
				editor.commit();
			}
		}
		Loger.i(TAG, GET_PREFIX+KEY_ANDROID_ID+" === "+mAndroidId);
		return mAndroidId;
	}
	
	
	public static void incrementAppStartQuantity() {
		// Read, increment and write back: with no stored count the first call stores 1, and the
		// next stores 2.
		int appStartQuant = prefs.getInt(KEY_APP_START_QUANTITY, 0);
		appStartQuant++;
		Loger.i(TAG, "INCREMENT::::"+KEY_APP_START_QUANTITY+" === "+appStartQuant);
		Loger.i(TAG, "APP START QUANTITY AFTER INCREMANTAL: "+appStartQuant);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_APP_START_QUANTITY, appStartQuant);
		editor.commit();
	}
	
	public static int getAppStartQuantity() {
		int value = prefs.getInt(KEY_APP_START_QUANTITY, 0);
		Loger.i(TAG, GET_PREFIX+KEY_APP_START_QUANTITY+" === "+value);
		return value;
	}
	
	public static String getAppPackage() {
		// Reads mContext, so init must have run first.
		return mContext.getApplicationInfo().packageName;
	}
	
	public static int getVersionCode() {
		if (mVersionCode == -1) {
			try {
				// Read once from the package manager and then served from mVersionCode.
				mVersionCode = mContext.getPackageManager().getPackageInfo(getAppPackage(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return mVersionCode;
	}
	
	public static int getVersionCodeFromPrefs() {
		String strValue = null;
		// When the key holds an int, getString throws ClassCastException, which the empty catch
		// absorbs; strValue then stays null.
		try {
			strValue = prefs.getString(KEY_VERSION_CODE, null); // The value may be stored as a String; it is rewritten as an int
		} catch (Exception e) {;}
		// Example: a stored "57" is parsed and written back as the int 57, so the getInt below
		// returns 57 and later calls take the int path.
		if (strValue != null) {
			setVersionCode(Integer.parseInt(strValue));
		}
		// 0 when no version has been stored.
		int value = prefs.getInt(KEY_VERSION_CODE, 0);
		Loger.i(TAG, GET_PREFIX+KEY_VERSION_CODE+" === "+value);
		return value;
	}
	
	public static void setVersionCode(int versionCode) {
		Loger.i(TAG, SET_PREFIX+KEY_VERSION_CODE+" === "+versionCode);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_VERSION_CODE, versionCode);
		editor.commit();
	}
	
	public static String getVersionName() {
		// Cached like the version code; stays null, and is retried, if the lookup fails.
		if (mVersionName == null) {
			try {
				mVersionName = mContext.getPackageManager().getPackageInfo(getAppPackage(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return mVersionName;
	}
	
	public static final String getDeviceFeatures(Context context) {
		// Builds a list with a newline after every feature name, including the last; an empty
		// feature list gives "".
		String features = "";
		PackageManager packageManager = context.getPackageManager();
		
		FeatureInfo[] featuresList = packageManager.getSystemAvailableFeatures();
		for (FeatureInfo f : featuresList) {
			
			features += f.name + "\n";
		}
		
		return features;
	}
	
	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}
	
	public static String getDeviceModel() {
		return Build.MODEL;
	}
	
	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static String getDevicePhone() {
		String phone = "";
		try {
			// Uses App.context rather than mContext, so it does not depend on init. A null number,
			// or any exception such as a SecurityException when phone permission is missing,
			// yields "".
			TelephonyManager tMgr =(TelephonyManager)App.context. getSystemService(Context.TELEPHONY_SERVICE);
			String mPhoneNumber = tMgr.getLine1Number();
			if (mPhoneNumber != null) phone = mPhoneNumber;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return phone;
	}
	
	public static String getDumpSharedPrefs() {
		// The map's toString, in the form "{key=value, key=value}".
		return prefs.getAll().toString();
	}
	
	public static boolean isTablet(Context context) {
		// Read from resources, so the result follows whichever resource qualifier matches the
		// device configuration.
		return context.getResources().getBoolean(R.bool.is_tablet);
	}
	
	public static float getMagnitude() {
		// Falls back to AppConfig.DEFAULT_MAGNITUDE until a magnitude is saved.
		float value = prefs.getFloat(KEY_PREFS_MAGNITUDE, AppConfig.DEFAULT_MAGNITUDE);
		Loger.i(TAG, GET_PREFIX+KEY_PREFS_MAGNITUDE+" === "+value);
		return value;
	}
	
	public static void setMagniture(float magniture) {
		// Compared with the stored value before writing: with 4.5 stored, setting 4.5 leaves the
		// flags as they are, while setting 5.0 raises isMagnitudeChanged and isPrefsChanged. This
		// method only raises flags and never clears them.
		if (magniture != getMagnitude()) {
			isMagnitudeChanged = true;
			isPrefsChanged = true;
		}
		Loger.i(TAG, SET_PREFIX+KEY_PREFS_MAGNITUDE+" === "+magniture);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(KEY_PREFS_MAGNITUDE, magniture);
		editor.commit();
	}
	
	public static int getDistance() {
		int value = prefs.getInt(KEY_PREFS_DISTANCE, AppConfig.DEFAULT_DISTANCE);
		Loger.i(TAG, GET_PREFIX+KEY_PREFS_DISTANCE+" === "+value);
		return value;
	}
	
	public static void setDistance(int distance) {
		// Same comparison as setMagniture; a different distance raises isDistanceChanged together
		// with isPrefsChanged.
		if (distance != getDistance()) {
			isDistanceChanged = true;
			isPrefsChanged = true;
		}
		
		Loger.i(TAG, SET_PREFIX+KEY_PREFS_DISTANCE+" === "+distance);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_PREFS_DISTANCE, distance);
		editor.commit();
	}
	
	public static boolean isNeedPushNotifications() {
		boolean value = prefs.getBoolean(KEY_PREFS_PUSH_NOTIFICATIONS, true);
		Loger.i(TAG, GET_PREFIX+KEY_PREFS_PUSH_NOTIFICATIONS+" === "+value);
		return value;
	}
	
	public static void setIsNeedPushNotifications(boolean isNeedPushNotifications) {
		// This and the other boolean option setters raise only isPrefsChanged; none of them has
		// its own flag.
		if (isNeedPushNotifications != isNeedPushNotifications()) {
			isPrefsChanged = true;
		}
		Loger.i(TAG, SET_PREFIX+KEY_PREFS_PUSH_NOTIFICATIONS+" === "+isNeedPushNotifications);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_PREFS_PUSH_NOTIFICATIONS, isNeedPushNotifications);
		editor.commit();
	}
	
	public static boolean isPrefsInit() {
		// Defaults to false, so a fresh install reports not initialized until setIsPrefsInit(true)
		// is called.
		boolean value = prefs.getBoolean(KEY_PREFS_INIT, false);
		Loger.i(TAG, GET_PREFIX+KEY_PREFS_INIT+" === "+value);
		return value;
	}
	
	public static void setIsPrefsInit(boolean isPrefsInit) {
		Loger.i(TAG, SET_PREFIX+KEY_PREFS_INIT+" === "+isPrefsInit);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_PREFS_INIT, isPrefsInit);
		editor.commit();
	}
	
	public static boolean isShowEarthquakes() {
		// The four map layer options all default to true.
		boolean value = prefs.getBoolean(KEY_PREFS_SHOW_EARTHQUAKES, true);
		Loger.i(TAG, GET_PREFIX+KEY_PREFS_SHOW_EARTHQUAKES+" === "+value);
		return value;
	}
	
	public static void setShowEarthquakes(boolean isShowEarthquakes) {
		if (isShowEarthquakes != isShowEarthquakes()) {
			isPrefsChanged = true;
		}
		Loger.i(TAG, SET_PREFIX+KEY_PREFS_SHOW_EARTHQUAKES+" === "+isShowEarthquakes);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_PREFS_SHOW_EARTHQUAKES, isShowEarthquakes);
		editor.commit();
	}
	
	public static boolean isShowHospitals() {
		boolean value = prefs.getBoolean(KEY_PREFS_SHOW_HOSPITALS, true);
		Loger.i(TAG, GET_PREFIX+KEY_PREFS_SHOW_HOSPITALS+" === "+value);
		return value;
	}
	
	public static void setShowHospitals(boolean isShowHospitals) {
		if (isShowHospitals != isShowHospitals()) {
			isPrefsChanged = true;
		}
		Loger.i(TAG, SET_PREFIX+KEY_PREFS_SHOW_HOSPITALS+" === "+isShowHospitals);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_PREFS_SHOW_HOSPITALS, isShowHospitals);
		editor.commit();
	}
	
	public static boolean isShowFireStations() {
		boolean value = prefs.getBoolean(KEY_PREFS_SHOW_FIRE_STATIONS, true);
		Loger.i(TAG, GET_PREFIX+KEY_PREFS_SHOW_FIRE_STATIONS+" === "+value);
		return value;
	}
	
	public static void setShowFireStations(boolean isShowFireStations) {
		if (isShowFireStations != isShowFireStations()) {
			isPrefsChanged = true;
		}
		Loger.i(TAG, SET_PREFIX+KEY_PREFS_SHOW_FIRE_STATIONS+" === "+isShowFireStations);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_PREFS_SHOW_FIRE_STATIONS, isShowFireStations);
		editor.commit();
	}
	
	public static boolean isShowPoliceStations() {
		boolean value = prefs.getBoolean(KEY_PREFS_SHOW_POLICE_STATIONS, true);
		Loger.i(TAG, GET_PREFIX+KEY_PREFS_SHOW_POLICE_STATIONS+" === "+value);
		return value;
	}
	
	public static void setShowPoliceStations(boolean isShowPoliceStations) {
		if (isShowPoliceStations != isShowPoliceStations()) {
			isPrefsChanged = true;
		}
		Loger.i(TAG, SET_PREFIX+KEY_PREFS_SHOW_POLICE_STATIONS+" === "+isShowPoliceStations);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_PREFS_SHOW_POLICE_STATIONS, isShowPoliceStations);
		editor.commit();
	}
	
	public static boolean isNeedHelp() {
		boolean value = prefs.getBoolean(KEY_PREFS_HELP, true);
		Loger.i(TAG, GET_PREFIX+KEY_PREFS_HELP+" === "+value);
		return value;
	}
	
	public static void setHelp(boolean isNeedHelp) {
		if (isNeedHelp != isNeedHelp()) {
			isPrefsChanged = true;
		}
		Loger.i(TAG, SET_PREFIX+KEY_PREFS_HELP+" === "+isNeedHelp);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_PREFS_HELP, isNeedHelp);
		editor.commit();
	}
	
	public static boolean isGotDataForPush() {
		// Defaults to true when it has never been set.
		boolean value = prefs.getBoolean(KEY_IS_GOT_DATA_FOR_PUSH, true);
		Loger.i(TAG, GET_PREFIX+KEY_IS_GOT_DATA_FOR_PUSH+" === "+value);
		return value;
	}

	public static void setIsGotDataForPush(boolean isGotDataForPush) {
		Loger.i(TAG, SET_PREFIX+KEY_IS_GOT_DATA_FOR_PUSH+" === "+isGotDataForPush);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_IS_GOT_DATA_FOR_PUSH, isGotDataForPush);
		editor.commit();
	}
	
	public static boolean isNeedShowUpgradeDialog() {
		// Defaults to false, so the dialog is wanted only after true is stored.
		boolean value = prefs.getBoolean(KEY_IS_NEED_UPGRADE_DIALOG, false);
		Loger.i(TAG, GET_PREFIX+KEY_IS_NEED_UPGRADE_DIALOG+" === "+value);
		return value;
	}

	public static void setIsNeedShowUpgradeDialog(boolean isNeedShowUpgradeDialog) {
		Loger.i(TAG, SET_PREFIX+KEY_IS_NEED_UPGRADE_DIALOG+" === "+isNeedShowUpgradeDialog);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_IS_NEED_UPGRADE_DIALOG, isNeedShowUpgradeDialog);
		editor.commit();
	}

	public static void setDevicePushId(Context context, String regId) {
		// Re-initializes from the given context first, so this works even before the app has
		// called init; it also replaces mContext and logs the full prefs dump again.
		UserPrefferences.init(context);
		Loger.i(TAG, SET_PREFIX+KEY_DEVICE_PUSH_ID+" === "+regId);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_DEVICE_PUSH_ID, regId);
		editor.commit();
	}
	
	public static String getDevicePushId() {
		// null until a push registration ID has been saved.
		String value = prefs.getString(KEY_DEVICE_PUSH_ID, null);
		Loger.i(TAG, GET_PREFIX+KEY_DEVICE_PUSH_ID+" === "+value);
		return value;
	}
	
	public static String getDeviceServerId() {
		String value = prefs.getString(KEY_DEVICE_SERVER_ID, null);
		Loger.i(TAG, GET_PREFIX+KEY_DEVICE_SERVER_ID+" === "+value);
		return value;
	}
	
	public static void setDeviceServerId(String deviceId) {
		Loger.i(TAG, SET_PREFIX+KEY_DEVICE_SERVER_ID+" === "+deviceId);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_DEVICE_SERVER_ID, deviceId);
		editor.commit();
	}
	
	/**
	 * Connectivity state held only in memory; it starts false and changes only through
	 * setIsInternetConnected.
	 */
	private static boolean mIsConnected;
	
	public static void setIsInternetConnected(boolean isConnected) {
		mIsConnected = isConnected;
	}
	
	public static boolean isInternetConnected() {
		return mIsConnected;
	}
	
	public static boolean isHasGps() {
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
	}
	
	public static boolean isHasNetworkGps() {
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
	}
	
	/**
	 * Boxed so that null can mean "not checked yet"; after the first call, the answer is kept for
	 * the life of the process.
	 */
	private static Boolean isHasHardwareLocation;
	public static boolean isHasHardwareLocation() {
		if (isHasHardwareLocation == null) {
			// True if the device declares either GPS or network location.
			isHasHardwareLocation = isHasGps() || isHasNetworkGps();
		}
		return isHasHardwareLocation;
	}
	
	public static long getLastLocationKnownUpdateTime() {
		Location location = getLastKnownLocation();
		// 0 when no location is stored; otherwise the fix time restored by getLastKnownLocation.
		return location == null ? 0 : location.getTime();
	}
	
	public static Location getLastKnownLocation() {
		Location loc = null;
		String value = prefs.getString(KEY_LOCATION, null);
		Loger.i(TAG, GET_PREFIX+KEY_LOCATION+" === "+value);
		if (value != null) {
			// The stored JSON is parsed into MyLocation and rebuilt as a platform Location; only
			// provider, latitude, longitude, accuracy and time are copied back.
			MyLocation myLoc = new Gson().fromJson(value, MyLocation.class);
			if (myLoc != null) {
				loc = new Location(myLoc.getProvider());
				loc.setLatitude(myLoc.getLatitude());
				loc.setLongitude(myLoc.getLongitude());
				loc.setAccuracy(myLoc.getAccurate());
				loc.setTime(myLoc.getTime());
			}
		}
		return loc;
	}
	
	/**
	 * A null location writes nothing and sends no broadcast; the previously stored location is
	 * kept. For a non-null location, the GOT_LOCATION broadcast is sent after commit.
	 */
	public static void setLastKnownLocation(Location location) {
		SharedPreferences.Editor editor = prefs.edit();
		if (location != null) {
			// Wrapped in MyLocation before Gson serializes it; getLastKnownLocation reverses this.
			MyLocation myLoc = new MyLocation(location);
			String json = new Gson().toJson(myLoc);
			Loger.i(TAG, SET_PREFIX+KEY_LOCATION+" === "+json);
			editor.putString(KEY_LOCATION, json);
		}
		Loger.i(TAG, "!#### LOCATION location == "+location);
		editor.commit();
		// The broadcast follows the commit so that a receiver calling getLastKnownLocation reads
		// the new value.
		if (location != null)
			App.context.sendBroadcast(new Intent(IntentConstants.BROADCAST_GOT_LOCATION));
	}
	
	public static boolean isNeedUseGPS() {
		// Returns a constant; no stored setting backs it.
		return true;
	}
	
	private static long lastTimeActivity;
	
	public static boolean isPrefsChanged() {
		return isPrefsChanged;
	}
	
	public static boolean isDistanceChanged() {
		return isDistanceChanged;
	}
	
	public static boolean isMagnitudeChanged() {
		return isMagnitudeChanged;
	}
	
	/**
	 * Clears only the general flag; isDistanceChanged and isMagnitudeChanged keep their values.
	 */
	public static void resetPrefsChanged() {
		isPrefsChanged = false;
	}
	
	public static void setFlagAllTime(long time) {
		// Calls FlagsContentProvider.clearFlags and zeroes the flagged count before storing the
		// new time, so each call updates all three together.
		FlagsContentProvider.clearFlags();
		setFlaggedAlertsCount(0);
		Loger.i(TAG, SET_PREFIX+KEY_FLAG_ALL_TIME+" === "+time);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(KEY_FLAG_ALL_TIME, time);
		editor.commit();
	}
	
	public static long getFlagAllTime() {
		// 0 when it has never been set.
		long value = prefs.getLong(KEY_FLAG_ALL_TIME, 0);
		Loger.i(TAG, GET_PREFIX+KEY_FLAG_ALL_TIME+" === "+value);
		return value;
	}
	
	public static int getFlaggedAlertsCount() {
		// 0 until it is set; setFlagAllTime resets it to 0.
		int value = prefs.getInt(KEY_FLAG_ALERTS_COUNT, 0);
		Loger.i(TAG, GET_PREFIX+KEY_FLAG_ALERTS_COUNT+" === "+value);
		return value;
	}
	
	public static void setFlaggedAlertsCount(int count) {
		Loger.i(TAG, SET_PREFIX+KEY_FLAG_ALERTS_COUNT+" === "+count);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_FLAG_ALERTS_COUNT, count);
		editor.commit();
	}
	
	public static void setAppOnFocus(boolean isAppOnFocus) {
		// Focus state lives only in memory and starts false in each process.
		mIsAppOnFocus = isAppOnFocus;
		Loger.i(TAG, "mIsAppOnFocus: "+mIsAppOnFocus);
	}
	
	public static boolean isAppOnFocus() {
		Loger.i(TAG, "mIsAppOnFocus: "+mIsAppOnFocus);
		return mIsAppOnFocus;
	}
	
}
