/*
 * Persists user account records in a SQLite table and reads, updates and deletes them by the
 * linkiid column. getUserInfo turns a row back into a User. The two updateInfo overloads rewrite
 * either nickname, sex and icon, or every field except linkiid, and updatePass changes only the
 * password column. select hands a raw cursor over the whole table to the caller. Raising the
 * version drops and recreates the table, so all stored users are lost on upgrade.
 */
package com.belvafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvafen.eneity.User;

public class UserDB extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "USER.db";
  private static final int DATABASE_VERSION = 1; // 数据库版本号
  private static final String TABLE_NAME = "users_table";

  public static final String USER_ID = "user_id";
  public static final String LINKIID = "linkiid";
  public static final String NICKNAME = "nickname";
  public static final String SEX = "sex";
  public static final String ICON = "icon";
  public static final String SOURCE = "source";
  public static final String PASS = "pass";
  public static final String TEL = "tel";
  public static final String TOKEN = "access_token";
  public static final String CODE = "code";
  public static final String STATE = "state";
  public static final String LANG = "lang";
  public static final String COUNTRY = "country";
  public static final String OPENID = "openid";
  public static final String UNIONID = "unionid";

  public UserDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  public UserDB(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // linkiid is an ordinary text column with no unique constraint. Every lookup, update and
    // delete here matches on it, so duplicate rows would all be affected together.
    String sql =
        "CREATE TABLE " + TABLE_NAME + " (" + USER_ID
            + " INTEGER primary key autoincrement, " + LINKIID + " text, " + NICKNAME + " text, "
            + SEX + " text, " + ICON + " text, " + SOURCE + " text, " + PASS + " text, " + TEL
            + " text, " + TOKEN + " text, " + CODE + " text, " + STATE + " text, " + LANG
            + " text, " + COUNTRY + " text, " + OPENID + " text, " + UNIONID + " text" + ");";
    db.execSQL(sql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // 数据库版本更新时的操作
    String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
    db.execSQL(sql);
    // Recreating the table immediately after the drop leaves an empty table with the current
    // columns.
    this.onCreate(db); // 删除后重新创建表
  }

  // 删除
  public void delete(String linkiid) {

    // Deletes every row whose linkiid equals the argument; zero matches is not an error.
    SQLiteDatabase db = this.getWritableDatabase();
    String where = LINKIID + " = ?";
    String[] whereValue = { linkiid };

    db.delete(TABLE_NAME, where, whereValue);

  }

  // 新增
  public long insert(String linkiid, String nickname, String sex, String icon,
      String source, String pass, String tel, String access_token, String code, String state,
      String lang, String country, String openid, String unionid) {
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put(LINKIID, linkiid);
    cv.put(NICKNAME, nickname);
    cv.put(SEX, sex);
    cv.put(ICON, icon);
    cv.put(SOURCE, source);
    cv.put(PASS, pass);
    cv.put(TEL, tel);
    cv.put(TOKEN, access_token);
    cv.put(CODE, code);
    cv.put(STATE, state);
    cv.put(LANG, lang);
    cv.put(COUNTRY, country);
    cv.put(OPENID, openid);
    cv.put(UNIONID, unionid);

    // Returns the new row id, or -1 if the insert fails. An existing row with the same linkiid is
    // not replaced, so a second row is added.
    long row = db.insert(TABLE_NAME, null, cv);

    return row;
  }

  // 获取用户信息
  public User getUserInfo(String linkiid) {
    SQLiteDatabase db = this.getWritableDatabase();
    String where = LINKIID + " = ?";
    String[] whereValue = { linkiid };
    Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, null);
    // The User is filled only from the first matching row. When no row matches, the method returns
    // null rather than an empty User.
    User user = new User();
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      // linkiid is taken from the argument instead of the cursor, because the where clause already
      // fixes it to that value.
      user.setLinkiid(linkiid);
      user.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
      user.setSex(cursor.getString(cursor.getColumnIndex(SEX)));
      user.setIcon(cursor.getString(cursor.getColumnIndex(ICON)));
      user.setSource(cursor.getString(cursor.getColumnIndex(SOURCE)));
      user.setPass(cursor.getString(cursor.getColumnIndex(PASS)));
      user.setTel(cursor.getString(cursor.getColumnIndex(TEL)));
      user.setAccess_token(cursor.getString(cursor.getColumnIndex(TOKEN)));
      user.setCode(cursor.getString(cursor.getColumnIndex(CODE)));
      user.setState(cursor.getString(cursor.getColumnIndex(STATE)));
      user.setLang(cursor.getString(cursor.getColumnIndex(LANG)));
      user.setCountry(cursor.getString(cursor.getColumnIndex(COUNTRY)));
      user.setOpenid(cursor.getString(cursor.getColumnIndex(OPENID)));
      user.setUnionid(cursor.getString(cursor.getColumnIndex(UNIONID)));

    } else {
      user = null;
    }
    cursor.close();
    return user;
  }

  // 更新用户信息
  public void updateInfo(final String linkiid, final String nickname,
      final String sex, final String icon) {
    {
      // Only nickname, sex and icon are written; every other column keeps its stored value.
      SQLiteDatabase db = this.getWritableDatabase();
      String where = LINKIID + " = ?";
      String[] whereValue = { linkiid };

      ContentValues cv = new ContentValues();
      cv.put(NICKNAME, nickname);
      cv.put(SEX, sex);
      cv.put(ICON, icon);
      db.update(TABLE_NAME, cv, where, whereValue);
    }
  }

  // 根据linkiid更新用户信息
  public void updateInfo(User user) {

    SQLiteDatabase db = this.getWritableDatabase();
    String where = LINKIID + " = ?";
    // The User's linkiid selects the row, and linkiid is not among the columns written.
    String[] whereValue = { user.getLinkiid() };

    ContentValues cv = new ContentValues();
    // Every other column is overwritten from the User, so a getter that returns null stores null
    // instead of keeping the old value.
    cv.put(NICKNAME, user.getNickname());
    cv.put(SEX, user.getSex());
    cv.put(ICON, user.getIcon());
    cv.put(SOURCE, user.getSource());
    cv.put(PASS, user.getPass());
    cv.put(TEL, user.getTel());
    cv.put(TOKEN, user.getAccess_token());
    cv.put(CODE, user.getCode());
    cv.put(STATE, user.getState());
    cv.put(LANG, user.getLang());
    cv.put(COUNTRY, user.getCountry());
    cv.put(OPENID, user.getOpenid());
    cv.put(UNIONID, user.getUnionid());

    db.update(TABLE_NAME, cv, where, whereValue);

  }

  public void updatePass(final String linkiid, final String pass) {
    {
      SQLiteDatabase db = this.getWritableDatabase();
      String where = LINKIID + " = ?";
      String[] whereValue = { linkiid };

      ContentValues cv = new ContentValues();
      cv.put(PASS, pass);

      db.update(TABLE_NAME, cv, where, whereValue);
    }
  }

  // 查询
  public Cursor select() {
    // Returns an open cursor over all rows and columns, and closing it is left to the caller.
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
    return cursor;
  }

}
