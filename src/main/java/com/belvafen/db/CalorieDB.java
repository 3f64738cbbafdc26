/*
 * Stores one text value per date for each linkiid in its own SQLite file, CALORIE.db. insert and
 * updateByDates write rows that are matched by the dates and linkiid pair, and select and
 * selectByDates read them back. updateByDates changes only rows that already exist, so a new date
 * has to go through insert; selectByDates tells which of the two applies. Each call gets its
 * database from the helper and keeps no state of its own.
 */
package com.belvafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvafen.eneity.Calorie;

import java.util.ArrayList;
import java.util.List;

public class CalorieDB extends SQLiteOpenHelper
{

    private static final String DATABASE_NAME = "CALORIE.db";
    private static final int DATABASE_VERSION = 1; // 版本
    private static final String TABLE_NAME = "calorie_table";// 表名

    public static final String CALORIE_ID = "calorie_id";
    /**
     * The column is spelled valuess, and onCreate must use the same spelling, because
     * ContentValues and the cursors look columns up by these names.
     */
    public static final String VALUES = "valuess";
    public static final String DATES = "dates";
    public static final String LINKIID = "linkiid";

    /**
     * 构造函数
     * 
     * @param context
     */
    public CalorieDB(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Every column except the id is text, so values and dates are stored and compared as
        // strings, and a date matches only when its string is identical.
        String sql = "CREATE TABLE calorie_table" + " (calorie_id INTEGER primary key autoincrement" + ", linkiid text, valuess text, dates text);";

        db.execSQL(sql);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public long insert(String values, String dates, String linkiid)
    {
        SQLiteDatabase db = this.getWritableDatabase();// 取得数据库操作实例
        ContentValues cv = new ContentValues();// 实例化一个ContentValues用来装载待插入的数据
        cv.put(LINKIID, linkiid);
        cv.put(VALUES, values);
        cv.put(DATES, dates);
        long row = db.insert(TABLE_NAME, null, cv);// 执行插入操作，并返回行号。
        return row;
    }

    public void updateByDates(String value,String dates, String linkiid)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Both keys must match. With no matching row the update writes nothing and no row is
        // added.
        String where = DATES+" = ? and "+LINKIID + " = ?";
        String[] whereValue = {dates, linkiid };
        ContentValues cv = new ContentValues();
        cv.put(LINKIID, linkiid);// 添加linkiid
        cv.put(VALUES, value);// 添加
        cv.put(DATES, dates);// 添加
         db.update(TABLE_NAME, cv, where, whereValue);
    }
    public void clearData()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(TABLE_NAME, null,null);
    }

    public boolean selectByDates(String dates,String linkiid)
    {
        boolean exists = false;
        // A null or empty date skips the query and reports false.
        if (dates != null && !dates.equals(""))
        {
            SQLiteDatabase db = this.getReadableDatabase();
            String where = DATES+" = ? and "+LINKIID + " = ?";
            String[] whereValue = {dates, linkiid };
            Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, null);
            if (cursor.getCount() > 0)
            {
                exists = true;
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

    public List<Calorie> select(String linkiid)
    {
        List<Calorie> clist = new ArrayList<Calorie>();
        SQLiteDatabase db = this.getReadableDatabase();
        String where = LINKIID + " = ?";
        String[] whereValue = { linkiid };

        Cursor cursor = db.query(TABLE_NAME, null, where, whereValue, null, null, null);
        while (cursor.moveToNext())
        {
            Calorie calorie = new Calorie();
            // Only dates and values are copied, so the id and linkiid stay unset on each Calorie.
            // With no matching rows the list is empty, not null.
            calorie.setDates(cursor.getString(cursor.getColumnIndex(DATES)));
            calorie.setValues(cursor.getString(cursor.getColumnIndex(VALUES)));
            clist.add(calorie);
        }
        cursor.close();
        return clist;
    }



}
