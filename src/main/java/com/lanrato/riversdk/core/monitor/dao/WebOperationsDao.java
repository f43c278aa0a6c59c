package com.lanrato.riversdk.core.monitor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the operations done on web pages until they are reported. Until init is called, reads
 * give nothing and writes are dropped.
 */
public class WebOperationsDao {

    private static final String TAG = "WebOperationsDao";

    private static final String DB_NAME = "river_web_operations.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE = "web_operations";
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_TYPE = "TYPE";
    private static final String COLUMN_OPERATION = "OPERATION";
    private static final String COLUMN_EXTENT_PARAM = "EXTENT_PARAM";
    private static final String COLUMN_TIME = "TIME";

    private static volatile WebOperationsDao instance;

    private volatile DBHelper dbHelper;

    private WebOperationsDao() {
    }

    public static WebOperationsDao getInstance() {
        if (instance == null) {
            synchronized (WebOperationsDao.class) {
                if (instance == null) {
                    instance = new WebOperationsDao();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (dbHelper == null && context != null) {
            dbHelper = new DBHelper(context.getApplicationContext());
        }
    }

    public void insert(WebOperationNode node) {
        DBHelper helper = dbHelper;
        if (helper == null || node == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_TYPE, node.getType());
            values.put(COLUMN_OPERATION, node.getOperation());
            values.put(COLUMN_EXTENT_PARAM, node.getExtentParam());
            values.put(COLUMN_TIME, node.getTime());
            helper.getWritableDatabase().insert(TABLE, null, values);
        } catch (Exception e) {
            LogHelper.e(TAG, "insert error:" + e.toString());
        }
    }

    /**
     * The operations stored before this time, oldest first. Empty, never null.
     */
    public List<WebOperationNode> queryListBefore(long time) {
        List<WebOperationNode> nodes = new ArrayList<>();
        DBHelper helper = dbHelper;
        if (helper == null) {
            return nodes;
        }
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(TABLE,
                    new String[]{COLUMN_TYPE, COLUMN_OPERATION, COLUMN_EXTENT_PARAM, COLUMN_TIME},
                    COLUMN_TIME + " < ?", new String[]{String.valueOf(time)},
                    null, null, COLUMN_TIME + " ASC, " + COLUMN_ID + " ASC");
            while (cursor.moveToNext()) {
                nodes.add(new WebOperationNode(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getLong(3)));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "queryListBefore error:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return nodes;
    }

    public void deleteBefore(long time) {
        DBHelper helper = dbHelper;
        if (helper == null) {
            return;
        }
        try {
            helper.getWritableDatabase().delete(TABLE, COLUMN_TIME + " < ?", new String[]{String.valueOf(time)});
        } catch (Exception e) {
            LogHelper.e(TAG, "deleteBefore error:" + e.toString());
        }
    }

    /**
     * Deletes every stored operation of this page type.
     */
    public void deleteBy(String type) {
        DBHelper helper = dbHelper;
        if (helper == null || type == null) {
            return;
        }
        try {
            helper.getWritableDatabase().delete(TABLE, COLUMN_TYPE + " = ?", new String[]{type});
        } catch (Exception e) {
            LogHelper.e(TAG, "deleteBy error:" + e.toString());
        }
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_TYPE + " TEXT, "
                    + COLUMN_OPERATION + " TEXT, "
                    + COLUMN_EXTENT_PARAM + " TEXT, "
                    + COLUMN_TIME + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
