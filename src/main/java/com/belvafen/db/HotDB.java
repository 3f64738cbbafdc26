/*
 * Caches per-story counters and flags for each linkiid in HOT.db: the zan, share and brows counts
 * plus the iszan and isshared flags. Rows are keyed by the storyid and linkiid pair. exists tells
 * callers whether to insert a row or use an update method, and the update methods change nothing
 * when no row matches. The getters read fields from the first matching row and return null when
 * storyid is empty or no row is found.
 */
package com.belvafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvafen.eneity.Hot;

public class HotDB extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME  = "HOT.db";
	private static final int    DATABASE_VERSION = 1;              // 版本

	private static final String TABLE_NAME = "hot_table";// 表名

	/**
	 * Counts and flags are all text columns, so callers convert them to numbers themselves and the
	 * table does no arithmetic.
	 */
	public static final String HOT_ID    = "hot_id";
	public static final String STORYID    = "storyid";
	public static final String ZAN      = "zan";
	public static final String BROWS    = "brows";
	public static final String SHARE     = "share";
	private static final String ISZAN        = "iszan";
	private static final String ISSHARED    = "isshared";
	private static final String LINKIID = "linkiid";
	private static HotDB hotDB = null;
	
	public HotDB(Context context, String name,SQLiteDatabase.CursorFactory factory,int version)
	{
		super(context, name, factory, version);
	}

	/**
	 * Locks on the class only while no instance exists, then checks again inside the lock so two
	 * threads that both saw null end up with one helper. The first caller's context is the one
	 * kept.
	 */
	public static HotDB getInstance(Context context)
	{
		if(hotDB==null)
		{
			synchronized (HotDB.class)
			{
				if(hotDB==null)
				{
					hotDB=new HotDB(context);
				}
			}
		}
		return hotDB;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public HotDB(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String sql = "CREATE TABLE "+TABLE_NAME+
				" (hot_id INTEGER primary key autoincrement, "
				+ "storyid text, zan text, share text, brows text, linkiid text, isshared text, iszan text);";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		 //系统自带检查更新方法 ，如果版本加大，原表会被删除，执行OnCreate方法。即创建新表。
		 String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		 db.execSQL(sql);
		 onCreate(db);
	}
	
	/**
	 * Synchronized on this helper, like updateInfo, so those two calls on the same instance run
	 * one at a time. The other methods take no lock.
	 */
	public synchronized long insert(String storyid,String zan,String share,String brows,String iszan,String isshared,String linkiid)
	{
		SQLiteDatabase db = this.getWritableDatabase();// 取得数据库操作实例
		ContentValues cv = new ContentValues();// 实例化一个ContentValues用来装载待插入的数据
		cv.put(STORYID, storyid);
		cv.put(ZAN, zan);
		cv.put(SHARE, share);
		cv.put(BROWS, brows);
		cv.put(ISZAN, iszan);
		cv.put(ISSHARED, isshared);
		cv.put(LINKIID, linkiid);
		long row = db.insert(TABLE_NAME, null, cv);// 执行插入操作，并返回行号。
		return row;
	}
	
	/**
	 * Rewrites zan, share and brows together but leaves iszan and isshared unchanged. An empty
	 * storyid skips the update.
	 */
	public synchronized void updateInfo(String storyid,String zan,String share,String brows,String linkiid)
	{
		if(storyid!=null&&!storyid.equals(""))
		{
			SQLiteDatabase db = this.getWritableDatabase();
			String where = STORYID +" = ? and "+LINKIID + " = ? ";
			String[] whereValue = { storyid,linkiid };
			ContentValues cv = new ContentValues();
			cv.put(ZAN, zan);
			cv.put(SHARE, share);
			cv.put(BROWS, brows);
			db.update(TABLE_NAME, cv, where, whereValue);
		}
	}
	/**
	 * Changes the zan count and the iszan flag in a single update, so both move together for this
	 * storyid and linkiid.
	 */
	public void updateZan(String storyid, String iszan, String zan, String linkiid)
	{
		if (storyid != null && !storyid.equals(""))
		{
			SQLiteDatabase db = this.getWritableDatabase();
			String where = STORYID + " = ? and " + LINKIID + " = ? ";
			String[] whereValue = { storyid, linkiid };
			ContentValues cv = new ContentValues();
			cv.put(ZAN, zan);
			cv.put(ISZAN, iszan);
			db.update(TABLE_NAME, cv, where, whereValue);
		}
	}
	/**
	 * Follows the same pattern as updateZan, for the share count and the isshared flag.
	 */
	public void updateShare(String storyid,  String share,String isshared,String linkiid)
	{
		if(storyid!=null&&!storyid.equals(""))
		{
			SQLiteDatabase db = this.getWritableDatabase();
			String where = STORYID +" = ? and "+LINKIID + " = ? ";
			String[] whereValue = { storyid,linkiid };
			ContentValues cv = new ContentValues();
			cv.put(SHARE, share);
			cv.put(ISSHARED, isshared);
			db.update(TABLE_NAME, cv, where, whereValue);
		}
	}
	/**
	 * Only the brows count changes here.
	 */
	public void updateBrows(String storyid,  String brows,String linkiid)
	{
		if(storyid!=null&&!storyid.equals(""))
		{
			SQLiteDatabase db = this.getWritableDatabase();
			String where = STORYID +" = ? and "+LINKIID + " = ? ";
			String[] whereValue = { storyid,linkiid };
			ContentValues cv = new ContentValues();
			cv.put(BROWS, brows);
			db.update(TABLE_NAME, cv, where, whereValue);
		}
	}
	/**
	 * Builds a Hot from the first matching row without copying storyid or linkiid into it. Returns
	 * null for an empty storyid or when no row matches.
	 */
	public Hot getHotInfo(String storyid,String linkiid)
	{
		Hot hot=null;
		if(storyid!=null&&!storyid.equals(""))
		{
			SQLiteDatabase db = this.getWritableDatabase();
			String where = STORYID +" = ? and "+LINKIID + " = ? ";
			String[] whereValue = { storyid,linkiid };
			Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null,
                                null, null);
			// A count above zero means at least one row. moveToFirst is needed before reading
			// because a new cursor sits before the first row.
			if(cursor.getCount()>0)
			{
				cursor.moveToFirst();
				hot=new Hot();
				hot.setZan(cursor.getString(cursor.getColumnIndex(ZAN)));
				hot.setBrows(cursor.getString(cursor.getColumnIndex(BROWS)));
				hot.setShare(cursor.getString(cursor.getColumnIndex(SHARE)));
				hot.setIsZan(cursor.getString(cursor.getColumnIndex(ISZAN)));
				hot.setIsShared(cursor.getString(cursor.getColumnIndex(ISSHARED)));
				cursor.close();
			}
			else
			{
				cursor.close();
			}
		}
		return hot;
	}
	
	/**
	 * getZan, getShare, getBrows and getIsZan each run the same query as getHotInfo but return one
	 * column, so a caller needing several fields makes fewer queries with getHotInfo.
	 */
	public String getZan(String storyid,String linkiid)
	{
		String zan=null;
		if(storyid!=null&&!storyid.equals(""))
		{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = STORYID +" = ? and "+LINKIID + " = ? ";
		String[] whereValue = { storyid,linkiid };
		Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, null);
		if(cursor.getCount()>0)
		{
		cursor.moveToFirst();
		zan = cursor.getString(cursor.getColumnIndex(ZAN));
		cursor.close();
		}
		else{
		cursor.close();
		}
		}
		return zan;
	}
	
	public String getShare(String storyid,String linkiid)
	{
		String sharedCount=null;
		if(storyid!=null&&!storyid.equals(""))
		{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = STORYID +" = ? and "+LINKIID + " = ? ";
		String[] whereValue = { storyid,linkiid };
		Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, null);
		if(cursor.getCount()>0)
		{
		cursor.moveToFirst();
		sharedCount = cursor.getString(cursor.getColumnIndex(SHARE));
		cursor.close();
		}
		else{
		cursor.close();
		}
		}
		return sharedCount;
	}
	
	public String getBrows(String storyid,String linkiid)
	{
		String count=null;
		if(storyid!=null&&!storyid.equals(""))
		{
		SQLiteDatabase db = this.getWritableDatabase();
		String where = STORYID +" = ? and "+LINKIID + " = ? ";
		String[] whereValue = { storyid,linkiid };
		Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, null);
		if(cursor.getCount()>0)
		{
		cursor.moveToFirst();
		count = cursor.getString(cursor.getColumnIndex(BROWS));
		cursor.close();
		}
		else{
		cursor.close();
		}
		}
		return count;
	}
	public String getIsZan(String storyid, String linkiid)
	{
		String str=null;
		if(storyid!=null&&!storyid.equals(""))
		{
			SQLiteDatabase db = this.getWritableDatabase();
			String where = STORYID +" = ? and "+LINKIID + " = ? ";
			String[] whereValue = { storyid,linkiid };
			Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, null);
			if(cursor.getCount()>0)
			{
				cursor.moveToFirst();
				str = cursor.getString(cursor.getColumnIndex(ISZAN));
				cursor.close();
			}
			else{
				cursor.close();
			}
		} 
		return str;
		} 
	
	/**
	 * Unlike the getters, this does not check for an empty storyid; an empty string is queried
	 * like any other value.
	 */
	public boolean exists(String storyid,String linkiid)
	{
		boolean exists = false;
		SQLiteDatabase db = this.getWritableDatabase();
		String where = STORYID +" = ? and "+LINKIID + " = ? ";
		String[] whereValue = { storyid,linkiid };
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
		return exists;
	}

}
