/*
 * Exposes one SQLite table of earthquakes, opened through EarthquakesDbHelper, as a content
 * provider, and wraps it in static helpers that go through App.context's content resolver. The
 * eq_type column separates list rows (0) from alert rows (1), and flagging an alert sets its
 * eq_flag to 1. The helpers insert fetched earthquakes in one transaction, clear either kind,
 * return cursors for a screen or a single earthquake sorted newest first, and mark alerts flagged.
 * They broadcast intents so that other components refresh.
 */
package com.dorneza.app.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.dorneza.app.App;
import com.dorneza.app.IntentConstants;
import com.dorneza.app.UserPrefferences;
import com.dorneza.app.db.tables.TableEarthquakes;
import com.dorneza.app.development.Loger;
import com.dorneza.app.ui.activities.Screens;

import java.util.Arrays;
import java.util.HashSet;

public class EarthquakesContentProvider extends ContentProvider {

	private static final String TAG = EarthquakesContentProvider.class.getSimpleName();
	private static final String AUTHORITY = "com.dorneza.quake.earthquakes.contentprovider";
	private static final String BASE_PATH = "earthquakes";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

	/**
	 * This helper is created in onCreate, and every operation opens the writable database through
	 * it.
	 */
	private EarthquakesDbHelper database;

	@Override
	public boolean onCreate() {
		database = new EarthquakesDbHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// Unknown projection columns are rejected before any database work; a null projection
		// passes and selects all columns.
		checkColumns(projection);
		// The table name is fixed, so the URI serves only as the notification key below and not
		// for routing.
		queryBuilder.setTables(BASE_PATH);
		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Registering the URI lets the cursor see the notifyChange calls that insert, update and
		// delete make on the same URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] allValues) {
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		return insertEvents(sqlDB, allValues);
	}

	private int insertEvents(SQLiteDatabase db, ContentValues[] allValues) {
		int rowsAdded = 0;
		try {
			// All inserts share one transaction. An SQLException ends it without
			// setTransactionSuccessful, which rolls back the whole batch.
			db.beginTransaction();
			for (ContentValues initialValues : allValues) {
				// Each value set is copied, and a null entry becomes an empty row. insert returns
				// -1 on failure, and the rowId > 0 check leaves that row uncounted.
				long rowId = db.insert(BASE_PATH, null, ((initialValues == null) ? new ContentValues() : new ContentValues(initialValues)));

				if (rowId > 0) rowsAdded++;
			}
			db.setTransactionSuccessful();

		} catch (SQLException ex) {
			ex.printStackTrace();
			Loger.e(TAG, "There was a problem with the bulk insert: ");
		} finally {
			db.endTransaction();
		}
		return rowsAdded;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		SQLiteDatabase sqlDB = database.getWritableDatabase();
		long id = sqlDB.insert(BASE_PATH, null, values);

		getContext().getContentResolver().notifyChange(uri, null);
		// Returns a relative URI made of the table name and the new row id, for example
		// earthquakes/42.
		return Uri.parse(BASE_PATH + "/" + id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsDeleted = sqlDB.delete(BASE_PATH, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsUpdated = sqlDB.update(BASE_PATH, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

	private void checkColumns(String[] projection) {
		String[] available = TableEarthquakes.getProjection();
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	}

	public static void insertEarthquakes(ContentValues[] cv) {
		int result = App.context.getContentResolver().bulkInsert(CONTENT_URI, cv);
		Loger.i(TAG, "!!!! DB INSERT : " + result);
		App.context.sendBroadcast(new Intent(IntentConstants.BROADCAST_REFRESH_WEATHER_AND_ALERTS));
	}

	public static void clearEarthquakes() {
		// Removes only the list rows and leaves alerts in place.
		String where = "eq_type = 0";
		App.context.getContentResolver().delete(CONTENT_URI, where, null);
	}

	public static Cursor getCursor(Screens screen) {
		return getCursor(screen, null);
	}

	public static Cursor getCursor(Screens screen, String earthquakeId) {

		String where = null;
		String[] whereArgs = null;
		// Screens other than LIST and ALERTS leave the type unfiltered, which matches every row.
		if (screen == Screens.LIST) where = "eq_type = 0";
		if (screen == Screens.ALERTS) where = "eq_type = 1";

		if (earthquakeId != null) {
			where = (where == null ? "" : where + " and ") + "usgs_eqid = ?";
			whereArgs = new String[] { earthquakeId };
		}

		String[] projection = { "_id", "usgs_eqid", "eq_flag", "usgs_dt", "usgs_lat", "usgs_lon", "usgs_magnitude", "usgs_region", "usgs_src" };
		return App.context.getContentResolver().query(CONTENT_URI, projection, where, whereArgs, "usgs_dt DESC");
	}

	/* ====================================== */
	// ALERTS
	/* ====================================== */

	/**
	* Delete ALERTS
	*/
	public static void clearAlerts() {
		String where = "eq_type = 1 ";
		App.context.getContentResolver().delete(CONTENT_URI, where, null);
	}

	/**
	* Flag all alerts and remember the time of the newest one
	*/
	public static void flagAllAlerts() {
		Cursor c = getCursor(Screens.ALERTS);
		if (c.getCount() > 0) {
			// The cursor is sorted by usgs_dt in descending order, so the first row is the newest
			// alert.
			c.moveToFirst();
			long time = c.getLong(c.getColumnIndex("usgs_dt"));
			UserPrefferences.setFlagAllTime(time);
		} else {
			// Dividing by 1000 puts the fallback in seconds, matching the usgs_dt values taken
			// from the newest alert.
			long time = System.currentTimeMillis() / 1000;
			UserPrefferences.setFlagAllTime(time);
		}
		c.close();
		ContentValues values = new ContentValues();
		values.put("eq_flag", 1);
		String where = "eq_type = 1";
		// Sets eq_flag to 1 on every alert row at once, after the flag-all time has been saved.
		int result = App.context.getContentResolver().update(CONTENT_URI, values, where, null);
		Loger.i(TAG, "flagAllAlerts : " + result);
		App.context.sendBroadcast(new Intent(IntentConstants.BROADCAST_ALERT_FLAGGED));
	}

	/**
	* Flag one alert
	* @param earthquakeId ID of the earthquake to flag
	*/
	public static void flagAlerts(String earthquakeId) {
		ContentValues values = new ContentValues();
		values.put("eq_flag", 1);
		String where = "eq_type = 1 and usgs_eqid = ?";
		// Flags one alert by id and sends no BROADCAST_ALERT_FLAGGED intent.
		int result = App.context.getContentResolver().update(CONTENT_URI, values, where, new String[] { earthquakeId });
		Loger.i(TAG, "flagAlert : id:" + earthquakeId + ", result" + result);
	}

	/**
	* 
	* @return Cursor of alerts whose eq_flag is 0
	*/
	public static Cursor getFlaggedAlerts() {
		// The filter is on eq_flag only, so rows of either eq_type whose flag is 0 are returned;
		// the caller must close the cursor.
		String selection = "eq_flag = 0";
		String[] projection = { "usgs_eqid" };
		Cursor cursor = App.context.getContentResolver().query(CONTENT_URI, projection, selection, null, null);
		Loger.i(TAG, "getFlaggedAlerts: count= " + cursor.getCount());
		return cursor;
	}

}
