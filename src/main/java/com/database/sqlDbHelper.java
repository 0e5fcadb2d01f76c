/*
 * Defines the SQLite schema for the operator cache: Operator stores name, code and service type,
 * and autoOperator stores provider and code. onUpgrade drops both tables and recreates them,
 * discarding cached rows. Because Operator is then empty, the loaders fetch it again.
 */
package com.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class sqlDbHelper extends SQLiteOpenHelper {

    private static final String operator_table_script = "create table Operator (operator_name text not null,code text not null,type text not null);";
    private static final String auto_operator_table_script = "create table autoOperator (ServiceProvider text not null,code text not null);";

    public sqlDbHelper(Context context, String name,
                       SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(operator_table_script);
        db.execSQL(auto_operator_table_script);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        db.execSQL("DROP TABLE IF EXISTS Operator");
        db.execSQL("DROP TABLE IF EXISTS autoOperator");
        onCreate(db);
    }
}
