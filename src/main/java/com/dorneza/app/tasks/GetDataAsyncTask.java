/*
 * Fetches nearby fire stations, police stations and hospitals around a given point, one request
 * for each category the user has enabled. Each JSON response is parsed into GoogleObject entries,
 * and the combined list is broadcast inside the app as JSON. Only one task is tracked at a time
 * through the static INSTANCE, and constructing a new task cancels the one tracked before it. The
 * ConnectionListener is notified before the work starts and gets the ResultReason afterwards. The
 * static lockUI forwards a UI lock to the tracked task's listener.
 */
package com.dorneza.app.tasks;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.dorneza.app.App;
import com.dorneza.app.AppConfig;
import com.dorneza.app.BundleKeys;
import com.dorneza.app.IntentConstants;
import com.dorneza.app.UserPrefferences;
import com.dorneza.app.db.tables.TableGoogleData;
import com.dorneza.app.development.Loger;
import com.dorneza.app.domain.GoogleObject;
import com.dorneza.app.listeners.ConnectionListener;
import com.dorneza.app.web.Requestable;
import com.dorneza.app.web.Result;
import com.dorneza.app.web.ResultReason;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class GetDataAsyncTask extends AsyncTask<Object, Void, ResultReason> implements LockUiInterraction, Canceling {
	private Requestable requester;
	private ConnectionListener listener;
	private static final String TAG = GetDataAsyncTask.class.getSimpleName();
	private static GetDataAsyncTask INSTANCE = null;

	private LatLng location;

	public GetDataAsyncTask(ConnectionListener listener, LatLng location) {
		requester = AppConfig.getRequestable();
		this.listener = listener;
		this.location = location;
		// Must run before INSTANCE is set to this, or the new task would cancel itself; at this
		// point it cancels the previously tracked task, if there is one.
		cancelLoading();
		INSTANCE = this;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onBeforeTaskAction();
		}
	}

	@Override
	protected ResultReason doInBackground(Object... params) {

		Loger.i(TAG, "doInBackground");

		// Stays null unless a parse yields null (PARSING_ERROR) or the broadcast is sent (OK);
		// after cancellation the returned value is not delivered, because onCancelled runs instead
		// of onPostExecute.
		ResultReason result = null;

		List<TableGoogleData.DataType> types = new ArrayList<>();

		if (UserPrefferences.isShowFireStations()) {
			types.add(TableGoogleData.DataType.FIRE_STATION);
		}

		if (UserPrefferences.isShowPoliceStations()) {
			types.add(TableGoogleData.DataType.POLICE);
		}

		if (UserPrefferences.isShowHospitals()) {
			types.add(TableGoogleData.DataType.HOSPITAL);
		}

		List<GoogleObject> values = new ArrayList<GoogleObject>();
		// With no category enabled the loop is skipped and an empty list is still broadcast, which
		// gives OK.
		for (TableGoogleData.DataType dt : types) {

			Result<String> resultPlaces = requester.getGoogleData(this.location, dt);
			// A null response or null data is skipped: it adds no places and records no error.
			if (resultPlaces != null && resultPlaces.getData() != null) {

				try {
					List<GoogleObject> cv = parseFromJsomResponce(resultPlaces.getData(), dt);
					if (cv != null) {
						values.addAll(cv);
					} else {
						result = ResultReason.PARSING_ERROR;
					}
				} catch (Exception e) {
					// The exception is only printed; this category contributes nothing and the
					// remaining categories still run.
					e.printStackTrace();
				}
			}
		}

		// Nothing is sent once the task is cancelled or an error was recorded; otherwise all
		// places go out in one broadcast, so two hospitals and one police station become a
		// three-element JSON array.
		if (!isCancelled() && result == null) {
			Intent intent = new Intent(IntentConstants.BROADCAST_REFRESH_GOOGLE_PLACES);

			String json = new Gson().toJson(values);

			Loger.i(TAG, "values:" + values);
			Loger.i(TAG, json);

			intent.putExtra(BundleKeys.GOOGLE_OBJECTS_LIST, json);

			// the places go to this app's map alone
			LocalBroadcastManager.getInstance(App.context).sendBroadcast(intent);

			result = ResultReason.OK;
		}

		return result;
	}

	@Override
	protected void onPostExecute(ResultReason result) {
		if (listener != null) {
			listener.onResult(result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Loger.e(TAG, "!!!!!!!!!! CANCELED !!!!!!!!!!!!");
	}

	@Override
	public void lockUiInterraction() {
		if (listener != null) {
			listener.lockUI();
		}
	}

	@Override
	public void cancelLoading() {
		if (INSTANCE != null) {
			// cancel(true) may interrupt the running background work; clearing INSTANCE makes
			// later cancelLoading or lockUI calls do nothing until another task is constructed.
			INSTANCE.cancel(true);
			INSTANCE = null;
		}
	}

	/**
	 * Locks the UI through the tracked task's listener and then stops tracking that task without
	 * cancelling it, so the next constructor will not cancel it.
	 */
	public static void lockUI() {
		if (INSTANCE != null) {
			INSTANCE.lockUiInterraction();
			INSTANCE = null;
		}
	}

	/**
	 * Returns null only when json is null. An empty string or a response without responseData or
	 * results gives an empty list, and an exception gives whatever entries were built before it.
	 */
	public static List<GoogleObject> parseFromJsomResponce(String json, TableGoogleData.DataType dataType) {

		List<GoogleObject> arrayOfGoogleObjects = new ArrayList<GoogleObject>();

		if (json != null) {

			int length = json.length();
			try {

				if (length > 0) {

					JsonParser parser = new JsonParser();
					JsonElement jsonElement = parser.parse(json);

					JsonObject resp = jsonElement.getAsJsonObject();

					// Expects an object holding responseData, which holds a results array; a
					// missing or JSON-null level returns the empty list.
					if (!resp.has("responseData") || resp.get("responseData").isJsonNull()) {
						return arrayOfGoogleObjects;
					}
					JsonObject bigJsonObj = resp.get("responseData").getAsJsonObject();

					if (!bigJsonObj.has("results") || bigJsonObj.get("results").isJsonNull()) {
						return arrayOfGoogleObjects;
					}

					JsonArray array = bigJsonObj.get("results").getAsJsonArray();
					for (int i = 0, size = array.size(); i < size; i++) {

						JsonObject obj = array.get(i).getAsJsonObject();

						String title = null;
						Double lat = null;
						Double lng = null;
						String streetAddress = null;
						String city = null;
						String region = null;
						String country = null;
						String phoneNumbers = null;

						// titleNoFormatting is used only when the title key is absent; a title key
						// with a null value leaves title null with no fallback.
						if (obj.has("title")) {
							if (!obj.get("title").isJsonNull())
								title = obj.get("title").getAsString();
						} else {
							if (obj.has("titleNoFormatting")) {
								if (!obj.get("titleNoFormatting").isJsonNull())
									title = obj.get("titleNoFormatting").getAsString();
							}
						}

						if (obj.has("lat")) {

							if (!obj.get("lat").isJsonNull())
								lat = obj.get("lat").getAsDouble();
						}

						if (obj.has("lng")) {

							if (!obj.get("lng").isJsonNull())
								lng = obj.get("lng").getAsDouble();
						}

						if (obj.has("streetAddress")) {

							if (!obj.get("streetAddress").isJsonNull())
								streetAddress = obj.get("streetAddress").getAsString();
						}

						if (obj.has("city")) {

							if (!obj.get("city").isJsonNull())
								city = obj.get("city").getAsString();
						}

						if (obj.has("region")) {

							if (!obj.get("region").isJsonNull())
								region = obj.get("region").getAsString();
						}

						if (obj.has("country")) {

							if (!obj.get("country").isJsonNull())
								country = obj.get("country").getAsString();
						}

						if (obj.has("phoneNumbers")) {

							if (!obj.get("phoneNumbers").isJsonNull()) {

								// A non-object element or a non-string number throws here, and
								// only this place's phone numbers are lost.
								try {
									String phoneString = "";
									JsonArray phones = obj.get("phoneNumbers").getAsJsonArray();
									Loger.i(TAG, "" + phones);

									for (JsonElement e : phones) {
										JsonObject o = e.getAsJsonObject();

										if (o.has("number")) {

											if (!o.get("number").isJsonNull()) {

												String p = o.get("number").getAsString();
												Loger.i(TAG, "" + p);

												if (p != null) {
													p = p.trim();
													if (p.length() > 0) {
														phoneString = phoneString + "\n" + p;
													}
												}
											}
										}

									}

									// Each trimmed, non-empty number was prefixed with a newline,
									// and replaceFirst drops the first one, so " 555 ", "" and
									// "777" become "555\n777".
									phoneString = phoneString.replaceFirst("\n", "").trim();
									if (phoneString.length() > 0) {
										phoneNumbers = phoneString;
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// The non-short-circuit & still evaluates both sides; places missing
						// either coordinate are dropped, while the other fields may stay null.
						if (lat != null & lng != null) {

							GoogleObject ob = new GoogleObject(city, country, lat, lng, phoneNumbers, region, streetAddress, title, dataType);
							arrayOfGoogleObjects.add(ob);
						}
					}
				}
			} catch (Exception e) {
				// A malformed document or element stops parsing; places added before the failure
				// stay in the returned list.
				e.printStackTrace();
			}
		} else {
			arrayOfGoogleObjects = null;
		}

		return arrayOfGoogleObjects;
	}
}
