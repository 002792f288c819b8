/*
 * Covers the settings screen. Its controls are filled from the stored preferences, and changes
 * made on it are saved locally and on the test server when the screen is left, which also changes
 * the alerts. The device id line sends a test push request from an AsyncTask.
 */
package com.dorneza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.dorneza.app.db.EarthquakesContentProvider;
import com.dorneza.app.start.Host;
import com.dorneza.app.ui.activities.Screens;
import com.dorneza.quake.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsTest extends AppTestCase {

	@Test
	public void settingsAreFilledFromTheStoredValues() {
		UserPrefferences.init(app());
		UserPrefferences.setMagniture(4.5f);
		// 160930 is 100 times 1609.3, the value the distance spinner shows as "100"; the 402325 in
		// the next test is 250 times 1609.3.
		UserPrefferences.setDistance(160930);
		UserPrefferences.setShowHospitals(false);
		start();
		openFromMenu(Screens.SETTINGS);
		// Progress 44 stands for magnitude 4.5, here and in the next test, in both directions.
		assertEquals(44, ((SeekBar) view(R.id.seekBarMagnitude)).getProgress());
		assertEquals("4.5", text(R.id.textViewMagnitude));
		assertEquals("100", ((Spinner) view(R.id.spinnerDistance)).getSelectedItem());
		assertFalse(((CheckBox) view(R.id.checkBoxHospitals)).isChecked());
		assertTrue(((CheckBox) view(R.id.checkBoxPoliceStations)).isChecked());
		// Police stations and push notifications were not set, so they show checked.
		assertTrue(((CheckBox) view(R.id.checkBoxPushNotifications)).isChecked());
	}

	@Test
	public void leavingSavesChangedSettingsToTheServerAndTheAlertsFollow() {
		start();
		openFromMenu(Screens.SETTINGS);
		((SeekBar) view(R.id.seekBarMagnitude)).setProgress(44);
		((Spinner) view(R.id.spinnerDistance)).setSelection(3);
		((CheckBox) view(R.id.checkBoxPushNotifications)).setChecked(false);
		Host.settle();
		// Leaving the settings screen is what saves, so the checks below run only after the map is
		// opened.
		openFromMenu(Screens.MAP);

		assertEquals(4.5f, UserPrefferences.getMagnitude(), 0);
		assertEquals(402325, UserPrefferences.getDistance());
		JsonObject device = server.getDevice(UserPrefferences.getDeviceServerId());
		assertEquals(4.5, device.get("Magnitude").getAsDouble(), 1e-6);
		assertEquals(402325, device.get("Distance").getAsInt());
		assertFalse(device.get("PushNotifications").getAsBoolean());
		// within 250 miles and at least 4.5: Northern California coast and Central Nevada
		assertEquals(2, EarthquakesContentProvider.getCursor(Screens.ALERTS).getCount());
		assertEquals(2, UserPrefferences.getFlaggedAlertsCount());
	}

	@Test
	public void deviceIdLineAsksTheServerForATestPush() {
		start();
		openFromMenu(Screens.SETTINGS);
		String deviceId = UserPrefferences.getDeviceServerId();
		assertTrue(text(R.id.textViewDeviceId).endsWith("DEVICE_ID:" + deviceId));
		// the request is sent from the background
		List<Runnable> background = new ArrayList<Runnable>();
		// AsyncTask work is held in a list, so the server has no test push until the list is run.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		view(R.id.textViewDeviceId).performClick();
		assertTrue(server.getTestPushes().isEmpty());
		background.forEach(Runnable::run);
		Host.settle();
		assertEquals(Collections.singletonList(deviceId), server.getTestPushes());
	}
}
