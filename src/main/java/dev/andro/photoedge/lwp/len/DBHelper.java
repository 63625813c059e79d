/*
 * Stores per-app notification lighting settings in one SQLite table: each row holds an app package
 * name, a single color, a multi color, a tone and an on/off string, all as text. Callers add rows
 * with addDataItem, rewrite a package's rows with UpdateDATAItem and test for a row with
 * CheckExist. Three query methods read rows back as CustomListClass objects. EdgeLightingService
 * reads only the rows whose on/off column holds 'on'.
 */
package dev.andro.photoedge.lwp.len;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    private static final String Database_name = "EdgeLighting.db";
    private static final String Table_name = "Notification";
    /**
     * Scratch slot shared by the query methods: each row gets a new CustomListClass assigned here
     * before it is added to the list, so after a query it points at the last row read.
     */
    CustomListClass CustomListClass;
    private SQLiteDatabase db;

    public DBHelper(Context context) {
        // Version 2 is passed to SQLiteOpenHelper. A fresh install runs onCreate, and opening a
        // database stored at a lower version runs onUpgrade. The null factory gives default
        // cursors.
        super(context, Database_name, null, 2);
    }


    String KEY_ROW_ID = "ID";
    String KEY_PACKAGE = "pkg";
    String KEY_SINGLE_COLORCODE = "single_color";
    String KEY_MULTI_COLOR = "Multi_color";
    String KEY_Tone = "Tone";
    String KEY_OnOff = "OnOff";


    /**
     * Every column except the autoincrement ID is TEXT, so colors, tone and the on/off flag come
     * back as strings exactly as they were stored.
     */
    String CREATE_TABLE = "create table " + Table_name + " ("
            + KEY_ROW_ID + " integer primary key autoincrement, "
            + KEY_PACKAGE + " TEXT, "
            + KEY_SINGLE_COLORCODE + " TEXT, "
            + KEY_MULTI_COLOR + " TEXT, "
            + KEY_Tone + " TEXT, "
            + KEY_OnOff + " TEXT"
            + ");";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // An upgrade throws away every stored row: the table is dropped and rebuilt empty,
        // whatever the old and new version numbers are.
        db.execSQL("DROP TABLE IF EXISTS " + Table_name);
        onCreate(db);
    }


    /**
     * Inserts a new row even when the package already has one, so callers that want one row per
     * package check with CheckExist first. SQLiteDatabase.insert returns the new row ID, or -1 on
     * failure, and the result is narrowed to int here.
     */
    public int addDataItem(String PackageName, String SingleColor, String MultiColor,
                           String Tone, String OnOff) {


        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PACKAGE, PackageName);
        values.put(KEY_SINGLE_COLORCODE, SingleColor);
        values.put(KEY_MULTI_COLOR, MultiColor);
        values.put(KEY_Tone, Tone);
        values.put(KEY_OnOff, OnOff);
        return (int) db.insert(Table_name, null, values);
    }

    public void UpdateDATAItem(String PackageName, String SingleColor, String MultiColor,
                               String Tone, String OnOff) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_PACKAGE, PackageName);
        contentValues.put(KEY_SINGLE_COLORCODE, SingleColor);
        contentValues.put(KEY_MULTI_COLOR, MultiColor);
        contentValues.put(KEY_Tone, Tone);
        contentValues.put(KEY_OnOff, OnOff);
        // Every row whose pkg equals PackageName is overwritten with the given values, pkg
        // included. When no row matches, nothing is written and no row is added.
        db.update(Table_name, contentValues, KEY_PACKAGE + "=?", new String[]{String.valueOf(PackageName)});
    }


    /* ************** get all enabled entries for a package ************* */

    public List getEnabledAppData(String PackageName) {
        List list = new ArrayList();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor;

        // Matches only the literal string 'on' in OnOff, so rows holding any other value, such as
        // null or 'On', are left out. The package is bound as a parameter.
        cursor = db.rawQuery("SELECT * FROM " + Table_name + " WHERE " + KEY_PACKAGE + "=? AND " + KEY_OnOff + "= 'on'",
                new String[]{String.valueOf(PackageName)});
        if (cursor != null) {
            // With zero rows the loop is skipped, a log line is written and an empty list is
            // returned. The cursor is closed on both paths.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // A new object per row is needed because the list holds references;
                        // reusing one object would make every element equal the last row.
                        CustomListClass = new CustomListClass();
                        // The integer primary key is stored as a string, so row 7 becomes "7".
                        CustomListClass.row_id = String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_ROW_ID)));
                        CustomListClass.pkg = cursor.getString(cursor.getColumnIndex(KEY_PACKAGE));
                        CustomListClass.single_color = cursor.getString(cursor.getColumnIndex(KEY_SINGLE_COLORCODE));
                        CustomListClass.Multi_color = cursor.getString(cursor.getColumnIndex(KEY_MULTI_COLOR));
                        CustomListClass.Tone = cursor.getString(cursor.getColumnIndex(KEY_Tone));
                        CustomListClass.OnOff = cursor.getString(cursor.getColumnIndex(KEY_OnOff));
                        list.add(CustomListClass);

                    } while (cursor.moveToNext());
                }
            } else {
                Log.e("Cursor ::", "Cursor null...");
            }
            cursor.close();
        }

        return list;
    }


    public List GetAllPackageOnOff() {

        List list = new ArrayList();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor;

        // Reads every row with no filter, whatever the package or on/off state.
        cursor = db.rawQuery("SELECT * FROM " + Table_name, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        CustomListClass = new CustomListClass();
                        CustomListClass.row_id = String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_ROW_ID)));
                        CustomListClass.pkg = cursor.getString(cursor.getColumnIndex(KEY_PACKAGE));
                        CustomListClass.single_color = cursor.getString(cursor.getColumnIndex(KEY_SINGLE_COLORCODE));
                        CustomListClass.Multi_color = cursor.getString(cursor.getColumnIndex(KEY_MULTI_COLOR));
                        CustomListClass.Tone = cursor.getString(cursor.getColumnIndex(KEY_Tone));
                        CustomListClass.OnOff = cursor.getString(cursor.getColumnIndex(KEY_OnOff));
                        list.add(CustomListClass);

                    } while (cursor.moveToNext());
                }
            } else {
                Log.e("Cursor ::", "Cursor null...");
            }
            cursor.close();
        }

        return list;
    }


    public List GetAppData(String PackageName) {
        List list = new ArrayList();

        /***********  Get all entries for a package ***********/
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor;

        // Unlike getEnabledAppData, this returns the package's rows whatever their OnOff value.
        cursor = db.rawQuery("SELECT * FROM " + Table_name + " WHERE " + KEY_PACKAGE + "=?",
                new String[]{String.valueOf(PackageName)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        CustomListClass = new CustomListClass();
                        CustomListClass.row_id = String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_ROW_ID)));
                        CustomListClass.pkg = cursor.getString(cursor.getColumnIndex(KEY_PACKAGE));
                        CustomListClass.single_color = cursor.getString(cursor.getColumnIndex(KEY_SINGLE_COLORCODE));
                        CustomListClass.Multi_color = cursor.getString(cursor.getColumnIndex(KEY_MULTI_COLOR));
                        CustomListClass.Tone = cursor.getString(cursor.getColumnIndex(KEY_Tone));
                        CustomListClass.OnOff = cursor.getString(cursor.getColumnIndex(KEY_OnOff));
                        list.add(CustomListClass);

                    } while (cursor.moveToNext());
                }
            } else {
                Log.e("Cursor ::", "Cursor null...");
            }
            cursor.close();
        }

        return list;
    }


    public boolean CheckExist(String PackageName, String OnOff) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Both arguments are bound as parameters. String.valueOf turns a null argument into the
        // text "null", so a null argument matches only rows that store that text.
        Cursor cursor = db.rawQuery("SELECT * FROM " + Table_name + " WHERE " + KEY_PACKAGE + "=? AND "
                + KEY_OnOff + "=?", new String[]{String.valueOf(PackageName), String.valueOf(OnOff)});
        // True when at least one row matches both values. The cursor is closed on both paths
        // before returning.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.close();
            return true;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
    }
}
