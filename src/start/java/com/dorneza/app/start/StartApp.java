/*
 * Entry point run as a Robolectric test. It starts QuakeServer, places the device and builds
 * HomeActivity through its full setup, then waits with Host.settle. It then prints Host.describe
 * of the window and saves a screenshot before stopping the server.
 */
package com.dorneza.app.start;

import com.dorneza.app.ui.activities.HomeActivity;
import com.dorneza.stubs.QuakeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as its users do, under Robolectric as the host: the launcher activity with the
 * server stand-in running and a device at -Dstart.location (lat,lng). Prints what the screen shows
 * and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		QuakeServer server = Host.startServer();
		// Without start.location the default coordinates are used; the value must be two numbers
		// separated by a comma, or parsing throws.
		String[] location = System.getProperty("start.location", "37.7749,-122.4194").split(",");
		Host.device(Double.parseDouble(location[0]), Double.parseDouble(location[1]));
		ActivityController<HomeActivity> app = Robolectric.buildActivity(HomeActivity.class).setup();
		// Settling before the capture lets the app's queued and background work finish first.
		Host.settle();
		System.out.println("===== screen =====\n" + Host.describe(app.get().getWindow().getDecorView()) + "==================");
		Host.screenshot(app.get().getWindow().getDecorView(), new File("target/screen.png"));
		server.stop();
	}
}
