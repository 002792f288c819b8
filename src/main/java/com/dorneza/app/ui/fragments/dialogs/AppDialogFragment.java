/*
 * Base for the app's dialog fragments: subclasses share one static tag used to find and dismiss
 * the dialog on screen. They also get an uncommitted transaction from prepateFragmentTransaction,
 * which they must add to and commit themselves.
 */
package com.dorneza.app.ui.fragments.dialogs;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public abstract class AppDialogFragment extends DialogFragment {
	protected Runnable postRunnable;

	/**
	 * One field is shared by every subclass, and each subclass's static block writes its own class
	 * name here when that class is initialized.
	 */
	protected static String DIALOG_TAG = null;

	public void setPostRunnable(Runnable postRunnable) {
		this.postRunnable = postRunnable;
	}

	public static void dismissDialog(FragmentActivity activity) {
		DialogFragment newFragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
		if (newFragment != null) {
			newFragment.dismiss();
		}
	}

	protected static FragmentTransaction prepateFragmentTransaction(FragmentActivity activity) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		DialogFragment prev = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
		if (prev != null) {
			prev.dismiss();
		}

		return ft;
	}
}
