package com.dorneza.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorneza.app.db.tables.TableFlags;

/**
 * Opens flags.db. TableFlags creates and upgrades the schema.
 */
public class FlagsDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "flags.db";
	/**
	 * This applies to flags.db only. It has the same number as EarthquakesDbHelper, but each file
	 * is upgraded on its own.
	 */
	private static final int DATABASE_VERSION = 27;

	public FlagsDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase database) {
		TableFlags.onCreate(database);
	}

	// Method is called during an upgrade of the database,
	// e.g. if you increase the database version
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		TableFlags.onUpgrade(database, oldVersion, newVersion);
	}
}
