/*
 * Describes the SQLite "earthquakes" table. Public constants name the columns, and a static block
 * builds the CREATE statement from them once, when the class loads. onCreate, onUpgrade and
 * getProjection all use those same constants, so the schema, the upgrade path and query
 * projections stay in step. An upgrade discards the table and rebuilds it through onCreate.
 */
package com.dorneza.app.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.dorneza.app.development.Loger;

public class TableEarthquakes {	
	private final static String TAG = TableEarthquakes.class.getSimpleName();

	/*
	 * might have values: 0-weather, 1-alerts
	 * */
	public final static int WEATHER = 0;
	public final static int ALERTS = 1;
	
	public final static String TABLE_NAME = "earthquakes";
	
	public final static String _ID = BaseColumns._ID;
	
	public final static String EQ_TYPE = "eq_type";
	public final static String EQ_FLAG = "eq_flag";
	public final static String EQ_USGS_EQID = "usgs_eqid";
	public final static String EQ_USGS_SRC = "usgs_src";
	public final static String EQ_USGS_VERSION = "usgs_version";
	public final static String EQ_USGS_LAT = "usgs_lat";
	public final static String EQ_USGS_LON = "usgs_lon";
	public final static String EQ_USGS_MAGNITUDE = "usgs_magnitude";
	public final static String EQ_USGS_DEPTH = "usgs_depth";
	public final static String EQ_USGS_REGION = "usgs_region";
	public final static String EQ_USGS_NST = "usgs_nst";

	public final static String EQ_DT = "usgs_dt";

	public final static String EQ_CREATED = "usgs_created";
	public final static String EQ_UPDATED = "usgs_updated";

	/**
	 * Holds only the prefix here. The static block below appends the column list, which works
	 * because a static field initializer runs before a later static block, in textual order.
	 */
	private static String CREATION_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME;
	static {		
		CREATION_SQL += " (" + BaseColumns._ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
		CREATION_SQL += EQ_TYPE + " INTEGER, ";
		CREATION_SQL += EQ_FLAG + " INTEGER, ";
		CREATION_SQL += EQ_USGS_EQID + " TEXT, ";
		CREATION_SQL += EQ_USGS_SRC + " TEXT, ";
		CREATION_SQL += EQ_USGS_VERSION + " INTEGER, ";
		CREATION_SQL += EQ_USGS_LAT + " REAL, ";
		CREATION_SQL += EQ_USGS_LON + " REAL, ";
		CREATION_SQL += EQ_USGS_MAGNITUDE + " REAL, ";
		CREATION_SQL += EQ_USGS_DEPTH + " REAL, ";
		CREATION_SQL += EQ_USGS_REGION + " TEXT, ";
		CREATION_SQL += EQ_USGS_NST + " INTEGER, ";
		CREATION_SQL += EQ_DT + " INTEGER, ";
		CREATION_SQL += EQ_CREATED + " TEXT, ";
		// The ");" ends the statement, so a new column must go above this line with a trailing ",
		// ".
		CREATION_SQL += EQ_UPDATED + " TEXT);";
	}
	
	public  static void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATION_SQL);
	}

	/**
	 * oldVersion and newVersion only feed the log message. Whatever their values, every upgrade
	 * deletes all rows and recreates an empty table.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Loger.i(TAG, "Upgrading database from version " 
				+ oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	/**
	 * Returns a new array on each call, in the CREATE column order: index 0 is _ID and 14 is
	 * EQ_UPDATED. A caller may change its copy without affecting others.
	 */
	public static String [] getProjection() {
		return new String[]{
				_ID
				, EQ_TYPE
				, EQ_FLAG
				, EQ_USGS_EQID
				, EQ_USGS_SRC
				, EQ_USGS_VERSION
				, EQ_USGS_LAT
				, EQ_USGS_LON
				, EQ_USGS_MAGNITUDE
				, EQ_USGS_DEPTH
				, EQ_USGS_REGION
				, EQ_USGS_NST
				, EQ_DT
				, EQ_CREATED
				, EQ_UPDATED
		};
	}
}
