/*
 * Keeps walk record summary rows in their own SQLite file, with linkiid, record id, year, month
 * and distance all stored as text. insert adds a row, isAdd checks for a record id, updateInfo
 * rewrites the rows with a given id, and select lists every row for one linkiid. The column names
 * match the detail table in WalkRecordChildDB, but the two tables live in separate database files
 * and no query here joins them.
 */
package com.belvafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvafen.eneity.WalkRecord;

import java.util.ArrayList;
import java.util.List;

public class WalkRecordDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "WALKRECORD.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "walkrecord_table";

	public static final String _ID = "_id";
	public static final String LINKIID = "linkiid";
	public static final String WALKRECORDID = "walkrecordid";
	public static final String YEAR = "year";
	public static final String MONTH = "month";
	public static final String DISTANCE = "distance";

	public WalkRecordDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public WalkRecordDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE walkrecord_table (" + _ID + " INTEGER primary key autoincrement, " + LINKIID + " text, "
				+ WALKRECORDID + " text, " + YEAR + " text, " + MONTH + " text, " + DISTANCE + " text);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns an empty list when no row matches, and with no order clause the row order is
	 * whatever SQLite yields.
	 */
	public List<WalkRecord> select(String linkiid) {
		List<WalkRecord> clist = new ArrayList<WalkRecord>();
		SQLiteDatabase db = getReadableDatabase();
		String where = LINKIID + " = ?";
		String[] whereValue = { linkiid };
		Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, null);
		while (cursor.moveToNext()) {
			WalkRecord walkRecord = new WalkRecord();
			walkRecord.setLinkiid(cursor.getString(cursor.getColumnIndex(LINKIID)));
			walkRecord.setId(cursor.getString(cursor.getColumnIndex(WALKRECORDID)));
			walkRecord.setYear(cursor.getString(cursor.getColumnIndex(YEAR)));
			walkRecord.setMonth(cursor.getString(cursor.getColumnIndex(MONTH)));
			walkRecord.setDistance(cursor.getString(cursor.getColumnIndex(DISTANCE)));
			clist.add(walkRecord);
		}
		cursor.close();
		return clist;
	}

	/**
	 * Matches on walkrecordid only, and a null or empty id gives false without touching the
	 * database.
	 */
	public boolean isAdd(String recordid) {
		boolean isadd = false;
		if (recordid != null && recordid.length() != 0) {
			SQLiteDatabase db = getReadableDatabase();
			String where = WALKRECORDID + " = ?  ";
			String[] whereValue = { recordid };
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
	 * Returns the new _id, or -1 on failure, and stores a second row if the id is already present.
	 */
	public long insert(WalkRecord walkRecord) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(LINKIID, walkRecord.getLinkiid());
		cv.put(DISTANCE,walkRecord.getDistance());
		cv.put(WALKRECORDID, walkRecord.getId());
		cv.put(YEAR, walkRecord.getYear());
		cv.put(MONTH, walkRecord.getMonth());
		long row = db.insert(TABLE_NAME, null, cv);
		return row;
	}

	/**
	 * Overwrites all five data columns, the id itself included, in every row whose walkrecordid
	 * equals the given id. If no row matches, nothing is written, since update never inserts, and
	 * the count of affected rows is dropped. isAdd tells beforehand whether a row would be found.
	 */
	public void updateInfo(WalkRecord walkRecord) {
		SQLiteDatabase db = getWritableDatabase();

		String where = WALKRECORDID + " = ?  ";
		String[] whereValue = { walkRecord.getId() };

		ContentValues cv = new ContentValues();
		cv.put(LINKIID, walkRecord.getLinkiid());
		cv.put(DISTANCE,walkRecord.getDistance());
		cv.put(WALKRECORDID, walkRecord.getId());
		cv.put(YEAR, walkRecord.getYear());
		cv.put(MONTH, walkRecord.getMonth());
		db.update(TABLE_NAME, cv, where, whereValue);
	}

}
