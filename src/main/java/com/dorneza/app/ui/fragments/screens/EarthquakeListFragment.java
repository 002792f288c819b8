/*
 * Lists earthquakes from the content provider and opens a tapped one on the map. The list is
 * rebuilt from a new cursor on each resume and on each refresh broadcast. The broadcast arrives
 * through a receiver registered after the activity is created and removed in onDestroyView. Unlike
 * the alerts screen, the empty message stays hidden, so an empty cursor shows an empty list.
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

public class EarthquakeListFragment extends Fragment implements AdapterView.OnItemClickListener {
	public static final String TAG = EarthquakeListFragment.class.getSimpleName();
	
	private ListView listViewEarthquakes;
	private TextView textViewNoEarthquakesMessage;
	private EarthquakesListCursorAdapter adapter;

	public static final EarthquakeListFragment newInstance() {
		return new EarthquakeListFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list, null);
		Loger.i(TAG, "onCreateView");
		
		listViewEarthquakes = (ListView) v.findViewById(R.id.listViewEarthquakes);
		textViewNoEarthquakesMessage = (TextView) v.findViewById(R.id.textViewNoEarthquakesMessage);
		// Hidden here and never shown again in this class.
		textViewNoEarthquakesMessage.setVisibility(View.GONE);
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Loger.i(TAG, "onActivityCreated");
		
		// The receiver is registered on the activity, so it keeps refilling the list until
		// onDestroyView unregisters it.
		getActivity().registerReceiver(refreshEarthquakesListReceiver, new IntentFilter(IntentConstants.BROADCAST_REFRESH_WEATHER_AND_ALERTS));
		((HomeActivity)getActivity()).setTitleWithFont(R.string.earthquake_list);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refilling on each resume reads a new cursor, so rows changed while the screen was away
		// show up.
		showEarthquakesInList();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
		// The earthquake id comes from the tag on the row's distance view; with no tag, the tap is
		// ignored.
		String id = (String) v.findViewById(R.id.textViewItemEarthquakeDistance).getTag();
		if (id != null)
		{
			// Passes Screens.LIST where the alerts screen passes Screens.ALERTS.
			GoogleMapFragment.showEarthquake(id, Screens.LIST);
			if (getActivity() != null)
			{
				((HomeActivity)getActivity()).switchToMap();
			}
		}
	}
	
	/**
	 * Replaces the adapter on each call and closes the one before. onCreateView must have run
	 * first, since listViewEarthquakes is set there.
	 */
	protected void showEarthquakesInList() {
		Cursor cursor = EarthquakesContentProvider.getCursor(Screens.LIST);
		Loger.i(TAG, "cursor : " + cursor);
		if (adapter != null) adapter.changeCursor(null);
		adapter = new EarthquakesListCursorAdapter(getActivity(), cursor);
		listViewEarthquakes.setAdapter(adapter);
		listViewEarthquakes.setOnItemClickListener(this);
	}
	
	private BroadcastReceiver refreshEarthquakesListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Loger.i(TAG, "onReceive : refreshEarthquakesListReceiver: " + intent.getAction());
			showEarthquakesInList();
		}
	};

	@Override
	public void onDestroyView() {
		Loger.i(TAG, "onDestroyView");
		try
		{
			// A failure to unregister, for example IllegalArgumentException when the receiver is
			// not registered, is printed and teardown goes on.
			getActivity().unregisterReceiver(refreshEarthquakesListReceiver);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// Closes the cursor held by the last adapter before the view is destroyed.
		if (adapter != null) adapter.changeCursor(null);
		super.onDestroyView();
	}

}
