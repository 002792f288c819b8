/*
 * Shows an upgrade banner with a formatted message and a learn-more button that opens
 * DialogUpgrade. The banner is hidden whenever the package named in AppConfig is installed. That
 * check runs on each resume and on each BROADCAST_CHECK_FOR_LIFE360APP broadcast. The receiver is
 * registered in onCreateView and unregistered in onDestroyView, so broadcast checks happen only
 * while the view exists.
 */
package com.dorneza.app.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorneza.app.AppConfig;
import com.dorneza.app.AppResources;
import com.dorneza.app.IntentConstants;
import com.dorneza.app.Utils;
import com.dorneza.app.development.Loger;
import com.dorneza.app.ui.fragments.dialogs.DialogUpgrade;
import com.dorneza.quake.R;

//---------------------------------------------------------------------------------------
public class UpgradeFragment extends Fragment implements View.OnClickListener {

	protected static final String TAG = UpgradeFragment.class.getSimpleName();
	
	/**
	 * Kept as fields because the package check and onClick read them after onCreateView returns.
	 */
	private TextView textViewUpgradeLabel;
	private Button buttonUpgradeLabelLearnMore;
	private LinearLayout linearLayoutUpgradeLabelRoot;
	
	//---------------------------------------------------------------------------------------
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_upgrade_label, null);
		textViewUpgradeLabel = (TextView) v.findViewById(R.id.textViewUpgradeLabel);
		textViewUpgradeLabel.setTypeface(AppResources.typeFaceRobotoRegular);
		// Built as HTML so the first string shows bold and the second follows after a space;
		// Utils.fromHtml turns the markup into styled text.
		textViewUpgradeLabel.setText(Utils.fromHtml("<b>" + getString(R.string.upgrade_text_1) + "</b> " + getString(R.string.upgrade_text_2)));
		buttonUpgradeLabelLearnMore = (Button) v.findViewById(R.id.buttonUpgradeLabelLearnMore);
		buttonUpgradeLabelLearnMore.setTypeface(AppResources.typeFaceRobotoBold);
		buttonUpgradeLabelLearnMore.setOnClickListener(this);
		linearLayoutUpgradeLabelRoot = (LinearLayout) v.findViewById(R.id.linearLayoutUpgradeLabelRoot);
		// Registered on every view creation and paired with the unregister in onDestroyView.
		getActivity().registerReceiver(checkForLife360Receiver, new IntentFilter(IntentConstants.BROADCAST_CHECK_FOR_LIFE360APP));
		return v;
	}
	
	//---------------------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();
		// Checking again on resume catches the package being installed or removed while this
		// screen was not in front.
		checkForLife360Package();
	}
	
	//---------------------------------------------------------------------------------------
	public void checkForLife360Package() {
		// Reads linearLayoutUpgradeLabelRoot, so onCreateView must have run first. A broadcast can
		// reach this only while the receiver is registered, which is while the view exists.
		boolean hasLife360 = Utils.hasPackage(getActivity(), AppConfig.LIFE360_PACKAGE_NAME);
		if (hasLife360) linearLayoutUpgradeLabelRoot.setVisibility(View.GONE);
		else linearLayoutUpgradeLabelRoot.setVisibility(View.VISIBLE);
	}
	
	//---------------------------------------------------------------------------------------
	@Override
	public void onClick(final View v) {
		// The fragment listens only to this button, and the id check confirms the source.
		if (v.getId() == buttonUpgradeLabelLearnMore.getId()) {
			showDialog();
		}
	}
	
	//---------------------------------------------------------------------------------------
	private void showDialog() {
		DialogUpgrade.show(getActivity());
	}
	
	//---------------------------------------------------------------------------------------
	private BroadcastReceiver checkForLife360Receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Loger.i(TAG, "onReceive:: checkForLife360Receiver");
			checkForLife360Package();
		}
	};
	
	//---------------------------------------------------------------------------------------
	@Override
	public void onDestroyView() {
		Loger.i(TAG, "onDestroyView");
		// unregister all receivers
		try {
			// Any failure to unregister is printed and swallowed, so super.onDestroyView still
			// runs.
			getActivity().unregisterReceiver(checkForLife360Receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}
}
//---------------------------------------------------------------------------------------
