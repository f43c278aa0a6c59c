/*
 * Reads and writes cached report rows in the table that DataStoreDBHelper names, and uses
 * TIMESTAMP as the key for updates and deletes. Rows go in through insertEntry at CONSUME_STATUS 0
 * and are read back by getDataEntries. After an upload, updateEntryStatus flips them to 1, and
 * deleteEntriesByStatus later removes them. Each method logs the database errors it catches and
 * returns a neutral result instead of throwing: 0, an empty map, or no change.
 */
package com.lanrato.riversdk.core.datastore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class DatastoreDao {
    private static final String TAG = "DatastoreDao";
    /**
     * The helper is static, so the one from the latest constructor call is shared by all
     * instances. It is built from the application context, so no Activity is held.
     */
    private static DataStoreDBHelper dbHelper;

    public DatastoreDao(Context context){
        dbHelper = new DataStoreDBHelper(context.getApplicationContext());
    }

    /**
     * 单条插入
     */
    public void insertEntry(DataEntry dataEntry){
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // The insert runs in its own transaction. endTransaction in finally commits only if
        // setTransactionSuccessful was reached; otherwise it rolls back.
        sqLiteDatabase.beginTransaction();
        try {
            //创建ContentValues对象
            ContentValues values = new ContentValues();
            values.put("EVENT_TYPE", dataEntry.getEventType());
            values.put("TIMESTAMP", dataEntry.getTimestamp());
            values.put("UID", dataEntry.getUserId());
            values.put("SERVER_ID", dataEntry.getServerId());
            values.put("ROLE_ID", dataEntry.getRoleId());
            values.put("DATA", dataEntry.getData());
            // This is 0 unless the caller changed it with setConsumeStatus before inserting.
            values.put("CONSUME_STATUS", dataEntry.getConsumeStatus());
            //通过事务强行插值，若已存在，则不做插入操作，防止数据重复
            sqLiteDatabase.insertWithOnConflict(DataStoreDBHelper.TABLE_REPORT_FAILED_DATA, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            // With CONFLICT_IGNORE, a row that breaks a table constraint is skipped without an
            // exception, so this line is still reached and the transaction commits.
            sqLiteDatabase.setTransactionSuccessful();
        }catch (SQLException e) {
            // Only SQLException is caught here. Other runtime errors still pass through finally
            // and propagate to the caller.
            LogHelper.e(TAG,"insertBizEntry error:" + e.toString());
            e.printStackTrace();
        }finally{
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * 根据消耗状态获取数据总量
     * @param status 0：未被消耗，1：已被消耗
     */
    public long getDataCountByStatus(int status) {
        // This stays 0 if the query fails, so callers see an error the same way as an empty table.
        long totalCount = 0;
        Cursor cursor = null;
        try {
            String sql = "select count(*) from " + DataStoreDBHelper.TABLE_REPORT_FAILED_DATA + " where CONSUME_STATUS = ?";
            //获取可读的数据库对象
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{String.valueOf(status)});
            // count(*) always yields exactly one row, so the result of moveToFirst is not checked.
            cursor.moveToFirst();
            totalCount = cursor.getLong(0);
        } catch (Exception e) {
            LogHelper.e(TAG, "getBizDataCountByStatus error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalCount;
    }

    /**
     * 获取未被消耗的数据列表
     */
    public Map<String, String> getDataEntries(){
        // This map is returned even when the query fails, so this method gives an empty map, never
        // null.
        Map<String, String> bizDataEntries = new HashMap<>();
        Cursor cursor = null;
        try {
            String sql = "select TIMESTAMP,DATA from " + DataStoreDBHelper.TABLE_REPORT_FAILED_DATA
                    + " where CONSUME_STATUS = 0 order by TIMESTAMP";
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
            // Rows that share a TIMESTAMP collapse to the last one read. HashMap iteration also
            // does not keep the ORDER BY order.
            while(cursor.moveToNext()){
                //将timestamp作为主键，获取该条数据的data，对数据赋值
                bizDataEntries.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getBizDataEntries error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bizDataEntries;
    }

    /**
     * 根据主键更新CONSUME_STATUS字段,将其更新为1，表示已被消耗
     */
    public void updateEntryStatus(String uniqueID){
        // This matches by TIMESTAMP, so every row holding that timestamp is marked, whatever its
        // event type. uniqueID is a key taken from getDataEntries.
        String sql = "update "+ DataStoreDBHelper.TABLE_REPORT_FAILED_DATA +" set CONSUME_STATUS  = 1 where TIMESTAMP =?";
        Object[] bindArgs = {uniqueID};
        //获取可写的数据库对象
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        }catch (SQLException e) {
            LogHelper.e(TAG,"updateBizEntryStatus error:" + e.toString());
            e.printStackTrace();
        }finally{
            db.endTransaction();
        }
    }


    /**
     * 根据条件删除数据
     * @param status 按条件删除 0：未被消耗，1：已被消耗
     */
    public void deleteEntriesByStatus(int status) {
        // Deletes rows whose TIMESTAMP occurs among rows with the given status. The ORDER BY
        // inside the subquery does not change which rows match. For example, status 1 removes all
        // rows that updateEntryStatus has marked consumed.
        String sql = "delete from " + DataStoreDBHelper.TABLE_REPORT_FAILED_DATA
                + " where TIMESTAMP in (select TIMESTAMP from " + DataStoreDBHelper.TABLE_REPORT_FAILED_DATA
                + " where CONSUME_STATUS = ? order by TIMESTAMP)";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The int is bound as a query argument rather than spliced into the SQL text.
            Object[] bindArgs = {status};
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        }catch (SQLException e) {
            LogHelper.e(TAG,"delBizData error:" + e.toString());
            e.printStackTrace();
        }finally{
            db.endTransaction();
        }
    }
}
