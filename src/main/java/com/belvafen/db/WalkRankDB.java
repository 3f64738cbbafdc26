/*
 * Records the dates for which ranking lists have been stored, each row holding a date string plus
 * its year, month and day as text. isAdd checks whether a date is already present, and insert
 * appends a row without checking. select returns only the most recently inserted row. The upgrade
 * hook is empty, so a version change keeps the existing table.
 */
package com.belvafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvafen.eneity.WalkRank;

import java.util.ArrayList;
import java.util.List;

public class WalkRankDB extends SQLiteOpenHelper {
  private static final String DATABASE_NAME = "WALKRANK.db";
  private static final int DATABASE_VERSION = 1; // 数据库版本号
  private static final String TABLE_NAME = "walkrank_table";

  public static final String _ID = "_id";
  public static final String DATE = "dates";
  public static final String YEAR = "year";
  public static final String MONTH = "month";
  public static final String DAY = "day";

  public WalkRankDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  public WalkRankDB(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    String sql =
        "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER primary key autoincrement, " + DATE
            + " text, " + YEAR + " text, " + MONTH + " text, " + DAY + " text" + ");";
    db.execSQL(sql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // 数据库版本更新时的操作
  }

  // 查询最新的一条记录
  public List<WalkRank> select() {
    List<WalkRank> clist = new ArrayList<WalkRank>();
    SQLiteDatabase db = this.getReadableDatabase();
    // Sorting by _id descending puts the last inserted row first.
    Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, _ID + " desc");
    while (cursor.moveToNext()) {
      // The size check runs before each row is read, so the loop closes the cursor and returns on
      // the pass after the first row is added. The list therefore holds one element, or none when
      // the table is empty.
      if (clist.size() >= 1) {
        cursor.close();
        return clist;
      }
      WalkRank walkRank = new WalkRank();
      walkRank.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
      walkRank.setYear(cursor.getString(cursor.getColumnIndex(YEAR)));
      walkRank.setMonth(cursor.getString(cursor.getColumnIndex(MONTH)));
      walkRank.setDay(cursor.getString(cursor.getColumnIndex(DAY)));
      clist.add(walkRank);
    }

    cursor.close();

    return clist;
  }

  // 判断数据库中是否已有该日期的记录
  public boolean isAdd(String date) {
    boolean isAdd = false;
    // A null or empty date returns false without opening the database.
    if (date != null && date.length() != 0) {
      SQLiteDatabase db = this.getReadableDatabase();
      String where = DATE + " = ? ";
      String[] whereValue = { date };
      Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, null);
      if (cursor.getCount() > 0) {
        isAdd = true;
        cursor.close();
      } else {
        isAdd = false;
        cursor.close();
      }
    }
    return isAdd;

  }

  // 插入排名日期
  public long insert(WalkRank walkRank) {
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues cv = new ContentValues();

    cv.put(DATE, walkRank.getDate());
    cv.put(YEAR, walkRank.getYear());
    cv.put(MONTH, walkRank.getMonth());
    cv.put(DAY, walkRank.getDay());

    // Returns the new row id, or -1 on failure. A duplicate date is not rejected here, so isAdd is
    // the only check against repeats.
    long row = db.insert(TABLE_NAME, null, cv);

    return row;
  }

}
