/*
 * Checks the promotion of another app. On some starts, counted when the app is left, a
 * notification is posted and a dialog is flagged to open at the next start; an upgrade label also
 * shows in the activity. Installing the promoted package, simulated by the helper through the
 * shadow package manager and a PACKAGE_ADDED broadcast, stops the promotion and hides the label.
 * The start count lives in the users_settings prefs under key_app_start_quantity, which one test
 * writes directly.
 */
package com.dorneza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;

import com.dorneza.app.start.Host;
import com.dorneza.quake.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UpgradeTest extends AppTestCase {

	private NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private View label() {
		return activity.findViewById(R.id.linearLayoutUpgradeLabelRoot);
	}

	/**
	 * Installs a PackageInfo under the promoted package name with a matching ApplicationInfo, then
	 * broadcasts the install so the app notices it.
	 */
	private void installPromotedApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = AppConfig.LIFE360_PACKAGE_NAME;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
		// Robolectric files the manifest's receivers under their actions alone, so the package is left off
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
		Host.settle();
	}

	@Test
	public void firstLeavingPromotesAndTheDialogOpensAtTheNextStart() {
		start();
		controller.pause().stop().destroy();
		// Leaving once, not starting, makes the count 1 and posts the promotion notification.
		assertEquals(1, UserPrefferences.getAppStartQuantity());
		assertEquals(app().getString(R.string.upgrade_notification_string),
				shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentText());

		start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The upgrade button opens the store page of the promoted package, closes the dialog and
		// clears the flag.
		dialog.findViewById(R.id.buttonUpgradeNow).performClick();
		Host.settle();
		assertEquals("market://details?id=" + AppConfig.LIFE360_PACKAGE_NAME,
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());
		assertFalse(UserPrefferences.isNeedShowUpgradeDialog());
	}

	@Test
	public void promotionComesOnStartsOneFiveTenTwentyThirtyAndAboveUnlessInstalled() {
		start();
		// A volume key does not count as leaving, so the count stays 0.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(0, UserPrefferences.getAppStartQuantity());
		// Each stored count is raised by one on leaving. Starts 5, 10, 20, 30, 31 and 32 are
		// promoted; starts 6 and 12 are not.
		int[] counts = { 4, 5, 9, 11, 19, 29, 30, 31 };
		boolean[] promoted = { true, false, true, false, true, true, true, true };
		for (int i = 0; i < counts.length; i++) {
			app().getSharedPreferences("users_settings", Context.MODE_PRIVATE).edit().putInt("key_app_start_quantity", counts[i]).commit();
			// The flag and the notifications are reset every round, so each result comes from that
			// round's leaving alone.
			UserPrefferences.setIsNeedShowUpgradeDialog(false);
			notifications().cancelAll();
			back();
			assertEquals("start " + (counts[i] + 1), promoted[i], UserPrefferences.isNeedShowUpgradeDialog());
			assertEquals("start " + (counts[i] + 1), promoted[i], !shadowOf(notifications()).getAllNotifications().isEmpty());
		}
		installPromotedApp();
		UserPrefferences.setIsNeedShowUpgradeDialog(false);
		// Count 0 leads to start 1, which the first test shows is promoted, but with the package
		// installed nothing is.
		app().getSharedPreferences("users_settings", Context.MODE_PRIVATE).edit().putInt("key_app_start_quantity", 0).commit();
		back();
		assertFalse(UserPrefferences.isNeedShowUpgradeDialog());
	}

	@Test
	public void upgradeLabelShowsUntilThePromotedAppIsInstalled() {
		start();
		assertEquals(View.VISIBLE, label().getVisibility());
		click(activity.findViewById(R.id.buttonUpgradeLabelLearnMore));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		installPromotedApp();
		// The label hides right after the install broadcast, while the activity is still open.
		assertEquals(View.GONE, label().getVisibility());
	}
}
