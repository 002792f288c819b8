/*
 * Base for screens with a sliding menu: the subclass passes a title resource to the constructor,
 * and onCreate sets that title and enables the action bar's home button.
 */
package com.dorneza.app.ui.activities;

import android.os.Bundle;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Sliding-menu activity with the action bar's home button opening the menu.
 */
public class BaseActivity extends SlidingFragmentActivity {

	private int mTitleRes;

	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		getSupportActionBar().setHomeButtonEnabled(true);
	}
}
