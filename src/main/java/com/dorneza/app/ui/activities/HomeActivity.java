/*
 * Runs the app's main screen: a sliding menu sits behind a content frame whose fragment (map,
 * list, alerts, tips or settings) is swapped by switchContent, under a custom action bar with a
 * title, a refresh button, a flagged-alert count and an unflag-all button. A refresh starts at
 * checkForServerDeviceId, which registers the device when no server id is stored and otherwise
 * gets a location, saves it and fetches earthquakes. While that runs, showProgress and
 * hideProgress swap the refresh button for a spinner. Broadcast receivers registered in onCreate
 * let other components switch to or refresh the map, mark the user's location, or restart the
 * refresh after settings change. Focus state kept in UserPrefferences decides whether a map
 * request runs at once or waits for onResume through a static flag. Leaving by back or destruction
 * bumps a start counter, which at certain counts arms an upgrade dialog and a notification.
 */
package com.dorneza.app.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.dorneza.app.AppConfig;
import com.dorneza.app.AppResources;
import com.dorneza.app.AppRunnable;
import com.dorneza.app.CheckUtils;
import com.dorneza.app.FragmentStack;
import com.dorneza.app.IntentConstants;
import com.dorneza.app.UserPrefferences;
import com.dorneza.app.Utils;
import com.dorneza.app.db.EarthquakesContentProvider;
import com.dorneza.app.db.FlagsContentProvider;
import com.dorneza.app.development.Loger;
import com.dorneza.app.listeners.AppLocationListenerImpl;
import com.dorneza.app.listeners.ConnectionListenerImpl;
import com.dorneza.app.location.LocationGetter;
import com.dorneza.app.tasks.GetEarthquakesAsyncTask;
import com.dorneza.app.tasks.SaveLocationAsyncTask;
import com.dorneza.app.tasks.SavePrefsAsyncTask;
import com.dorneza.app.ui.fragments.ScreenMenuFragment;
import com.dorneza.app.ui.fragments.dialogs.DialogUpgrade;
import com.dorneza.app.ui.fragments.screens.AlertsFragment;
import com.dorneza.app.ui.fragments.screens.EarthquakeListFragment;
import com.dorneza.app.ui.fragments.screens.GoogleMapFragment;
import com.dorneza.app.ui.fragments.screens.SettingsFragment;
import com.dorneza.app.ui.fragments.screens.TipsFragment;
import com.dorneza.app.web.ResultReason;
import com.dorneza.quake.R;
import com.flurry.android.FlurryAgent;
import com.slidingmenu.lib.SlidingMenu;

public class HomeActivity extends BaseActivity implements View.OnClickListener, SlidingMenu.OnOpenedListener,
        SlidingMenu.OnClosedListener {
    protected static final String TAG = HomeActivity.class.getSimpleName();
    /** When true, the map is opened on the next resume. */
    private static boolean misNeedOpenMap = false;
    /**
     * Starts hidden; only showLocationButton makes it visible, and every switchContent call hides
     * it again.
     */
    private ImageButton buttonShowMyLocation;
    private TextView textViewLocationDisable;
    private SlidingMenu sm;
    /** The main content. It is the content that changes every time the menu item was pressed */
    private Fragment mContent;
    private Button buttonActionBarUnflagAll;
    private Button buttonActionBarRefresh;
    private TextView textViewAppTitle;
    private LinearLayout linearLayoutAlertIndicator;
    private TextView textViewAlertIndicatorCount;
    /**
     * Created along with the activity, so it posts to the main thread; it is handed to GCM
     * registration and to each listener built in this class.
     */
    private Handler handler = new Handler();
    private ConnectionListenerImpl connectionListener;
    private AppLocationListenerImpl locationListener;
    private LocationGetter locationGetter;
    /**
     * Written only by showLocationButton, which stores the last known location it checked.
     */
    private Location location;
    private AsyncTask<Void, Void, Void> mRegisterTask;

    public HomeActivity() {
        // Hands BaseActivity an empty-string resource; the title the user sees is in the custom
        // action bar view and is set through setTitleWithFont.
        super(R.string.empty_string);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // indeterminate progress in the action bar
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Comes after requestWindowFeature because window features must be requested before any
        // content is added to the window.
        super.onCreate(savedInstanceState);
        Loger.i(TAG, "onCreate");

        // The unflag-all and refresh buttons each sit inside a LinearLayout parent; later code
        // hides or shows that parent as a whole rather than the button.
        final View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view, null);
        buttonActionBarUnflagAll = (Button)customNav.findViewById(R.id.buttonActionBarUnflagAll);
        buttonActionBarUnflagAll.setOnClickListener(this);
        buttonActionBarUnflagAll.setTypeface(AppResources.typeFaceRobotoLight);
        buttonActionBarRefresh = (Button)customNav.findViewById(R.id.buttonActionBarRefresh);
        buttonActionBarRefresh.setOnClickListener(this);
        buttonActionBarRefresh.setTypeface(AppResources.typeFaceRobotoLight);
        textViewAppTitle = (TextView)customNav.findViewById(R.id.textViewAppTitle);
        textViewAppTitle.setTypeface(AppResources.typeFaceRobotoLight);
        // Tapping the flagged-alert count opens the alerts screen through onClick.
        this.linearLayoutAlertIndicator = (LinearLayout)customNav.findViewById(R.id.linearLayoutAlertIndicator);
        this.linearLayoutAlertIndicator.setOnClickListener(this);
        textViewAlertIndicatorCount = (TextView)customNav.findViewById(R.id.textViewAlertIndicatorCount);
        textViewAlertIndicatorCount.setTypeface(AppResources.typeFaceRobotoBold);
        
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(customNav, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // user has changed some settings in the Settings
        registerReceiver(this.settingsChangedReceiver, new IntentFilter(IntentConstants.BROADCAST_SETTINGS_CHANGED));
        // All three receivers are unregistered in onDestroy, so they live for the whole activity
        // lifetime, not only while it is visible.
        registerReceiver(this.switchToMapReceiver, new IntentFilter(IntentConstants.BROADCAST_SWITCH_TO_MAP));
        registerReceiver(this.showLocationOnMapReceiver, new IntentFilter(IntentConstants.BROADCAST_GOT_LOCATION));
        
        this.sm = getSlidingMenu();
        this.sm.setOnClosedListener(this);
        this.sm.setOnOpenedListener(this);

        // restore the content fragment after recreation
        if (savedInstanceState != null && this.mContent == null) {
            // Reads the same "mContent" key that onSaveInstanceState writes; on a first start the
            // field stays null and onResume puts in the map.
            this.mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
        // Must run before the findViewById calls below, which look up views inside this layout.
        setContentView(R.layout.content_frame);
        // show my location button
        buttonShowMyLocation = (ImageButton)this.findViewById(R.id.buttonShowMyLocation);
        buttonShowMyLocation.setOnClickListener(this);
        buttonShowMyLocation.setVisibility(View.GONE);
        // show button if Location Providers are disabled in the device
        textViewLocationDisable = (TextView) this.findViewById(R.id.textViewLocationDisable);
        textViewLocationDisable.setTypeface(AppResources.typeFaceRobotoRegular);
        textViewLocationDisable.setVisibility(View.GONE);
        textViewLocationDisable.setOnClickListener(this);
        //set the behind view (menu)
        setBehindContentView(R.layout.menu_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The menu fragment goes in the behind view set just above, apart from the content frame
        // that switchContent replaces.
        Fragment fragment = ScreenMenuFragment.newInstance();
        fragmentTransaction.replace(R.id.menu_frame, fragment);
        fragmentTransaction.commit();

        // Starts the startup chain: register leads to checkForServerDeviceId, then getLocation,
        // then the earthquake fetch.
        register();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Loger.i(TAG, "onResume");
                
        // The map is the default screen whenever no content was restored or chosen before the
        // first resume.
        if (this.mContent == null) {
            this.mContent = GoogleMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, this.mContent).commit();
        }
        
        // Checked on every resume, so after the user comes back from the system location settings
        // opened by onClick, the warning disappears if a provider was turned on.
        if (CheckUtils.isLocationProvidersEnabled(this)) {
            textViewLocationDisable.setVisibility(View.GONE);
        } else {
            textViewLocationDisable.setVisibility(View.VISIBLE);
        }

        // This flag is armed by exitAppAction at certain start counts.
        if (UserPrefferences.isNeedShowUpgradeDialog()) {
            DialogUpgrade.show(this);
        }

        // Clears any spinner left over from before the pause and restores the refresh button for
        // the current screen.
        getSherlock().setProgressBarIndeterminateVisibility(false);
        this.showRefreshButton();

        // user can see the app
        UserPrefferences.setAppOnFocus(true);
        this.showAlertsCountInActionBar();
        
        // Set by switchToMapReceiver or setIsNeedOpenMap while the app was out of focus; it is
        // cleared before switching so the map opens only once.
        if (HomeActivity.misNeedOpenMap) {
            HomeActivity.misNeedOpenMap = false;
            this.switchToMap();
        }

    }

    @Override
    protected void onDestroy() {
        Loger.i(TAG, "onDestroy");
        // Counts this exit toward the promotion thresholds. Each unregister then has its own try,
        // so a failure on one receiver does not stop the others or skip super.onDestroy.
        this.exitAppAction();
        try {
            unregisterReceiver(this.settingsChangedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(this.switchToMapReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(this.showLocationOnMapReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes to the screen FragmentStack.getScreen reports, passing false so that
            // return is not pushed onto the stack again, and then returns without calling super.
            Screens whatScreen = FragmentStack.getScreen();
            if (whatScreen != null) {
                if (whatScreen == Screens.MAP) {
                    this.switchContent(GoogleMapFragment.newInstance(), false);
                    return result;
                } else if (whatScreen == Screens.LIST) {
                    this.switchContent(EarthquakeListFragment.newInstance(), false);
                    return result;
                } else if (whatScreen == Screens.ALERTS) {
                    this.switchContent(AlertsFragment.newInstance(), false);
                    return result;
                } else if (whatScreen == Screens.TIPS) {
                    this.switchContent(TipsFragment.newInstance(), false);
                    return result;
                } else if (whatScreen == Screens.SETTINGS) {
                    this.switchContent(SettingsFragment.newInstance(), false);
                    return result;
                }
            }
        }

        // The menu key toggles the sliding menu and returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (this.getSlidingMenu().isMenuShowing()) {
                this.getSlidingMenu().showContent();
            } else {
                this.getSlidingMenu().showMenu();
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back with no stored screen counts as leaving the app, so the start counter is
                // bumped before super handles the key.
                this.exitAppAction();
            }
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current content fragment under the key that onCreate reads back after
        // recreation.
        getSupportFragmentManager().putFragment(outState, "mContent", this.mContent);
    }

    /**
     * Shows a fragment in the content frame and closes the sliding menu. When addFragmentToStack
     * is true, the screen being left is pushed onto FragmentStack so back can return to it;
     * onKeyDown passes false so going back adds nothing.
     */
    public void switchContent(Fragment fragment, boolean addFragmentToStack) {
        this.buttonShowMyLocation.setVisibility(View.GONE);
        if ((this.mContent != null && fragment != null)) {
            // Choosing the screen already shown (same class name) replaces nothing: it logs the
            // event, closes the menu, refreshes the alert indicator and returns.
            if (fragment.getClass().getName().equals(this.mContent.getClass().getName())) {
                Screens whatScreen = Screens.fragmentToScreen(fragment);
                FlurryAgent.logEvent(whatScreen.getShortName());
                getSlidingMenu().showContent();
                this.showAlertsCountInActionBar();
                this.hideLocationButton();
                return;
            }
        }

        if (addFragmentToStack && fragment != null) {
            // The screen pushed is the one being left, from the old mContent, and its short name
            // is what gets logged.
            Screens whatScreen = Screens.fragmentToScreen(this.mContent);
            if (whatScreen != null) {
                FragmentStack.add(whatScreen);
                FlurryAgent.logEvent(whatScreen.getShortName());
            }
        }
        this.mContent = fragment;
        this.showAlertsCountInActionBar();
        // While a request is running, showProgress keeps the refresh button hidden, so it is
        // restored here only when no progress is showing.
        if (!this.isProgresVisible) {
            this.showRefreshButton();
        }
        this.hideLocationButton();
        // mContent is updated before this replace, so the action bar helpers above already see the
        // new screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

        getSlidingMenu().showContent();
    }

    /**
     * Without a server id this registers, and the last runnable passed to registerGCM calls back
     * here so the id is checked again. getLocation does not wait for SavePrefsAsyncTask to finish.
     */
    public void checkForServerDeviceId() {
        if (UserPrefferences.getDeviceServerId() != null) {
            Loger.i(TAG, "deviceId != null");
            // Both branches end in getLocation; the only difference is that SavePrefsAsyncTask
            // starts first when UserPrefferences says the prefs are not yet initialised.
            if (UserPrefferences.isPrefsInit()) {
                this.getLocation();
            } else {
                new SavePrefsAsyncTask().execute();
                this.getLocation();
            }
        } else {
            Loger.i(TAG, "deviceId == null");
            this.register();
        }
    }

    public void register() {
            // Passes three runnables: the first shows progress, the second hides it, and the third
            // goes back into checkForServerDeviceId.
            Utils.registerGCM(this, handler, new Runnable() {

                @Override
                public void run() {
                    HomeActivity.this.showProgress();
                }
            }, new Runnable() {

                @Override
                public void run() {
                    HomeActivity.this.hideProgress();
                }
            }, new Runnable() {

                @Override
                public void run() {
                    HomeActivity.this.checkForServerDeviceId();
                }
            });
    }

    protected void getLocation() {
        this.showProgress();
        // Stops any earlier lookup and locks its listeners before a new LocationGetter replaces
        // the field.
        this.interruptLocationGetter();
        this.locationGetter = new LocationGetter("");
        // When a last known location exists, it is stored, saved to the server and used for the
        // earthquake fetch at once, without waiting for a fix.
        Location location = this.locationGetter.getLastKnownLocation(this);
        if (location != null) {
            UserPrefferences.setLastKnownLocation(location);
            Loger.i(TAG, "location != null");
            this.afterGetLocationTask();
            this.getWeatherAndAlerts(UserPrefferences.getLastKnownLocation());
        } else {
            Loger.i(TAG, "location == null");
            // With no cached location, a listener waits for one: its start runnable shows
            // progress, its failure runnable hides progress and shows a toast, and its success
            // runnable hides progress, then saves and fetches.
            this.locationListener = new AppLocationListenerImpl(this.handler, new Runnable() {

                @Override
                public void run() {
                    HomeActivity.this.showProgress();
                }
            }, new AppRunnable() {

                @Override
                public void setArgs(Object object) {
                }

                @Override
                public void run() {
                    HomeActivity.this.hideProgress();
                    Toast.makeText(HomeActivity.this.getApplicationContext(),
                            R.string.unable_to_find_location, Toast.LENGTH_SHORT).show();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    HomeActivity.this.hideProgress();
                    HomeActivity.this.afterGetLocationTask();
                    // Reads the location back from UserPrefferences rather than taking it as an
                    // argument.
                    HomeActivity.this.getWeatherAndAlerts(UserPrefferences.getLastKnownLocation());
                }
            });
            this.locationGetter.getLastLocation(this, this.locationListener, false);
        }
    }

    /**
     * Sends the stored location to the server through SaveLocationAsyncTask; does nothing if none
     * is stored. The listener has no callbacks, so nothing on screen changes, and it replaces the
     * connectionListener field that interruptLocationGetter locks.
     */
    protected void afterGetLocationTask() {
        Location l = UserPrefferences.getLastKnownLocation();
        if (l != null) {
            this.connectionListener = new ConnectionListenerImpl(this.handler, null, null);
            new SaveLocationAsyncTask(this.connectionListener, l).execute();
        }
    }

    public void showProgress() {
        try {
            // This flag is read by switchContent to decide whether to bring back the refresh
            // button.
            this.isProgresVisible = true;
            // hide the refresh button while the progress is shown
            getSherlock().setProgressBarIndeterminateVisibility(true);
            ((LinearLayout) this.buttonActionBarRefresh.getParent()).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The font comes from textViewAppTitle, which onCreate set to Roboto Light, so only the text
     * changes here.
     */
    public void setTitleWithFont(int titleId) {
        this.textViewAppTitle.setText(this.getString(titleId));
    }

    public void hideProgress() {
        try {
            this.isProgresVisible = false;
            getSherlock().setProgressBarIndeterminateVisibility(false);
            // Brings the refresh button back only for screens that show it, by way of
            // showRefreshButton.
            this.showRefreshButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tips and settings have no refresh; every other screen shows it. Does nothing while mContent
     * is null.
     */
    private void showRefreshButton() {
        if (this.mContent != null) {
            if (this.mContent instanceof TipsFragment || this.mContent instanceof SettingsFragment) {
                ((LinearLayout) this.buttonActionBarRefresh.getParent()).setVisibility(View.GONE);
            } else {
                ((LinearLayout) this.buttonActionBarRefresh.getParent()).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        Loger.i(TAG, "onPause");
        // user can't see the app
        UserPrefferences.setAppOnFocus(false);
        interruptLocationGetter();
        super.onPause();
    }

    /**
     * Increments the start count and, unless the package named by AppConfig.LIFE360_PACKAGE_NAME
     * is installed, arms the upgrade dialog for the next onResume and posts a promotion
     * notification.
     */
    private void exitAppAction() {
        UserPrefferences.incrementAppStartQuantity();
        // promote only if SafetyMapd is not installed yet
        if (!Utils.hasPackage(this, AppConfig.LIFE360_PACKAGE_NAME)) {
            int appStartQuantity = UserPrefferences.getAppStartQuantity();

            // Fires at counts 1, 5, 10, 20 and 30, then at every count above 30. For example, a
            // count of 6 does nothing and 31 fires.
            if (appStartQuantity > 30) {
                UserPrefferences.setIsNeedShowUpgradeDialog(true);
                Utils.showPromoteNotification(this);
            } else {
                switch (appStartQuantity) {
                    case 1:
                    case 5:
                    case 10:
                    case 20:
                    case 30:
                        UserPrefferences.setIsNeedShowUpgradeDialog(true);
                        Utils.showPromoteNotification(this);
                        break;
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one, not the one that
        // created the activity.
        this.setIntent(intent);
    }

    /**
     * Calls lockUI on whichever listeners exist and interrupts the current LocationGetter. The
     * null checks cover calls made before getLocation, afterGetLocationTask or getWeatherAndAlerts
     * has run.
     */
    public void interruptLocationGetter() {
        if (this.connectionListener != null) {
            this.connectionListener.lockUI();
        }

        if (this.locationListener != null) {
            this.locationListener.lockUI();
        }

        if (this.locationGetter != null) {
            this.locationGetter.interrupt();
        }
    }

    protected void getWeatherAndAlerts(Location location) {
        // A null location does nothing: no progress is shown and no task starts.
        if (location != null) {
            this.connectionListener = new ConnectionListenerImpl(this.handler, new Runnable() {

                @Override
                public void run() {
                    HomeActivity.this.showProgress();
                }
            }, new AppRunnable() {
                // Keeps the last ResultReason passed to setArgs; arguments of any other type are
                // ignored.
                private ResultReason result;

                @Override
                public void setArgs(Object object) {
                    if (object instanceof ResultReason) {
                        this.result = (ResultReason) object;
                    }
                }

                @Override
                public void run() {
                	 // Only an OK result broadcasts the refresh to listening screens. The alert
                	 // count update and hideProgress below run for every result.
                	 switch (result) {
	                    case OK:
	                        HomeActivity.this.sendBroadcast(new Intent(IntentConstants.BROADCAST_REFRESH_WEATHER_AND_ALERTS));
	                        break;
	                    default:
	                        break;
                	 }
                    HomeActivity.this.showAlertsCountInActionBar();
                    HomeActivity.this.hideProgress();
                }
            });
            // The listener is stored in the field before the task starts, so an
            // interruptLocationGetter call during the fetch can lock it.
            new GetEarthquakesAsyncTask(this.connectionListener, location).execute();
        }
    }

    /** Refreshes the map if it is shown, otherwise switches to it; in the background, onResume does */
    private BroadcastReceiver switchToMapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Loger.i(TAG, "onReceive:: switchToMapReceiver");
            // isAppOnFocus is true from onResume until onPause, so a request that arrives in the
            // background only sets the static flag.
            if (!UserPrefferences.isAppOnFocus()) {
                HomeActivity.misNeedOpenMap = true;
            } else if (HomeActivity.this.mContent != null && HomeActivity.this.mContent instanceof GoogleMapFragment) {
                ((GoogleMapFragment) HomeActivity.this.mContent).refresh();
            } else {
                HomeActivity.this.switchToMap();
            }
        }
    };

    public void switchToMap() {
        // Pushes the current screen onto the stack, so back returns to it; the same holds for
        // switchToSettings and switchToAlerts.
        this.switchContent(GoogleMapFragment.newInstance(), true);
    }

    public void switchToSettings() {
        this.switchContent(SettingsFragment.newInstance(), true);
    }

    public void switchToAlerts() {
        this.switchContent(AlertsFragment.newInstance(), true);
    }

    private BroadcastReceiver showLocationOnMapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Loger.i(TAG, "onReceive:: locationFoundReceiver");
            // Does nothing unless the map is the current content, so no marker or button appears
            // on other screens.
            if (HomeActivity.this.mContent != null && HomeActivity.this.mContent instanceof GoogleMapFragment) {
                ((GoogleMapFragment) HomeActivity.this.mContent).showLocationMarker();
                HomeActivity.this.showLocationButton();
                // if this is a first application run
                if (UserPrefferences.getAppStartQuantity() == 0) {
                    ((GoogleMapFragment) HomeActivity.this.mContent).animateCameraToMyLocation();
                }
            }
        }
    };

    /**
     * Set by showProgress and hideProgress and read by switchContent.
     */
    private boolean isProgresVisible = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // The home icon toggles the sliding menu; other items go to the superclass.
            toggle();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates eq_menu and then lets the superclass decide the return value.
        getSupportMenuInflater().inflate(R.menu.eq_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private BroadcastReceiver settingsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Loger.i(TAG, "mMyReceiver onReceive,,,, Do something.");
            // A settings change runs the whole refresh chain again, including a new location and
            // earthquake fetch.
            HomeActivity.this.checkForServerDeviceId();
        }
    };

    @Override
    public void onClick(View v) {
        // Marks all alerts as flagged, clears the stored flags and then redraws the indicator. The
        // checks are separate ifs, but each view has its own id, so one click matches one branch.
        if (v.getId() == this.buttonActionBarUnflagAll.getId()) {
            EarthquakesContentProvider.flagAllAlerts();
            FlagsContentProvider.clearFlags();
            this.showAlertsCountInActionBar();
        }

        if (v.getId() == this.linearLayoutAlertIndicator.getId()) {
            this.switchToAlerts();
        }

        if (v.getId() == this.buttonActionBarRefresh.getId()) {
            // A manual refresh takes the same path as startup, so it can register the device first
            // if no server id is stored.
            this.checkForServerDeviceId();
        }

        if (v.getId() == this.buttonShowMyLocation.getId()) {
            // Moves the camera only when the map is showing; elsewhere the click does nothing.
            if (this.mContent != null && this.mContent instanceof GoogleMapFragment) {
                ((GoogleMapFragment) this.mContent).animateCameraToMyLocation();
            }
        }

        if (v.getId() == this.textViewLocationDisable.getId()) {
            // Opens the system location settings; on return, onResume re-checks the providers.
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }

    }

    @Override
    public void onClosed() {
        // Both sliding-menu callbacks only log.
        Loger.i(TAG, "onClosed");
    }

    @Override
    public void onOpened() {
        Loger.i(TAG, "onOpened");
    }

    /**
     * With count 0, both the indicator and unflag-all are hidden. On the alerts screen, a nonzero
     * count shows only unflag-all; on other screens it shows the indicator with the number, for
     * example 3 shows "3". A nonzero count with null content changes nothing.
     */
    public void showAlertsCountInActionBar() {
        int alertsCount = UserPrefferences.getFlaggedAlertsCount();
        if (alertsCount != 0) {
            if (this.mContent != null) {
                if (this.mContent instanceof AlertsFragment) {
                    this.linearLayoutAlertIndicator.setVisibility(View.GONE);
                    ((LinearLayout) this.buttonActionBarUnflagAll.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((LinearLayout) this.buttonActionBarUnflagAll.getParent()).setVisibility(View.GONE);
                    this.linearLayoutAlertIndicator.setVisibility(View.VISIBLE);
                    this.textViewAlertIndicatorCount.setText(String.valueOf(alertsCount));
                }
            }
        } else {
            this.linearLayoutAlertIndicator.setVisibility(View.GONE);
            ((LinearLayout) this.buttonActionBarUnflagAll.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * The button shows only when it exists, the map is showing and a last known location is
     * stored; in every other case it is hidden.
     */
    public void showLocationButton() {
        Loger.i(TAG, "showLocationButtonAndMarker");
        if (this.buttonShowMyLocation != null) {
            if (this.mContent != null) {
                if (this.mContent instanceof GoogleMapFragment) {
                    this.location = UserPrefferences.getLastKnownLocation();
                    if (location != null) {
                        this.buttonShowMyLocation.setVisibility(View.VISIBLE);
                    } else {
                        this.buttonShowMyLocation.setVisibility(View.GONE);
                    }
                } else {
                    this.buttonShowMyLocation.setVisibility(View.GONE);
                }
            } else {
                this.buttonShowMyLocation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the button on any screen; switchContent calls this, so the button comes back only when
     * showLocationOnMapReceiver fires again.
     */
    public void hideLocationButton() {
        Loger.i(TAG, "showLocationButtonAndMarker");
        if (this.buttonShowMyLocation != null) {
            this.buttonShowMyLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Static so other code can ask for the map on the next onResume without holding this activity.
     */
    public static void setIsNeedOpenMap(boolean isNeedOpenMap) {
        misNeedOpenMap = isNeedOpenMap;        
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts an analytics session for the visible lifetime; onStop ends it.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

    }

}
