/*
 * Shows a place's details in a dialog: a title with a type icon, an underlined address that opens
 * directions from the last known location when tapped, and phone numbers. The static show
 * dismisses any dialog already on screen, builds a new instance, hands it the place with setParams
 * and commits it under DIALOG_TAG. The place is kept in ob and written to the saved state as JSON,
 * so a fragment rebuilt by the system can restore it before getDialog reads it. onDismiss clears
 * the static reference so the next show starts fresh.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorneza.app.BundleKeys;
import com.dorneza.app.UserPrefferences;
import com.dorneza.app.Utils;
import com.dorneza.app.development.Loger;
import com.dorneza.app.domain.GoogleObject;
import com.dorneza.quake.R;
import com.google.gson.Gson;

public class DialogGoogleDataInfo extends AppDialogFragment {
	protected static final String TAG = DialogGoogleDataInfo.class.getSimpleName();
	
	private boolean mRemoved;
	private int mBackStackId;
	private GoogleObject ob;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A fragment rebuilt by the system never gets setParams, so ob is restored here from the
		// JSON written by onSaveInstanceState. getDialog dereferences ob, so one of these two
		// paths must have set it.
		if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
			Loger.i(TAG, "!savedInstanceState.isEmpty()");
			if (ob == null) {
				Gson gson = new Gson();
				ob = gson.fromJson(savedInstanceState.getString(BundleKeys.GOOGLE_OBJECT), GoogleObject.class);
			}
		}
		return getDialog(getActivity(), ob);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Gson gson = new Gson();
		outState.putString(BundleKeys.GOOGLE_OBJECT, gson.toJson(ob));
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return show(transaction, tag, false);
	}

	public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
		transaction.add(this, tag);
		mRemoved = false;
		// commitAllowingStateLoss lets the commit go through after the activity's state has been
		// saved, where commit would throw IllegalStateException.
		mBackStackId = allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
		return mBackStackId;
	}

	private Dialog getDialog(final Activity activity, final GoogleObject ob) {
		Loger.i(TAG, "GOOGLE OBJECT: " + ob);
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		LayoutInflater adbInflater = LayoutInflater.from(activity);
		View layout = adbInflater.inflate(R.layout.dialog_google_data_info, null);
		adb.setView(layout);

		AlertDialog dialog = adb.create();

		String title = ob.getTitle();
		TextView textViewInfoDialogTitle = (TextView) layout.findViewById(R.id.textViewInfoDialogTitle);
		// A null title hides the title view; otherwise the icon of the place's type is drawn to
		// the left of the text.
		if (title != null)
		{
			textViewInfoDialogTitle.setText(Utils.fromHtml(title));
			textViewInfoDialogTitle.setCompoundDrawablesWithIntrinsicBounds(ob.getType().icon(), 0, 0, 0);
			textViewInfoDialogTitle.setVisibility(View.VISIBLE);
		}
		else
		{
			textViewInfoDialogTitle.setVisibility(View.GONE);
		}
		
		String address = "";
		String ad1 = ob.getStreetAddress();
		if (ad1 != null && ad1.trim().length() > 0)
		{
			address += ad1;
		}
		String ad2 = ob.getCity();
		if (ad2 != null && ad2.trim().length() > 0)
		{
			address += ", " + ad2;
		}
		String ad3 = ob.getCounty();
		if (ad3 != null && ad3.trim().length() > 0)
		{
			address += ", " + ad3;
		}
		// drop the leading separator when the street address is missing
		if (address.startsWith(","))
		{
			address = address.substring(1);
		}
		// Trims the space left after a removed leading comma. For example, an empty street, city
		// Oslo and null county give ", Oslo", then " Oslo", then "Oslo".
		address = address.trim();
				
		TextView textViewInfoDialogAddress = (TextView) layout.findViewById(R.id.textViewInfoDialogAddress);
		textViewInfoDialogAddress.setText(Utils.fromHtml("<u>" + address + "</u>"));
		textViewInfoDialogAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					double fromLat = UserPrefferences.getLastKnownLocation().getLatitude();  
					double fromLng= UserPrefferences.getLastKnownLocation().getLongitude();  
					double toLat= ob.getLat();   
					double toLng= ob.getLng(); 

					// %s formats each double with Double.toString, so the coordinates always use a
					// dot as the decimal separator, whatever the locale.
					String uri = String.format(
							"http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
							fromLat, fromLng, toLat, toLng);
					Loger.i(TAG, "GOOGLE URI:" + uri);
					Intent intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse(uri));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
		        }
				catch (Exception e)
				{
					// Any failure while building or starting the directions intent is only
					// printed, and the dialog stays open.
					e.printStackTrace();
				}
			}
		});
		
		String phones = ob.getPnonesString();
		TextView textViewInfoDialogPhones = (TextView) layout.findViewById(R.id.textViewInfoDialogPhones);
		if (phones != null)
		{
			textViewInfoDialogPhones.setText(Utils.fromHtml(phones));
			textViewInfoDialogPhones.setVisibility(View.VISIBLE);
		}
		else
		{
			textViewInfoDialogPhones.setVisibility(View.GONE);
		}
		
		ImageButton imageButtonUpgradeDialogClose = (ImageButton) layout.findViewById(R.id.imageButtonUpgradeDialogClose);
		imageButtonUpgradeDialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		return dialog;
	}

	private static DialogGoogleDataInfo dialogFragment;

	public static void show (FragmentActivity activity, GoogleObject ob) {
		try {
			// Dismisses the instance tracked from the previous call; prepateFragmentTransaction
			// then also dismisses any fragment found under DIALOG_TAG.
			if (dialogFragment != null) {
				dialogFragment.dismiss();
			}
			FragmentTransaction ft = prepateFragmentTransaction(activity);
			dialogFragment = new DialogGoogleDataInfo();
			if (dialogFragment != null) {
				dialogFragment.setParams(ob);
				dialogFragment.show(ft, DIALOG_TAG);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setParams(GoogleObject ob) {
		this.ob = ob;
	}

	static {
		DIALOG_TAG = DialogGoogleDataInfo.class.getName();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Clears the static reference so that the next show does not dismiss an instance that is
		// already gone.
		dialogFragment = null;
	}

}
