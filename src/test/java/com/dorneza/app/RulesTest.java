/*
 * Checks single rules of the app's helpers without the UI, except for one lookup after start().
 * The rules are the back stack of screens, the time-ago wording, parsing server JSON into a device
 * id or earthquake rows, the connection check and stream copy, and when the missing-location
 * banner is due.
 */
package com.dorneza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.text.format.DateUtils;

import com.dorneza.app.db.EarthquakesContentProvider;
import com.dorneza.app.tasks.GetEarthquakesAsyncTask;
import com.dorneza.app.tasks.SaveLocationAsyncTask;
import com.dorneza.app.ui.activities.Screens;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class RulesTest extends AppTestCase {

	@Test
	public void backStackSkipsRepeatsAndEndsAtTheMap() {
		// Trace: LIST, a repeated LIST, MAP, TIPS. The pops give TIPS, MAP, then null, so neither
		// LIST comes back once MAP has been added on top.
		FragmentStack.add(Screens.LIST);
		FragmentStack.add(Screens.LIST);
		FragmentStack.add(Screens.MAP);
		FragmentStack.add(Screens.TIPS);
		assertEquals(Screens.TIPS, FragmentStack.getScreen());
		assertEquals(Screens.MAP, FragmentStack.getScreen());
		assertNull(FragmentStack.getScreen());
	}

	@Test
	public void timeAgoWordsFollowTheAge() {
		long now = System.currentTimeMillis();
		// Under a minute reads "just now" and 47 hours reads "yesterday". At two days the text
		// equals timeToString of that time called with false.
		assertEquals("just now", Utils.timeAgoString(app(), now - 59 * 1000));
		assertEquals("about 5 min ago", Utils.timeAgoString(app(), now - 5 * DateUtils.MINUTE_IN_MILLIS));
		assertEquals("about hour ago", Utils.timeAgoString(app(), now - DateUtils.HOUR_IN_MILLIS));
		assertEquals("about 3 hours ago", Utils.timeAgoString(app(), now - 3 * DateUtils.HOUR_IN_MILLIS));
		assertEquals("about 21 hour ago", Utils.timeAgoString(app(), now - 21 * DateUtils.HOUR_IN_MILLIS));
		assertEquals("about 7 hours ago", Utils.timeAgoString(app(), now - 7 * DateUtils.HOUR_IN_MILLIS));
		assertEquals("yesterday", Utils.timeAgoString(app(), now - 47 * DateUtils.HOUR_IN_MILLIS));
		assertEquals(Utils.timeToString(now - 2 * DateUtils.DAY_IN_MILLIS, false),
				Utils.timeAgoString(app(), now - 2 * DateUtils.DAY_IN_MILLIS));
	}

	@Test
	public void serverDeviceIdIsTakenOnlyWhenGiven() {
		// Spaces around the id are trimmed. A "null" string, a JSON null, a missing key and an
		// empty body all give null.
		assertEquals("D7", SaveLocationAsyncTask.restoreFromJsonResponse("{\"DeviceId\":\" D7 \"}"));
		assertNull(SaveLocationAsyncTask.restoreFromJsonResponse("{\"DeviceId\":\"null\"}"));
		assertNull(SaveLocationAsyncTask.restoreFromJsonResponse("{\"DeviceId\":null}"));
		assertNull(SaveLocationAsyncTask.restoreFromJsonResponse("{}"));
		assertNull(SaveLocationAsyncTask.restoreFromJsonResponse(""));
	}

	@Test
	public void earthquakesWithoutIdPlaceOrTimeAreSkipped() {
		// Only "a" has id, lat and dt. The second row lacks usgs_eqid, "c" lacks usgs_lat and "d"
		// lacks dt, so each of those is skipped.
		String json = "{\"Earthquakes\":[{\"usgs_eqid\":\"a\",\"usgs_lat\":1,\"usgs_lon\":2,\"dt\":5},"
				+ "{\"usgs_lat\":1,\"usgs_lon\":2,\"dt\":5},{\"usgs_eqid\":\"c\",\"usgs_lon\":2,\"dt\":5},"
				+ "{\"usgs_eqid\":\"d\",\"usgs_lat\":1,\"usgs_lon\":2}]}";
		List<ContentValues> rows = GetEarthquakesAsyncTask.parseFromJsomResponce(null, json, Screens.LIST);
		assertEquals(1, rows.size());
		assertEquals("a", rows.get(0).getAsString("usgs_eqid"));
		// eq_flag is put as a key with a null value rather than left out.
		assertTrue(rows.get(0).containsKey("eq_flag"));
		assertNull(rows.get(0).get("eq_flag"));
		// A null Earthquakes array gives an empty list, while a null body gives null.
		assertTrue(GetEarthquakesAsyncTask.parseFromJsomResponce(null, "{\"Earthquakes\":null}", Screens.LIST).isEmpty());
		assertNull(GetEarthquakesAsyncTask.parseFromJsomResponce(null, null, Screens.LIST));
	}

	@Test
	public void anEarthquakeLookedUpByIdOnAnyScreenIsFound() {
		start();
		// Looking up the id us00000008 on the map screen returns 2 rows.
		assertEquals(2, EarthquakesContentProvider.getCursor(Screens.MAP, "us00000008").getCount());
	}

	@Test
	public void aLostConnectionAndABrokenCopyAreReported() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		assertTrue(Utils.checkForConnection(app()));
		// Clearing both the active and the mobile network makes the check fail and also stores the
		// lost state in the prefs.
		shadowOf(manager).setActiveNetworkInfo(null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(Utils.checkForConnection(app()));
		assertFalse(UserPrefferences.isInternetConnected());

		// Yields 3000 bytes of 'a' and then throws, so the failure comes in the middle of the copy
		// and copyStream must pass it on.
		InputStream dropped = new InputStream() {
			private int left = 3000;

			@Override
			public int read() throws IOException {
				if (left-- <= 0) throw new IOException("connection reset");
				return 'a';
			}
		};
		assertThrows(IOException.class, () -> Utils.copyStream(dropped, new ByteArrayOutputStream()));
	}

	@Test
	public void aDeviceWithoutLocationHardwareShowsNoBanner() {
		// With neither GPS nor network hardware, the check reports enabled even though GPS is off,
		// so no banner shows. Once the GPS feature exists but is off, it reports false.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, false);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK, false);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertTrue(CheckUtils.isLocationProvidersEnabled(app()));
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		assertEquals(false, CheckUtils.isLocationProvidersEnabled(app()));
	}
}
