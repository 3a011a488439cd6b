/*
 * Describes one SQLite table as a name, a primary-key attribute and an ordered list of further
 * attributes. From these it builds the create statement and the column list used by queries, and
 * it wraps insert, update, replace and full-table queries against the given database handle.
 * Subclasses set the primary key and add attributes in their constructor, and they supply upgrade
 * behaviour. setPrimaryKey must be called before createTable or getAll, because both dereference
 * mPrimaryKey.
 */
package com.renlevio.planet;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class DatabaseTable {



	protected String mName;
	protected List<Attribute> mAttributes;
	protected Attribute mPrimaryKey;


	public DatabaseTable(String name) {
		mName = name;
		mAttributes = new ArrayList<Attribute>();
	}


	public void addAttribute(Attribute a) {
		mAttributes.add(a);
	}

	public void setPrimaryKey(Attribute a) {
		// This flag makes the attribute's create fragment include "primary key".
		a.setPrimaryKey(true);
		mPrimaryKey = a;
	}

	public void createTable(SQLiteDatabase db) {


		db.execSQL(getCreateStatement());

	}

	protected String getCreateStatement() {
		// Example for achievements: "create table achievements (_id integer primary key , achieved
		// integer , disabled integer );". The primary key always comes first, then the attributes
		// in the order they were added.
		StringBuilder statement = new StringBuilder("create table " + mName + " (");

		statement.append(mPrimaryKey.getCreateStatement());

		for (Attribute a : mAttributes) {
			statement.append(", " + a.getCreateStatement());
		}
		statement.append(");");
		return statement.toString();
	}

	public long insert(SQLiteDatabase db, ContentValues initialValues) {
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return db.insert(mName, null, initialValues);
	}


	public boolean update(SQLiteDatabase db, long rowId, ContentValues values) {
		// The row id is put directly into the where clause, such as "_id=5". The result is true
		// when at least one row changed, and false when no row has that id.
		return db.update(mName, values, mPrimaryKey.getName() + "=" + rowId, null) > 0;
	}

	public long replace(SQLiteDatabase db, long id, ContentValues values) {
		// This writes the id into the caller's ContentValues. db.replace then inserts the row, or
		// replaces an existing row with the same key, and returns its row id or -1 on error.
		values.put(mPrimaryKey.getName(), id);
		return db.replace(mName, null, values);
	}

	public Cursor getAll(SQLiteDatabase db) {
		return db.query(mName, getAttributeStringArray(), null, null, null, null, null);
	}

	protected String[] getAttributeStringArray() {
		// Column 0 of the returned cursor is the primary key. Column i+1 is the i-th added
		// attribute, so callers can read columns by position.
		String[] strArr = new String[mAttributes.size() + 1];
		strArr[0] = mPrimaryKey.getName();
		for (int i=0; i < mAttributes.size(); i++) {
			strArr[i+1] = mAttributes.get(i).getName();
		}
		return strArr;
	}

	public abstract String getUpgradeStatement(int oldVersion, int newVersion);
	public abstract String upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);

	public class Attribute {

		public static final int TYPE_INTEGER = 0;
		public static final int TYPE_REAL = 1;
		public static final int TYPE_TEXT = 2;

		protected String mName;
		protected int mType;
		protected boolean mRequired;
		protected boolean mPrimaryKey = false;
		protected boolean mAutoIncrement = false;

		public Attribute(String name, int type, boolean required) {
			mName = name;
			mType = type;
			mRequired = required;
		}

		public boolean isRequired() {
			return mRequired;
		}

		public boolean isPrimaryKey() {
			return mPrimaryKey;
		}
		
		public void setPrimaryKey(boolean b) {
			mPrimaryKey = b;
		}	

		public void setAutoIncrement(boolean b) {
			mAutoIncrement = b;
		}

		public String getName() {
			return mName;
		}

		public String getCreateStatement() {
			StringBuilder statement = new StringBuilder(mName + " ");

			// A type code outside the three constants adds no type name, and the column is created
			// untyped.
			switch(mType) {
			case TYPE_INTEGER:
				statement.append("integer ");
				break;
			case TYPE_REAL:
				statement.append("real ");
				break;
			case TYPE_TEXT:
				statement.append("text ");
				break;
			}
			if (mPrimaryKey) {
				statement.append("primary key ");
			}
			if (mAutoIncrement) {
				statement.append("autoincrement");
			}

			return statement.toString();

		}
	}
}
