/*
 * Pages a fixed set of nine tip layouts, creating a TipsItemFragment for each position from the
 * layout at that index.
 */
package com.dorneza.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorneza.app.ui.fragments.TipsItemFragment;
import com.dorneza.quake.R;

public class TipsFragmentAdapter extends FragmentStatePagerAdapter {

	protected static final int[] CONTENT = new int[] { R.layout.content_tips_1, R.layout.content_tips_2, R.layout.content_tips_3, R.layout.content_tips_4, R.layout.content_tips_5, R.layout.content_tips_6,
			R.layout.content_tips_7, R.layout.content_tips_8, R.layout.content_tips_9 };

	private int mCount = CONTENT.length;

	public TipsFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// The modulo wraps positions past the end of the array; with a count of 10, position 9
		// shows CONTENT[0].
		return TipsItemFragment.newInstance(CONTENT[position % CONTENT.length]);
	}

	@Override
	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		// A count outside 1 to 10 is ignored and sends no notification.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}
}
