/*
 * Builds each request to the app's server as a JSON body that starts from deviceIds, and sends it
 * through request, which also serves the plain GET calls. request turns every outcome into a
 * Result: the body with OK on HTTP 200, otherwise null data with SERVER_ERROR or CONNECTION_ERROR.
 * Callers must therefore check getReason before they read the data. One shared instance comes from
 * getInstance.
 */
package com.dorneza.app.web;

import android.location.Location;

import com.dorneza.app.AppConfig;
import com.dorneza.app.UserPrefferences;
import com.dorneza.app.Utils;
import com.dorneza.app.db.tables.TableGoogleData;
import com.dorneza.app.development.Loger;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the app's server over HTTP. Every request to the server carries the device's ids; a
 * failed request gives a Result with no data and the failing reason.
 */
public class Poster implements Requestable {

	private static final String TAG = Poster.class.getSimpleName();
	/**
	 * Used for both the connect timeout and the read timeout, each counted on its own.
	 */
	private static final int TIMEOUT = 15 * 1000;

	private static Poster instance;

	public static synchronized Poster getInstance() {
		if (instance == null) {
			instance = new Poster();
		}
		return instance;
	}

	/**
	 * Registers the push id and the device with the server; the answer carries its DeviceId.
	 */
	public Result<String> registerDevice(String pushId) {
		// addProperty replaces an existing member, so the PushId below overrides the stored push
		// id from deviceIds with the one being registered.
		JsonObject body = deviceIds();
		body.addProperty("PushId", pushId);
		body.addProperty("Manufacturer", UserPrefferences.getDeviceManufacturer());
		body.addProperty("Model", UserPrefferences.getDeviceModel());
		body.addProperty("AndroidVersion", UserPrefferences.getAndroidVersion());
		body.addProperty("AppVersion", UserPrefferences.getVersionName());
		body.addProperty("VersionCode", UserPrefferences.getVersionCode());
		return request(AppConfig.getServerUrl() + "registerDevice", body);
	}

	@Override
	public Result<String> getWeather() {
		// A null body makes request send a GET.
		return request(AppConfig.getServerUrl() + "earthquakes", null);
	}

	@Override
	public Result<String> getAlerts(Location location) {
		JsonObject body = deviceIds();
		body.addProperty("Lat", location.getLatitude());
		body.addProperty("Lng", location.getLongitude());
		return request(AppConfig.getServerUrl() + "alerts", body);
	}

	@Override
	public Result<String> saveLocation(Location location) {
		JsonObject body = deviceIds();
		body.addProperty("Lat", location.getLatitude());
		body.addProperty("Lng", location.getLongitude());
		body.addProperty("Accuracy", location.getAccuracy());
		body.addProperty("Time", location.getTime());
		return request(AppConfig.getServerUrl() + "saveLocation", body);
	}

	@Override
	public Result<String> savePrefs() {
		JsonObject body = deviceIds();
		body.addProperty("Magnitude", UserPrefferences.getMagnitude());
		body.addProperty("Distance", UserPrefferences.getDistance());
		body.addProperty("PushNotifications", UserPrefferences.isNeedPushNotifications());
		return request(AppConfig.getServerUrl() + "savePrefs", body);
	}

	@Override
	public Result<String> getGoogleData(LatLng location, TableGoogleData.DataType type) {
		// the query string comes URL-encoded already
		String url = AppConfig.getPlacesUrl() + "?v=1.0&rsz=8&q=" + type.getQueryString() + "&sll="
				+ location.latitude + "," + location.longitude + "&key=" + AppConfig.GOOGLE_API_KEY;
		// The coordinates go in as Java's default double text; with no body this is a GET.
		return request(url, null);
	}

	/**
	 * Builds a new object on each call, so one request's extra properties never carry into the
	 * next.
	 */
	private JsonObject deviceIds() {
		JsonObject body = new JsonObject();
		body.addProperty("DeviceId", UserPrefferences.getDeviceServerId());
		body.addProperty("PushId", UserPrefferences.getDevicePushId());
		body.addProperty("AndroidId", UserPrefferences.getAndroidId());
		return body;
	}

	/**
	 * GET without a body, else a POST of the body as JSON.
	 */
	private Result<String> request(String url, JsonObject body) {
		Loger.i(TAG, "REQUEST: " + url + " " + body);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (body != null) {
				// Turning on output makes HttpURLConnection send a POST rather than a GET.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream os = connection.getOutputStream();
				os.write(body.toString().getBytes("UTF-8"));
				// The body must be written and closed before getResponseCode, which sends the
				// request.
				os.close();
			}
			int code = connection.getResponseCode();
			// Only 200 counts as success; any other code, even another 2xx, gives SERVER_ERROR and
			// the body is not read.
			if (code != HttpURLConnection.HTTP_OK) {
				Loger.e(TAG, "RESPONSE CODE: " + code + " " + url);
				return new Result<String>(null, ResultReason.SERVER_ERROR);
			}
			String response = Utils.getStringFromInputStream(connection.getInputStream());
			Loger.i(TAG, "RESPONSE: " + response);
			return new Result<String>(response, ResultReason.OK);
		} catch (IOException e) {
			Loger.e(TAG, "REQUEST FAILED: " + url + " " + e);
			return new Result<String>(null, ResultReason.CONNECTION_ERROR);
		} finally {
			// Runs on every return path, including the error paths.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
