/*
 * Checks how the home activity moves between screens. The menu key and the home button open and
 * close the sliding menu, the menu switches the content fragment, and back walks those screens in
 * reverse until the activity finishes at the map. The tips screen is checked as a nine-page pager
 * tied to a circle indicator that goes away with the screen.
 */
package com.dorneza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.dorneza.app.ui.activities.Screens;
import com.dorneza.app.ui.fragments.screens.AlertsFragment;
import com.dorneza.app.ui.fragments.screens.EarthquakeListFragment;
import com.dorneza.app.ui.fragments.screens.GoogleMapFragment;
import com.dorneza.app.ui.fragments.screens.TipsFragment;
import com.dorneza.quake.R;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;

public class NavigationTest extends AppTestCase {

	@Test
	public void menuKeyAndHomeButtonToggleTheSlidingMenu() {
		start();
		View menu = activity.findViewById(R.id.menu_frame);
		// Sends the menu key straight to onKeyDown rather than dispatching it, and the menu frame
		// then shows in place of the content frame.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		assertTrue(shown(menu));
		assertFalse(shown(activity.findViewById(R.id.content_frame)));

		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		assertTrue(shown(activity.findViewById(R.id.content_frame)));
	}

	@Test
	public void menuSwitchesScreensAndBackReturnsThroughThem() {
		start();
		openFromMenu(Screens.LIST);
		assertTrue(content() instanceof EarthquakeListFragment);
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		openFromMenu(Screens.ALERTS);
		openFromMenu(Screens.TIPS);
		assertTrue(content() instanceof TipsFragment);
		// The action bar refresh button is hidden on the tips screen.
		assertFalse(shown(view(R.id.buttonActionBarRefresh)));

		back();
		assertTrue(content() instanceof AlertsFragment);
		back();
		assertTrue(content() instanceof EarthquakeListFragment);
		// Back from the list lands on the map, the screen start() opened, and one more back
		// finishes the activity.
		back();
		assertTrue(content() instanceof GoogleMapFragment);
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tipsAreNinePagesWithACircleIndicator() {
		start();
		openFromMenu(Screens.TIPS);
		assertEquals("Earthquake Tips", text(R.id.textViewAppTitle));
		ViewPager pager = view(R.id.pager);
		assertEquals(9, pager.getAdapter().getCount());
		assertTrue(shown(view(R.id.indicator)));
		assertTrue(text(R.id.textViewTipsHeader).length() > 0);
		((CirclePageIndicator) view(R.id.indicator)).setCurrentItem(8);
		assertEquals(8, pager.getCurrentItem());
		// the pages leave with the screen
		openFromMenu(Screens.MAP);
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.pager));
	}
}
