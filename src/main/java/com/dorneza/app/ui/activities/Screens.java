/*
 * Defines the app's five top-level screens, each giving a label string resource, an icon drawable,
 * a fixed position index and a short name through the abstract methods it overrides.
 * fragmentToScreen works the other way, mapping a fragment back to its screen by runtime type. The
 * INDEX_ constants follow declaration order, MAP 0 through SETTINGS 4, so getIndex() matches
 * ordinal(). ScreenMenuFragment builds its rows from values() and routes clicks through these same
 * indices, so reordering the constants and renumbering the indices must go together.
 */
package com.dorneza.app.ui.activities;

import android.support.v4.app.Fragment;

import com.dorneza.app.ui.fragments.screens.AlertsFragment;
import com.dorneza.app.ui.fragments.screens.EarthquakeListFragment;
import com.dorneza.app.ui.fragments.screens.GoogleMapFragment;
import com.dorneza.app.ui.fragments.screens.SettingsFragment;
import com.dorneza.app.ui.fragments.screens.TipsFragment;
import com.dorneza.quake.R;

//---------------------------------------------------------------------------------------
public enum Screens {
	MAP {
		@Override
		public int getTextRes() {
			return R.string.map;
		}
		
		@Override
		public int getIcomRes() {
			return R.drawable.map;
		}
		
		@Override
		public int getIndex() {
			return INDEX_MAP;
		}

		@Override
		public String getShortName() {
			return NAME_MAP;
		}

	},
	//---------------------------------------------------------------------------------------
	LIST {
		@Override
		public int getTextRes() {
			return R.string.list;
		}
		
		@Override
		public int getIcomRes() {
			return R.drawable.list;
		}

		@Override
		public int getIndex() {
			return INDEX_LIST;
		}

		@Override
		public String getShortName() {
			return NAME_LIST;
		}
	},
	//---------------------------------------------------------------------------------------
	ALERTS {
		@Override
		public int getTextRes() {
			return R.string.alerts;
		}
		
		@Override
		public int getIcomRes() {
			return R.drawable.alerts;
		}

		@Override
		public int getIndex() {
			return INDEX_ALERTS;
		}

		@Override
		public String getShortName() {
			return NAME_ALERTS;
		}
	},
	//---------------------------------------------------------------------------------------
	TIPS {
		@Override
		public int getTextRes() {
			return R.string.tips;
		}
		
		@Override
		public int getIcomRes() {
			return R.drawable.tips;
		}

		@Override
		public int getIndex() {
			return INDEX_TIPS;
		}

		@Override
		public String getShortName() {
			return NAME_TIPS;
		}
	},
	//---------------------------------------------------------------------------------------
	SETTINGS {
		@Override
		public int getTextRes() {
			return R.string.settings;
		}
		
		@Override
		public int getIcomRes() {
			return R.drawable.settings;
		}

		@Override
		public int getIndex() {
			return INDEX_SETTINGS;
		}

		@Override
		public String getShortName() {
			return NAME_SETTINGS;
		}
	};
	
	//---------------------------------------------------------------------------------------
	abstract public int getTextRes();
	
	//---------------------------------------------------------------------------------------
	abstract public int getIcomRes();
	
	//---------------------------------------------------------------------------------------
	abstract public int getIndex();
	
	//---------------------------------------------------------------------------------------
	abstract public String getShortName();
	
	//---------------------------------------------------------------------------------------
	static public Screens fragmentToScreen(final Fragment fragment) {
		// Stays null for a null fragment or for a fragment of any class outside the five screen
		// classes, so callers must handle a null result.
		Screens mScreen = null;
		if (fragment != null) {
			// instanceof also matches subclasses, and the first branch that matches wins.
			if (fragment instanceof GoogleMapFragment) mScreen = MAP;
			else if (fragment instanceof EarthquakeListFragment) mScreen = LIST;
			else if (fragment instanceof AlertsFragment) mScreen = ALERTS;
			else if (fragment instanceof TipsFragment) mScreen = TIPS;
			else if (fragment instanceof SettingsFragment) mScreen = SETTINGS;
		}
		return mScreen;
	}
	
	/**
	 * Each index equals the constant's ordinal and so its position in values(). That position is
	 * the row position in the menu list, which ScreenMenuFragment's click switch relies on.
	 */
	public static final int INDEX_MAP = 0;
	public static final int INDEX_LIST = 1;
	public static final int INDEX_ALERTS = 2;
	public static final int INDEX_TIPS = 3;
	public static final int INDEX_SETTINGS = 4;
	
	/**
	 * Lowercase short names, one per constant, returned by getShortName.
	 */
	public static final String NAME_MAP = "map";
	public static final String NAME_LIST = "list";
	public static final String NAME_ALERTS = "alerts";
	public static final String NAME_TIPS = "tips";
	public static final String NAME_SETTINGS = "settings";
}
//---------------------------------------------------------------------------------------
