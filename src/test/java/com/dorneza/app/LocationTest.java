/*
 * Checks how start-up finds a location. Setting Host.fix to null means no live fix arrives on its
 * own, so only a last-known fix or a timeout decides the outcome. Each test shapes the providers
 * or a last-known fix before start, then advances the main looper's clock to reach
 * LocationGetter's wait deadlines.
 */
package com.dorneza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dorneza.app.db.EarthquakesContentProvider;
import com.dorneza.app.start.Host;
import com.dorneza.app.ui.activities.Screens;
import com.dorneza.quake.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LocationTest extends AppTestCase {

	@Test
	public void aFixYoungerThanTheValidTimeIsUsedAtOnce() {
		Location known = new Location(Host.fix);
		// This time is one minute inside TIME_LOCATION_VALID, so getLastKnownLocation accepts it
		// and no live fix is needed.
		known.setTime(System.currentTimeMillis() - AppConfig.TIME_LOCATION_VALID + 60 * 1000);
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, known);
		Host.fix = null;
		start();
		// The stored update time equals the known fix's own time, which shows that this fix was
		// the one used.
		assertEquals(known.getTime(), UserPrefferences.getLastLocationKnownUpdateTime());
		assertEquals(12, EarthquakesContentProvider.getCursor(Screens.LIST).getCount());
		assertTrue(shown(view(R.id.buttonShowMyLocation)));
	}

	@Test
	public void withNoFixInTimeTheToastShowsAndProgressEnds() {
		Location old = new Location(Host.fix);
		// This time is one millisecond past TIME_LOCATION_VALID, so the age check rejects it and a
		// live request starts.
		old.setTime(System.currentTimeMillis() - AppConfig.TIME_LOCATION_VALID - 1);
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, old);
		Host.fix = null;
		start();
		assertFalse(shown(view(R.id.buttonActionBarRefresh)));
		// GPS and network are both on, so the wait is 20 seconds; at 1 ms short of it there is no
		// toast yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.TIME_DETERMINING_LOCATION_20_SEC - 1));
		assertNull(ShadowToast.getLatestToast());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(app().getString(R.string.unable_to_find_location), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(view(R.id.buttonActionBarRefresh)));
		// The timeout's interrupt removed every update listener, and no location was stored.
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
		assertNull(UserPrefferences.getLastKnownLocation());
	}

	@Test
	public void networkAloneIsAskedForTenSeconds() {
		// With GPS off only the network is asked, so the wait drops to 10 seconds.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Host.fix = null;
		start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.TIME_DETERMINING_LOCATION_10_SEC));
		assertEquals(app().getString(R.string.unable_to_find_location), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingTheScreenStopsTheLookup() {
		Location fix = Host.fix;
		Host.fix = null;
		start();
		assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
		controller.pause();
		// Pausing the activity must unregister the listeners, so a fix sent afterwards reaches
		// nobody.
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(fix);
		Host.settle();
		assertNull(UserPrefferences.getLastKnownLocation());
		// Nothing was stored and no earthquakes were loaded.
		assertEquals(0, EarthquakesContentProvider.getCursor(Screens.LIST).getCount());
	}
}
