/*
 * Sends the given location to the server on a background thread and stores the DeviceId from the
 * reply through UserPrefferences. The static INSTANCE holds the latest task: construction cancels
 * the previous one, and both cancelLoading and lockUI clear INSTANCE after acting, so a later call
 * finds nothing. The request's ResultReason goes to the listener unless it is null, which also
 * happens when the request returns no result.
 */
package com.dorneza.app.tasks;

import android.location.Location;
import android.os.AsyncTask;

import com.dorneza.app.AppConfig;
import com.dorneza.app.UserPrefferences;
import com.dorneza.app.development.Loger;
import com.dorneza.app.listeners.ConnectionListener;
import com.dorneza.app.web.Requestable;
import com.dorneza.app.web.Result;
import com.dorneza.app.web.ResultReason;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SaveLocationAsyncTask extends AsyncTask<Object, Void, ResultReason> implements LockUiInterraction, Canceling{

	private static final String TAG = SaveLocationAsyncTask.class.getSimpleName();
	
	private static SaveLocationAsyncTask INSTANCE;
	private ConnectionListener listener;
	private Requestable requester = AppConfig.getRequestable();
	private Location location;
	
	public SaveLocationAsyncTask(ConnectionListener listener, Location location) {
		this.listener = listener;
		this.location = location;
		cancelLoading();
		INSTANCE = this;
	}
	
	@Override
	protected void onPreExecute() {
		if(listener != null){
			listener.onBeforeTaskAction();
		}
	}
	
	@Override
	protected ResultReason doInBackground(Object... params) {
		Loger.i(TAG, "doInBackground");
		
		Result<String> result = requester.saveLocation(location);
		
		if(result != null){
			try {
				// A parse exception is only logged, and the request's reason is still returned.
				String deviceId = restoreFromJsonResponse(result.getData());

				if(deviceId != null){
					UserPrefferences.setDeviceServerId(deviceId);						
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
      return result != null ? result.getReason() : null;
   }
	
	@Override
	protected void onPostExecute(ResultReason resultReason) {
		Loger.i(TAG, "onPostExecute");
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
			INSTANCE.cancel(true);
			INSTANCE = null;
		}
	}
	
	public static void lockUI(){
		if(INSTANCE != null){
		    INSTANCE.lockUiInterraction();
			// After locking, INSTANCE is cleared, so the next task's constructor will not cancel
			// this one.
			INSTANCE = null;
		}
	}
	
	/**
	 * Returns the trimmed DeviceId, or null when the body is empty, lacks the field, or holds a
	 * blank or literal "null" value; for example " abc " gives "abc".
	 */
	public static String restoreFromJsonResponse(String json){
		String deviceId = null;
		if(json != null && json.length() > 0){
			JsonParser p = new JsonParser();
			JsonElement jsonElement = p.parse(json);
			JsonObject obj = jsonElement.getAsJsonObject();
			if(obj.has("DeviceId") && ! obj.get("DeviceId").isJsonNull()){
				String dId = obj.get("DeviceId").getAsString().trim();
				if(dId.length() > 0 && ! dId.equals("null")){
					deviceId = dId;
				}							
			}
		}
		return deviceId;
	}

}
