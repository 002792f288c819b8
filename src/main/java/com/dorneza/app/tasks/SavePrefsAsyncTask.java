/*
 * Uploads the saved preferences on a background thread and records the outcome in
 * UserPrefferences. A non-OK reason marks the preferences as not initialised. OK marks them
 * initialised and, if magnitude or distance changed, clears both change flags, resets the flag-all
 * time to 0 and broadcasts BROADCAST_SETTINGS_CHANGED. INSTANCE is handled as in the location
 * task, but this task has no listener and lockUiInterraction does nothing.
 */
package com.dorneza.app.tasks;

import android.content.Intent;
import android.os.AsyncTask;

import com.dorneza.app.App;
import com.dorneza.app.AppConfig;
import com.dorneza.app.IntentConstants;
import com.dorneza.app.UserPrefferences;
import com.dorneza.app.development.Loger;
import com.dorneza.app.web.Requestable;
import com.dorneza.app.web.Result;
import com.dorneza.app.web.ResultReason;

public class SavePrefsAsyncTask extends AsyncTask<Object, Void, ResultReason> implements LockUiInterraction, Canceling{

	private static final String TAG = SavePrefsAsyncTask.class.getSimpleName();
	
	private static SavePrefsAsyncTask INSTANCE;
	private Requestable requester = AppConfig.getRequestable();
	
	public SavePrefsAsyncTask() {
		cancelLoading();
		INSTANCE = this;
	}
	
	@Override
	protected ResultReason doInBackground(Object... params) {
		Loger.i(TAG, "doInBackground");
		Result<String> result = requester.savePrefs();
      return result.getReason();
     
   }
	
	@Override
	protected void onPostExecute(ResultReason resultReason) {
		Loger.i(TAG, "onPostExecute");
		// A null reason leaves the preferences untouched.
		if(resultReason != null){
			if(resultReason != ResultReason.OK){
				UserPrefferences.setIsPrefsInit(false);
			}
			if(resultReason == ResultReason.OK){
				UserPrefferences.setIsPrefsInit(true);
				// Once getFlagAllTime reads 0, GetEarthquakesAsyncTask no longer auto-flags alerts
				// by age, so for any alert with a positive dt the flag depends only on the stored
				// flagged ids.
				if(UserPrefferences.isMagnitudeChanged() || UserPrefferences.isDistanceChanged()){
					UserPrefferences.isDistanceChanged = false;
					UserPrefferences.isMagnitudeChanged = false;
					UserPrefferences.setFlagAllTime(0);
					Intent intent = new Intent(IntentConstants.BROADCAST_SETTINGS_CHANGED);
					App.context.sendBroadcast(intent);
				}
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
		//Not implementing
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
			INSTANCE = null;
		}
	}
}
