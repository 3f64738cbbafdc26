/*
 * Keeps diary entries per linkiid in the SQLite file DIARY.db; each entry holds an action, a
 * position, free text and a time. insert adds one row per call, and select reads back the entries
 * for one position and linkiid. clearData empties the table for every linkiid at once.
 */
package com.belvafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvafen.eneity.Diary;

import java.util.ArrayList;
import java.util.List;

public class DiaryDB extends SQLiteOpenHelper
{

    private static final String DATABASE_NAME = "DIARY.db";
    private static final int DATABASE_VERSION = 1; // 版本
    private static final String TABLE_NAME = "diary_table";// 表名

    /**
     * The constant holds dairy_id, which matches the column created in onCreate, and select sorts
     * by it.
     */
    public static final String DIARY_ID = "dairy_id";
    public static final String ACTION = "action";
    public static final String POSITION = "position";
    public static final String TEXT = "text";
    public static final String TIME = "times";
    public static final String LINKIID = "linkiid";

    /**
     * 构造函数
     * 
     * @param context
     */
    public DiaryDB(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        String sql = "CREATE TABLE diary_table" + " (dairy_id INTEGER primary key autoincrement, action text, position text, times text, linkiid text, text text);";

        db.execSQL(sql);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public long insert(String action, String position, String text, String time, String linkiid)
    {
        SQLiteDatabase db = this.getWritableDatabase();// 取得数据库操作实例
        ContentValues cv = new ContentValues();// 实例化一个ContentValues用来装载待插入的数据
        cv.put(ACTION, action);
        cv.put(POSITION, position);
        cv.put(TEXT, text);
        cv.put(TIME, time);
        cv.put(LINKIID, linkiid);
        long row = db.insert(TABLE_NAME, null, cv);// 执行插入操作，并返回行号。
        return row;
    }

    public List<Diary> select(String position,String linkiid)
    {
        List<Diary> dlist = new ArrayList<Diary>();
        // A null or empty position returns null rather than an empty list, so callers must check
        // both cases. A position with no entries gives an empty list.
        if(position != null && !position.equals(""))
        {
        SQLiteDatabase db = this.getReadableDatabase();
        String where = POSITION +" = ? and "+LINKIID + " = ?";
        String[] whereValue = { position,linkiid };

        // Sorting by the autoincrement id in descending order puts the most recently inserted
        // entry first, so ids 1, 2, 3 come back as 3, 2, 1.
        Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, DIARY_ID + " desc");
        while (cursor.moveToNext())
        {
            Diary diary = new Diary();
            diary.setAction(cursor.getString(cursor.getColumnIndex(ACTION)));
            diary.setText(cursor.getString(cursor.getColumnIndex(TEXT)));
            diary.setTime(cursor.getString(cursor.getColumnIndex(TIME)));
            // The position comes from the argument, not from the row, because the where clause
            // already fixes it.
            diary.setPosition(position);
            dlist.add(diary);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return dlist;
        }
        else{
        return null;    
        }
    }
    /**
     * Deletes every row, whatever its linkiid.
     */
    public void clearData()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(TABLE_NAME, null,null);
    }


}
