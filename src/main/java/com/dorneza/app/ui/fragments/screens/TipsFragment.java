/*
 * Tips screen showing a pager of tip pages with a circle indicator, titled through the home
 * activity. The pager adapter is built on getFragmentManager, so its page fragments sit in the
 * same manager as this fragment. When the fragment is being removed, onDestroyView reads the
 * adapter's saved state and removes each page fragment listed there. It then drops its view
 * references.
 */
package com.dorneza.app.ui.fragments.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorneza.app.adapters.TipsFragmentAdapter;
import com.dorneza.app.development.Loger;
import com.dorneza.app.ui.activities.HomeActivity;
import com.dorneza.quake.R;
import com.viewpagerindicator.CirclePageIndicator;

public class TipsFragment extends Fragment {
	
	public static final String TAG  = TipsFragment.class.getSimpleName();

    private TipsFragmentAdapter mAdapter;
    private ViewPager mPager;
    private CirclePageIndicator mIndicator;
    
	public static final TipsFragment newInstance(){
		return new TipsFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Loger.i(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.fragment_tips, null);
		
		mPager =  (ViewPager) v.findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator)v.findViewById(R.id.indicator);
        // Because this manager is shared with this fragment, the page fragments outlive the view
        // unless onDestroyView removes them.
        mAdapter = new TipsFragmentAdapter(getFragmentManager());
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);

		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Loger.i(TAG, "onActivityCreated");
		
		((HomeActivity)getActivity()).setTitleWithFont(R.string.earthquake_tips);
	}

    @Override
    public void onDestroyView() {
        Loger.i(TAG, "onDestroyView");
        // The pages live in the activity's manager, so they leave with this screen.
        Bundle pages = isRemoving() ? (Bundle) mAdapter.saveState() : null;
        // pages is null when the fragment is only losing its view and not being removed, so the
        // pages are then left in place.
        if (pages != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            for (String key : pages.keySet()) {
                // Only keys beginning with "f" are treated as page fragment references, and
                // getFragment resolves each one against the manager.
                if (key.startsWith("f")) {
                    transaction.remove(getFragmentManager().getFragment(pages, key));
                }
            }
            // commitAllowingStateLoss avoids the exception commit throws after the activity state
            // has been saved, which can be the case during teardown.
            transaction.commitAllowingStateLoss();
        }
        // Clearing these lets the old views be collected while the fragment instance lives on.
        mPager = null;
        mIndicator = null;
        mAdapter = null;
        super.onDestroyView();
    }
}
