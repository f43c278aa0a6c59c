/*
 * Opens the DNS database file and creates the connection-statistics table on first use. When
 * DB_VERSION rises above the stored version, it drops that table and recreates it, discarding
 * every stored row.
 */
package com.lanrato.riversdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DnsDbHelper  extends SQLiteOpenHelper implements DnsDbSchema {

    public DnsDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_IP_CONNECT_INFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("drop table if exists " + TABLE_IP_CONNECT_INFO);
        onCreate(sqLiteDatabase);
    }
}
