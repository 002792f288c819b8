/*
 * Exposes a separate SQLite table of flagged earthquakes, opened through FlagsDbHelper, as a
 * content provider with the same query, insert, update and delete handling as the earthquakes
 * provider. flagAlert records one earthquake's id and time here. It then recounts the rows with
 * eq_flag 0 in the earthquakes provider, saves that count in UserPrefferences and broadcasts
 * BROADCAST_ALERT_FLAGGED. getFlaggedAsList reads the recorded ids back.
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
import com.dorneza.app.db.tables.TableFlags;
import com.dorneza.app.development.Loger;
import com.dorneza.app.domain.Earthquake;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class FlagsContentProvider extends ContentProvider {

	private static final String TAG = FlagsContentProvider.class.getSimpleName();
	private static final String AUTHORITY = "com.dorneza.quake.flags.contentprovider";
	private static final String BASE_PATH = "flags";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

	private FlagsDbHelper database;

	@Override
	public boolean onCreate() {
		database = new FlagsDbHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// Any projection column missing from TableFlags.getProjection throws
		// IllegalArgumentException; a null projection passes.
		checkColumns(projection);
		queryBuilder.setTables(BASE_PATH);
		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Ties the cursor to the URI so that changes notified on it reach observers.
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
		int rowsInserted = insertEvents(sqlDB, allValues);
		// The notification comes after the transaction has ended, so observers requery committed
		// data, or unchanged data if the batch rolled back.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsInserted;
	}

	private int insertEvents(SQLiteDatabase db, ContentValues[] allValues) {
		int rowsAdded = 0;
		try {
			db.beginTransaction();
			for (ContentValues initialValues : allValues) {
				// A null entry is inserted as an empty row; a failed insert returns -1 and is not
				// counted.
				long rowId = db.insert(BASE_PATH, null, ((initialValues == null) ? new ContentValues() : new ContentValues(initialValues)));

				if (rowId > 0) rowsAdded++;
			}
			// This is reached only if no SQLException escaped the loop; otherwise endTransaction
			// rolls back every insert.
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
		// For example, a new row id of 7 gives the relative URI flags/7.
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
		String[] available = TableFlags.getProjection();
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	}

	public static void clearFlags() {
		Loger.e(TAG, "clearFlags");
		// A null selection deletes every row in the flags table.
		App.context.getContentResolver().delete(CONTENT_URI, null, null);
	}

	public static void flagAlert(Earthquake eq) {
		ContentValues values = new ContentValues();
		values.put("usgs_eqid", eq.getUsgsEqid());
		values.put("usgs_dt", eq.getDt());
		Uri result = App.context.getContentResolver().insert(CONTENT_URI, values);
		Loger.i(TAG, "flagAlert : " + eq + ", result = " + result);
		Loger.i(TAG, "flagAlert values : " + values);

		// The count comes from the earthquakes table, not this one: it counts the rows there whose
		// eq_flag is still 0.
		Cursor flagged = EarthquakesContentProvider.getFlaggedAlerts();
		int count = flagged.getCount();
		flagged.close();
		UserPrefferences.setFlaggedAlertsCount(count);
		getFlaggedAsList();
		App.context.sendBroadcast(new Intent(IntentConstants.BROADCAST_ALERT_FLAGGED));
	}

	public static List<String> getFlaggedAsList() {
		List<String> list = new ArrayList<String>();
		String[] projection = { "usgs_eqid" };
		Cursor c = App.context.getContentResolver().query(CONTENT_URI, projection, null, null, null);
		Loger.i(TAG, "getFlaggedAsList cursor count: " + c.getCount());
		// An empty table skips the loop and returns an empty list. moveToFirst is needed because
		// the do-while reads a row before advancing.
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				list.add(c.getString(c.getColumnIndex("usgs_eqid")));
			} while (c.moveToNext());
		}
		c.close();

		Loger.i(TAG, "getFlaggedAsList : " + list);
		return list;
	}

}
