/*
 * Maps action names to an index value, kept as text in INDEX.db. insert adds a row per call
 * without checking whether the action already exists, and select returns the value from the first
 * row matching an action. selectAll counts the rows and clearData removes all of them.
 */
package com.belvafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IndexDB extends SQLiteOpenHelper
{

    private static final String DATABASE_NAME = "INDEX.db";
    private static final int DATABASE_VERSION = 1; // 版本
    private static final String TABLE_NAME = "index_table";// 表名

    public static final String INDEX_ID    = "index_id";
    public static final String ACTION      = "action";
    public static final String INDEX       = "indexcount";
    
    /**
     * 构造函数
     * 
     * @param context
     */

    public IndexDB(Context context, String name,SQLiteDatabase.CursorFactory factory,int version)
    {
        super(context, name, factory, version);
    }
    public IndexDB(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        String sql = "CREATE TABLE index_table" + " (index_id INTEGER primary key autoincrement, action text, indexcount text);";

        db.execSQL(sql);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Calling this twice for one action stores two rows, and select then reads only the first one
     * the cursor yields.
     */
    public long insert(String action, String index)
    {
        SQLiteDatabase db = this.getWritableDatabase();// 取得数据库操作实例
        ContentValues cv = new ContentValues();// 实例化一个ContentValues用来装载待插入的数据
        cv.put(ACTION, action);
        cv.put(INDEX, index);
        long row = db.insert(TABLE_NAME, null, cv);// 执行插入操作，并返回行号。
        return row;
    }

    public String select(String action)
    {
        String s=null;
        // A null or empty action skips the query and returns null, the same result as an action
        // with no row.
        if(action!=null&&!action.equals(""))
        {
        SQLiteDatabase db = this.getReadableDatabase();
        String where = ACTION +" = ?";
        String[] whereValue = { action };

        Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, null);
        
        if(cursor.getCount()>0)
        {
        cursor.moveToFirst();
        s=cursor.getString(cursor.getColumnIndex(INDEX));
        }
        // This sits outside the count check, so the cursor is closed whether or not a row was
        // found.
        cursor.close();
       
        }
        return s;
    }
    public void clearData()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(TABLE_NAME, null,null);
    }
    /**
     * Returns the number of rows, not their contents. For an empty table the result is 0.
     */
    public int selectAll()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


}
