/*
 * Drives the app under Robolectric for the start run and the tests. startServer must run first,
 * since it sets the URL properties, replaces the AsyncTask executor and clears the service list;
 * device then sets up the providers and the fix, and settle follows every action. settle reads the
 * shared static state (backgroundTasks, services, fix) to decide that the app is done, and
 * describe and screenshot then capture the screen.
 */
package com.dorneza.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorneza.stubs.QuakeServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host's part under Robolectric: it plays the system and the device for the app. It starts
 * the server stand-in and points the app at it, gives the device its location providers and fix,
 * runs the services the app starts, and waits until the app's background work is done.
 */
public final class Host {

	/** AsyncTask.execute runs tasks one at a time, as on a device */
	private static final ExecutorService POOL = Executors.newSingleThreadExecutor();
	/**
	 * Counts the tasks handed to the executor that have not finished yet, whether queued or
	 * running.
	 */
	private static final AtomicInteger backgroundTasks = new AtomicInteger();
	/**
	 * Holds the services the app started that have not yet stopped themselves; settle waits until
	 * this list is empty.
	 */
	private static final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	/** the fix the device gives when the app asks for one; null gives none */
	public static Location fix;

	/** Starts the server stand-in and points the app's server and places settings at it. */
	public static QuakeServer startServer() throws IOException {
		QuakeServer server = new QuakeServer(new File("stubs/data"));
		server.start();
		System.setProperty("quake.server.url", server.getServerUrl());
		System.setProperty("quake.places.url", server.getPlacesUrl());
		// AsyncTasks run on background threads that the host counts, so settle() sees them end
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			// Counted before the task is queued, so settle never sees zero while the task waits in
			// the pool.
			backgroundTasks.incrementAndGet();
			POOL.execute(() -> {
				try {
					command.run();
				} finally {
					// Placed in finally so that a task which throws still lowers the count and
					// cannot hold settle until it gives up.
					backgroundTasks.decrementAndGet();
				}
			});
		});
		// Static state outlives a test, so services from an earlier run are forgotten here.
		services.clear();
		return server;
	}

	/** A device with GPS and network location, both on, that gives this fix when asked. */
	public static void device(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK, true);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Only the fix is built here; settle delivers it to whichever listener is registered at
		// that moment.
		fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(10);
	}

	/**
	 * Lets the app run until its main looper is idle, the services it started are done and no
	 * background task is left; the device answers a location request with its fix.
	 */
	public static void settle() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Makes at most 3000 passes; when each pass sleeps 10 ms, that is roughly 30 seconds
		// before giving up.
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// A fix is sent only while some listener is registered. It is stamped with the current
			// time so that age checks against the clock accept it.
			if (fix != null && !shadowOf(manager).getLocationUpdateListeners().isEmpty()) {
				fix.setTime(System.currentTimeMillis());
				shadowOf(manager).simulateLocation(fix);
				// Skips the sleep and idles again, so whatever the fix set off runs before the
				// done check.
				continue;
			}
			// runStartedServices comes first so that it runs on every pass. It returns true when
			// it started something, which forces another pass even when everything else is quiet.
			if (!runStartedServices() && backgroundTasks.get() == 0 && services.isEmpty()
					&& shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalStateException("the app did not settle");
	}

	/** Starts the services the app asked for, as the system does, and ends those that stopped. */
	private static boolean runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		boolean started = false;
		Intent intent;
		// Drains every start the app has queued since the last pass.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				// startCommand(0, 1) delivers the intent with no flags and start id 1, as a first
				// start.
				services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
				started = true;
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		for (Iterator<ServiceController<? extends Service>> it = services.iterator(); it.hasNext();) {
			ServiceController<? extends Service> service = it.next();
			// A service that never stops itself stays in the list and keeps settle from returning.
			if (shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
				it.remove();
			}
		}
		return started;
	}

	/** What a window shows: its visible texts and images, one a line. */
	public static String describe(View view) {
		StringBuilder out = new StringBuilder();
		describe(view, out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			// Only the latest dialog is appended after this marker, and only while it is showing.
			out.append("--- dialog ---\n");
			describe(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		// An invisible view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			// Images are named by the drawable resource they came from, for example [red]; only
			// ids above 0 are written.
			int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			if (id > 0) out.append('[').append(view.getResources().getResourceEntryName(id)).append("]\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Draws the view into a PNG file. */
	public static void screenshot(View view, File file) throws IOException {
		// The view needs a laid-out size that is not zero, since createBitmap rejects a width or
		// height of 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
