/*
 * Stores per-walk detail rows in a SQLite database file of their own, in one table whose data
 * columns are all text. The helper creates the table when the file is first opened. insert copies
 * a WalKRecordChild field by field, plus a year and month passed in separately. isAdd tells
 * whether a record id is already stored, and select reads back the rows for one year, month and
 * linkiid, newest dtime first. Year and month exist only as filter columns, since the entity has
 * no fields for them.
 */
package com.belvafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvafen.eneity.WalKRecordChild;

import java.util.ArrayList;
import java.util.List;

public class WalkRecordChildDB extends SQLiteOpenHelper {
	/**
	 * The one-argument constructor uses this file name and version, and onCreate runs only while
	 * this file does not exist yet.
	 */
	private static final String DATABASE_NAME = "WALKRECORDCHILD.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "walkrecordchild_table";

	/**
	 * _ID is a local autoincrement key that no method here reads; the record's own id is kept in
	 * RECORDID.
	 */
	public static final String _ID = "_id";
	public static final String LINKIID = "linkiid";
	public static final String RECORDID = "recordid";
	public static final String POINTS = "points";
	public static final String DTIME = "dtime";
	public static final String DISTANCE = "distance";
	public static final String PEECOUNT = "peecount";
	public static final String SHITCOUNT = "shitcount";
	public static final String MEETCOUNT = "meetcount";
	public static final String DRINKCOUNT = "drinkcount";
	public static final String DURATION = "duration";
	public static final String IMAGEURL = "imageurl";
	public static final String PERIODOFDAY = "periodofday";
	public static final String YEAR = "year";
	public static final String MONTH = "month";

	/**
	 * Lets a caller choose another file name, cursor factory or version, while the table is still
	 * built by the same onCreate.
	 */
	public WalkRecordChildDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public WalkRecordChildDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column but _id is text, so distance, duration and the counts are stored and
		// compared as strings.
		String sql = "CREATE TABLE walkrecordchild_table (" + _ID + " INTEGER primary key autoincrement, " + LINKIID + " text, "
				+ RECORDID + " text, " + POINTS + " text, " + DTIME + " text, " + DISTANCE + " text, " + PEECOUNT + " text, "
				+ SHITCOUNT + " text, " + MEETCOUNT + " text, " + DRINKCOUNT + " text, " + DURATION + " text, " + IMAGEURL
				+ " text, " + YEAR + " text, " + MONTH + " text, " + PERIODOFDAY + " text);";
		db.execSQL(sql);
	}

	/**
	 * Left empty, so raising the version through the four-argument constructor keeps the existing
	 * table and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public List<WalKRecordChild> select(String year, String month, String linkiid) {
		List<WalKRecordChild> clist = new ArrayList<WalKRecordChild>();
		SQLiteDatabase db = getReadableDatabase();
		String where = YEAR + " = ? and " + MONTH + " = ? and " + LINKIID + " = ?";
		String[] whereValue = { year, month, linkiid };
		// Ordering by dtime is a text comparison: in descending order "9" comes before "10"
		// because '9' is greater than '1', so the order follows time only for fixed-width values.
		Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, DTIME + " desc");
		while (cursor.moveToNext()) {
			WalKRecordChild walKRecordChild = new WalKRecordChild();
			walKRecordChild.setLinkiid(cursor.getString(cursor.getColumnIndex(LINKIID)));
			// RECORDID is copied into the entity's id, and year and month are not copied back
			// because the entity has no such fields.
			walKRecordChild.setId(cursor.getString(cursor.getColumnIndex(RECORDID)));
			walKRecordChild.setPoints(cursor.getString(cursor.getColumnIndex(POINTS)));
			walKRecordChild.setDtime(cursor.getString(cursor.getColumnIndex(DTIME)));
			walKRecordChild.setDistance(cursor.getString(cursor.getColumnIndex(DISTANCE)));
			walKRecordChild.setPeecount(cursor.getString(cursor.getColumnIndex(PEECOUNT)));
			walKRecordChild.setShitcount(cursor.getString(cursor.getColumnIndex(SHITCOUNT)));
			walKRecordChild.setMeetcount(cursor.getString(cursor.getColumnIndex(MEETCOUNT)));
			walKRecordChild.setDrinkcount(cursor.getString(cursor.getColumnIndex(DRINKCOUNT)));
			walKRecordChild.setDuration(cursor.getString(cursor.getColumnIndex(DURATION)));
			walKRecordChild.setImageurl(cursor.getString(cursor.getColumnIndex(IMAGEURL)));
			walKRecordChild.setPeriodofday(cursor.getString(cursor.getColumnIndex(PERIODOFDAY)));
			clist.add(walKRecordChild);
		}
		cursor.close();
		return clist;
	}

	/**
	 * Returns false for a null or empty id without opening the database; otherwise true when at
	 * least one row has that RECORDID, whatever its linkiid, year or month.
	 */
	public boolean isAdd(String id) {
		boolean isadd = false;
		if (id != null && id.length() != 0) {
			SQLiteDatabase db = getReadableDatabase();
			String where = RECORDID + " = ?  ";
			String[] whereValue = { id };
			Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, null);
			if (cursor.getCount() > 0) {
				isadd = true;
				cursor.close();
			} else {
				isadd = false;
				cursor.close();
			}
		}
		return isadd;
	}

	/**
	 * Adds a row without checking for an existing record, so two calls for one record store two
	 * rows; isAdd is the check for that. Returns the new _id, or -1 when SQLiteDatabase.insert
	 * fails.
	 */
	public long insert(WalKRecordChild walkRecordChild, String year, String month) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(LINKIID, walkRecordChild.getLinkiid());
		cv.put(RECORDID, walkRecordChild.getId());
		cv.put(DURATION, walkRecordChild.getDuration());
		cv.put(DISTANCE, walkRecordChild.getDistance());
		cv.put(POINTS, walkRecordChild.getPoints());
		cv.put(DTIME, walkRecordChild.getDtime());
		cv.put(PEECOUNT, walkRecordChild.getPeecount());
		cv.put(SHITCOUNT, walkRecordChild.getShitcount());
		cv.put(MEETCOUNT, walkRecordChild.getMeetcount());
		cv.put(DRINKCOUNT, walkRecordChild.getDrinkcount());
		cv.put(IMAGEURL, walkRecordChild.getImageurl());
		cv.put(PERIODOFDAY,walkRecordChild.getPeriodofday());
		cv.put(YEAR, year);
		cv.put(MONTH, month);
		long row = db.insert(TABLE_NAME, null, cv);
		return row;
	}

}
