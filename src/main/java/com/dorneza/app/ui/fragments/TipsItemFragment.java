/*
 * Shows one tips page, whose layout resource id is passed to newInstance. It applies the app's
 * typefaces to the header and to as many of fifteen fixed tip text view ids as the layout
 * contains, skipping any that are missing. The layout id is kept across recreation in the saved
 * state bundle under TAG.
 */
package com.dorneza.app.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorneza.app.AppResources;
import com.dorneza.quake.R;

//---------------------------------------------------------------------------------------
public final class TipsItemFragment extends Fragment {
	
	private static final String TAG = TipsItemFragment.class.getSimpleName();
	
	/**
	 * Ids of the fifteen tip text views, filled once in the static block; a layout may contain
	 * only some of them.
	 */
	private static int[] tips = null;
	
	/**
	 * Layout resource to inflate; it stays -1 until newInstance or the restored state sets it.
	 */
	private int mContent = -1;
	
	//---------------------------------------------------------------------------------------
	static {
		tips = new int[15];
		tips[0] = R.id.textViewTipsItem1;
		tips[1] = R.id.textViewTipsItem2;
		tips[2] = R.id.textViewTipsItem3;
		tips[3] = R.id.textViewTipsItem4;
		tips[4] = R.id.textViewTipsItem5;
		tips[5] = R.id.textViewTipsItem6;
		tips[6] = R.id.textViewTipsItem7;
		tips[7] = R.id.textViewTipsItem8;
		tips[8] = R.id.textViewTipsItem9;
		tips[9] = R.id.textViewTipsItem10;
		tips[10] = R.id.textViewTipsItem11;
		tips[11] = R.id.textViewTipsItem12;
		tips[12] = R.id.textViewTipsItem13;
		tips[13] = R.id.textViewTipsItem14;
		tips[14] = R.id.textViewTipsItem15;
	}
	
	//---------------------------------------------------------------------------------------
	public static TipsItemFragment newInstance(final int contentRes) {
		TipsItemFragment fragment = new TipsItemFragment();
		// Stored in a field rather than the arguments bundle, so after recreation it survives only
		// through onSaveInstanceState and onCreate.
		fragment.mContent = contentRes;
		return fragment;
	}

	//---------------------------------------------------------------------------------------
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fragment the system recreates starts with -1, and this restores the layout id saved
		// under TAG.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(TAG)) {
			mContent = savedInstanceState.getInt(TAG);
		}
	}
	
	//---------------------------------------------------------------------------------------
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(mContent, null);
		TextView textViewTipsHeader = (TextView) v.findViewById(R.id.textViewTipsHeader);
		textViewTipsHeader.setTypeface(AppResources.typeFaceRobotoMedium);
		for (int tip : tips) {
			// When the layout lacks an id, findViewById returns null and setTypeface throws a
			// NullPointerException. The exception is caught so the loop moves on to the next id.
			try {
			TextView t = (TextView) v.findViewById(tip);
			t.setTypeface(AppResources.typeFaceRobotoRegular);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return v;
	}

	//---------------------------------------------------------------------------------------
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under TAG and read back in onCreate.
		outState.putInt(TAG, mContent);
	}
}
//---------------------------------------------------------------------------------------
