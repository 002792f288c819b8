/*
 * Reports whether location providers are switched on and whether a mobile data connection is up,
 * using Android system services. The LocationManager is fetched once and shared by both provider
 * checks, and the combined check uses UserPrefferences to decide which providers to ask about.
 */
package com.dorneza.app;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorneza.app.development.Loger;

public class CheckUtils {

	private static final String TAG = CheckUtils.class.getSimpleName();
	
	/**
	 * Cached on first use by either provider check, so later calls ignore the Context they are
	 * given.
	 */
	private static LocationManager locationManager = null;
	
	public static boolean isGpsLocationProviderEnabled( Context context ) {
		boolean gps_enabled = false;
		
		try {
			if( locationManager == null )
				locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
			gps_enabled = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
			Loger.i( TAG, "== is Gps Location Provider Enabled : "+ gps_enabled +" ==" );
		}catch( Exception e ) {
			e.printStackTrace();
		}
		
		return gps_enabled;
	}
	
	public static boolean isNetworkLocationProviderEnabled( Context context ) {
		boolean network_enabled = false;
		
		try {
			if( locationManager == null )
				locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
			network_enabled = locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
			Loger.i( TAG, "== is Network Location Provider Enabled : "+ network_enabled +" ==" );
		}catch( Exception e ) {
			e.printStackTrace();
		}
		
		return network_enabled;
	}
	
	/**
	 * A mobile network that is still connecting counts as connected; a null ConnectivityManager or
	 * NetworkInfo yields false.
	 */
	public static boolean isConnectionTo3g( Context context ) {
		boolean has3g = false;
		
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        if( cm != null ) {
        	NetworkInfo ni = cm.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
            if( ni != null )
            	has3g = ni.isConnectedOrConnecting();
        }
        Loger.i( TAG, "== is Connection To Network Enabled : "+ has3g +" ==" );
        return has3g;
	}
	
	/**
	 * When the preferences record neither provider, returns true without asking the system;
	 * otherwise only the recorded providers are checked, so GPS recorded but switched off with
	 * network not recorded gives false.
	 */
	public static boolean isLocationProvidersEnabled( Context context ) {
		boolean gps_enabled = false;
		boolean network_enabled = false;
		
		if( !UserPrefferences.isHasGps() && !UserPrefferences.isHasNetworkGps() ) {
			// no provider to check
			return true;
		}else {
			if( UserPrefferences.isHasGps() ) {
				gps_enabled = isGpsLocationProviderEnabled( context );
			}
			if( UserPrefferences.isHasNetworkGps() ) {
				network_enabled = isNetworkLocationProviderEnabled( context );
			}
			return gps_enabled || network_enabled;
		}
	}
}
