/*
 * Lists earthquake alerts from the content provider, or shows a message that opens settings when
 * there are none. After the activity is created, the fragment sets the title, registers receivers
 * for the refresh and alert-flagged broadcasts, and fills the list. Each of those broadcasts
 * refills the list from a new cursor. onDestroyView unregisters both receivers and closes the
 * cursor. Tapping a row hands its earthquake id to the map fragment and switches the home activity
 * to the map.
 */
package com.dorneza.app.ui.fragments.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorneza.app.IntentConstants;
import com.dorneza.app.adapters.EarthquakesListCursorAdapter;
import com.dorneza.app.db.EarthquakesContentProvider;
import com.dorneza.app.development.Loger;
import com.dorneza.app.ui.activities.HomeActivity;
import com.dorneza.app.ui.activities.Screens;
import com.dorneza.quake.R;

public class AlertsFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String TAG = AlertsFragment.class.getSimpleName();
	
	private ListView listViewEarthquakes;
	private TextView textViewNoEarthquakesMessage;
	private EarthquakesListCursorAdapter adapter;

	public static final AlertsFragment newInstance() {
		return new AlertsFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Loger.i(TAG, "onCreateView");
		
		View v = inflater.inflate(R.layout.fragment_list, null);
		
		listViewEarthquakes = (ListView) v.findViewById(R.id.listViewEarthquakes);
		// Both views start hidden; showAlertsInList makes one of them visible once it knows the
		// cursor count.
		listViewEarthquakes.setVisibility(View.GONE);
		textViewNoEarthquakesMessage = (TextView) v.findViewById(R.id.textViewNoEarthquakesMessage);
		textViewNoEarthquakesMessage.setVisibility(View.GONE);
		textViewNoEarthquakesMessage.setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Loger.i(TAG, "onActivityCreated");

		((HomeActivity)getActivity()).setTitleWithFont(R.string.earthquake_alerts);
		
		// Both receivers are registered on the activity, so they keep refilling the list until
		// onDestroyView removes them.
		getActivity().registerReceiver(refreshAlertsListReceiver, new IntentFilter(IntentConstants.BROADCAST_REFRESH_WEATHER_AND_ALERTS));
		getActivity().registerReceiver(alertFlaggedReceiver, new IntentFilter(IntentConstants.BROADCAST_ALERT_FLAGGED));
		
		showAlertsInList();
	}
	
	/**
	 * Called on first display and on each broadcast. Every call makes a new adapter over a fresh
	 * cursor, and the one before is closed.
	 */
	private void showAlertsInList()
	{
		Loger.i(TAG, "showAlertsInList");
		
		Cursor cursor = EarthquakesContentProvider.getCursor(Screens.ALERTS);
		// Zero rows show the empty message and hide the list, and any rows do the reverse. The
		// cursor must not be null, since getCount is called on it directly.
		if(cursor.getCount() > 0)
		{
			textViewNoEarthquakesMessage.setVisibility(View.GONE);
			listViewEarthquakes.setVisibility(View.VISIBLE);
		}
		else
		{
			textViewNoEarthquakesMessage.setVisibility(View.VISIBLE);
			listViewEarthquakes.setVisibility(View.GONE);
		}
		
		Loger.i(TAG, "cursor : " + cursor);
		if (adapter != null) adapter.changeCursor(null);
		adapter = new EarthquakesListCursorAdapter(getActivity(), cursor);
		listViewEarthquakes.setAdapter(adapter);
		listViewEarthquakes.setOnItemClickListener(this);
	}

	@Override
	public void onDestroyView() {
		Loger.i(TAG, "onDestroyView");
		try
		{
			// Each unregister has its own try, so a failure on the first, such as
			// IllegalArgumentException for a receiver that is not registered, still lets the
			// second run.
			getActivity().unregisterReceiver(refreshAlertsListReceiver);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			getActivity().unregisterReceiver(alertFlaggedReceiver);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Closes the last cursor, since the list that used it goes away with the view.
		if (adapter != null) adapter.changeCursor(null);
		super.onDestroyView();
	}
	
	private BroadcastReceiver refreshAlertsListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Loger.i(TAG, "onReceive : refreshAlertsListReceiver : " + intent.getAction());
			showAlertsInList();
		}
	};
	
	private BroadcastReceiver alertFlaggedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Loger.i(TAG, "onReceive : refreshAlertsListReceiver : " + intent.getAction());
			showAlertsInList();
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
		// Reads the row's earthquake id from the tag on its distance view; a row without a tag
		// does nothing.
		String id = (String) v.findViewById(R.id.textViewItemEarthquakeDistance).getTag();
		if (id != null)
		{
			GoogleMapFragment.showEarthquake(id, Screens.ALERTS);
			// getActivity returns null once the fragment is detached, in which case the switch to
			// the map is skipped.
			if (getActivity() != null)
			{
				((HomeActivity)getActivity()).switchToMap();
			}
		}
	}

	/**
	 * Only the empty message has this listener, so any click here leads to the settings screen.
	 */
	@Override
	public void onClick(View v) {
		((HomeActivity)getActivity()).switchToSettings();
	}

}
