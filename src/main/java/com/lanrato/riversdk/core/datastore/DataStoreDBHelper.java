/*
 * One SQLite table of failed reports is created in onCreate; onUpgrade drops and recreates it, so
 * any version bump discards every stored row. New rows start with CONSUME_STATUS 0.
 */
package com.lanrato.riversdk.core.datastore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 离线日志数据库：保存上报失败（离线时）的启动、登录、选角、选服日志，待有网时再上传
 */
public class DataStoreDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "river_datastore.db";
    /**
     * Raising this makes onUpgrade run on the next open, deleting the rows still waiting.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_REPORT_FAILED_DATA = "report_failed_data";

    /**
     * The same event type at the same timestamp is one event: inserting it again is ignored.
     */
    private static final String CREATE_TABLE_REPORT_FAILED_DATA = "create table if not exists "
            + TABLE_REPORT_FAILED_DATA + " ("
            + "ID integer primary key autoincrement, "
            + "EVENT_TYPE text, "
            + "TIMESTAMP text, "
            + "UID text, "
            + "SERVER_ID text, "
            + "ROLE_ID text, "
            + "DATA text, "
            + "CONSUME_STATUS integer default 0, "
            + "unique (EVENT_TYPE, TIMESTAMP))";

    public DataStoreDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Also called from onUpgrade after the drop; "if not exists" keeps a repeated run from
        // failing.
        sqLiteDatabase.execSQL(CREATE_TABLE_REPORT_FAILED_DATA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("drop table if exists " + TABLE_REPORT_FAILED_DATA);
        onCreate(sqLiteDatabase);
    }
}
