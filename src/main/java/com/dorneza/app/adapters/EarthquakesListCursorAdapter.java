/*
 * Binds each row of an earthquake cursor to a list item. newView inflates the row layout, and
 * bindView reads the usgs_* and eq_flag columns to fill in distance, relative and absolute time,
 * magnitude and region. It then picks a region color and a green, yellow or red magnitude icon.
 * Distances are measured from a location read once, when the adapter is built.
 */
package com.dorneza.app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorneza.app.AppConfig;
import com.dorneza.app.UserPrefferences;
import com.dorneza.app.Utils;
import com.dorneza.app.adapters.holders.HolderEarthquakes;
import com.dorneza.app.development.Loger;
import com.dorneza.quake.R;

import java.util.Locale;

public class EarthquakesListCursorAdapter extends CursorAdapter {

	private static final String TAG = EarthquakesListCursorAdapter.class.getSimpleName();

	private int defaultColor;
	private int markedColor;
	/**
	 * This is captured at construction, so later location changes do not affect the shown
	 * distances until a new adapter is made.
	 */
	private Location location = UserPrefferences.getLastKnownLocation();

	public EarthquakesListCursorAdapter(Context context, Cursor c) {
		// Passing true turns on auto-requery, so the adapter requeries its cursor when the cursor
		// reports a content change.
		super(context, c, true);
		this.defaultColor = context.getResources().getColor(R.color.color_3);
		this.markedColor = context.getResources().getColor(R.color.red);
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {

		double lat = c.getDouble(c.getColumnIndex("usgs_lat"));
		double lon = c.getDouble(c.getColumnIndex("usgs_lon"));
		double distance = Utils.getDistance(this.location, lat, lon);

		// The views are looked up again on every bind, because the holder is not stored on the
		// view.
		HolderEarthquakes holder = new HolderEarthquakes(view);
		Loger.i(TAG, "cursor: " + c);
		float magnitude = c.getFloat(c.getColumnIndex("usgs_magnitude"));
		holder.textViewItemEarthquakeDistance.setTag(c.getString(c.getColumnIndex("usgs_eqid")));
		holder.textViewItemEarthquakeDistance.setText(String.format(context.getString(R.string.distance_n_miles), Utils.prepareDistanceForUI(Locale.getDefault(), distance)));
		// usgs_dt is stored in seconds, so multiplying by 1000 gives milliseconds; for example,
		// 1500000000 becomes 1500000000000.
		holder.textViewItemEarthquakeTimeAgo.setText(Utils.timeAgoString(context, c.getLong(c.getColumnIndex("usgs_dt")) * 1000));
		holder.textViewItemEarthquakeDate.setText(Utils.timeToString(c.getLong(c.getColumnIndex("usgs_dt")) * 1000, true));
		// The magnitude is formatted with the same locale-aware helper that is used for the
		// distance.
		holder.textViewItemEarthquakeMagnitude.setText(Utils.prepareDistanceForUI(Locale.getDefault(), magnitude));
		holder.textViewItemEarthquakeRegion.setText(c.getString(c.getColumnIndex("usgs_region")));

		// "0" marks the region in red, "1" or no flag keeps the default color
		String flag = c.getString(c.getColumnIndex("eq_flag"));
		if (flag == null) {
			holder.textViewItemEarthquakeRegion.setTextColor(defaultColor);
		} else {
			if (flag.equals("0")) holder.textViewItemEarthquakeRegion.setTextColor(markedColor);
			if (flag.equals("1")) holder.textViewItemEarthquakeRegion.setTextColor(defaultColor);
		}

		// The thresholds are checked lowest first: a magnitude below the green limit gets green,
		// one below the yellow limit gets yellow, and anything else gets red.
		if (magnitude < AppConfig.MAX_MAGNITURE_GREEN) {
			holder.imageViewItemEarthquakeMagnitudeIndicator.setImageResource(R.drawable.green);
		}

		else if (magnitude < AppConfig.MAX_MAGNITURE_YELLOW) {
			holder.imageViewItemEarthquakeMagnitudeIndicator.setImageResource(R.drawable.yellow);
		}

		else {
			holder.imageViewItemEarthquakeMagnitudeIndicator.setImageResource(R.drawable.red);
		}
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.item_list_earthquakes, parent, false);
	}
}
