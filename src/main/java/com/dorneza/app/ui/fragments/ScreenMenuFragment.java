/*
 * Shows the side menu of screens as a list, with one row per Screens constant giving its label and
 * icon. The alerts row also shows a badge with the number of flagged alerts. Clicking a row
 * creates the matching screen fragment and passes it to HomeActivity.switchContent. Two broadcast
 * receivers, registered in onCreateView and unregistered in onDestroyView, rebuild the whole
 * adapter from scratch when a refresh or alert-flagged broadcast arrives, which keeps the badge
 * count current.
 */
package com.dorneza.app.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorneza.app.AppResources;
import com.dorneza.app.IntentConstants;
import com.dorneza.app.UserPrefferences;
import com.dorneza.app.development.Loger;
import com.dorneza.app.ui.activities.HomeActivity;
import com.dorneza.app.ui.activities.Screens;
import com.dorneza.app.ui.fragments.screens.AlertsFragment;
import com.dorneza.app.ui.fragments.screens.EarthquakeListFragment;
import com.dorneza.app.ui.fragments.screens.GoogleMapFragment;
import com.dorneza.app.ui.fragments.screens.SettingsFragment;
import com.dorneza.app.ui.fragments.screens.TipsFragment;
import com.dorneza.quake.R;

//---------------------------------------------------------------------------------------
public class ScreenMenuFragment extends ListFragment {
	
	protected static final String TAG = ScreenMenuFragment.class.getSimpleName();
	
	/**
	 * Replaced rather than changed on each createAdapter call, and then rebound with
	 * setListAdapter.
	 */
	private SampleAdapter adapter;
	
	//---------------------------------------------------------------------------------------
	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(final Context context) {
			// Resource id 0 is passed because getView inflates R.layout.row itself and never uses
			// the ArrayAdapter's own layout.
			super(context, 0);
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// A recycled row view is reused when one is offered; R.layout.row is inflated only
			// when there is none.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).iconRes);
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			title.setTypeface(AppResources.typeFaceRobotoRegular);
			title.setText(getItem(position).text);
			TextView count = (TextView) convertView.findViewById(R.id.textViewAlertCount);
			count.setTypeface(AppResources.typeFaceRobotoRegular);
			// The badge shows only for a positive count. Other rows carry -1, and an alerts count
			// of 0 also hides it; for example, 3 flagged alerts shows "3".
			if (getItem(position).count > 0) {
				count.setText(String.valueOf(getItem(position).count));
				count.setVisibility(View.VISIBLE);
			} else {
				// GONE must be set explicitly because a recycled view may still be showing an
				// earlier badge.
				count.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	//---------------------------------------------------------------------------------------
	public final static ScreenMenuFragment newInstance() {
		return new ScreenMenuFragment();
		}
	
	//---------------------------------------------------------------------------------------
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Both receivers are registered against the activity each time the view is created, and
		// each registration is paired with an unregister in onDestroyView.
		getActivity().registerReceiver(refreshAlertsCountReceiver, new IntentFilter(IntentConstants.BROADCAST_REFRESH_WEATHER_AND_ALERTS));
		getActivity().registerReceiver(alertsFlaggedReceiver, new IntentFilter(IntentConstants.BROADCAST_ALERT_FLAGGED));
		return inflater.inflate(R.layout.list_menu, null);
	}

	//---------------------------------------------------------------------------------------
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs once the view exists, so setListAdapter binds to the inflated list.
		createAdapter();
		setListAdapter(adapter);
	}
	
	//---------------------------------------------------------------------------------------
	public void createAdapter() {
		adapter = new SampleAdapter(getActivity());
		Screens[] screens = Screens.values();
		for (Screens s : screens) {
			// -1 means no count, so getView hides the badge on every row except alerts.
			int count = -1;
			if (s == Screens.ALERTS) count = UserPrefferences.getFlaggedAlertsCount(); 
			// Rows are added in values() order, so each row's position equals that screen's INDEX_
			// constant.
			adapter.add(new SampleItem(s.getTextRes(), s.getIcomRes(), count));
		}
	}
	
	//---------------------------------------------------------------------------------------
	@Override
	public void onListItemClick(final ListView lv, final View v, final int position, final long id) {
		Fragment newContent = null;
		// The position maps to a screen through the INDEX_ constants, which holds only while the
		// adapter rows follow Screens.values() order.
		switch (position) {
		case Screens.INDEX_MAP:
			newContent = GoogleMapFragment.newInstance();
			break;

		case Screens.INDEX_LIST:
			newContent = EarthquakeListFragment.newInstance();
			break;
			
		case Screens.INDEX_ALERTS:
			newContent = AlertsFragment.newInstance();
			break;

		case Screens.INDEX_TIPS:
			newContent = TipsFragment.newInstance();
			break;

		case Screens.INDEX_SETTINGS:
			newContent = SettingsFragment.newInstance();
			break;

		default:
			break;
		}
		// An unknown position leaves newContent null, and the click does nothing.
		if (newContent != null) {
			switchFragment(newContent);
		}
	}
	
	//---------------------------------------------------------------------------------------
	private void switchFragment(final Fragment fragment) {
		// The click is ignored once the fragment is detached, and only a HomeActivity host can
		// switch content; any other host drops it.
		if (getActivity() == null) return;
		if (getActivity() instanceof HomeActivity) {
			HomeActivity hs = (HomeActivity) getActivity();
			hs.switchContent(fragment, true);
		}
	}
	
	//---------------------------------------------------------------------------------------
	@Override
	public void onDestroyView() {
		Loger.i(TAG, "onDestroyView");
		// unregister all receivers
		try {
			getActivity().unregisterReceiver(refreshAlertsCountReceiver);
			getActivity().unregisterReceiver(alertsFlaggedReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}
	
	//---------------------------------------------------------------------------------------
	protected void refresh() {
		// Rebuilding reads the flagged alerts count from UserPrefferences again, which refreshes
		// the badge.
		createAdapter();
		setListAdapter(adapter);
	}
	
	//---------------------------------------------------------------------------------------
	private BroadcastReceiver refreshAlertsCountReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Loger.i(TAG, "onReceive : " + intent.getAction());
			// Both receivers do the same full rebuild and differ only in the broadcast action they
			// are registered for.
			refresh();
		}
	};
	
	//---------------------------------------------------------------------------------------
	private BroadcastReceiver alertsFlaggedReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Loger.i(TAG, "onReceive : " + intent.getAction());
			refresh();
		}
	};
	
	//---------------------------------------------------------------------------------------
	private class SampleItem {
		/**
		 * text holds a string resource id, iconRes a drawable id, and count is -1 when the row has
		 * no badge.
		 */
		public int text;
		public int iconRes;
		public int count;

		public SampleItem(final int text, final int iconRes, final int count) {
			this.text = text;
			this.iconRes = iconRes;
			this.count = count;
		}
	}
}
//---------------------------------------------------------------------------------------
