/*
 * Records follow links between two ids, linkiid and oplinkiid, as one row per pair in INTEREST.db.
 * insert adds a link, isFollow checks for one and delete removes it. isFollow and delete treat a
 * null or empty id as no link and do nothing.
 */
package com.belvafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//关注DB
public class InterestDB extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME  = "INTEREST.db";
	private static final int DATABASE_VERSION = 1;              // 版本
	private static final String TABLE_NAME = "interest_table";// 表名
	public static final String INTEREST_ID = "interest_id";
	public static final String LINKIID    = "linkiid";
	public static final String OPLINKIID    = "oplinkiid";

	public InterestDB(Context context, String name,SQLiteDatabase.CursorFactory factory,int version)
	{
		super(context, name, factory, version);
	}
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public InterestDB(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String sql = "CREATE TABLE "+TABLE_NAME+
				" (interest_id INTEGER primary key autoincrement, "
				+ "linkiid text, oplinkiid text);";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	/**
	 * There is no duplicate check, so inserting the same pair twice stores two rows, and isFollow
	 * keeps reporting true until delete removes both.
	 */
	public long insert(String linkiid, String oplinkiid)
	{
		SQLiteDatabase db = this.getWritableDatabase();// 取得数据库操作实例
		ContentValues cv = new ContentValues();// 实例化一个ContentValues用来装载待插入的数据
		cv.put(LINKIID, linkiid);
		cv.put(OPLINKIID, oplinkiid);
		long row = db.insert(TABLE_NAME, null, cv);// 执行插入操作，并返回行号。
		return row;
	}
	public boolean isFollow(String linkiid, String oplinkiid)
	{
		boolean exists=false;
		// Both ids must be non-empty; otherwise the query is skipped and the result is false.
		if(linkiid!=null&&!linkiid.equals("")&&oplinkiid!=null&&!oplinkiid.equals(""))
		{
		SQLiteDatabase db = this.getReadableDatabase();
		String where = LINKIID +" = ? and "+OPLINKIID + " = ? ";
		String[] whereValue = { linkiid,oplinkiid };
		Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null,
                null, null);
		if(cursor.getCount()>0)
		{
			exists =true;
			cursor.close();
		}
		else
		{
		exists = false;
		cursor.close();
		}
		
		}
		return exists;
	}
	/**
	 * Removes every row for the pair in one call, including any duplicates from insert. With an
	 * empty id nothing is deleted.
	 */
	public void delete(String linkiid, String oplinkiid)
	{
		if(linkiid!=null&&!linkiid.equals("")&&oplinkiid!=null&&!oplinkiid.equals(""))
		{
			SQLiteDatabase db = this.getWritableDatabase();
			String where = LINKIID +" = ? and "+OPLINKIID + " = ? ";
			String[] whereValue = { linkiid,oplinkiid };
			db.delete(TABLE_NAME, where, whereValue);
		}
	}

}
