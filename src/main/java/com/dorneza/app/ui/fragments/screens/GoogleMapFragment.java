/*
 * Shows earthquakes, the user's last known location and nearby places on a Google map. On resume
 * the camera moves to the saved location and showObjects clears the map and redraws it. It draws
 * either every earthquake from EarthquakesContentProvider or the one alert selected through the
 * static showEarthquake(String, Screens). Earthquakes load in an AsyncTask, and the clears counter
 * drops a load that a later clear has overtaken. Zooming past level 10 starts a place lookup for
 * the camera target. The places come back as a JSON list through refreshGooglePlacesReceiver.
 * Every earthquake and place marker stores its object as Gson JSON in its title, which
 * BalloonAdapter and onMarkerClick read back.
 */
package com.dorneza.app.ui.fragments.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dorneza.app.AppConfig;
import com.dorneza.app.AppRunnable;
import com.dorneza.app.BundleKeys;
import com.dorneza.app.IntentConstants;
import com.dorneza.app.UserPrefferences;
import com.dorneza.app.db.EarthquakesContentProvider;
import com.dorneza.app.db.FlagsContentProvider;
import com.dorneza.app.db.tables.TableGoogleData;
import com.dorneza.app.development.Loger;
import com.dorneza.app.domain.Earthquake;
import com.dorneza.app.domain.GoogleObject;
import com.dorneza.app.listeners.ConnectionListenerImpl;
import com.dorneza.app.map.BalloonAdapter;
import com.dorneza.app.tasks.GetDataAsyncTask;
import com.dorneza.app.ui.activities.HomeActivity;
import com.dorneza.app.ui.activities.Screens;
import com.dorneza.app.ui.fragments.dialogs.DialogGoogleDataInfo;
import com.dorneza.quake.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * All four map listeners are this same instance; initMap attaches them, so none of them fires if
 * the map was null when the view was created.
 */
public class GoogleMapFragment extends SupportMapFragment implements GoogleMap.OnMapClickListener,
		GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener {

	/** Log tag */
    public static final String TAG = GoogleMapFragment.class.getSimpleName();
    
	/** Map default zoom level */
	private static final float MINIMUM_ZOOM_LEVEL = 7f;
	/**
	 * Place markers are requested only when the zoom is strictly greater than this. At this level
	 * or below, onCameraChange removes them.
	 */
	private static final float GOOGLE_OBJECTS_ZOOM_LEVEL = 10f;
	
    /** Default coordinates of USA */
	private static final LatLng USA_Location = new LatLng(39.669613, -98.457032);
	
	/** Id to open earthquake info */
	private static String earthquakeId;
	/** Screens type: LIST or ALERTS */
	private static Screens mScreen = Screens.LIST;
	
	/** Basic Google Map */
	private GoogleMap map;
	/** Map UI settings*/
	private UiSettings mUiSettings;
	/** Current Location*/
	private Location location;
	/** List of showed google objects */
	private List<Marker> listOfGoogleMarkers  = new ArrayList<Marker>();
	/** Location marker */
	private Marker marker;
	/** Current position */
	private CameraPosition position;
	/** View with map */
	private View rootView;
	/** Counts the clears; an earthquakes load begun before the last one draws nothing */
	private int clears;
	
	/** Handler */
	private Handler handler = new Handler();

	/** Create a new map fragment */
	public static final GoogleMapFragment newInstance() {
		return new GoogleMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Loger.i(TAG, "onCreateView");
		// The super call builds the map view first, because initMap takes its map from the same
		// fragment and setMapTransparent walks the returned view tree.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		initMap(inflater);
		setMapTransparent((ViewGroup) rootView);
		return rootView;
	}

	/** 
	 * Init google map <br>
	 * Set Map UI settings
	 */
	private void initMap(LayoutInflater inflater) {
		// getMap may return null while the map is not ready. map then stays null, and every method
		// that checks map for null silently does nothing.
		if (map == null) {
			map = getMap();
			if (map != null) {
				mUiSettings = map.getUiSettings();
				mUiSettings.setMyLocationButtonEnabled(false);
				map.setMyLocationEnabled(false);
				mUiSettings.setCompassEnabled(true);
				map.setInfoWindowAdapter(new BalloonAdapter(inflater,
						getActivity()));
				map.setOnMapClickListener(this);
				map.setOnInfoWindowClickListener(this);
				map.setOnMarkerClickListener(this);
				map.setOnCameraChangeListener(this);
				GoogleMapOptions op = new GoogleMapOptions();
				op.zOrderOnTop(true);
				SupportMapFragment.newInstance(op);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Loger.i(TAG, "onActivityCreated");
		((HomeActivity) getActivity()).setTitleWithFont(R.string.earthquake_map);
		// The places receiver uses LocalBroadcastManager and the earthquakes receiver uses the
		// activity context. onDestroyView must unregister each one through the same mechanism.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshGooglePlacesReceiver,
				new IntentFilter(IntentConstants.BROADCAST_REFRESH_GOOGLE_PLACES));
		getActivity().registerReceiver(refreshEarthquakesReceiver,
				new IntentFilter(IntentConstants.BROADCAST_REFRESH_WEATHER_AND_ALERTS));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Loger.i(TAG, "onResume");
		((HomeActivity) getActivity()).showLocationButton();
		// The camera moves before showObjects. A selected earthquake that showEarthquake finds can
		// then animate the camera again and take over from this default move.
		animateCameraToMyLocation();
		showObjects();
	}
	
	/** Clear all previous showed google objects */
	protected void clearGoogleMarkers(){
		 // Only place markers are tracked in this list. Earthquake and location markers disappear
		 // only through map.clear().
		 for(Marker m : listOfGoogleMarkers ){
    		 m.remove();
    	 }
    	 listOfGoogleMarkers.clear();
	}
	
	/** Show and change location marker when the user position was changed */
	public void showLocationMarker(){
		Loger.i(TAG, "showLocationMarker");
		if(map != null){
			Loger.i(TAG, "showLocationMarker-1");
			// With no saved location nothing is drawn, and any previous location marker is left in
			// place.
			location = UserPrefferences.getLastKnownLocation();
			if(location != null){
				Loger.i(TAG, "showLocationMarker-2");
				// The old marker is removed first, so at most one location marker exists.
				if(marker != null)
					marker.remove();
		 		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		 		MarkerOptions markerOptions = new MarkerOptions();
		 		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.places_mapicon_default));
		 		markerOptions.position(latLng);
		 		markerOptions.draggable(false);
		 		marker = map.addMarker(markerOptions);
			}
		}
	}
	
    /** Make Google Map fragment transparent */
    private void setMapTransparent(ViewGroup group) {
        int childCount = group.getChildCount();
        // The walk recurses into nested ViewGroups and makes only SurfaceView backgrounds
        // transparent.
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMapTransparent((ViewGroup) child);
            } else if (child instanceof SurfaceView) {
                child.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
    
    /** Show earthquakes or alerts on the map */
    private void showObjects() {
		if(map != null){
			Loger.i(TAG, "(map != null");
			// Bumping clears right after map.clear() tells any earthquake load still running that
			// its result belongs to an older map. For example, a load started at clears=3 is
			// dropped once a refresh raises clears to 4.
			map.clear();
			clears++;
			Loger.i(TAG, "mScreen =" + mScreen);
			// LIST draws every earthquake asynchronously. ALERTS draws only the selected one,
			// synchronously. A null screen draws neither.
			if(mScreen != null){
				if(mScreen == Screens.LIST)
					showEarthquakes();
				if(mScreen == Screens.ALERTS)
					showAlert();
			}
			// The location marker is redrawn here because map.clear() removed it.
			showLocationMarker();
		}
	}
    
    /** Show google objects */
    private void showGoogleObjects(List<GoogleObject> googleObjects){
		// Each object is drawn inside its own try, so one failing object does not stop the others.
		for (GoogleObject googleObject : googleObjects) {
			try{
				showGoogleObject(googleObject);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

    /** Show selected earthquake */
	private void showAlert() {
		Loger.i(TAG, "showAlert");
		if (earthquakeId != null & mScreen != null) {
			// The query is for the single earthquake matching the pending id on the current
			// screen. Only the first row is used.
			Cursor cursor = EarthquakesContentProvider.getCursor(mScreen,
					earthquakeId);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				Earthquake eq = getEarthquake(cursor);
				if (eq != null) {
					// The alert is flagged in both providers before it is drawn. The action bar
					// count is then refreshed to reflect the flag.
					EarthquakesContentProvider.flagAlerts(eq.getUsgsEqid());
					FlagsContentProvider.flagAlert(eq);
					showEarthquake(eq);
					((HomeActivity) getActivity()).showAlertsCountInActionBar();
				}
			}
			cursor.close();
		}
	}
	
	/** Show earthquakes */
	public void showEarthquakes() {
		Loger.i(TAG, "showEarthquakes");
		if(UserPrefferences.isShowEarthquakes()){
			// This captures the clear generation at the moment the load starts, for comparison in
			// onPostExecute.
			final int clear = clears;
			new AsyncTask<Object, Boolean, Cursor>() {

				@Override
				protected Cursor doInBackground(Object... params) {
					// The static mScreen is shared with showEarthquake(String, Screens) and
					// onPause, so it is re-read and defaulted on the worker thread.
					if(mScreen == null)
						mScreen = Screens.LIST; 
					return EarthquakesContentProvider.getCursor(mScreen);
				}

				@Override
				protected void onPostExecute(Cursor cursor) {
					// Rows are drawn only if the cursor has rows and no clear has happened since
					// the load began. The cursor is closed in every case.
					if (cursor != null && cursor.getCount() > 0 && clear == clears) {
						Loger.i(TAG, "EARTHQUAKES FROM DB\n\n"+ cursor.getCount());
						try {
							Earthquake eq;
							cursor.moveToFirst();
							// A row that fails to parse or draw is logged and skipped. The cursor
							// still advances, so the remaining rows are drawn.
							for(int i = 0 ; i < cursor.getCount() ; i++){
								try{
									eq = getEarthquake(cursor);
									showEarthquake(eq);
								}catch(Exception e){
									e.printStackTrace();
								}
								cursor.moveToNext();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (cursor != null)
						cursor.close();
				}
			}.execute();
		}
	}

	/** Show single earthquake <br>
	 * If we need to show earthquake info, we show it */
	private void showEarthquake(Earthquake e) {
		if (e != null) {
			LatLng position = new LatLng(e.getUsgsLat(), e.getUsgsLon());
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(position);
			// The icon colour comes from the magnitude: below MAX_MAGNITURE_GREEN gives green,
			// below MAX_MAGNITURE_YELLOW gives yellow, and anything else gives red.
			if(e.getUsgsMagnitude()<AppConfig.MAX_MAGNITURE_GREEN){
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.a_earthquakeicon_green));
			}else if(e.getUsgsMagnitude()<AppConfig.MAX_MAGNITURE_YELLOW){
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.a_earthquakeicon_yellow));
			}else{
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.a_earthquakeicon_red));
			}
			// The whole earthquake travels in the title as JSON. The snippet is set empty.
			markerOptions.title(new Gson().toJson(e));
			markerOptions.snippet("");
			Marker posMarker = map.addMarker(markerOptions);
			// When this earthquake is the pending selection, its info window opens and the camera
			// zooms to level 7. The request is then cleared, so later loads do not move the camera
			// again.
			if (earthquakeId != null
					&& e.getUsgsEqid().equals(earthquakeId)) {
				Loger.i(TAG, "showEarthquake: ID MATCHED :" + earthquakeId);
				posMarker.showInfoWindow();
				CameraUpdate pos = CameraUpdateFactory.newLatLngZoom(position,
						MINIMUM_ZOOM_LEVEL);
				map.animateCamera(pos);
				earthquakeId = null;
				mScreen = Screens.LIST;
				Loger.i(TAG, "show earthquake: " + e);
			}
		}
	}

	/** Show single Google object on the map, with an icon by its type */
	protected void showGoogleObject(GoogleObject ob) {
		if (ob != null) {
			LatLng position = new LatLng(ob.getLat(), ob.getLng());
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(position);
			// HOSPITAL and POLICE get their own pins. Every other type, including null, gets the
			// fire pin.
			if (ob.getType() == TableGoogleData.DataType.HOSPITAL) {
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.pin_hospital));
			} else if (ob.getType() == TableGoogleData.DataType.POLICE) {
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.pin_police));
			} else {
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.pin_fire));
			}
			markerOptions.title(new Gson().toJson(ob));
			markerOptions.snippet("");
			Marker posMarker = map.addMarker(markerOptions);
			// The marker is recorded so that clearGoogleMarkers can remove it without clearing
			// earthquakes.
			listOfGoogleMarkers.add(posMarker);
		}
	}
 
	@Override
	public void onPause() {
		super.onPause();
		// A pending selection does not outlive the visit. The next resume shows the plain list.
		earthquakeId = null;
		mScreen = Screens.LIST;
	}
	
	@Override
	public void onDestroyView() {
		Loger.i(TAG, "onDestroyView");
		try{
			// Each unregister is wrapped in its own try, so a failure in the first does not skip
			// the second.
			getActivity().unregisterReceiver(refreshEarthquakesReceiver);
		}catch(Exception e){
			e.printStackTrace();		
		}
		try{
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshGooglePlacesReceiver);
		}catch(Exception e){
			e.printStackTrace();		
		}
		super.onDestroyView();
	}

	/** Hide alert info window */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Tapping an open balloon closes it.
		marker.hideInfoWindow();
	}

	@Override
	public void onMapClick(LatLng point) {}

	/** Open earthquake info by id and screen */
	public static void showEarthquake(String id, Screens screen) {
		// This only stores the request. It takes effect on the next showObjects, in showAlert or
		// through the id match in showEarthquake.
		GoogleMapFragment.earthquakeId = id;
		GoogleMapFragment.mScreen = screen;
		Loger.i(TAG, "Earthquake: " + earthquakeId);
	}

	/** Animate map to my current location */
	public void animateCameraToMyLocation() {
		if(map != null){
			location = UserPrefferences.getLastKnownLocation();
			if(location != null){
				CameraUpdate cUpdate = CameraUpdateFactory.newLatLngZoom(
						new LatLng(location.getLatitude(),
						location.getLongitude()), MINIMUM_ZOOM_LEVEL);
				map.animateCamera(cUpdate);
			}else{
				// Without a saved location the camera goes to the USA coordinates at zoom 0, which
				// is the widest view.
				CameraUpdate cUpdate = CameraUpdateFactory.newLatLngZoom(
						USA_Location, 0f);
				map.animateCamera(cUpdate);
			}
		}
	}
   
	/** Google objects click listener */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Markers without a title, such as the location marker, keep true, so the click is
		// consumed and no info window opens.
		boolean result = true;
		if(marker.getTitle() != null){
			try {
				Loger.i(TAG, marker.getTitle() + "");
				Loger.i(TAG, marker + "");
				// Every titled marker is parsed as a GoogleObject, earthquakes included. A null
				// type or a parse exception returns false, which lets the map run its default
				// click handling.
				GoogleObject ob = new Gson().fromJson(marker.getTitle(), GoogleObject.class);
				Loger.i(TAG, "Fron Gson: " + ob);
				if (ob.getType() != null) {
					DialogGoogleDataInfo.show(getActivity(), ob);
				} else
					result = false;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/** Convert cursor to earthquake object */
	public Earthquake getEarthquake(Cursor cursor) {
		// Each column is read as a string and then parsed. A malformed number throws, and
		// showEarthquakes catches that per row. Version, depth, nst, created and updated are
		// always zero.
		String usgsEqid = cursor.getString(cursor
				.getColumnIndex("usgs_eqid"));
		String usgsSrc = cursor.getString(cursor
				.getColumnIndex("usgs_src"));
		double usgsLat = Double.parseDouble(cursor.getString(cursor
				.getColumnIndex("usgs_lat")));
		double usgsLon = Double.parseDouble(cursor.getString(cursor
				.getColumnIndex("usgs_lon")));
		float usgsMagnitude = Float.parseFloat(cursor.getString(cursor
				.getColumnIndex("usgs_magnitude")));
		String usgsRegion = cursor.getString(cursor
				.getColumnIndex("usgs_region"));
		long dt = Long.parseLong(cursor.getString(cursor
				.getColumnIndex("usgs_dt")));
		int usgsVersion = 0;
		double usgsDepth = 0;
		int usgsNst = 0;
		long created = 0;
		long updated  = 0;
		return new Earthquake(usgsEqid, usgsSrc, usgsVersion, usgsLat, usgsLon, usgsMagnitude,
				usgsDepth, usgsRegion, usgsNst, dt, created, updated);
	}
	
	/** Load google objects when zoomed in enough, otherwise clear them */
	@Override
	public void onCameraChange(CameraPosition position) {
		Loger.i(TAG, "Camera position: " + position.zoom);
		// A place lookup starts only when the camera is zoomed in far enough and the view has
		// changed enough since the last lookup.
		if(position.zoom > GOOGLE_OBJECTS_ZOOM_LEVEL){
			if(isNeedReloadGoogleObjects(position)){
				// The two runnables show and hide the activity's progress indicator, but only
				// while the app has focus.
				new GetDataAsyncTask(new ConnectionListenerImpl(handler, new Runnable() {
					@Override
					public void run() {
						if(UserPrefferences.isAppOnFocus())
							((HomeActivity) getActivity()).showProgress();
					}
				}, new AppRunnable() {
					@Override
					public void setArgs(Object args) {	}
					@Override
					public void run() {
						if(UserPrefferences.isAppOnFocus())
							((HomeActivity) getActivity()).hideProgress();
					}
				}), position.target).execute();
				// The position is recorded as soon as the task starts. The next camera change is
				// measured against this request.
				this.position = position;
			}
		}else{
			clearGoogleMarkers();
		}
	}
	
	/** We need to check position coordinates to be sure that we already didn't show this object */
	public static double boundLat;
	public static double boundLng;
	
    private boolean isNeedReloadGoogleObjects(CameraPosition position){
    	LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
    	Loger.i(TAG, "bounds.northeast=" + bounds.northeast + ", bounds.southwest=" + bounds.southwest);
    	// The visible height and width in degrees are stored in static fields and used as movement
    	// thresholds.
    	boundLat = Math.abs(bounds.northeast.latitude - bounds.southwest.latitude);
    	boundLng = Math.abs(bounds.northeast.longitude - bounds.southwest.longitude);
        Loger.i(TAG, "halfLat=" + boundLat + ", halfLng=" + boundLng);
		// A reload happens with no previous request, on any zoom change, or when the absolute
		// latitude or longitude of the target differs by more than one visible span. For example,
		// a span of 0.2 and targets of 40.0 then 40.25 give 0.25, which triggers a reload.
		return this.position == null || this.position.zoom != position.zoom || 
				(Math.abs(Math.abs(this.position.target.latitude) - Math.abs(position.target.latitude))) > boundLat ||
				(Math.abs(Math.abs(this.position.target.longitude) - Math.abs(position.target.longitude))) > boundLng;
	}
    
    /** Broadcast receiver for earthquakes updating */
    private BroadcastReceiver refreshEarthquakesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
        	Loger.i(TAG, "onReceive : refreshEarthquakesReceiver: " + i.getAction());
        	// This redraws earthquakes and the location marker for the current screen.
        	showObjects();
        	// the clear took the places too: load them again where the camera is
        	if (map != null) {
        		position = null;
        		onCameraChange(map.getCameraPosition());
        	}
        }
    };
    
    /** Broadcast receiver for google objects updating */
    private BroadcastReceiver refreshGooglePlacesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Loger.i(TAG, "onReceive : refreshGooglePlacesReceiver: " + intent.getAction());
        	Bundle bundle = intent.getExtras();
        	// The bundle holds the places as a JSON array, which is parsed back into a
        	// GoogleObject list.
        	Type googleTypeList = new TypeToken<List<GoogleObject>>(){}.getType();
			String json = bundle.getString(BundleKeys.GOOGLE_OBJECTS_LIST);
			Loger.i(TAG, "google json: " + json);
			List<GoogleObject> o = new Gson().fromJson(json, googleTypeList);
			Loger.i(TAG, "google obj: " + o);
			// Old place markers are removed first, so each broadcast replaces the drawn set rather
			// than adding to it.
			clearGoogleMarkers();
			showGoogleObjects(o);
        }
    };

    /**
     * This is a public entry point for the same clear-and-redraw that resume and the earthquakes
     * broadcast use.
     */
    public void refresh(){
    	showObjects();
    }
}
