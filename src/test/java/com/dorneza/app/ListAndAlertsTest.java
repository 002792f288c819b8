/*
 * Checks the earthquake and alert lists end to end. Rows are read through describe, colours come
 * from each row's region text, and the menu's alert count is read by opening and closing the
 * sliding menu. Tapping an alert flags it, and that flag must show in the row colour, the
 * indicator, the menu count and UserPrefferences, and must survive a refresh.
 */
package com.dorneza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorneza.app.db.EarthquakesContentProvider;
import com.dorneza.app.start.Host;
import com.dorneza.app.ui.activities.Screens;
import com.dorneza.app.ui.fragments.screens.GoogleMapFragment;
import com.dorneza.app.ui.fragments.screens.SettingsFragment;
import com.dorneza.quake.R;

import org.junit.Test;

import java.util.List;

public class ListAndAlertsTest extends AppTestCase {

	private ListView list() {
		return view(R.id.listViewEarthquakes);
	}

	/**
	 * The colour of the region text shows a row's state: red for an unflagged alert, color_3
	 * otherwise.
	 */
	private int regionColor(int row) {
		return ((TextView) list().getChildAt(row).findViewById(R.id.textViewItemEarthquakeRegion)).getCurrentTextColor();
	}

	private void tapRow(int row) {
		list().performItemClick(list().getChildAt(row), row, 0);
		Host.settle();
	}

	/** The alerts count of the menu's Alerts row, or "" when the row shows none. */
	private String menuCount() {
		activity.getSlidingMenu().showMenu();
		Host.settle();
		ListView menu = (ListView) activity.findViewById(android.R.id.list);
		TextView count = (TextView) menu.getChildAt(Screens.ALERTS.getIndex()).findViewById(R.id.textViewAlertCount);
		String text = count.isShown() ? count.getText().toString() : "";
		// Closes the menu again so the next step acts on the content screen.
		activity.getSlidingMenu().showContent();
		return text;
	}

	private String balloonRegion() {
		return ((TextView) activity.findViewById(R.id.balloonRegion)).getText().toString();
	}

	@Test
	public void listShowsEarthquakesAndOpensOneOnTheMap() {
		start();
		openFromMenu(Screens.LIST);
		assertEquals("Earthquake List", text(R.id.textViewAppTitle));
		List<String> rows = rows(list());
		// Row 0 starts with its icon name, region and distance from the device; the magnitude is
		// its last text.
		assertTrue(rows.get(0), rows.get(0).startsWith("[yellow] | Northern California coast | 217.7 miles | Dec 12, 2026"));
		assertTrue(rows.get(0), rows.get(0).endsWith(" | Dec 12 2026 | 5.4"));
		assertEquals(app().getResources().getColor(R.color.color_3), regionColor(0));

		// Tapping any row must replace the list with the map, with that earthquake's region in the
		// balloon.
		tapRow(1);
		assertTrue(content() instanceof GoogleMapFragment);
		assertEquals("San Francisco Bay area, California", balloonRegion());
	}

	@Test
	public void alertsShowUnseenInRedAndOpeningOneFlagsIt() {
		start();
		openFromMenu(Screens.ALERTS);
		List<String> rows = rows(list());
		// There are three alerts and all are unflagged, so the first and last rows are red and the
		// menu counts 3.
		assertEquals(3, rows.size());
		assertTrue(rows.get(2), rows.get(2).startsWith("[red] | Baja California, Mexico"));
		int red = app().getResources().getColor(R.color.red);
		assertEquals(red, regionColor(0));
		assertEquals(red, regionColor(2));
		assertEquals("3", menuCount());

		tapRow(2);
		assertTrue(content() instanceof GoogleMapFragment);
		assertEquals("Baja California, Mexico", balloonRegion());
		// Opening one alert lowers both the map indicator and the menu count from 3 to 2.
		assertEquals("2", text(R.id.textViewAlertIndicatorCount));
		assertEquals("2", menuCount());

		openFromMenu(Screens.ALERTS);
		assertEquals(red, regionColor(0));
		// Back on the list, only the opened row loses its red.
		assertEquals(app().getResources().getColor(R.color.color_3), regionColor(2));

		// a new fetch keeps the flag
		click(view(R.id.buttonActionBarRefresh));
		assertEquals(2, UserPrefferences.getFlaggedAlertsCount());
	}

	@Test
	public void unflagAllFlagsEveryAlertAndClearsTheCount() {
		start();
		openFromMenu(Screens.ALERTS);
		assertTrue(shown(view(R.id.buttonActionBarUnflagAll)));
		assertFalse(shown(view(R.id.linearLayoutAlertIndicator)));
		// Kept so the test can check that unflagging swapped in a new cursor and closed this one.
		Cursor shownBefore = ((CursorAdapter) list().getAdapter()).getCursor();

		click(view(R.id.buttonActionBarUnflagAll));
		assertTrue(shownBefore.isClosed());
		assertEquals(0, UserPrefferences.getFlaggedAlertsCount());
		assertFalse(shown(view(R.id.buttonActionBarUnflagAll)));
		// With nothing to count, the menu shows no count at all rather than 0.
		assertEquals("", menuCount());
		assertEquals(app().getResources().getColor(R.color.color_3), regionColor(0));

		// A refresh must not bring the flags back.
		click(view(R.id.buttonActionBarRefresh));
		assertEquals(0, UserPrefferences.getFlaggedAlertsCount());
	}

	@Test
	public void noAlertsMessageOpensSettings() {
		start();
		// Alerts are cleared after start-up so the alerts screen opens with none.
		EarthquakesContentProvider.clearAlerts();
		openFromMenu(Screens.ALERTS);
		// The list is hidden and the empty message is shown in its place, and that message leads
		// to the settings screen.
		assertFalse(shown(list()));
		click(view(R.id.textViewNoEarthquakesMessage));
		assertTrue(content() instanceof SettingsFragment);
	}
}
