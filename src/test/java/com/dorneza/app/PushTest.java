/*
 * Simulates pushes by broadcasting the push service's RECEIVE intent with an earthquake id and a
 * message. It then checks the notification posted through the shadow NotificationManager, and what
 * tapping it does in three app states: in front, going to the background, and closed. It also
 * checks that push can be turned off and that a boot registers the device again. The helpers read
 * the notifications and the balloon region text, and each action is followed by Host.settle before
 * checking.
 */
package com.dorneza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dorneza.app.gcm.PushKeys;
import com.dorneza.app.receivers.PushNotificationHandlerReceiver;
import com.dorneza.app.start.Host;
import com.dorneza.app.ui.activities.HomeActivity;
import com.dorneza.app.ui.fragments.screens.GoogleMapFragment;
import com.dorneza.quake.R;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PushTest extends AppTestCase {

	/**
	 * Setting the package keeps the broadcast to this app's receivers, where the
	 * GCMBroadcastReceiver stub passes it on to the app's GCM intent service.
	 */
	private void push(String earthquakeId, String message) {
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
				.putExtra(PushKeys.E, earthquakeId).putExtra(PushKeys.M, message));
		Host.settle();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private String balloonRegion() {
		return ((TextView) activity.findViewById(R.id.balloonRegion)).getText().toString();
	}

	@Test
	public void pushPostsTheNotificationAndTappingItOpensTheAlertOnTheMap() throws Exception {
		start();
		openFromMenu(com.dorneza.app.ui.activities.Screens.LIST);
		push("us00000008", "M6.0 Baja California");
		Notification notification = notifications().get(0);
		assertEquals("M6.0 Baja California", shadowOf(notification).getContentText());

		// Sending the content intent from the list screen opens the map on the pushed earthquake
		// and brings the alert indicator to 2, one below the 3 that a fresh start shows.
		notification.contentIntent.send();
		Host.settle();
		assertTrue(content() instanceof GoogleMapFragment);
		assertEquals("Baja California, Mexico", balloonRegion());
		assertEquals("2", text(R.id.textViewAlertIndicatorCount));
	}

	@Test
	public void aNotificationTappedAsTheAppGoesToTheBackgroundOpensTheMapOnReturn() {
		start();
		openFromMenu(com.dorneza.app.ui.activities.Screens.LIST);
		push("us00000008", "M6.0 Baja California");
		// Runs the receiver behind the notification's PendingIntent by hand with its saved intent,
		// then takes the activity to the background and back; the map is checked only after the
		// return.
		new PushNotificationHandlerReceiver().onReceive(app(), shadowOf(notifications().get(0).contentIntent).getSavedIntent());
		controller.pause().saveInstanceState(new Bundle()).stop();
		Host.settle();
		controller.restart().resume();
		Host.settle();
		assertTrue(content() instanceof GoogleMapFragment);
		assertEquals("Baja California, Mexico", balloonRegion());
	}

	@Test
	public void tappingTheNotificationWithTheAppClosedStartsIt() throws Exception {
		start();
		controller.pause().stop().destroy();
		push("nn00000004", "M5.8 Central Nevada");
		notifications().get(0).contentIntent.send();
		Host.settle();

		// With the activity destroyed, the tap starts HomeActivity through the application, and
		// Robolectric only records that start, so the test builds the activity from that intent
		// itself.
		Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
		controller = Robolectric.buildActivity(HomeActivity.class, started).setup();
		activity = controller.get();
		Host.settle();
		// the map opened on the alert and flagged it; the start's own fetch then redraws the map
		LatLngBounds bounds = ((GoogleMapFragment) content()).getMap().getProjection().getVisibleRegion().latLngBounds;
		// 38.5, -118.0 is the centre the camera must still hold after the start's own fetch
		// redraws the map.
		assertEquals(38.5, (bounds.northeast.latitude + bounds.southwest.latitude) / 2, 1e-9);
		assertEquals(-118.0, (bounds.northeast.longitude + bounds.southwest.longitude) / 2, 1e-9);
		assertEquals(2, UserPrefferences.getFlaggedAlertsCount());
	}

	@Test
	public void withPushOffNoNotificationIsPosted() {
		start();
		UserPrefferences.setIsNeedPushNotifications(false);
		push("us00000008", "M6.0 Baja California");
		assertTrue(notifications().isEmpty());
		// With push off no notification is posted, yet the push data is still recorded.
		assertTrue(UserPrefferences.isGotDataForPush());
	}

	@Test
	public void bootRegistersWithGcmAgain() {
		UserPrefferences.init(app());
		// A boot broadcast alone, with no activity started, must register with GCM, store the id
		// and make the server know the device.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.settle();
		String pushId = GCMRegistrar.getRegistrationId(app());
		assertTrue(pushId.length() > 0);
		assertEquals(pushId, UserPrefferences.getDevicePushId());
		assertNotNull(server.getDevice(UserPrefferences.getDeviceServerId()));
	}
}
