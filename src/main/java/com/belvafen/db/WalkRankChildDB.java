/*
 * Stores the entries of walking ranking lists. Each row is one ranked participant, tagged with the
 * date of the list and the oplinkiid of the user who owns that list. isAdd checks whether a given
 * date, rank and owner already have a row, and insert adds one. updateInfo rewrites the row
 * matching that same triple, and select returns all entries for a date and owner. The table
 * enforces no uniqueness, so only pairing isAdd with insert or updateInfo keeps one row per date,
 * rank and owner.
 */
package com.belvafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvafen.eneity.WalkRankChild;

import java.util.ArrayList;
import java.util.List;

public class WalkRankChildDB extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "WALKRANKCHILD.db";
  private static final int DATABASE_VERSION = 1; // 数据库版本号
  private static final String TABLE_NAME = "walkrankchild_table";

  public static final String _ID = "_id";
  public static final String OPLINKIID = "oplinkiid";
  public static final String LINKIID = "linkiid";
  public static final String DISTANCE = "distance";
  public static final String DURATION = "duration";
  public static final String RANK = "rank";
  public static final String NAME = "name";
  public static final String DATE = "dates";

  public WalkRankChildDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  public WalkRankChildDB(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The date column is named dates. Rank is stored as text and matched by string equality, so
    // "1" and "01" count as different ranks.
    String sql =
        "CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER primary key autoincrement, "
            + LINKIID + " text, " + DISTANCE + " text, " + DURATION + " text, " + RANK + " text, "
            + NAME + " text, " + OPLINKIID + " text, " + DATE + " text" + ");";
    db.execSQL(sql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // 数据库版本更新时的操作
  }

  // 判断数据库中是否已有该日期、名次和id的记录
  public boolean isAdd(String date, String rank, String linkiid) {
    boolean isAdd = false;
    // A null or empty date returns false without querying; rank and linkiid are not checked.
    if (date != null && date.length() != 0) {
      SQLiteDatabase db = this.getReadableDatabase();
      String where = DATE + " = ? and " + RANK + " = ? and " + OPLINKIID + " = ?";
      String[] whereValue = { date, rank, linkiid };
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

  // 插入
  public long insert(WalkRankChild walkRankChild, String date, String linkiid) {
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues cv = new ContentValues();

    cv.put(DATE, date);
    cv.put(OPLINKIID, linkiid);
    // LINKIID holds the ranked participant's id taken from the entry, while OPLINKIID holds the
    // owner id passed in.
    cv.put(LINKIID, walkRankChild.getLinkiid());
    cv.put(DISTANCE, walkRankChild.getDistance());
    cv.put(DURATION, walkRankChild.getDuration());
    cv.put(RANK, walkRankChild.getRank());
    cv.put(NAME, walkRankChild.getName());

    long row = db.insert(TABLE_NAME, null, cv);

    return row;
  }

  // 查询某条日期、某个id下的排行榜
  public List<WalkRankChild> select(String date, String linkiid) {
    List<WalkRankChild> clist = new ArrayList<WalkRankChild>();
    SQLiteDatabase db = this.getReadableDatabase();
    String where = DATE + " = ? and " + OPLINKIID + " = ?";
    String[] whereValue = { date, linkiid };
    // No ORDER BY is given, so the returned list is not sorted by rank.
    Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, null);
    while (cursor.moveToNext()) {
      WalkRankChild walkRankChild = new WalkRankChild();
      walkRankChild.setLinkiid(cursor.getString(cursor.getColumnIndex(LINKIID)));
      walkRankChild.setDistance(cursor.getString(cursor.getColumnIndex(DISTANCE)));
      walkRankChild.setDuration(cursor.getString(cursor.getColumnIndex(DURATION)));
      walkRankChild.setRank(cursor.getString(cursor.getColumnIndex(RANK)));
      walkRankChild.setName(cursor.getString(cursor.getColumnIndex(NAME)));

      clist.add(walkRankChild);
    }

    cursor.close();

    return clist;
  }

  // 更新
  public void updateInfo(WalkRankChild walkRankChild, String date, String linkiid) {
    SQLiteDatabase db = this.getWritableDatabase();
    // The row is found by date, the entry's own rank and the owner id, so this method cannot
    // change an entry's rank. A new rank matches a different row, or no row, in which case nothing
    // is updated.
    String where = DATE + " = ? and " + RANK + " = ? and " + OPLINKIID + " = ?";
    String[] whereValue = { date, walkRankChild.getRank(), linkiid };
    ContentValues cv = new ContentValues();
    cv.put(DATE, date);
    cv.put(LINKIID, walkRankChild.getLinkiid());
    cv.put(DISTANCE, walkRankChild.getDistance());
    cv.put(DURATION, walkRankChild.getDuration());
    cv.put(RANK, walkRankChild.getRank());
    cv.put(NAME, walkRankChild.getName());
    cv.put(OPLINKIID, linkiid);

    db.update(TABLE_NAME, cv, where, whereValue);
  }

}
