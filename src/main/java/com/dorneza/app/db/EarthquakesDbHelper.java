package com.dorneza.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorneza.app.db.tables.TableEarthquakes;

/**
 * Opens earthquakes.db. Raising DATABASE_VERSION runs onUpgrade on existing installs, and
 * TableEarthquakes does the schema work.
 */
public class EarthquakesDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "earthquakes.db";
	/**
	 * This applies to earthquakes.db only. flags.db has its own version in FlagsDbHelper.
	 */
	private static final int DATABASE_VERSION = 27;

	public EarthquakesDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase database) {
		TableEarthquakes.onCreate(database);
	}

	// Method is called during an upgrade of the database,
	// e.g. if you increase the database version
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		TableEarthquakes.onUpgrade(database, oldVersion, newVersion);
	}
}
