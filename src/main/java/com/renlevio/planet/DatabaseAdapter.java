/*
 * Opens the app's SQLite database through an open helper and declares its two tables, planet and
 * achievements, as lists of column attributes. The constructor builds both table objects before
 * anything opens the database, because the helper's creation and upgrade callbacks ask those
 * tables for their SQL. Call open() first: until it runs, getWritableDatabase() returns null. When
 * the database file is first made, each table's create statement runs. A version change is passed
 * to each table's upgradeTable.
 */
package com.renlevio.planet;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseAdapter {

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	private final Context context;

	private static final String DATABASE_NAME = "planetinabottle";
	private static final int DATABASE_VERSION = 1;
	private static final String TAG = "Planet";
	private static final String PREFIX = "DBA -- ";


	/**
	 * The table fields are assigned here, not where they are declared, and they must exist before
	 * open(), because the helper callbacks dereference them.
	 */
	public DatabaseAdapter (Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
		planet = new Planet();
		achievements = new Achievements();
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(TAG, PREFIX + "Creating database");

			// SQLiteOpenHelper calls this only when the database file does not exist yet, so these
			// create statements run once per install unless the database is deleted.
			planet.createTable(db);
			achievements.createTable(db);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, PREFIX + "Upgrading database from version " + oldVersion + " to " + newVersion);
			// Each table gets the old and new version numbers and decides what to change for
			// itself.
			planet.upgradeTable(db, oldVersion, newVersion);
			achievements.upgradeTable(db, oldVersion, newVersion);
		}
	}

	/* Begin database methods. */

	/* Specify all tables for this database here */
	public Planet planet;
	public Achievements achievements;


	/* Database selectors and stuff */
	public DatabaseAdapter open() throws SQLException {
		Log.d(TAG, PREFIX + "Open database");
		// The helper creates or upgrades the database here if needed, so onCreate or onUpgrade may
		// run inside this call.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Returns the handle cached by the last open(). It is null if open() was never called.
	 */
	public SQLiteDatabase getWritableDatabase() {
		return db;
	}

	public void close() {
		Log.d(TAG, PREFIX + "Close database");
		DBHelper.close();
	}

	/* Database table abstraction */
	class Planet extends DatabaseTable {
		public Planet() {
			super("planet");

			/* Set the primary key */
			Attribute p = new Attribute("_id", Attribute.TYPE_INTEGER, true);
			p.setAutoIncrement(true);
			setPrimaryKey(p);

			/* Add attributes */
			addAttribute(new Attribute("last_updated", Attribute.TYPE_INTEGER, true));
			addAttribute(new Attribute("population", Attribute.TYPE_REAL, true));
			addAttribute(new Attribute("health", Attribute.TYPE_REAL, true));
			addAttribute(new Attribute("hapiness", Attribute.TYPE_REAL, true));
			addAttribute(new Attribute("humidity", Attribute.TYPE_REAL, true));
			addAttribute(new Attribute("temperature", Attribute.TYPE_REAL, true));
			addAttribute(new Attribute("age", Attribute.TYPE_INTEGER, true));
			addAttribute(new Attribute("sun_out", Attribute.TYPE_INTEGER, true));
			addAttribute(new Attribute("game_state", Attribute.TYPE_INTEGER, true));
			addAttribute(new Attribute("last_nudge", Attribute.TYPE_INTEGER, true));
		}

		@Override
		public String getUpgradeStatement(int oldVersion, int newVersion) {
			return null;
		}

		@Override
		public String upgradeTable(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			return null;
		}
	}

	public Planet getPlanet() {
		return planet;
	}

	class Achievements extends DatabaseTable {

		public Achievements() {
			super("achievements");

			// Without autoincrement, callers supply ids themselves, for example through
			// replace(db, id, values).
			Attribute p = new Attribute("_id", Attribute.TYPE_INTEGER, true);
			p.setAutoIncrement(false);
			setPrimaryKey(p);

			addAttribute(new Attribute("achieved", Attribute.TYPE_INTEGER, true));
			addAttribute(new Attribute("disabled", Attribute.TYPE_INTEGER, true));
		}

		@Override
		public String getUpgradeStatement(int oldVersion, int newVersion) {
			return null;
		}

		@Override
		public String upgradeTable(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			return null;
		}


	}

}
