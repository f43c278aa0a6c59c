/*
 * Persists connection statistics for hostname and IP pairs in SQLite through DnsDbHelper, building
 * SQL from the DnsDbSchema column constants. Each write opens the writable database and runs one
 * statement inside a transaction. The transaction is marked successful only after the statement
 * returns, so endTransaction rolls back a failed statement. Reads map cursor columns by position
 * into ConnectInfo or AddressRecord objects. Every method logs errors instead of throwing them to
 * the caller, and time fields stored as text are parsed back to long values on read.
 */
package com.lanrato.riversdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.dns.model.AddressRecord;
import com.lanrato.riversdk.core.net.dns.model.ConnectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing DnsDbSchema brings the table and column constants into scope without qualification.
 */
class DnsDaoImpl implements DnsDao, DnsDbSchema {

    private static final String TAG = "DNSDaoImpl";

    private final DnsDbHelper dbHelper;

    public DnsDaoImpl(Context context) {
        // The application context is kept so the helper never holds a shorter-lived context such
        // as an activity.
        this.dbHelper = new DnsDbHelper(context.getApplicationContext());
    }

    @Override
    public void insertAddressRecord(AddressRecord addressRecord) {
        // A null record returns without logging.
        if (addressRecord == null) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            String sql = "insert into " + TABLE_ADDRESS_DATA + " (" +
                    COL_HOSTNAME + ", " + COL_IP + ", " + COL_NET_SP + ", " + COL_TTL + ", " +
                    COL_EXPIRED_TIME + ", " + COL_TIMESTAMP + ") values (?, ?, ?, ?, ?, ?)";
            // Bind values must stay in the same order as the column list above; ID is left out so
            // SQLite assigns it.
            Object[] bindArgs = {addressRecord.getHostname(),
                    addressRecord.getIp(), addressRecord.getNetSp(), addressRecord.getTtl(),
                    addressRecord.getExpiredTime(), addressRecord.getTimestamp()};
            db.execSQL(sql, bindArgs);
            // The flag is set only after execSQL returns; if execSQL throws, endTransaction in
            // finally rolls the insert back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "addAddressData error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public ConnectInfo queryConnectInfo(String hostname, String ip, String date) {
        Cursor cursor = null;
        ConnectInfo connectInfo = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = "select " + COL_ID + ", " + COL_HOSTNAME + ", " + COL_IP + ", " + COL_NET_SP
                    + ", " + COL_RTT + ", " + COL_SUCC_COUNT + ", " + COL_ERROR_COUNT + ", "
                    + COL_LAST_SUCC_TIME + ", " + COL_LAST_FAIL_TIME + ", " + COL_TIMESTAMP + ", "
                    + COL_DATE
                    + " from " + TABLE_IP_CONNECT_INFO + " where " + COL_HOSTNAME + " = ? and " + COL_IP
                    + " = ? AND " + COL_DATE +" = ?";
            cursor = db.rawQuery(sql, new String[]{hostname, ip, date});
            if (cursor.moveToNext()) {
                connectInfo = new ConnectInfo();
                // Index 0 is ID, which is selected but not copied; indexes 1 to 10 follow the
                // select list, so reordering that list requires updating these indexes.
                connectInfo.setHostname(cursor.getString(1));
                connectInfo.setIp(cursor.getString(2));
                connectInfo.setNetSp(cursor.getString(3));
                connectInfo.setRtt(cursor.getInt(4));
                connectInfo.setSuccCount(cursor.getInt(5));
                connectInfo.setErrorCount(cursor.getInt(6));
                // The time columns hold text, so they are parsed back to long; a null or
                // non-numeric value throws NumberFormatException, which the catch below logs.
                connectInfo.setLastSuccTime(Long.parseLong(cursor.getString(7)));
                connectInfo.setLastFailTime(Long.parseLong(cursor.getString(8)));
                connectInfo.setTimestamp(Long.parseLong(cursor.getString(9)));
                connectInfo.setDate(cursor.getString(10));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getConnectInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including when rawQuery succeeded but mapping
            // failed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return connectInfo;
    }

    @Override
    public List<AddressRecord> queryAllAddressRecords() {
        List<AddressRecord> result = new ArrayList<AddressRecord>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = "select " + COL_ID + ", " + COL_HOSTNAME + ", " + COL_IP + ", " + COL_NET_SP + ", " + COL_TTL + ", " + COL_EXPIRED_TIME + ", " + COL_TIMESTAMP + " from " + TABLE_ADDRESS_DATA;
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                AddressRecord addressRecord = new AddressRecord();
                addressRecord.setHostname(cursor.getString(1));
                addressRecord.setIp(cursor.getString(2));
                addressRecord.setNetSp(cursor.getString(3));
                addressRecord.setTtl(cursor.getInt(4));
                addressRecord.setExpiredTime(Long.parseLong(cursor.getString(5)));
                addressRecord.setTimestamp(Long.parseLong(cursor.getString(6)));
                result.add(addressRecord);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllAddressDatas error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void updateAddressRecord( AddressRecord addressRecord) {

        // addressRecord must be non-null, since its getters run before the database is opened.
        Object[] args = {
                addressRecord.getNetSp(),
                addressRecord.getTimestamp(),
                addressRecord.getExpiredTime(),
                addressRecord.getHostname(),
                addressRecord.getIp()};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            db.execSQL(
                    "update " + TABLE_ADDRESS_DATA + " set COL_NET_SP "
                            + " = ? ,COL_EXPIRED_TIME "
                            + " = ? ,COL_TIMESTAMP "
                            + " = ? "
                            + "where COL_HOSTNAME =? and COL_IP =?",
                    args
            );
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateIPAddressData error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void updateConnectInfo( ConnectInfo ipConnectInfo) {
        // ipConnectInfo must be non-null because these getters run first; the first six values
        // fill the set clause and the last three the where clause in the order hostname, date, IP.
        Object[] args = {

                ipConnectInfo.getNetSp(),
                ipConnectInfo.getSuccCount(),
                ipConnectInfo.getErrorCount(),
                ipConnectInfo.getLastSuccTime(),
                ipConnectInfo.getLastFailTime(),
                ipConnectInfo.getTimestamp(),
                ipConnectInfo.getHostname(),
                ipConnectInfo.getDate(),
                ipConnectInfo.getIp()};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            db.execSQL(
                    "update " + TABLE_IP_CONNECT_INFO + " set " + COL_NET_SP + "=? ,"
                            + COL_SUCC_COUNT + "=? ,"
                            + COL_ERROR_COUNT + "=? ,"
                            + COL_LAST_SUCC_TIME + "=? ,"
                            + COL_LAST_FAIL_TIME + "=? ,"
                            + COL_TIMESTAMP + "=? "
                            + "where " + COL_HOSTNAME + "=? and " + COL_DATE + "=? and " + COL_IP + "=?",
                    args
            );
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateIPConnectInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void insertConnectInfo(ConnectInfo connectInfo) {
        // Null input is ignored here, unlike in updateConnectInfo.
        if (connectInfo == null) {
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            String sql = "insert into " + TABLE_IP_CONNECT_INFO + " (" +
                    COL_HOSTNAME + ", " + COL_IP + ", " + COL_NET_SP + ", " + COL_RTT + ", " +
                    COL_SUCC_COUNT + ", " + COL_ERROR_COUNT + ", " + COL_LAST_SUCC_TIME +
                    ", " + COL_LAST_FAIL_TIME + ", " + COL_TIMESTAMP + ", " + COL_DATE
                    + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // The ten bind values line up one to one with the ten listed columns; the long time
            // values go into VARCHAR columns, which have text affinity, so they are stored as text
            // and parsed back on read.
            Object[] bindArgs = {connectInfo.getHostname(),
                    connectInfo.getIp(), connectInfo.getNetSp(), connectInfo.getRtt(),
                    connectInfo.getSuccCount(), connectInfo.getErrorCount(), connectInfo.getLastSuccTime(), connectInfo.getLastFailTime(),
                    connectInfo.getTimestamp(), connectInfo.getDate()};
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "addConnectInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<ConnectInfo> queryConnectInfos(String startDate) {
        List<ConnectInfo> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = "select " + COL_ID + ", " + COL_HOSTNAME + ", " + COL_IP + ", " + COL_NET_SP
                    + ", " + COL_RTT + ", " + COL_SUCC_COUNT + ", " + COL_ERROR_COUNT + ", "
                    + COL_LAST_SUCC_TIME + ", " + COL_LAST_FAIL_TIME + ", " + COL_TIMESTAMP + ", "
                    + COL_DATE
                    + " from " + TABLE_IP_CONNECT_INFO;

            String[] selectionArgs = null;
            if (StringUtils.isNotEmpty(startDate)) {
                // DATE is compared as text, so the filter is lexicographic and follows date order
                // only when the stored format sorts that way.
                sql += " where " + COL_DATE +" >= ?";
                selectionArgs = new String[]{startDate};
            }
            cursor = db.rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                ConnectInfo connectInfo = new ConnectInfo();
                connectInfo.setHostname(cursor.getString(1));
                connectInfo.setIp(cursor.getString(2));
                connectInfo.setNetSp(cursor.getString(3));
                connectInfo.setRtt(cursor.getInt(4));
                connectInfo.setSuccCount(cursor.getInt(5));
                connectInfo.setErrorCount(cursor.getInt(6));
                connectInfo.setLastSuccTime(Long.parseLong(cursor.getString(7)));
                connectInfo.setLastFailTime(Long.parseLong(cursor.getString(8)));
                connectInfo.setTimestamp(Long.parseLong(cursor.getString(9)));
                connectInfo.setDate(cursor.getString(10));
                result.add(connectInfo);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllConnectInfos error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void deleteAllConnectInfos() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            db.execSQL("delete from " + TABLE_IP_CONNECT_INFO);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "deleteTable error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    @Override
    public void deleteConnectInfosBefore(String date) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            String where = COL_DATE + " < ? ";
            String[] whereArgs = {date};
            db.delete(TABLE_IP_CONNECT_INFO, where, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "deleteConnectInfos error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
