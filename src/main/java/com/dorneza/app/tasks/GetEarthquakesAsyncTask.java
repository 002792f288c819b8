/*
 * Fetches two feeds on a background thread, a general list and location-based alerts, and parses
 * each JSON body into ContentValues rows. Only if both parse does it replace the stored rows
 * through EarthquakesContentProvider and record the flagged-alert count. The static INSTANCE
 * tracks the newest task: each constructor cancels the previous one before registering itself, and
 * the static lockUI reaches whichever task is current. doInBackground loads the flagged ids and
 * the flag-all time into static fields before parsing, because the alerts branch of
 * parseFromJsomResponce reads them to set eq_flag. The ResultReason reaches the listener in
 * onPostExecute unless it is null.
 */
package com.dorneza.app.tasks;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;

import com.dorneza.app.AppConfig;
import com.dorneza.app.UserPrefferences;
import com.dorneza.app.db.EarthquakesContentProvider;
import com.dorneza.app.db.FlagsContentProvider;
import com.dorneza.app.db.tables.TableEarthquakes;
import com.dorneza.app.development.Loger;
import com.dorneza.app.listeners.ConnectionListener;
import com.dorneza.app.ui.activities.Screens;
import com.dorneza.app.web.Requestable;
import com.dorneza.app.web.Result;
import com.dorneza.app.web.ResultReason;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetEarthquakesAsyncTask extends AsyncTask<Object, Void, ResultReason> implements LockUiInterraction, Canceling{

	private static final String TAG = GetEarthquakesAsyncTask.class.getSimpleName();
	
	/**
	 * Set only when the list feed parses into a non-empty list; it decides whether old earthquake
	 * rows are cleared before the insert.
	 */
	private boolean isHasEarthquakes;	
	private static GetEarthquakesAsyncTask INSTANCE;
	private ConnectionListener listener;
	private Requestable requester = AppConfig.getRequestable();
	private Location location;

	/**
	 * Shared with the static parser and filled at the start of each doInBackground run, so they
	 * must be loaded before an alerts parse reads them.
	 */
	private static List<String> flaggedAlerts;
	private static long lastFlaggedAllTime = 0;
	
	public GetEarthquakesAsyncTask(ConnectionListener listener, Location location) {
		Loger.i(TAG, "construct");
		this.listener = listener;
		this.location = location;
		// Cancels the previously registered task, if any, before this one takes its place.
		// INSTANCE is not cleared here, so it keeps pointing at the last constructed task.
		cancelLoading();
		INSTANCE = this;
	}
	
	/**
	 * Runs on the UI thread before doInBackground, so the listener can prepare for the request.
	 */
	@Override
	protected void onPreExecute() {
		if(listener != null){
			listener.onBeforeTaskAction();
		}
	}
	
	@Override
	protected ResultReason doInBackground(Object... params) {
		Loger.i(TAG, "doInBackground start");

		ResultReason result = null;
		// Both requests finish before the cancel check, so a cancelled task still waits for them
		// to return.
		Result<String> resultWeather = requester.getWeather();
		Result<String> resultAlerts = requester.getAlerts(location);
		
		if(isCancelled()){
			Loger.i(TAG, "doInBackground finish BAD");
			// Returning null makes onPostExecute skip the listener.
			return result;
		}
		
		boolean isWeatherOk = false;
        boolean isAlertsOk = false;
        flaggedAlerts = FlagsContentProvider.getFlaggedAsList();
        lastFlaggedAllTime = UserPrefferences.getFlagAllTime();
        List<ContentValues> values = new ArrayList<ContentValues>();

		if(resultWeather != null){
			try {
				if(resultWeather.getData() != null){
					// A null body leaves isWeatherOk false. Then nothing is stored, and result
					// becomes the failed request's reason.
					List<ContentValues> cv = parseFromJsomResponce(UserPrefferences.getLastKnownLocation(), resultWeather.getData(), Screens.LIST);
					if(cv != null){
						isWeatherOk = true;
						values.addAll(cv);
						// An empty list still counts as success but leaves isHasEarthquakes false,
						// so the old earthquake rows survive the refresh.
						isHasEarthquakes = (!cv.isEmpty());
					}else{
						result = ResultReason.PARSING_ERROR;
					}
				}
			} catch (Exception e) {
				// A parse that throws, for example on malformed JSON, leaves isWeatherOk false
				// without setting result.
				e.printStackTrace();
			}		
		}
		
		if(resultAlerts != null && resultAlerts.getData() != null){
			try {
				List<ContentValues> cv = parseFromJsomResponce(UserPrefferences.getLastKnownLocation(), resultAlerts.getData(), Screens.ALERTS);
				if(cv != null){
					isAlertsOk = true;
					values.addAll(cv);
				}else{
					result = ResultReason.PARSING_ERROR;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// If either parse failed, threw or was skipped, the stored data stays untouched. The
		// result is then PARSING_ERROR or the failed request's reason.
		if(result == null && isAlertsOk && isWeatherOk){
		
				ContentValues cv[] = values.toArray(new ContentValues[values.size()]);			

				// Earthquake rows are cleared only when new ones arrived, while alert rows are
				// always replaced.
				if(isHasEarthquakes){
					EarthquakesContentProvider.clearEarthquakes();
				}
				
				EarthquakesContentProvider.clearAlerts();
				EarthquakesContentProvider.insertEarthquakes(cv);
								
				// The count is taken after the insert, so the stored number reflects the rows just
				// written.
				Cursor flagged = EarthquakesContentProvider.getFlaggedAlerts();
				int count = flagged.getCount();
				flagged.close();
				UserPrefferences.setFlaggedAlertsCount(count);
							
				Loger.i(TAG, "doInBackground finish GOOD");
				
				result = ResultReason.OK;
				return result;
		}
		
		Loger.i(TAG, "doInBackground finish BAD");
		
		// A failed request hands on its reason, so the listener still hears of the failure.
		if(result == null){
			result = resultWeather.getReason() != ResultReason.OK ? resultWeather.getReason() : resultAlerts.getReason();
		}
		return result;
	}

	/**
	 * Returns null only for a null json. An empty string, or a body without a non-null Earthquakes
	 * array, gives an empty list. Each array item becomes one row unless it lacks an id, a
	 * latitude, a longitude or a non-zero dt. Parser exceptions, such as a body that is not an
	 * object, propagate to the caller.
	 */
	public static List<ContentValues> parseFromJsomResponce(Location location, String json, Screens screens){
		List<ContentValues> cv = new ArrayList<ContentValues>();
		// Any screen other than ALERTS keeps the WEATHER type.
		int type = TableEarthquakes.WEATHER;
		if(screens == Screens.ALERTS){
			type = TableEarthquakes.ALERTS;
		}
		if(screens == Screens.LIST){
			type = TableEarthquakes.WEATHER;
		}
		
		if(json != null && json.length() > 0){
			JsonParser p = new JsonParser();
			JsonElement jsonElement = p.parse(json);
			JsonObject resp = jsonElement.getAsJsonObject();
			if(resp.has("Earthquakes") && ! resp.get("Earthquakes").isJsonNull()){
			   JsonArray array = resp.get("Earthquakes").getAsJsonArray();
			   int size = array.size();
			   for(int i=0; i< size; i++){
				   JsonObject obj = array.get(i).getAsJsonObject();
				
					   String usgs_eqid = null;
					   String usgs_src = null;
					   int usgs_version = 0;
					   Double usgs_lat = null;
					   Double usgs_lon = null;
					   float usgs_magnitude = 0;
					   double usgs_depth = 0;
					   String usgs_region = null;
					   int usgs_nst = 0;
					   long dt = 0;
					   long created = 0;
					   long updated = 0;
					   
					   if(obj.has("usgs_eqid") && ! obj.get("usgs_eqid").isJsonNull()){
						   usgs_eqid = obj.get("usgs_eqid").getAsString();					  
					   }
					   if(obj.has("usgs_src")&& !obj.get("usgs_src").isJsonNull()){
						   usgs_src = obj.get("usgs_src").getAsString();
					   }
					   if(obj.has("usgs_version") && !obj.get("usgs_version").isJsonNull()){
						   usgs_version = obj.get("usgs_version").getAsInt();
					   }
					   if(obj.has("usgs_lat")&& !obj.get("usgs_lat").isJsonNull()){
						   usgs_lat = obj.get("usgs_lat").getAsDouble();
					   }
					   if(obj.has("usgs_lon")&& !obj.get("usgs_lon").isJsonNull()){
						   usgs_lon = obj.get("usgs_lon").getAsDouble();
					   }
					   
					   if(obj.has("usgs_magnitude")&& !obj.get("usgs_magnitude").isJsonNull()){
						   usgs_magnitude = obj.get("usgs_magnitude").getAsFloat();
					   }
					   if(obj.has("usgs_depth") && !obj.get("usgs_depth").isJsonNull()){
						   usgs_depth = obj.get("usgs_depth").getAsDouble();
					   }
					   
					   if(obj.has("usgs_region")&& !obj.get("usgs_region").isJsonNull()){
						   usgs_region = obj.get("usgs_region").getAsString();
					   }
					   
					   if(obj.has("usgs_nst")&& !obj.get("usgs_nst").isJsonNull()){
						   usgs_nst = obj.get("usgs_nst").getAsInt();
					   }
					   
					   if(obj.has("dt")&& !obj.get("dt").isJsonNull()){
						   dt = obj.get("dt").getAsInt();
					   }
					   
					   if(obj.has("created")&& !obj.get("created").isJsonNull()){
						   String dateCreated = obj.get("created").getAsString();
						   // The format uses the device's default time zone, and the milliseconds
						   // are divided down to whole seconds, so 1999 ms becomes 1.
						   SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						   try {
							   Date d = format.parse(dateCreated);
							   created = d.getTime()/1000L;
							   
						} catch (ParseException e) {
							e.printStackTrace();
						}  
					   }
					   
					   if(obj.has("updated")&& !obj.get("updated").isJsonNull()){
						   String dateUpdated = obj.get("updated").getAsString();
						   SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						   try {
							   Date d = format.parse(dateUpdated);
							   updated = d.getTime()/1000L;
							} catch (ParseException e) {
							e.printStackTrace();
						}  
					   }
					   
					   // skip entries missing id, coordinates or time
					   if(usgs_eqid == null || usgs_lat == null || usgs_lon == null || dt == 0){
						   continue;
					   }
					   
					   ContentValues cvLocal = new ContentValues();
					   
					   cvLocal.put("usgs_eqid", usgs_eqid);
					   if(screens == Screens.LIST){							
						   // List rows carry an explicit null flag.
						   cvLocal.putNull("eq_flag");
					   }
					   if(screens == Screens.ALERTS){
						   // Alerts newer than the flag-all time are flagged only if their id is
						   // in flaggedAlerts, and older ones are always flagged. With
						   // lastFlaggedAllTime 500 and flaggedAlerts [a]: dt 600 with id a gives
						   // 1, dt 600 with id b gives 0, and dt 400 gives 1 for any id.
						   if(dt > lastFlaggedAllTime){
								if(!flaggedAlerts.isEmpty()){
									if(!flaggedAlerts.contains(usgs_eqid)){
										cvLocal.put("eq_flag", 0);
									}else{									    
										cvLocal.put("eq_flag", 1);
									}
								}else{
									cvLocal.put("eq_flag", 0);
								}
							}else{
								cvLocal.put("eq_flag", 1);
							}						   
					   }
					   cvLocal.put("eq_type", type);
					   cvLocal.put("usgs_src", usgs_src);
					   cvLocal.put("usgs_version", usgs_version);
					   cvLocal.put("usgs_lat", usgs_lat);
					   cvLocal.put("usgs_lon", usgs_lon);
					   cvLocal.put("usgs_magnitude", usgs_magnitude);
					   cvLocal.put("usgs_depth", usgs_depth);
					   cvLocal.put("usgs_region", usgs_region);
					   cvLocal.put("usgs_nst", usgs_nst);
					   cvLocal.put("usgs_dt", dt);
					   cvLocal.put("usgs_created", created);
					   cvLocal.put("usgs_updated", updated);
					  					   
					   cv.add(cvLocal);					   
			   }	
			}
		}
		
		if(json == null){
			cv = null;
		}
	
		return cv;
	}

	@Override
	protected void onPostExecute(ResultReason resultReason) {
		Loger.i(TAG, "onPostExecute");
		// A null reason sends nothing to the listener.
		if(resultReason != null){
			if(listener != null){
				listener.onResult(resultReason);	
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		Loger.e(TAG, "!!!!!!!!!! CANCELED !!!!!!!!!!!!");
	}
	
	@Override
	public void lockUiInterraction() {
		if(listener != null){			
			listener.lockUI();
		}
	}
	
	
	@Override
	public void cancelLoading() {
		if(INSTANCE != null){
			// Cancels whichever task is registered, which is this task itself if called after
			// construction.
			INSTANCE.cancel(true);
		}
	}
	
	/**
	 * Routes to the current task's listener and does nothing before any task has been constructed.
	 */
	public static void lockUI(){
		if(INSTANCE != null){
			INSTANCE.lockUiInterraction();
		}
	}
}
