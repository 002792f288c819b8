/*
 * Drives the map screen through the shared test base: each test starts the app, acts on the map by
 * moving its camera, clicking marker views or sending broadcasts, and then checks the markers,
 * balloon and dialogs that result. Markers are read as the map view's children in order: my
 * location first, then the earthquakes, then nearby places. Indexes and icon counts therefore
 * stand for what the map draws. Host.settle is called after every camera move or broadcast so the
 * checks see the redrawn map.
 */
package com.dorneza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dorneza.app.start.Host;
import com.dorneza.app.ui.activities.Screens;
import com.dorneza.app.ui.fragments.screens.GoogleMapFragment;
import com.dorneza.quake.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

public class MapTest extends AppTestCase {

	/**
	 * Casts the current content to GoogleMapFragment, so it works only while the map screen is
	 * shown, which is the screen start() opens.
	 */
	private GoogleMap map() {
		return ((GoogleMapFragment) content()).getMap();
	}

	/**
	 * Index 0 is the my-location marker, so the n-th earthquake sits at index n.
	 */
	private View marker(int index) {
		return mapView().getChildAt(index);
	}

	/**
	 * Animates the camera and then settles, so markers that depend on the zoom level are redrawn
	 * before the caller reads them.
	 */
	private void zoom(double lat, double lng, float zoom) {
		map().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
		Host.settle();
	}

	@Test
	public void oneMarkerPerEarthquakeByMagnitudeAndMyLocation() {
		start();
		List<String> markers = markers();
		// 12 earthquakes plus my location: 2 green, 6 yellow and 4 red icons add up to the 12.
		assertEquals(13, markers.size());
		assertEquals("[places_mapicon_default]", markers.get(0));
		assertEquals(2, Collections.frequency(markers, "[a_earthquakeicon_green]"));
		assertEquals(6, Collections.frequency(markers, "[a_earthquakeicon_yellow]"));
		assertEquals(4, Collections.frequency(markers, "[a_earthquakeicon_red]"));

		// a fetch tells the map twice; it still shows each earthquake once
		app().sendBroadcast(new Intent("com.dorneza.quake.BROADCAST.REFRESH_WEATHER_AND_ALERTS"));
		app().sendBroadcast(new Intent("com.dorneza.quake.BROADCAST.REFRESH_WEATHER_AND_ALERTS"));
		Host.settle();
		// Still 13 after two refresh broadcasts, so a second fetch does not add a copy of each
		// marker.
		assertEquals(13, markers().size());
	}

	@Test
	public void markerBalloonShowsTheEarthquake() {
		start();
		// a map made once the location is known measures the distances from it
		openFromMenu(Screens.LIST);
		openFromMenu(Screens.MAP);
		// markers come newest first after my location: the second is the Bay area earthquake
		click(marker(2));
		String balloon = Host.describe(activity.findViewById(R.id.balloonRegion).getRootView());
		assertTrue(balloon, balloon.contains("San Francisco Bay area, California\nnc\n37.86000, -122.25000\n"
				+ "11.0 miles (17.7 km) from your location\n"));
		assertTrue(balloon.contains("3.1\n"));
	}

	@Test
	public void showMyLocationMovesTheCameraThere() {
		start();
		// Starts from zoom 2 over 0,0 so the camera is far from my location before the button is
		// pressed.
		zoom(0, 0, 2);
		click(view(R.id.buttonShowMyLocation));
		LatLngBounds bounds = map().getProjection().getVisibleRegion().latLngBounds;
		// The centre of the visible bounds is the average of its corners, and it must match LAT
		// and LNG to 1e-9.
		assertEquals(LAT, (bounds.northeast.latitude + bounds.southwest.latitude) / 2, 1e-9);
		assertEquals(LNG, (bounds.northeast.longitude + bounds.southwest.longitude) / 2, 1e-9);
	}

	@Test
	public void zoomedInShowsNearbyPlacesOfTheTickedKinds() {
		start();
		zoom(LAT, LNG, 12);
		List<String> markers = markers();
		assertEquals(3, Collections.frequency(markers, "[pin_hospital]"));
		assertEquals(3, Collections.frequency(markers, "[pin_police]"));
		assertEquals(3, Collections.frequency(markers, "[pin_fire]"));

		zoom(LAT, LNG, 5);
		// At zoom 5 no place pins are drawn, while at 11 and 12 they are.
		assertEquals(0, Collections.frequency(markers(), "[pin_hospital]"));

		// Turning police and fire off leaves only hospital pins at the next zoom.
		UserPrefferences.setShowPoliceStations(false);
		UserPrefferences.setShowFireStations(false);
		zoom(LAT, LNG, 11);
		markers = markers();
		assertEquals(3, Collections.frequency(markers, "[pin_hospital]"));
		assertEquals(0, Collections.frequency(markers, "[pin_police]") + Collections.frequency(markers, "[pin_fire]"));
	}

	@Test
	public void placePinOpensItsInfoAndTheAddressGivesDirections() {
		// init runs first because start() has not yet run. The first map then already leaves
		// police and fire out, so the first place pin is a hospital.
		UserPrefferences.init(app());
		UserPrefferences.setShowPoliceStations(false);
		UserPrefferences.setShowFireStations(false);
		start();
		zoom(LAT, LNG, 12);
		// the nearest hospital's pin comes first after the earthquakes
		click(marker(markers().indexOf("[pin_hospital]")));
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		String info = Host.describe(dialog);
		assertTrue(info, info.contains("Bay General Hospital\n1001 Potrero Ave, San Francisco, United States\n(415) 555-0101 (415) 555-0102\n"));

		// Clicking the address starts exactly one activity: a VIEW intent on a maps URL, with
		// saddr as the start point and daddr as the hospital.
		dialog.findViewById(R.id.textViewInfoDialogAddress).performClick();
		Intent directions = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertEquals("http://maps.google.com/maps?saddr=37.7749,-122.4194&daddr=37.7557,-122.4049", directions.getDataString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
