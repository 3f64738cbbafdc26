/*
 * Keeps received messages in a local SQLite table, with each row tagged by the linkiid of the user
 * it belongs to. It answers per-user questions: the full list newest first, whether any message is
 * unread, and whether a message ID is already stored. Every query except insert and clearData
 * filters on Constant.getUser().getLinkiid(), so a current user must be set before those calls.
 * Insert must be given that same linkiid for the row to show up later. Raising the version drops
 * and recreates the table, which loses all stored messages.
 */
package com.belvafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvafen.eneity.Msg;
import com.belvafen.test.Constant;

import java.util.ArrayList;
import java.util.List;

public class MsgDB extends SQLiteOpenHelper {
  private static final String DATABASE_NAME = "MSG.db";
  private static final int DATABASE_VERSION = 1; // 数据库版本号
  private static final String TABLE_NAME = "msg_table";

  public static final String DB_ID = "db_id";
  private static final String LINKIID = "linkiid";
  private static final String TITLE = "title";
  private static final String TTIME = "ttime";
  private static final String CONTEXT = "context";
  private static final String IMAGE = "image";
  private static final String MESSAGEID = "messageID";
  private static final String ISREAD = "isread";

  public MsgDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  public MsgDB(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Every column, including the read flag, is text. The autoincrement db_id records insertion
    // order, and select sorts on it.
    String sql =
        "CREATE TABLE " + TABLE_NAME + " (" + DB_ID
            + " INTEGER primary key autoincrement, " + LINKIID + " text, " + TITLE + " text, "
            + TTIME + " text, " + CONTEXT + " text, " + IMAGE + " text, " + ISREAD + " text, "
            + MESSAGEID + " text" + ");";

    db.execSQL(sql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // 数据库版本更新时的操作
    String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
    db.execSQL(sql);
    // Recreating the table right after the drop keeps the schema present, so later queries do not
    // open onto a missing table.
    this.onCreate(db); // 删除后重新创建表
  }

  // 新增
  public long insert(String linkiid, String title, String ttime, String context,
      String image, String messageID) {
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put(LINKIID, linkiid);
    cv.put(TITLE, title);
    cv.put(TTIME, ttime);
    cv.put(CONTEXT, context);
    cv.put(IMAGE, image);
    cv.put(MESSAGEID, messageID);
    cv.put(ISREAD, "0");// 0：未读，1：已读

    // No check for an existing messageID happens here, so selectByID can be called first to avoid
    // storing the same message twice.
    long row = db.insert(TABLE_NAME, null, cv);

    return row;
  }

  // 更新已读状态
  public void updateRead(String messageID) {
    // A null or empty messageID does nothing. Only the row matching both the message ID and the
    // current user's linkiid is set to "1". The same message ID stored under another user stays
    // unread.
    if (messageID != null && !messageID.equals("")) {
      SQLiteDatabase db = this.getWritableDatabase();
      String where = MESSAGEID + " = ? and " + LINKIID + " = " + "? ";
      String[] whereValue = { messageID, Constant.getUser().getLinkiid() };
      ContentValues cv = new ContentValues();
      cv.put(ISREAD, "1");
      db.update(TABLE_NAME, cv, where, whereValue);
    }
  }

  // 查询所有
  public List<Msg> select() {
    List<Msg> mlist = new ArrayList<Msg>();
    String where = LINKIID + " = " + "? ";
    String[] whereValue = { Constant.getUser().getLinkiid() };
    SQLiteDatabase db = this.getReadableDatabase();
    // Sorting by db_id descending puts the most recently inserted message first: rows with ids 1,
    // 2, 3 come back as 3, 2, 1.
    Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, DB_ID + " desc");
    while (cursor.moveToNext()) {
      Msg msg = new Msg();
      msg.setLinkiid(cursor.getString(cursor.getColumnIndex(LINKIID)));
      msg.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
      msg.setTtime(cursor.getString(cursor.getColumnIndex(TTIME)));
      msg.setContext(cursor.getString(cursor.getColumnIndex(CONTEXT)));
      msg.setImage(cursor.getString(cursor.getColumnIndex(IMAGE)));
      msg.setMessageID(cursor.getString(cursor.getColumnIndex(MESSAGEID)));
      msg.setIsread(cursor.getString(cursor.getColumnIndex(ISREAD)));
      mlist.add(msg);
    }
    cursor.close();

    return mlist;
  }

  // 查看有没有未读消息
  public boolean haveNews() {
    String isread = "0";
    SQLiteDatabase db = this.getReadableDatabase();
    String where = ISREAD + " = ? and " + LINKIID + " = " + "? ";
    String[] whereValue = { isread, Constant.getUser().getLinkiid() };
    Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, null);
    boolean haveNews;
    // A single unread row for the current user is enough to make the result true.
    if (cursor.getCount() > 0) {
      haveNews = true;
      cursor.close();
    } else {
      haveNews = false;
      cursor.close();
    }
    return haveNews;
  }

  // 查看有没有相同messageID的消息
  public boolean selectByID(String messageID) {
    boolean isHave = false;
    // A null or empty messageID returns false without touching the database.
    if (messageID != null && !messageID.equals("")) {
      SQLiteDatabase db = this.getReadableDatabase();
      String where = MESSAGEID + " = ? and " + LINKIID + " = " + "? ";
      String[] whereValue = { messageID, Constant.getUser().getLinkiid() };
      Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, null);
      if (cursor.getCount() > 0) {
        isHave = true;
        cursor.close();
      } else {
        isHave = false;
        cursor.close();
      }
    }
    return isHave;
  }

  // 删除所有数据
  public void clearData() {
    SQLiteDatabase db = this.getReadableDatabase();
    db.delete(TABLE_NAME, null, null);
  }

}
