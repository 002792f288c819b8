/*
 * Stand-in for the app's server and for the places source, neither of which can be had: a small
 * HTTP server on 127.0.0.1 (a free port), speaking the JSON that the app's code reads.
 *
 *   POST /weather/api/registerDevice        GCM id and device details -> {"DeviceId"}
 *   POST /weather/api/saveLocation          the device's last location -> {"DeviceId"}
 *   POST /weather/api/savePrefs             the device's magnitude, distance (m), push on/off
 *   GET  /weather/api/earthquakes           every earthquake of stubs/data/earthquakes.json
 *   POST /weather/api/alerts                the earthquakes at or above the device's magnitude
 *                                           and within its distance of the location sent
 *   GET  /weather/api/testSendAndroidAlert/<device id>   200 for a known device, else 404
 *   GET  /places?q=<term>&sll=<lat>,<lng>&rsz=<n>         places of stubs/data/places.json of
 *                                           that type, nearest first
 */
package com.dorneza.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QuakeServer {

	private static final String API = "/weather/api/";
	private static final double DEFAULT_MAGNITUDE = 5;
	private static final double DEFAULT_DISTANCE = 1609300;

	private final JsonArray earthquakes;
	private final JsonArray places;
	/** each device's registration, settings and last location, by device id */
	private final Map<String, JsonObject> devices = new ConcurrentHashMap<String, JsonObject>();
	/** the device ids that a test push was asked for */
	private final List<String> testPushes = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	public QuakeServer(File dataDir) throws IOException {
		earthquakes = read(new File(dataDir, "earthquakes.json"));
		places = read(new File(dataDir, "places.json"));
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(API, this::api);
		server.createContext("/places", this::places);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getServerUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + API;
	}

	public String getPlacesUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/places";
	}

	/** A registered device's record, or null. */
	public JsonObject getDevice(String deviceId) {
		return devices.get(deviceId);
	}

	public List<String> getTestPushes() {
		return testPushes;
	}

	private void api(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(API.length());
		JsonObject body = exchange.getRequestMethod().equals("POST")
				? JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject()
				: null;
		if (path.equals("earthquakes")) {
			answer(exchange, 200, earthquakesJson(earthquakes));
		} else if (path.equals("registerDevice") && body != null) {
			answer(exchange, 200, deviceIdJson(register(body)));
		} else if (path.startsWith("testSendAndroidAlert/")) {
			String deviceId = path.substring("testSendAndroidAlert/".length());
			boolean known = devices.containsKey(deviceId);
			if (known) testPushes.add(deviceId);
			answer(exchange, known ? 200 : 404, "{}");
		} else if (body != null && body.has("DeviceId") && devices.containsKey(body.get("DeviceId").getAsString())) {
			JsonObject device = devices.get(body.get("DeviceId").getAsString());
			if (path.equals("saveLocation")) {
				device.add("Lat", body.get("Lat"));
				device.add("Lng", body.get("Lng"));
				answer(exchange, 200, deviceIdJson(device.get("DeviceId").getAsString()));
			} else if (path.equals("savePrefs")) {
				device.add("Magnitude", body.get("Magnitude"));
				device.add("Distance", body.get("Distance"));
				device.add("PushNotifications", body.get("PushNotifications"));
				answer(exchange, 200, "{\"Result\":\"OK\"}");
			} else if (path.equals("alerts")) {
				answer(exchange, 200, earthquakesJson(alerts(device, body.get("Lat").getAsDouble(), body.get("Lng").getAsDouble())));
			} else {
				answer(exchange, 404, "{}");
			}
		} else {
			answer(exchange, 404, "{}");
		}
	}

	/** A device registering again (same Android id) keeps its id. */
	private synchronized String register(JsonObject body) {
		for (JsonObject device : devices.values()) {
			if (device.get("AndroidId").equals(body.get("AndroidId"))) {
				device.add("PushId", body.get("PushId"));
				return device.get("DeviceId").getAsString();
			}
		}
		String deviceId = "D" + (devices.size() + 1);
		JsonObject device = body.deepCopy();
		device.addProperty("DeviceId", deviceId);
		device.addProperty("Magnitude", DEFAULT_MAGNITUDE);
		device.addProperty("Distance", DEFAULT_DISTANCE);
		device.addProperty("PushNotifications", true);
		devices.put(deviceId, device);
		return deviceId;
	}

	private JsonArray alerts(JsonObject device, double lat, double lng) {
		JsonArray alerts = new JsonArray();
		for (JsonElement e : earthquakes) {
			JsonObject quake = e.getAsJsonObject();
			if (quake.get("usgs_magnitude").getAsDouble() >= device.get("Magnitude").getAsDouble()
					&& metres(lat, lng, quake.get("usgs_lat").getAsDouble(), quake.get("usgs_lon").getAsDouble())
							<= device.get("Distance").getAsDouble()) {
				alerts.add(quake);
			}
		}
		return alerts;
	}

	private void places(HttpExchange exchange) throws IOException {
		String term = null;
		double lat = 0, lng = 0;
		int count = 8;
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			String value = URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8");
			if (kv[0].equals("q")) term = value;
			if (kv[0].equals("rsz")) count = Integer.parseInt(value);
			if (kv[0].equals("sll")) {
				lat = Double.parseDouble(value.split(",")[0]);
				lng = Double.parseDouble(value.split(",")[1]);
			}
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : places) {
			if (e.getAsJsonObject().get("type").getAsString().equals(term)) found.add(e.getAsJsonObject());
		}
		final double fromLat = lat, fromLng = lng;
		found.sort((a, b) -> Double.compare(
				metres(fromLat, fromLng, a.get("lat").getAsDouble(), a.get("lng").getAsDouble()),
				metres(fromLat, fromLng, b.get("lat").getAsDouble(), b.get("lng").getAsDouble())));
		JsonArray results = new JsonArray();
		for (JsonObject place : found.subList(0, Math.min(count, found.size()))) {
			results.add(place);
		}
		JsonObject data = new JsonObject();
		data.add("results", results);
		JsonObject response = new JsonObject();
		response.add("responseData", data);
		answer(exchange, 200, response.toString());
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static String earthquakesJson(JsonArray list) {
		JsonObject response = new JsonObject();
		response.add("Earthquakes", list);
		return response.toString();
	}

	private static String deviceIdJson(String deviceId) {
		JsonObject response = new JsonObject();
		response.addProperty("DeviceId", deviceId);
		return response.toString();
	}

	private static void answer(HttpExchange exchange, int code, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static JsonArray read(File file) throws IOException {
		return new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), JsonArray.class);
	}
}
