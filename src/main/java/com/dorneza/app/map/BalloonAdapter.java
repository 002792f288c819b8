/*
 * Renders a custom info window for map markers whose title holds an Earthquake serialized as JSON.
 * getInfoWindow inflates a fresh balloon layout on each call, decodes the title with Gson, and
 * fills in region, source, coordinates, distance from the user, date with elapsed time, and
 * magnitude. The user location is read once in the constructor, so distances are measured from
 * wherever the user was when the adapter was created.
 */
package com.dorneza.app.map;

import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorneza.app.AppResources;
import com.dorneza.app.UserPrefferences;
import com.dorneza.app.Utils;
import com.dorneza.app.domain.Earthquake;
import com.dorneza.quake.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import java.util.Locale;

public class BalloonAdapter implements GoogleMap.InfoWindowAdapter {

	private LayoutInflater inflater;
	private TextView balloonRegion;
	private TextView balloonAddress;
	private TextView balloonCoords;
	private TextView balloonLocatoinFromHere;
	private TextView balloonDateTime;
	private TextView balloonMagnitude;
	/**
	 * Captured once at construction; later location updates do not reach this adapter.
	 */
	private Location location;
	private FragmentActivity activity;

	public BalloonAdapter(LayoutInflater inflater, FragmentActivity activity) {
		this.inflater = inflater;
		this.activity = activity;
		location = UserPrefferences.getLastKnownLocation();
	}
	
	@Override
	public View getInfoWindow(Marker m) {

		// Inflated with no parent, giving a new view per call; the TextView fields are reassigned
		// on every call and only point at the latest balloon's views.
		View v = inflater.inflate(R.layout.balloon, null);

		// The marker title carries the earthquake serialized as JSON
		Earthquake e = null;
		// Any failure, such as a title that is not JSON, is swallowed and leaves e null.
		try {
			e = new Gson().fromJson(m.getTitle(), Earthquake.class);
		} catch (Exception exc) {
		}

		if (e == null) {
			// A marker without a decodable earthquake has its window hidden, but the inflated,
			// unfilled layout is still returned below.
			m.hideInfoWindow();
		} else {

			// Balloon region
			balloonRegion = (TextView) v.findViewById(R.id.balloonRegion);
			balloonRegion.setTypeface(AppResources.typeFaceRobotoBold);
			balloonRegion.setText(Utils.fromHtml(e.getUsgsRegion()));

			// Balloon address
			balloonAddress = (TextView) v.findViewById(R.id.balloonAddress);
			balloonAddress.setTypeface(AppResources.typeFaceRobotoRegular);
			balloonAddress.setText(Utils.fromHtml(e.getUsgsSrc()));

			// Balloon coords
			balloonCoords = (TextView) v.findViewById(R.id.balloonCoords);
			balloonCoords.setTypeface(AppResources.typeFaceRobotoRegular);
			String coords = String.format(activity.getString(R.string.coords),
					Utils.prepareCoordsForUI(Locale.getDefault(), e.getUsgsLat()),
					Utils.prepareCoordsForUI(Locale.getDefault(), e.getUsgsLon()));
			balloonCoords.setText(coords);

			// Balloon location from here
			balloonLocatoinFromHere = (TextView) v.findViewById(R.id.balloonLocatoinFromHere);
			balloonLocatoinFromHere.setTypeface(AppResources.typeFaceRobotoRegular);
			
			// The first format argument is this value in miles. Dividing by MILES_IN_KM gives
			// kilometres, so 10 miles becomes about 16.09 km.
			double distance = Utils.getDistance(location, e.getUsgsLat(), e.getUsgsLon());

			String dist = String.format(activity.getString(R.string.miles_km_from_curreny_location),
					Utils.prepareDistanceForUI(Locale.getDefault(), distance),
					Utils.prepareDistanceForUI(Locale.getDefault(), distance / Utils.MILES_IN_KM));

			balloonLocatoinFromHere.setText(Utils.fromHtml(dist));

			// Balloon datetime
			balloonDateTime = (TextView) v.findViewById(R.id.balloonDateTime);
			balloonDateTime.setTypeface(AppResources.typeFaceRobotoRegular);
			
			// The stored time is multiplied by 1000 to get milliseconds, and the long literal
			// keeps that product in long arithmetic; the result reads like "date <i>(elapsed</i>)"
			// and is rendered as HTML.
			String timeDate = Utils.timeToString(e.getDt() * 1000L, true) + " <i>("
					+ Utils.timeAgoString(activity, e.getDt() * 1000L) + "</i>)";
			balloonDateTime.setText(Utils.fromHtml(timeDate));

			// Balloon magnitude
			balloonMagnitude = (TextView) v.findViewById(R.id.balloonMagnitude);
			balloonMagnitude.setTypeface(AppResources.typeFaceRobotoBold);
			// The magnitude goes through the same number formatter as the distances.
			balloonMagnitude.setText(Utils.prepareDistanceForUI(Locale.getDefault(), e.getUsgsMagnitude()));
		}

		return v;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Since getInfoWindow always returns a view, the map uses that view and does not fall back
		// to this method.
		return null;
	}

}
