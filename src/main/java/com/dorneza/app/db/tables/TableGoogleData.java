/*
 * Describes the SQLite "google_data" table. The column constants feed a CREATE statement assembled
 * once in a static block and a matching projection. onUpgrade drops and recreates the table,
 * losing all rows. The nested DataType enum gives each kind of place a fixed integer code, a query
 * string and a drawable resource.
 */
package com.dorneza.app.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.dorneza.app.development.Loger;
import com.dorneza.quake.R;

public class TableGoogleData {
	private final static String TAG = TableGoogleData.class.getSimpleName();

	public final static String TABLE_NAME = "google_data";
	
	public final static String _ID = BaseColumns._ID;
	
	public final static String TYPE = "type";
	public final static String LAT = "lat";
	public final static String LON = "lon";
	public final static String TITLE = "title";
	public final static String STREET_ADDRESS = "street_address";
	public final static String CITY = "city";
	public final static String REGION = "region";
	public final static String COUNTRY = "country";
	public final static String PHONE_NUMBERS = "phone_numbers";
	
	/**
	 * The static block below appends to this prefix; it relies on this initializer running first,
	 * which textual order guarantees.
	 */
	private static String CREATION_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME;
	static {		
		CREATION_SQL += " (" + BaseColumns._ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
		CREATION_SQL += TYPE + " INTEGER, ";
		CREATION_SQL += LAT + " REAL, ";
		CREATION_SQL += LON + " REAL, ";
		CREATION_SQL += TITLE + " TEXT, ";
		CREATION_SQL += STREET_ADDRESS + " TEXT, ";
		CREATION_SQL += CITY + " TEXT, ";
		CREATION_SQL += REGION + " TEXT, ";
		CREATION_SQL += COUNTRY + " TEXT, ";
		CREATION_SQL += PHONE_NUMBERS + " TEXT);";
	}
	
	public  static void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATION_SQL);
	}

	/**
	 * Versions are only logged; any upgrade empties the table.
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
	 * Returns a new array each call, ordered as in the CREATE statement: index 0 is _ID and 9 is
	 * PHONE_NUMBERS.
	 */
	public static String [] getProjection() {
		return new String[]{
				_ID
				, TYPE
				, LAT
				, LON
				, TITLE
				, STREET_ADDRESS
				, CITY
				, REGION
				, COUNTRY
				, PHONE_NUMBERS
		};
	}
	
	/**
	 * Each constant overrides three abstract methods instead of storing fields. getType gives an
	 * integer set by hand, 0 to 2, so it does not change if constants are reordered.
	 * getQueryString gives a query term, and icon gives a drawable resource id from R.
	 */
	public static enum DataType {
		
		HOSPITAL {
			@Override
			public String getQueryString() {
				return "hospital";
			}

			@Override
			public int getType() {
				return 0;
			}

			@Override
			public int icon() {
				return R.drawable.pin_hospital;
			}
		}
		, POLICE {
			@Override
			public String getQueryString() {
				return "police";
			}

			@Override
			public int getType() {
				return 1;
			}

			@Override
			public int icon() {
				return R.drawable.pin_police;
			}
		}
		, FIRE_STATION {
			@Override
			public String getQueryString() {
				// Unlike the other two terms, this one comes back already URL-encoded, with its
				// space written as %20.
				return "fire%20department";
			}

			@Override
			public int getType() {
				return 2;
			}

			@Override
			public int icon() {
				return R.drawable.pin_fire;
			}
		}
		;
		
		public abstract String getQueryString();
		public abstract int getType();
		public abstract int icon();
		
	}
}
