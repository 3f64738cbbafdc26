/*
 * Extends SQLiteOpenHelper for a database file of its own and exposes column names for an action,
 * a voice and a text. Both onCreate and onUpgrade have empty bodies, so opening the database
 * through this helper creates no table.
 */
package com.belvafen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 自定义动作数据库
 * 
 */
public class SelfMontionDB extends SQLiteOpenHelper {
  private static final String DATABASE_NAME = "SELFMONTION.db";
  private static final int DATABASE_VERSION = 1; // 数据库版本号
  private static final String TABLE_NAME = "selfmontion_table";

  public static final String SELFMONTION_ID = "selfmontion_id";
  public static final String ACTION = "action";
  public static final String VOICE = "voice";
  public static final String TEXT = "text";

  public SelfMontionDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  /**
   * Uses the fixed file name, version 1 and the default cursor factory.
   */
  public SelfMontionDB(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {}

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
