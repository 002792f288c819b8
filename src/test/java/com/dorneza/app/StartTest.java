/*
 * Runs the app start against the test server and checks its effects: the map screen opens, the
 * device is registered with its GCM id and location, and earthquakes and alerts are fetched. Later
 * starts must keep the stored registration and rows even when the server is stopped. The refresh
 * button must hide while a fetch runs and come back when it ends or fails. With location off, a
 * banner leads to the location settings.
 */
package com.dorneza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.dorneza.app.db.EarthquakesContentProvider;
import com.dorneza.app.start.Host;
import com.dorneza.app.ui.activities.Screens;
import com.dorneza.app.ui.fragments.screens.GoogleMapFragment;
import com.dorneza.quake.R;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestCase {

	@Test
	public void firstStartRegistersSavesSettingsAndLocationAndFetches() {
		start();
		assertTrue(content() instanceof GoogleMapFragment);
		assertEquals("Earthquake Map", text(R.id.textViewAppTitle));
		assertNotNull(AppResources.typeFaceRobotoMedium);
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		assertFalse(shown(view(R.id.textViewLocationDisable)));

		JsonObject device = server.getDevice(UserPrefferences.getDeviceServerId());
		// The device record on the server carries the GCM registration id and the latitude LAT.
		assertEquals(GCMRegistrar.getRegistrationId(activity), device.get("PushId").getAsString());
		assertEquals(LAT, device.get("Lat").getAsDouble(), 1e-9);
		assertTrue(UserPrefferences.isPrefsInit());
		// 12 earthquakes are stored and 3 of them are alerts, matching the indicator count.
		assertEquals(12, EarthquakesContentProvider.getCursor(Screens.LIST).getCount());
		assertEquals(3, EarthquakesContentProvider.getCursor(Screens.ALERTS).getCount());
		assertEquals("3", text(R.id.textViewAlertIndicatorCount));
		assertTrue(shown(view(R.id.buttonShowMyLocation)));
	}

	@Test
	public void laterStartKeepsRegistrationAndData() {
		start();
		String pushId = GCMRegistrar.getRegistrationId(activity);
		String deviceId = UserPrefferences.getDeviceServerId();
		controller.pause().stop().destroy();
		// The server is stopped before the second start, so the ids and rows checked below must
		// come from what the first start stored.
		server.stop();

		start();
		assertEquals(pushId, GCMRegistrar.getRegistrationId(activity));
		assertEquals(deviceId, UserPrefferences.getDeviceServerId());
		assertEquals(12, EarthquakesContentProvider.getCursor(Screens.LIST).getCount());
		assertEquals(3, EarthquakesContentProvider.getCursor(Screens.ALERTS).getCount());
	}

	@Test
	public void refreshFetchesAgainWithProgress() {
		start();
		// Rows are cleared first so that the 12 found after the refresh can only come from the new
		// fetch.
		EarthquakesContentProvider.clearEarthquakes();
		View refresh = view(R.id.buttonActionBarRefresh);
		refresh.performClick();
		// The button hides right after the click and shows again only once Host.settle lets the
		// fetch finish.
		assertFalse(shown(refresh));
		Host.settle();
		assertTrue(shown(refresh));
		assertEquals(12, EarthquakesContentProvider.getCursor(Screens.LIST).getCount());
	}

	@Test
	public void refreshWithServerDownEndsProgressAndKeepsData() {
		start();
		// With the server stopped, the refresh must still end and leave the rows from the first
		// fetch.
		server.stop();
		click(view(R.id.buttonActionBarRefresh));
		assertTrue(shown(view(R.id.buttonActionBarRefresh)));
		assertEquals(12, EarthquakesContentProvider.getCursor(Screens.LIST).getCount());
		assertEquals(3, EarthquakesContentProvider.getCursor(Screens.ALERTS).getCount());
	}

	@Test
	public void bannerShowsWithLocationOffAndOpensLocationSettings() {
		// Both providers are turned off before start(), so the banner and the toast come from the
		// first check.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		start();
		assertTrue(shown(view(R.id.textViewLocationDisable)));
		assertEquals(app().getString(R.string.unable_to_find_location), ShadowToast.getTextOfLatestToast());
		click(view(R.id.textViewLocationDisable));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// A server id is still stored even though no location was found.
		assertNotNull(UserPrefferences.getDeviceServerId());
	}
}
