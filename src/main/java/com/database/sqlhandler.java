/*
 * Wraps one writable database opened at construction. Both methods reopen it if it has been
 * closed, and both print exceptions rather than throw them. selectQuery therefore returns null
 * after a failure, and callers must handle a null cursor.
 */
package com.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class sqlhandler {

    /**
     * Raising this number makes the helper's onUpgrade run on next open, which wipes both tables.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "OperatorDb";

    sqlDbHelper dbHelper;
    Context context;
    SQLiteDatabase sqlDatabase;

    public sqlhandler(Context contexts) {
        dbHelper = new sqlDbHelper(contexts, DATABASE_NAME, null, DATABASE_VERSION);
        sqlDatabase = dbHelper.getWritableDatabase();
    }

    /**
     * Used for schema-free statements such as DELETE and INSERT. A failing statement is only
     * printed, so callers cannot tell it failed.
     */
    public void executeQuery(String query) {
        try {
            if (sqlDatabase.isOpen()) {
                sqlDatabase.execSQL(query);
            } else {
                sqlDatabase = dbHelper.getWritableDatabase();
                sqlDatabase.execSQL(query);
            }
        } catch (Exception e) {
            System.out.println("DATABASE ERROR " + e);
        }
    }

    /**
     * Returns an open cursor that the caller must close, or null if the query threw.
     */
    public Cursor selectQuery(String query) {
        Cursor cursor = null;
        try {
            if (sqlDatabase.isOpen()) {
                cursor = sqlDatabase.rawQuery(query, null);
            } else {
                sqlDatabase = dbHelper.getWritableDatabase();
                cursor = sqlDatabase.rawQuery(query, null);
            }
        } catch (Exception e) {
            System.out.println("DATABASE ERROR " + e);
        }
        return cursor;
    }
}
