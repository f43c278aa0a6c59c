package com.lanrato.riversdk.core.log.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * The log files queued for upload, kept across launches.
 */
public class UploadDatabase {

    private static final String TAG = "UploadDatabase";

    private static final String DB_NAME = "river_log_upload.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE = "upload_info";
    private static final String COLUMN_UPLOAD_ID = "UPLOAD_ID";
    private static final String COLUMN_FILE_PATH = "FILE_PATH";
    private static final String COLUMN_UPLOAD_TYPE = "UPLOAD_TYPE";
    private static final String COLUMN_WIFI_ONLY = "WIFI_ONLY";
    private static final String COLUMN_COMPLETED = "COMPLETED";

    private static volatile UploadDatabase instance;

    private DBHelper dbHelper;

    private UploadDatabase() {
    }

    public static UploadDatabase getInstance() {
        if (instance == null) {
            synchronized (UploadDatabase.class) {
                if (instance == null) {
                    instance = new UploadDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Opened on first use, once the application context is known.
     */
    private synchronized DBHelper getHelper() {
        if (dbHelper == null) {
            Context context = RiverSDKApplicationProxy.getContext();
            if (context != null) {
                dbHelper = new DBHelper(context.getApplicationContext());
            }
        }
        return dbHelper;
    }

    /**
     * Every queued file in the order they were queued. Empty, never null.
     */
    public List<UploadInfo> queryAll() {
        List<UploadInfo> uploadInfos = new ArrayList<>();
        DBHelper helper = getHelper();
        if (helper == null) {
            return uploadInfos;
        }
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(TABLE,
                    new String[]{COLUMN_UPLOAD_ID, COLUMN_FILE_PATH, COLUMN_UPLOAD_TYPE, COLUMN_WIFI_ONLY, COLUMN_COMPLETED},
                    null, null, null, null, "rowid ASC");
            while (cursor.moveToNext()) {
                uploadInfos.add(new UploadInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getInt(3) == 1, cursor.getInt(4) == 1));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "queryAll error:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uploadInfos;
    }

    /**
     * Queues a file for upload after those already queued.
     */
    public void insert(UploadInfo uploadInfo) {
        DBHelper helper = getHelper();
        if (helper == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_UPLOAD_ID, uploadInfo.getUploadId());
            values.put(COLUMN_FILE_PATH, uploadInfo.getFilePath());
            values.put(COLUMN_UPLOAD_TYPE, uploadInfo.getUploadType());
            values.put(COLUMN_WIFI_ONLY, uploadInfo.isWifiOnly() ? 1 : 0);
            values.put(COLUMN_COMPLETED, uploadInfo.isCompleted() ? 1 : 0);
            helper.getWritableDatabase().insert(TABLE, null, values);
        } catch (Exception e) {
            LogHelper.e(TAG, "insert error:" + e.toString());
        }
    }

    /**
     * Marks the queued file with this upload id as sent.
     */
    public void markCompleted(String uploadId) {
        DBHelper helper = getHelper();
        if (helper == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_COMPLETED, 1);
            helper.getWritableDatabase().update(TABLE, values, COLUMN_UPLOAD_ID + " = ?", new String[]{uploadId});
        } catch (Exception e) {
            LogHelper.e(TAG, "markCompleted error:" + e.toString());
        }
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                    + COLUMN_UPLOAD_ID + " TEXT PRIMARY KEY, "
                    + COLUMN_FILE_PATH + " TEXT, "
                    + COLUMN_UPLOAD_TYPE + " INTEGER, "
                    + COLUMN_WIFI_ONLY + " INTEGER, "
                    + COLUMN_COMPLETED + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
