/*
 * Holds dog profile rows keyed by linkiid in the SQLite file DOG.db, with every field stored as
 * text. getInstance hands out one shared helper, while the public constructors can still build
 * separate ones. Writes go through insert for a new profile or updateInfo for an existing one, and
 * exists tells which applies. select reads the profile for the linkiid taken from
 * Constant.getUser(). A version bump drops and recreates the table, so stored profiles are lost.
 */
package com.belvafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvafen.eneity.dog;
import com.belvafen.test.Constant;

public class DogDB extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME  = "DOG.db";
	private static final int    DATABASE_VERSION = 1;              // 版本

	private static final String TABLE_NAME = "dog_table";// 表名

	public static final String DOG_ID      = "dog_id";                   	
	public static final String NICKNAME    = "nickname";                	
	public static final String TYPE        = "type";                 	
	/**
	 * OLD, WEIGHT and SHAPE are private, so code outside this class reaches those fields only
	 * through the dog objects that select returns.
	 */
	private static final String OLD         = "old";                		
	public static final String LOGO        = "logo";                    
	public static final String MALE        = "male";
	private static final String WEIGHT      = "weight";
	private static final String SHAPE       = "shape";
	public static final String LINKIID    = "linkiid";

	/**
	 * Volatile, so a thread that sees a non-null value in the unlocked check of getInstance also
	 * sees a fully built helper.
	 */
	private static volatile DogDB dogDB=null;
	
	public DogDB(Context context, String name,SQLiteDatabase.CursorFactory factory,int version)
	{
		super(context, name, factory, version);
	}
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public DogDB(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String sql = "CREATE TABLE "+TABLE_NAME+
				" (dog_id INTEGER primary key autoincrement, "
				+ "linkiid text, nickname text, logo text, male text, type text, weight text, shape text, old text);";
		db.execSQL(sql);
	}
	
	
	/**
	 * Double-checked locking. The first check skips the lock once the helper exists, and the
	 * second stops two threads that both saw null from each building one. Only the first caller's
	 * context is kept; later contexts are ignored.
	 */
	public static DogDB getInstance(Context context)
	{
		if(dogDB==null)
		{
			synchronized (DogDB.class)
			{
				if(dogDB==null)
				{
					dogDB=new DogDB(context);
				}
			}
		}
		return dogDB;
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		 //系统自带检查更新方法 ，如果版本加大，原表会被删除，执行OnCreate方法。即创建新表。
		 String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		 db.execSQL(sql);
		 onCreate(db);
		
	}

	public long insert(String linkiid, String nickname, String logo, String male, String type, String weight,
			String shape, String old)
	{
		SQLiteDatabase db = this.getWritableDatabase();// 取得数据库操作实例
		ContentValues cv = new ContentValues();// 实例化一个ContentValues用来装载待插入的数据
		cv.put(LINKIID, linkiid);
		cv.put(NICKNAME, nickname);
		cv.put(LOGO, logo);
		cv.put(MALE, male);// 添加
		cv.put(TYPE, type);// 添加
		cv.put(WEIGHT, weight);// 添加
		cv.put(SHAPE, shape);// 添加
		cv.put(OLD, old);// 添加
		long row = db.insert(TABLE_NAME, null, cv);// 执行插入操作，并返回行号。
		return row;
	}
	public void updateInfo(String linkiid, String nickname, String logo, String male, String type, String weight,
			String shape, String old)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Updates every row with this linkiid. If none exists nothing is written, so a new profile
		// must go through insert.
		String where = LINKIID +" = ? ";
		String[] whereValue = { linkiid };
		
		ContentValues cv = new ContentValues();
		cv.put(LINKIID, linkiid);
		cv.put(NICKNAME, nickname);
		cv.put(LOGO, logo);
		cv.put(MALE, male);// 添加
		cv.put(TYPE, type);// 添加
		cv.put(WEIGHT, weight);// 添加
		cv.put(SHAPE, shape);// 添加
		cv.put(OLD, old);// 添加
		db.update(TABLE_NAME, cv, where, whereValue);
	}
	public boolean exists(String linkiid)
	{
		boolean exists = false;
		SQLiteDatabase db = this.getWritableDatabase();
		String where = LINKIID +" = ? ";
		String[] whereValue = { linkiid };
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
	
	public dog select()
	{
		SQLiteDatabase db = this.getReadableDatabase();
        String where = LINKIID + " = ?";
        // The filter comes from Constant.getUser(), so a current user must be set before this is
        // called.
        String[] whereValue = { Constant.getUser().getLinkiid() };

        Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, null);
        dog dogs=new dog();
        // Only the first matching row is read. With no match the method returns null instead of an
        // empty dog.
        if(cursor.getCount()>0)
        {
        	cursor.moveToFirst();
        	dogs.setLinkiid(Constant.getUser().getLinkiid());
        	dogs.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
        	dogs.setLogo(cursor.getString(cursor.getColumnIndex(LOGO)));
        	dogs.setMale(cursor.getString(cursor.getColumnIndex(MALE)));
        	dogs.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
        	dogs.setWeight(cursor.getString(cursor.getColumnIndex(WEIGHT)));
        	dogs.setShape(cursor.getString(cursor.getColumnIndex(SHAPE)));
        	dogs.setOld(cursor.getString(cursor.getColumnIndex(OLD)));
        	cursor.close();
        }
        else
        {
        	cursor.close();
        	dogs=null;
        }
        return dogs;
	}
	
	public void clearData()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		 db.delete(TABLE_NAME,null, null );
		
	}



}
