/*
 * Names the database file, version, tables and columns shared by the helper and the DAO, which
 * implement this interface to use the constants directly.
 */
package com.lanrato.riversdk.db;

interface DnsDbSchema {

    String DB_NAME = "RiverSDK_dns.db";

    /**
     * Raising this value makes DnsDbHelper drop and recreate the connection table on the next
     * open.
     */
    int DB_VERSION = 1;

    @Deprecated
    String TABLE_ADDRESS_DATA = "ADDRESS_DATA";
    String COL_EXPIRED_TIME = "EXPIRED_TIME";
    String COL_TIMESTAMP = "TIMESTAMP";
    String COL_TTL = "TTL";
    String COL_NET_SP = "NET_SP";
    String COL_IP = "IP";
    String COL_HOSTNAME = "HOSTNAME";
    String COL_ID = "ID";



    String TABLE_IP_CONNECT_INFO = "IP_CONNECT_INFO";
    /**
     * DATE is kept as text and compared lexicographically by range queries and deletes.
     */
    String COL_DATE = "DATE";
    String COL_RTT = "RTT";
    String COL_SUCC_COUNT = "SUCC_COUNT";
    String COL_ERROR_COUNT = "ERROR_COUNT";
    String COL_LAST_SUCC_TIME = "LAST_SUCC_TIME";
    String COL_LAST_FAIL_TIME = "LAST_FAIL_TIME";

    @Deprecated
    String CREATE_TABLE_ADDRESS_DATA = "CREATE TABLE " + TABLE_ADDRESS_DATA + " ("
            + COL_ID + " INTEGER PRIMARY KEY,"
            + COL_HOSTNAME + " TEXT,"
            + COL_IP + " VARCHAR(256),"
            + COL_NET_SP + " VARCHAR(100),"
            + COL_TTL + " INTEGER,"
            + COL_EXPIRED_TIME + " VARCHAR(50),"
            + COL_TIMESTAMP + " VARCHAR(50)" + ");";

    /**
     * ID is an INTEGER PRIMARY KEY, so SQLite assigns it when inserts omit it; the three time
     * columns are VARCHAR, so the DAO stores them as text and parses them back with
     * Long.parseLong.
     */
    String CREATE_TABLE_IP_CONNECT_INFO = "CREATE TABLE " + TABLE_IP_CONNECT_INFO + " ("
            + COL_ID + " INTEGER PRIMARY KEY,"
            + COL_HOSTNAME + " TEXT,"
            + COL_IP + " VARCHAR(256),"
            + COL_NET_SP + " VARCHAR(100),"
            + COL_RTT + " INTEGER,"
            + COL_SUCC_COUNT + " INTEGER,"
            + COL_ERROR_COUNT + " INTEGER,"
            + COL_LAST_SUCC_TIME + " VARCHAR(50),"
            + COL_LAST_FAIL_TIME + " VARCHAR(50),"
            + COL_TIMESTAMP + " VARCHAR(50),"
            + COL_DATE + " VARCHAR(25)" + ");";
}
