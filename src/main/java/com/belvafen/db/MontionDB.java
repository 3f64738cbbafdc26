/*
 * Stores pairs of an action string and a text string in one SQLite table, and supports lookup by
 * action, a row count and a full wipe. onCreate builds the table once, when the database file
 * first opens. onUpgrade does nothing, so a version change leaves the existing table as it is.
 * Each method opens the database through the helper itself, so the calls need no set order.
 */
package com.belvafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvafen.eneity.Montion;

/**
 * 动作数据库
 * 
 */
public class MontionDB extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "MONTION.db";
  private static final int DATABASE_VERSION = 1; // 数据库版本号
  private static final String TABLE_NAME = "montion_table";

  public static final String MONTION_ID = "montion_id";
  public static final String ACTION = "action";
  public static final String TEXT = "text";

  public MontionDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  public MontionDB(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The autoincrement id is the only key and action is not unique, so insert can store several
    // rows with the same action.
    String sql =
        "CREATE TABLE " + TABLE_NAME + " (" + MONTION_ID
            + " INTEGER primary key autoincrement, " + ACTION + " text, " + TEXT + " text" + ");";
    db.execSQL(sql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // 数据库版本更新时的操作
  }

  public long insert(String action, String text) {
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put(ACTION, action);
    cv.put(TEXT, text);
    // Returns the new row id, or -1 when SQLite reports that the insert failed.
    long row = db.insert(TABLE_NAME, null, cv);
    return row;
  }

  // 查询
  public Montion select(String action) {
    Montion montion = null;
    // A null or empty action skips the query and returns null. Any other action yields a Montion
    // object even when no row matches, and in that case its fields are left unset.
    if (action != null && !action.equals("")) {
      SQLiteDatabase db = this.getReadableDatabase();
      String where = ACTION + " = ?";
      String[] whereValue = { action };
      Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, null);
      montion = new Montion();
      if (cursor.getCount() > 0) {

        // When several rows match, only the first one read is used.
        cursor.moveToFirst();
        montion.setAction(action);
        montion.setText(cursor.getString(cursor.getColumnIndex(TEXT)));

      }
      cursor.close();
    }
    return montion;
  }

  // 删除所有数据
  public void clearData() {
    SQLiteDatabase db = this.getReadableDatabase();
    db.delete(TABLE_NAME, null, null);
  }

  // 查询表中的数据条数
  public int selectAll() {
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
    int row = cursor.getCount();
    cursor.close();
    return row;
  }

}
