/*
 * Wraps a SQLite database that holds one events table, with a row per scheduled event. On first
 * creation the table is filled from a raw text resource, one row per line. Callers must call
 * open() before any query, insert or drop, because db stays null until then, and should call
 * close() when done. Query methods return live cursors on db.
 */
package com.synezo.olympics;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class QuotesDbAdapter {

	// FOR DEBUGGING PURPOSES
	static final boolean DEBUG = true;
	private static final String DATABASE_NAME = "EVENTDatabase.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * the table and reseeds it from the resource.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String EVENT_TABLE = "events";

	public static final String KEY_EVENT_ID = "_id";
	public static final String EVENT_NAME = "name";
	public static final String EVENT_ROUND = "round";
	public static final String EVENT_SPORT = "sport";
	public static final String EVENT_DATE = "date";
	
	public static final String EVENT_START = "start";
	public static final String EVENT_END = "end";
	public static final String EVENT_MEDAL = "medal";

	// CONSTANTS FOR THE COLUMNS
	public static final int KEY_EVENT_ID_NUM = 0;
	/**
	 * These indexes follow the projection order used by getAllQuotes and getEventsByDate, so they
	 * stay valid only while both projections list columns in this order.
	 */
	public static final int EVENT_NAME_NUM = 1;
	public static final int EVENT_ROUND_NUM = 2;
	public static final int EVENT_SPORT_NUM = 3;	
	public static final int EVENT_DATE_NUM = 4;
	public static final int EVENT_START_NUM = 5;
	public static final int EVENT_END_NUM = 6;
	public static final int EVENT_MEDAL_NUM = 7;	

	// DATABASE SQL STATEMENT CREATION
	private static final String QUOTE_DB_CREATE = "create table events" + " (" + KEY_EVENT_ID
			+ " integer primary key autoincrement, " + EVENT_NAME + " text, " + EVENT_ROUND
			+ " text, " + EVENT_SPORT + " text," + EVENT_DATE + " text, "
			+ EVENT_START + " text, " + EVENT_END + " text, " + EVENT_MEDAL + " text " + ");";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public QuotesDbAdapter(Context _context) {
		dbHelper = new DatabaseHelper(_context, DATABASE_NAME, null,
				DATABASE_VERSION);

	}

	public QuotesDbAdapter open() throws SQLException {
                if(DEBUG) Log.v("DB", "Examiner: Opening database");
		// Opens the file, creating it on first use, which is what triggers
		// DatabaseHelper.onCreate.
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
                if(DEBUG) Log.v("DB", "Examiner: Closing database" );
		db.close();
	}

	public void insertSQLQuote(String quotesSQL) {
                if(DEBUG) Log.v("DB", "Examiner: created quote SQL");

		// Runs the caller's full statement as given, with no parameter binding.
		db.execSQL(quotesSQL);

	}

	// SELECT * FROM EVENTS
	public Cursor getAllQuotes() {
		// The caller owns the returned cursor and must close it.
		Cursor myCursor = db.query(EVENT_TABLE, new String[] { KEY_EVENT_ID,
				EVENT_NAME, EVENT_ROUND, EVENT_SPORT, EVENT_DATE, EVENT_START, EVENT_END, EVENT_MEDAL}, null, null, null,
				null, null);
		return myCursor;
	}

	// SELECT DISTINCT EVENTS ON THE GIVEN DATE
		public Cursor getEventsByDate(String date) {
			// The date is passed as a bound argument and matched by exact text equality against
			// the stored date column.
			String where = EVENT_DATE + "=?";
			
			Cursor myCursor = db.query(true, EVENT_TABLE, new String[] { KEY_EVENT_ID,
					EVENT_NAME, EVENT_ROUND, EVENT_SPORT,EVENT_DATE, EVENT_START, EVENT_END, EVENT_MEDAL},
					where, new String[] { date }, null, null, null, null);
			return myCursor;
		}
	
	public int getCount() {

	
		
		// Projects only the id column and closes its own cursor before returning the row count.
		Cursor myCursor = db.query(EVENT_TABLE, new String[] { KEY_EVENT_ID }, null, null, null,
				null, null);
		int returnvalue = myCursor.getCount();
		myCursor.close();
		
		return returnvalue;
	}
	
	//GET UNIQUE AUTHOR NAMES
	public Cursor getAuthorsUnique() {
		Cursor myCursor = db.rawQuery("SELECT _id, author FROM 'quotes' GROUP BY author", null);
		return myCursor;
	}

	// DROP AND RECREATE THE EVENTS TABLE
	public boolean dropQueryTable() {

		boolean success = false;
		try {
			// Leaves an empty table, because unlike onUpgrade it does not reseed from the
			// resource. Any exception returns false, which can leave the table dropped and not yet
			// recreated.
			db.execSQL("DROP TABLE IF EXISTS events");
			db.execSQL(QUOTE_DB_CREATE);
			success = true;
		} catch (Exception e) {
		}

		return success;

	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		Context myContext;

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			myContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {

                        if(DEBUG) Log.v("DB", "Examiner: creating databases" + QUOTE_DB_CREATE);
                        if(DEBUG) Log.v("DB", "Ans DB Create:" );

			// Each resource line must hold the seven SQL values for name through medal, separated
			// by commas.
			InputStream is = myContext.getResources().openRawResource(
					R.raw.schedule);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			
			_db.execSQL(QUOTE_DB_CREATE);
			int id = 0;
			String line;
			try {
				while ((line = br.readLine()) != null) {
					// process the line.
					id++;
					 if(DEBUG) Log.v("DB", line);

					// A line counter supplies the id, so the third line x becomes INSERT INTO
					// "events" VALUES(3,x);.
					line = "INSERT INTO \"events\" VALUES("+ id + "," + line
							+ ");";

					_db.execSQL(line);

				}
			} catch (IOException e) {
				// On a read error the rows inserted so far are kept and seeding stops.
				Log.v("DB", e.toString());
				e.printStackTrace();
			} finally {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
				int _newVersion) {
			Log.v("DB", "Quotes: upgrading databases");
			// Discards all rows, whatever the old version was, then rebuilds and reseeds through
			// onCreate.
			_db.execSQL("DROP TABLE IF EXISTS events");
			onCreate(_db);

		}
	}

}
