/*
 * Base for the app's Robolectric tests: setUpHost starts the server, places the device and resets
 * the app's static state before each test, and stopServer ends the server afterwards. Subclasses
 * call start to launch HomeActivity and then drive it with click, openFromMenu and back, each of
 * which settles the app. They read the screen back as text through text, rows and markers.
 */
package com.dorneza.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorneza.app.start.Host;
import com.dorneza.app.ui.activities.HomeActivity;
import com.dorneza.app.ui.activities.Screens;
import com.dorneza.quake.R;
import com.dorneza.stubs.QuakeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its users do, with the server stand-in and a device in San Francisco.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static final double LAT = 37.7749, LNG = -122.4194;

	protected QuakeServer server;
	protected ActivityController<HomeActivity> controller;
	protected HomeActivity activity;

	@Before
	public void setUpHost() throws Exception {
		server = Host.startServer();
		Host.device(LAT, LNG);
		// the app's static state outlives one test's application
		ReflectionHelpers.setStaticField(CheckUtils.class, "locationManager", null);
		FragmentStack.clear();
		HomeActivity.setIsNeedOpenMap(false);
		UserPrefferences.isDistanceChanged = false;
		UserPrefferences.isMagnitudeChanged = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * setup runs the activity through create, start and resume; settle then waits for everything
	 * that start-up queued.
	 */
	protected HomeActivity start() {
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		activity = controller.get();
		Host.settle();
		return activity;
	}

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected LocationManager locationManager() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	protected Fragment content() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * isShown is true only when the view and all its ancestors are visible, so a hidden parent
	 * hides the view too.
	 */
	protected boolean shown(View v) {
		return v.isShown();
	}

	protected void click(View v) {
		v.performClick();
		Host.settle();
	}

	/** Taps the sliding menu's row for the screen. */
	protected void openFromMenu(Screens screen) {
		activity.getSlidingMenu().showMenu();
		ListView menu = (ListView) activity.findViewById(android.R.id.list);
		// Idling lets the list lay out its rows; without it getChildAt can return null.
		shadowOf(Looper.getMainLooper()).idle();
		// The row index is also used as the list position, which holds only while the list is
		// shown from its first row.
		menu.performItemClick(menu.getChildAt(screen.getIndex()), screen.getIndex(), 0);
		Host.settle();
	}

	protected void back() {
		// Sends a down event and then an up event, as a hardware key press does, so the activity's
		// back handling sees a full press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.settle();
	}

	/** The rows that a list shows, each row's texts joined by " | ". */
	protected List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row's describe text becomes one string, for example an icon and two texts give
			// "[yellow] | A | B".
			rows.add(Host.describe(list.getChildAt(i)).trim().replace("\n", " | "));
		}
		return rows;
	}

	/** The map's view, inside the fragment's frame. */
	protected ViewGroup mapView() {
		// Assumes the fragment's root view is a ViewGroup whose first child is the map.
		return (ViewGroup) ((ViewGroup) content().getView()).getChildAt(0);
	}

	/** The names of the marker icons that the map shows. */
	protected List<String> markers() {
		List<String> icons = new ArrayList<String>();
		ViewGroup map = mapView();
		for (int i = 0; i < map.getChildCount(); i++) {
			// Only image children count, so the map's other views are skipped; each one gives its
			// "[name]" from describe.
			if (map.getChildAt(i) instanceof ImageView) {
				icons.add(Host.describe(map.getChildAt(i)).trim());
			}
		}
		return icons;
	}
}
