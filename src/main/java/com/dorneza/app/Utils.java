/*
 * Static helpers used across the app: stream copying and reading, MD5 hex digests and a
 * 16-character device id built from them, dp-to-pixel conversion, directory sizes, connectivity
 * checks, status-bar notifications, relative and absolute time strings, distances in miles, number
 * formatting for display, and GCM registration. The connectivity check stores its result through
 * UserPrefferences and keeps its last flags in static fields. Both notification helpers build a
 * PendingIntent and pass it to showStatusBarNotification, which posts under one fixed id.
 * timeAgoString falls back to timeToString for dates two or more days old. convertDpToPx and
 * timeToString read App.context, so it must be set before either is called.
 */
package com.dorneza.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import com.dorneza.app.development.Loger;
import com.dorneza.app.gcm.ServerUtilities;
import com.dorneza.app.ui.activities.HomeActivity;
import com.dorneza.quake.R;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
	
	/**
	 * Miles per kilometre; getDistance multiplies a kilometre figure by it.
	 */
	public static final double MILES_IN_KM = 0.621371192;
	
	private static final String TAG = Utils.class.getSimpleName();
	
	/**
	 * Filled by convertDpToPx on its first call, together with density, and never refreshed
	 * afterwards.
	 */
	private static DisplayMetrics metrics = null;
	private static float density;
	
	public static void init(Context context) {
	}
	
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		try {
			byte[] bytes = new byte[1024];
			while (true) {
				// Only the count actually read is written, so a short final read of 300 bytes
				// writes just those 300.
				int count = is.read(bytes, 0, 1024);
				if (count == -1) {
					break;
				}
				// Neither stream is closed here. A failure is printed and thrown on, so the caller
				// knows the copy is partial.
				os.write(bytes, 0, count);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Преобразует строку в MD5 hash
	 * 
	 * @param s исходная строка
	 * @return MD5 hash
	 */
	public static String getMd5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(s.getBytes());
			byte[] a = digest.digest();
			int len = a.length;
			// Each digest byte becomes two hex digits, so the capacity is twice the length: 16 MD5
			// bytes give a 32-character string.
			StringBuilder sb = new StringBuilder(len << 1);
			for (int i = 0; i < len; i++) {
				// The high nibble is written first, then the low one. The masks strip sign
				// extension, so the byte 0xA3 yields "a3" rather than a negative value.
				sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(a[i] & 0x0f, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable, in which case callers get null.
		return null;
	}
	
	/**
	 * Преобразует android id или генерит новый, если тот некорректный
	 */
	public static String combineAndroidId(String androidId) {
		String fullAndroidId;
		// The given id is replaced by a random one when it is null, is not exactly 16 characters
		// long, or equals the one fixed value listed here.
		if (androidId == null || androidId.equals("9774d56d682e549c")
				|| androidId.length() != 16) {
			// Generate a random 64-bit hex id
			SecureRandom random = new SecureRandom();
			// Leading zeros are dropped by toString, so this may be shorter than 16 digits. It is
			// hashed next, so the final length does not depend on it.
			fullAndroidId = new BigInteger(64, random).toString(16);
		} else {
			fullAndroidId = androidId;
		}
		String md5 = getMd5(fullAndroidId);
		// Keeps the first 16 hex digits, which is half of the MD5. When a random id was generated,
		// each call returns a different value.
		return md5.substring(0, 16);
	}
	
	public static int convertDpToPx(int dp) {
		if (metrics == null) {
			metrics = App.context.getResources().getDisplayMetrics();
			density = metrics.density;
		}
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: density 1.5
		// and 3 dp give 4.5 + 0.5 = 5.
		return (int) (density * dp + 0.5f);
	}
	
	public static String getStringFromInputStream(InputStream inpStr)
			throws IOException {
		StringBuffer resultString = new StringBuffer();
		// No charset is given, so bytes are decoded with the platform default.
		BufferedReader buffReader = new BufferedReader(
				new InputStreamReader(inpStr));
		char[] buffer = new char[1024];
		for (;;) {
			int readState = buffReader.read(buffer);
			if (readState == -1)
				break; // end of stream
			// Only the first readState chars are appended, because a read may fill the buffer only
			// partly.
			resultString.append(String.valueOf(buffer, 0, readState));
			buffer = new char[1024];
		}
		// Closing the reader also closes the caller's stream.
		buffReader.close();
		return resultString.toString();
	}
	
	public static long sizeOfDirectory(File file) {
		long size = 0;
		// A missing path, or a folder that can't be listed, gives 0. Directories add nothing
		// themselves; only the files inside them are counted, recursively.
		if (file.exists()) {
			if (file.isFile()) {
				size = file.length();
			} else if (file.listFiles() != null) {
				for (File f : file.listFiles()) {
					if (f.isFile()) {
						size = size + f.length();
					} else {
						size = size + sizeOfDirectory(f);
					}
				}
			}
		}
		return size;
	}
	
	/**
	 * The trace is printed to standard error and also returned as text. A null exception gives
	 * null.
	 */
	public static String getStackTrace(Exception exception) {
		String stackTrace = null;
		if (exception != null) {
			exception.printStackTrace();
			
			StringWriter errors = new StringWriter();
			exception.printStackTrace(new PrintWriter(errors));
			stackTrace = errors.toString();
		}
		return stackTrace;
	}
	
	public static Spanned fromHtml(String html) {
		Spanned spanned = null;
		try {
			// If parsing throws, the raw markup is wrapped unparsed as the result.
			spanned = Html.fromHtml(html);
		} catch (Exception e) {
			e.printStackTrace();
			spanned = new SpannableString(html);
		}
		return spanned;
	}
	
	public static boolean is24HourMode(Context context) {
		return DateFormat.is24HourFormat(context);
	}
	
	/**
	 * These flags are kept between calls. If a lookup throws before its flag is reset, the flag
	 * keeps the value from the previous call.
	 */
	private static boolean networkConnected;
	private static boolean mobileConnected;
	
	public static boolean checkForConnection(Context context) {
		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		try {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// A null info means no such network, so its flag is cleared.
			networkConnected = false;
			if (networkInfo != null) {
				networkConnected = networkInfo.isConnected();
				Loger.i(TAG, "Active Network Type : " + networkInfo.getTypeName()
						+ ", Connected = " + networkConnected);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			NetworkInfo mobileInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			mobileConnected = false;
			if (mobileInfo != null) {
				mobileConnected = mobileInfo.isConnected();
				Loger.i(TAG, "Mobile Network Type : " + mobileInfo.getTypeName()
						+ ", Connected = " + mobileConnected);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A connected active network or a connected mobile network counts as online. Either way,
		// the outcome is also written through UserPrefferences.setIsInternetConnected.
		if (mobileConnected || networkConnected) {
			connected = true;
			UserPrefferences.setIsInternetConnected(true);
		} else {
			UserPrefferences.setIsInternetConnected(false);
		}
		return connected;
	}
	
	public static String inputStreanToString(InputStream is) throws IOException {
		String responseContent = "";
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		String l;
		// readLine strips line terminators and they are not re-added, so "a\nb" becomes "ab". The
		// reader is not closed here.
		while ((l = rd.readLine()) != null) {
			responseContent += l;
		}
		return responseContent;
	}
	
	public static void showPromoteNotification(Context ctx) {
		Intent resultIntent = new Intent(ctx, HomeActivity.class);
		// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
		// reused and its extras are updated.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, 0, resultIntent,
		        PendingIntent.FLAG_UPDATE_CURRENT);

		String title = ctx.getString(R.string.app_name);
	    String combinedMessage = ctx.getString(R.string.upgrade_notification_string);
	    showStatusBarNotification(ctx, title, resultPendingIntent, combinedMessage);
	}
	
	
	@SuppressWarnings("deprecation")
	public static void showNotification(Context ctx, String eqid, String msgBody) {
		// create an intent which sends a broadcast to open the earthquake on the map
		
		String title = ctx.getString(R.string.app_name);
		Intent resultIntent = new Intent(IntentConstants.BROADCAST_ALERT_OPEN_ON_MAP);
		resultIntent.putExtra(BundleKeys.ALERT_EQID, eqid);
		// Every alert uses the same action and request code 0, so a newer alert's eqid overwrites
		// the extra in the shared PendingIntent.
		PendingIntent resultPendingIntent = PendingIntent.getBroadcast(ctx, 0, resultIntent,
		        PendingIntent.FLAG_UPDATE_CURRENT);
		
		showStatusBarNotification(ctx, title, resultPendingIntent, msgBody);
	}

	@SuppressWarnings("deprecation")
	public static void showStatusBarNotification(Context ctx, String title, PendingIntent resultPendingIntent,
			String combinedMessage) {
		NotificationManager notificationManager = (NotificationManager) ctx
		        .getSystemService(Context.NOTIFICATION_SERVICE);

		 Notification notification = null;

		 // Notification.Builder exists from API 11. build() is used from API 16, getNotification()
		 // before that, and older releases use the deprecated constructor with setLatestEventInfo.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
             Notification.Builder builder = new Notification.Builder(ctx);

             builder.setContentTitle(title);
             builder.setContentText(combinedMessage);
             builder.setSmallIcon(R.drawable.ic_stat_notification);
             builder.setContentIntent(resultPendingIntent);

             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                     notification = builder.build();
             } else {
                     notification = builder.getNotification();
             }
		 } else {
		     notification = new Notification(R.drawable.ic_stat_notification, combinedMessage + " ", System.currentTimeMillis());
		     notification.setLatestEventInfo(ctx, title, combinedMessage + " ", resultPendingIntent);
		 }

		 // DEFAULT_ALL turns on the default sound, vibration and lights.
		 notification.defaults = Notification.DEFAULT_ALL;
		 // fixed id, so a new notification replaces the previous one
		 notificationManager.notify(0, notification);
	}
	
	/********** PRETTY DATE *********/
	
	public static String timeAgoString(Context context, long timeMillis){

		long curTime = System.currentTimeMillis();
		// A timestamp in the future gives a negative delta, which fails every threshold and yields
		// "just now".
		long delta = curTime - timeMillis;
		Loger.i(TAG, "CURTIME: " + curTime + ", TIME " + timeMillis + ", DELTA =" + delta);
		
		String message = "";
		// Whole days are counted. A delta of 30 hours gives days = 1 and "yesterday", while 50
		// hours gives days = 2 and the plain date.
		if (delta >= DateUtils.DAY_IN_MILLIS) {
			final long days = delta / DateUtils.DAY_IN_MILLIS;
			if (days == 1) {
				// Yestarday
				message = context.getString(R.string.yestarday);
			} else {
				// Date
				message = timeToString(timeMillis, false); 
			}
			
		} else if (delta >= DateUtils.HOUR_IN_MILLIS) {
			// The division truncates, so 90 minutes gives hours = 1.
			final long hours = delta / DateUtils.HOUR_IN_MILLIS;
			// The count picks one of three resources. For 1, "hour" is shown without a number. For
			// 21, the number is shown with "hour". For 2 to 4, 22 and 23, the number is shown with
			// "hours". Every other count, in practice 5 to 20, uses hours_2.
			if (hours == 1) {
				// Hour
				message = context.getString(R.string.about) + " " +
						context.getString(R.string.hour);
				
			} else if (hours == 2 || hours == 3 || hours == 4 ||
					hours == 22 || hours == 23) {
				// Hours
				message = context.getString(R.string.about) + " " + 
						hours + " " + context.getString(R.string.hours);
				
			} else if (hours == 21) {
				// H hour
				message = context.getString(R.string.about) + " " + 
						hours + " " + context.getString(R.string.hour);
			
			} else {
				// H hours
				message = context.getString(R.string.about) + " " + 
						hours + " " + context.getString(R.string.hours_2);
			}
			
		} else if (delta >= DateUtils.MINUTE_IN_MILLIS) {
			// Minutes are truncated too: 119 seconds gives 1.
			final long mins = delta / DateUtils.MINUTE_IN_MILLIS;
			// M Minute
			message = context.getString(R.string.about) + " " + 
					mins + " " + context.getString(R.string.min);
		} else {
			// just now
			message = context.getString(R.string.just_now);
		}
		return message;
	}
	
	/***************************/
	public static String timeToString(long timeMillis, boolean full) {
		
		SimpleDateFormat sf;	
		// Patterns use the device locale. The full form adds the time, as 24-hour or as 12-hour
		// with AM/PM according to the system setting. Otherwise only month, day and year are
		// shown.
		if (full) {
			if (is24HourMode(App.context)) {
				sf =  new SimpleDateFormat("MMM dd, yyyy, HH:mm:ss", Locale.getDefault());
				
			} else {
				sf =  new SimpleDateFormat("MMM dd, yyyy, hh:mm:ss a", Locale.getDefault());
			}
			
		} else {
			sf =  new SimpleDateFormat("MMM dd yyyy", Locale.getDefault());
		}
		return sf.format(new Date(timeMillis));
	}
	
	public static double getDistance(Location myLocation, double latitude_b, double longitude_b) {
		// -1 signals that there is no location, since real distances are never negative.
		double distance = -1;
		float [] dist = new float[3];
		if (myLocation != null) {
			// The distance in metres lands in dist[0]. For 5000 m this gives 5 km, then about
			// 3.107 miles.
			Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), latitude_b, longitude_b, dist);
			// convert m to kilometers
			double kilometerDist = dist[0]/1000.0;
			//convert kilometers to miles
			distance = kilometerDist * MILES_IN_KM;
		}
		return distance;
	}
	
	public static String prepareDistanceForUI(Locale l, double distance) {
		// Uses one decimal and the locale's separator, so 3.107 becomes "3.1", or "3,1" in locales
		// that use a comma.
		return String.format(l, "%.1f", distance);
	}
	
	public static Object prepareCoordsForUI(Locale l, double coord) {
		// Uses five decimals. The value is built as a String but returned as Object.
		return String.format(l, "%.5f", coord);
	}
	
	public static boolean hasPackage(Context context, String packageName) {
		boolean has = true;
		try {
			// Any exception, such as NameNotFoundException for a package that is not installed,
			// makes the result false.
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		}catch(Exception e){
			has = false;
		}
		return has;
	}
	
	/**
	 * Отменяет все нотификаций в статус-баре, которые не были обработаны
	 */
	public static void clearNotifications(Context ctx) {
		NotificationManager mNotificationManager = (NotificationManager) ctx
		        .getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
	
	/**
	 * The callbacks are posted to handler only when both it and the given runnable are non-null.
	 * onRegistered runs when the device is already registered with both GCM and the server. before
	 * and after wrap the background server registration.
	 */
	public static void registerGCM(final Context ctx, final Handler handler, final Runnable before, final Runnable after, final Runnable onRegistered) {
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(ctx);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(ctx);
		
		final String regId = GCMRegistrar.getRegistrationId(ctx);
		// An empty id means no GCM registration yet. This branch posts none of the runnables.
		if (regId.equals("")) {
			// Registers the device with GCM.
			GCMRegistrar.register(ctx, "YOUR_GCM_SENDER_ID");
		} else {
			// Device is already registered on GCM, check server.
			if (GCMRegistrar.isRegisteredOnServer(ctx)) {
				// Skips registration.
				if (handler != null && onRegistered != null)
					handler.post(onRegistered);
				
			} else {
				// Try to register again, but not on the UI thread.
				AsyncTask<Void, Void, Void> mRegisterTask = new AsyncTask<Void, Void, Void>() {
					
					@Override
					protected void onPreExecute() {
						if (handler != null && before != null)
							handler.post(before);
					}

					@Override
					protected Void doInBackground(Void... params) {
						// Register on our server
						boolean registered = ServerUtilities.register(ctx, regId);
						// Registration with the app server failed,
						// so unregister the device from GCM.
						if (!registered) {
							GCMRegistrar.unregister(ctx);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (handler != null && after != null)
							handler.post(after);
					}
				};
				// Runs onPreExecute, then doInBackground off the UI thread, then onPostExecute, so
				// before and after are posted around the server call.
				mRegisterTask.execute(null, null, null);
			}
		}
	}
}
