/*
 * Defines a two-column "flags" table keyed by earthquake id. It borrows its column names from
 * TableEarthquakes, so both tables use the same names. Creation, the drop-and-recreate upgrade and
 * the projection follow the TableEarthquakes pattern.
 */
package com.dorneza.app.db.tables;

import android.database.sqlite.SQLiteDatabase;

import com.dorneza.app.development.Loger;

public class TableFlags {
	private final static String TAG = TableFlags.class.getSimpleName();

	public final static String TABLE_NAME = "flags";
	
	public final static String EQ_USGS_EQID = TableEarthquakes.EQ_USGS_EQID;
	public final static String EQ_DT = TableEarthquakes.EQ_DT;

	private static String CREATION_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME;
	/*
	 * set 'usgs_eqid' as a primary key to avoid duplicates
	 * */
	static {		
		// With no conflict clause, SQLite rejects a second insert of an existing id with a
		// constraint error, unless the insert itself asks for IGNORE or REPLACE.
		CREATION_SQL += " (" + EQ_USGS_EQID  + " TEXT PRIMARY KEY, ";
		CREATION_SQL += EQ_DT + " INTEGER);";
	}
	
	public  static void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATION_SQL);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Loger.i(TAG, "Upgrading database from version " 
				+ oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	public static String [] getProjection() {
		return new String[]{
				EQ_USGS_EQID
				, EQ_DT
		};
	}
}
