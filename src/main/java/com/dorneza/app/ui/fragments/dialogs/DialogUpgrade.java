/*
 * Shows a dialog offering the full app, whose button opens its store page through a market URI.
 * The static show dismisses any tracked or tagged dialog, creates a new instance and commits it
 * under DIALOG_TAG, and onDismiss clears the tracked instance. Building the dialog also clears the
 * app's notifications and turns off the flag that asks for this dialog. Both of these happen each
 * time the dialog is built, including after recreation.
 */
package com.dorneza.app.ui.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorneza.app.AppConfig;
import com.dorneza.app.UserPrefferences;
import com.dorneza.app.Utils;
import com.dorneza.app.development.Loger;
import com.dorneza.quake.R;

public class DialogUpgrade extends AppDialogFragment {
	protected static final String TAG = DialogUpgrade.class.getSimpleName();
	
	private boolean mRemoved;
	private int mBackStackId;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return getDialog(getActivity());
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return show(transaction, tag, false);
	}

	public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
        transaction.add(this, tag);
        mRemoved = false;
        // Returns the commit's back-stack id. The transaction from prepateFragmentTransaction is
        // not added to the back stack, so on that path commit returns a negative number.
        mBackStackId = allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
        return mBackStackId;
    }
	
	private Dialog getDialog(final Activity activity) {
		Utils.clearNotifications(activity);
		UserPrefferences.setIsNeedShowUpgradeDialog(false);
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		LayoutInflater adbInflater = LayoutInflater.from(activity);
		View layout = adbInflater.inflate(R.layout.dialog_upgrade, null);
		adb.setView(layout);

		AlertDialog dialog = adb.create();
		
		TextView textViewUpgradeDialogText2 = (TextView) layout.findViewById(R.id.textViewUpgradeDialogText2);
		// Wraps the free word in bold tags and parses the whole string as HTML.
		textViewUpgradeDialogText2.setText(Utils.fromHtml(getString(R.string.upgrade_to_our_full_featured_app_for) + " <b>"+getString(R.string.upgrade_free)+"</b>"));
		
		ImageButton imageButtonUpgradeDialogClose = (ImageButton) layout.findViewById(R.id.imageButtonUpgradeDialogClose);
		imageButtonUpgradeDialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		Button buttonUpgrade = (Button) layout.findViewById(R.id.buttonUpgradeNow);
		buttonUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
		            String uri = "market://details?id=" + AppConfig.LIFE360_PACKAGE_NAME;
		            Loger.i(TAG, "MARKET URI: " + uri);
		            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    activity.startActivity(intent);
		            // dismiss runs only after startActivity returns; if the store intent fails,
		            // the exception is printed and the dialog stays open.
		            dismiss();
		        }
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		
		return dialog;
	}
	
	private static DialogUpgrade dialogFragment;
	
	public static void show (FragmentActivity activity) {
		try {
			if (dialogFragment != null) {
				dialogFragment.dismiss();
			}
			FragmentTransaction ft = prepateFragmentTransaction(activity);
			dialogFragment = new DialogUpgrade();
			if (dialogFragment != null) {
				dialogFragment.show(ft, DIALOG_TAG);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	static {
		// Runs when the class is initialized, which happens before the static show can read
		// DIALOG_TAG.
		DIALOG_TAG = DialogUpgrade.class.getName();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Lets the next show skip dismissing an instance that is already gone.
		dialogFragment = null;
	}

}
