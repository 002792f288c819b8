/*
 * Looks up the six views of an earthquake list item by id and applies the shared Roboto typefaces.
 * The region gets medium, the magnitude gets bold, and date, distance and time-ago get regular;
 * the image view gets no typeface. The fields are public so that the cursor adapter can set text,
 * color and images on them directly.
 */
package com.dorneza.app.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorneza.app.AppResources;
import com.dorneza.quake.R;

public class HolderEarthquakes {

	public TextView textViewItemEarthquakeTimeAgo;
	public TextView textViewItemEarthquakeDistance;
	public TextView textViewItemEarthquakeMagnitude;
	public TextView textViewItemEarthquakeRegion;
	public TextView textViewItemEarthquakeDate;
	public ImageView imageViewItemEarthquakeMagnitudeIndicator;

	public HolderEarthquakes(View v) {
		// findViewById returns null when the layout lacks an id, so each setTypeface call here
		// depends on the item layout containing these views.
		textViewItemEarthquakeRegion = (TextView) v.findViewById(R.id.textViewItemEarthquakeRegion);
		textViewItemEarthquakeRegion.setTypeface(AppResources.typeFaceRobotoMedium);
		textViewItemEarthquakeMagnitude = (TextView) v.findViewById(R.id.textViewItemEarthquakeMagnitude);
		textViewItemEarthquakeMagnitude.setTypeface(AppResources.typeFaceRobotoBold);
		textViewItemEarthquakeDate = (TextView) v.findViewById(R.id.textViewItemEarthquakeDate);
		textViewItemEarthquakeDate.setTypeface(AppResources.typeFaceRobotoRegular);
		textViewItemEarthquakeDistance = (TextView) v.findViewById(R.id.textViewItemEarthquakeDistance);
		textViewItemEarthquakeDistance.setTypeface(AppResources.typeFaceRobotoRegular);
		textViewItemEarthquakeTimeAgo = (TextView) v.findViewById(R.id.textViewItemEarthquakeTimeAgo);
		textViewItemEarthquakeTimeAgo.setTypeface(AppResources.typeFaceRobotoRegular);
		imageViewItemEarthquakeMagnitudeIndicator = (ImageView) v.findViewById(R.id.imageViewItemEarthquakeMagnitudeIndicator);
	}
}
