package com.lanrato.riversdk.core.net.chunks.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.download.DownloadChunkInfo;
import com.lanrato.riversdk.download.DownloadTaskRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * What a chunked download has done so far, kept across launches: one record per url (file, size,
 * bytes done) and one row per chunk (range, bytes done, finished), so an interrupted download
 * goes on from where each chunk stopped.
 */
public class DownloadDatabase {

    private static final String TAG = "DownloadDatabase";

    private static final String DB_NAME = "river_chunk_download.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_TASK = "download_task";
    private static final String TABLE_CHUNK = "download_chunk";

    private static final String COLUMN_URL = "URL";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_FILE_PATH = "FILE_PATH";
    private static final String COLUMN_COMPLETED_SIZE = "COMPLETED_SIZE";
    private static final String COLUMN_FILE_SIZE = "FILE_SIZE";
    private static final String COLUMN_STATUS = "STATUS";

    private static final String COLUMN_CHUNK_INDEX = "CHUNK_INDEX";
    private static final String COLUMN_START = "START_POS";
    private static final String COLUMN_END = "END_POS";
    private static final String COLUMN_PROGRESS = "PROGRESS";
    private static final String COLUMN_FINISHED = "FINISHED";

    /**
     * Volatile for the double-checked creation in getInstance.
     */
    private static volatile DownloadDatabase instance;

    /**
     * Created lazily inside the synchronized getDatabase, so only one helper is ever built.
     */
    private DBHelper dbHelper;

    private DownloadDatabase() {
    }

    public static DownloadDatabase getInstance() {
        if (instance == null) {
            synchronized (DownloadDatabase.class) {
                if (instance == null) {
                    instance = new DownloadDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Opened on first use, once the application context is known; null before that.
     */
    private synchronized SQLiteDatabase getDatabase() {
        if (dbHelper == null) {
            Context context = RiverSDKApplicationProxy.getContext();
            // dbHelper stays null here, so the next call tries again. Until then every method
            // returns early: null, an empty list, or true from needsRedivide.
            if (context == null) {
                return null;
            }
            dbHelper = new DBHelper(context.getApplicationContext());
        }
        return dbHelper.getWritableDatabase();
    }

    /**
     * Null when the database is not open yet, when url is null, when no row exists, or when the
     * query fails.
     */
    public synchronized DownloadTaskRecord getTaskRecord(String url) {
        SQLiteDatabase db = getDatabase();
        if (db == null || url == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_TASK,
                    new String[]{COLUMN_NAME, COLUMN_FILE_PATH, COLUMN_URL, COLUMN_COMPLETED_SIZE, COLUMN_FILE_SIZE, COLUMN_STATUS},
                    COLUMN_URL + "=?", new String[]{url}, null, null, null);
            if (cursor.moveToFirst()) {
                // Indexes follow the column order of the projection above. Reordering either one
                // changes which value lands in which field.
                return new DownloadTaskRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), cursor.getLong(4), cursor.getInt(5));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getTaskRecord error:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public synchronized void insertTaskRecord(DownloadTaskRecord record) {
        SQLiteDatabase db = getDatabase();
        if (db == null || record == null || record.getUrl() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, record.getUrl());
        values.put(COLUMN_NAME, record.getName());
        values.put(COLUMN_FILE_PATH, record.getFilePath());
        values.put(COLUMN_COMPLETED_SIZE, record.getCompletedSize());
        values.put(COLUMN_FILE_SIZE, record.getFileSize());
        values.put(COLUMN_STATUS, record.getStatus());
        try {
            // URL is the primary key. Inserting a known url replaces the whole record, including
            // its completed size.
            db.insertWithOnConflict(TABLE_TASK, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            LogHelper.e(TAG, "insertTaskRecord error:" + e);
        }
    }

    /**
     * Adds length to the bytes done of the url's download and sets its status.
     */
    public synchronized void updateTaskProgress(String url, long length, int status) {
        // Adds rather than sets. With 4096 bytes done, length 1024 gives 5120. Without a row for
        // the url nothing changes.
        SQLiteDatabase db = getDatabase();
        if (db == null || url == null) {
            return;
        }
        try {
            // The sum is computed in SQL from the stored value, so the caller never reads it
            // first.
            db.execSQL("UPDATE " + TABLE_TASK + " SET " + COLUMN_COMPLETED_SIZE + "=" + COLUMN_COMPLETED_SIZE + "+?, "
                            + COLUMN_STATUS + "=? WHERE " + COLUMN_URL + "=?",
                    new Object[]{length, status, url});
        } catch (Exception e) {
            LogHelper.e(TAG, "updateTaskProgress error:" + e);
        }
    }

    /**
     * Forgets the url's download entirely: its record and all its chunks.
     */
    public synchronized void removeRecord(String url) {
        SQLiteDatabase db = getDatabase();
        if (db == null || url == null) {
            return;
        }
        try {
            // Chunks go first, outside a transaction. If the record delete then fails, the record
            // remains with no chunks, and needsRedivide reports true for it.
            db.delete(TABLE_CHUNK, COLUMN_URL + "=?", new String[]{url});
            db.delete(TABLE_TASK, COLUMN_URL + "=?", new String[]{url});
        } catch (Exception e) {
            LogHelper.e(TAG, "removeRecord error:" + e);
        }
    }

    /**
     * Drops the url's chunks but keeps its record, so the download is divided anew into the same
     * file.
     */
    public synchronized void deleteTask(String url) {
        SQLiteDatabase db = getDatabase();
        if (db == null || url == null) {
            return;
        }
        try {
            // The record keeps its file path, name and completed size as they were.
            db.delete(TABLE_CHUNK, COLUMN_URL + "=?", new String[]{url});
        } catch (Exception e) {
            LogHelper.e(TAG, "deleteTask error:" + e);
        }
    }

    /**
     * True when the url has no record or no chunk saved, so its chunks must be laid out first.
     */
    public synchronized boolean needsRedivide(String url) {
        // True also when the database is not open or the count query fails. A caller then lays the
        // chunks out anew instead of resuming.
        SQLiteDatabase db = getDatabase();
        if (db == null || url == null) {
            return true;
        }
        // Calls another synchronized method while holding the lock, which is allowed because Java
        // monitors are reentrant.
        if (getTaskRecord(url) == null) {
            return true;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_CHUNK + " WHERE " + COLUMN_URL + "=?",
                    new String[]{url});
            // Counts finished chunks too. A download whose chunks are all finished needs no
            // redivide, yet getChunks returns an empty list for it.
            return !cursor.moveToFirst() || cursor.getLong(0) == 0;
        } catch (Exception e) {
            LogHelper.e(TAG, "needsRedivide error:" + e);
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The url's chunks that are not finished yet, in chunk order.
     */
    public synchronized List<DownloadChunkInfo> getChunks(String url) {
        // Never null. The list is empty when nothing is left, when the database is not open, or
        // when the query fails.
        List<DownloadChunkInfo> chunks = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        if (db == null || url == null) {
            return chunks;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_CHUNK,
                    new String[]{COLUMN_CHUNK_INDEX, COLUMN_URL, COLUMN_START, COLUMN_END, COLUMN_PROGRESS},
                    COLUMN_URL + "=? AND " + COLUMN_FINISHED + "=0", new String[]{url}, null, null,
                    COLUMN_CHUNK_INDEX + " ASC");
            while (cursor.moveToNext()) {
                chunks.add(new DownloadChunkInfo(cursor.getInt(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getLong(3), cursor.getLong(4)));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getChunks error:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chunks;
    }

    public synchronized void insertChunk(DownloadChunkInfo chunkInfo) {
        SQLiteDatabase db = getDatabase();
        if (db == null || chunkInfo == null) {
            return;
        }
        try {
            // The key is (URL, CHUNK_INDEX). Inserting an index again replaces that row, and
            // toValues sets FINISHED back to 0.
            db.insertWithOnConflict(TABLE_CHUNK, null, toValues(chunkInfo), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            LogHelper.e(TAG, "insertChunk error:" + e);
        }
    }

    public synchronized void insertChunks(List<DownloadChunkInfo> chunkInfos) {
        SQLiteDatabase db = getDatabase();
        // A null list is ignored. An empty list commits an empty transaction.
        if (db == null || chunkInfos == null) {
            return;
        }
        // All rows go in or none. An exception skips setTransactionSuccessful, so endTransaction
        // rolls back every row already inserted.
        db.beginTransaction();
        try {
            for (DownloadChunkInfo chunkInfo : chunkInfos) {
                db.insertWithOnConflict(TABLE_CHUNK, null, toValues(chunkInfo), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "insertChunks error:" + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets the bytes done of one chunk.
     */
    public synchronized void updateChunkProgress(String url, int index, long progress) {
        SQLiteDatabase db = getDatabase();
        if (db == null || url == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // Overwrites the chunk's bytes done, unlike updateTaskProgress, which adds to the record's
        // total.
        values.put(COLUMN_PROGRESS, progress);
        try {
            // No change when the url has no chunk with this index.
            db.update(TABLE_CHUNK, values, COLUMN_URL + "=? AND " + COLUMN_CHUNK_INDEX + "=?",
                    new String[]{url, String.valueOf(index)});
        } catch (Exception e) {
            LogHelper.e(TAG, "updateChunkProgress error:" + e);
        }
    }

    public synchronized void finishChunk(String url, int index) {
        SQLiteDatabase db = getDatabase();
        if (db == null || url == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // A finished chunk drops out of getChunks but still counts in needsRedivide.
        values.put(COLUMN_FINISHED, 1);
        try {
            db.update(TABLE_CHUNK, values, COLUMN_URL + "=? AND " + COLUMN_CHUNK_INDEX + "=?",
                    new String[]{url, String.valueOf(index)});
        } catch (Exception e) {
            LogHelper.e(TAG, "finishChunk error:" + e);
        }
    }

    private static ContentValues toValues(DownloadChunkInfo chunkInfo) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, chunkInfo.getUrl());
        values.put(COLUMN_CHUNK_INDEX, chunkInfo.getIndex());
        values.put(COLUMN_START, chunkInfo.getStart());
        values.put(COLUMN_END, chunkInfo.getEnd());
        values.put(COLUMN_PROGRESS, chunkInfo.getProgress());
        // Every inserted chunk starts unfinished, whatever the caller's object held.
        values.put(COLUMN_FINISHED, 0);
        return values;
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TASK + " ("
                    + COLUMN_URL + " TEXT PRIMARY KEY, "
                    + COLUMN_NAME + " TEXT, "
                    + COLUMN_FILE_PATH + " TEXT, "
                    + COLUMN_COMPLETED_SIZE + " INTEGER, "
                    + COLUMN_FILE_SIZE + " INTEGER, "
                    + COLUMN_STATUS + " INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHUNK + " ("
                    + COLUMN_URL + " TEXT, "
                    + COLUMN_CHUNK_INDEX + " INTEGER, "
                    + COLUMN_START + " INTEGER, "
                    + COLUMN_END + " INTEGER, "
                    + COLUMN_PROGRESS + " INTEGER, "
                    + COLUMN_FINISHED + " INTEGER, "
                    + "PRIMARY KEY (" + COLUMN_URL + ", " + COLUMN_CHUNK_INDEX + "))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
