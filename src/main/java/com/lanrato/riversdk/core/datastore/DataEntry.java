/*
 * Holds one cached report event as plain strings plus a consume flag, with one field per column
 * that DatastoreDao writes. DatastorePlugin fills it from a request and hands it to DatastoreDao,
 * which copies each getter into a table row. consumeStatus starts at 0, and later status changes
 * are made only in the table, never on this object.
 */
package com.lanrato.riversdk.core.datastore;

/**
 * DataStore存储文件的实体
 */
public class DataEntry implements Comparable<DataEntry>{

    /**
     * These are the known values for eventType, but saveEntry takes its type as a free string, so
     * nothing here checks it against this list.
     */
    public static final String EVENT_STARTUP = "startup";
    public static final String EVENT_LOGIN = "login";
    public static final String EVENT_CREATE_CHARACTER = "createCharacter";
    public static final String EVENT_ENTER_SERVER = "enterServer";


    /** 日志类型,启动,登录，选角，选服 */
    private String eventType;
    /** 时间戳 */
    private String timestamp;
    /** 用户ID */
    private String userId;
    /** 角色ID */
    private String roleId;
    /** 区服ID */
    private String serverId;
    /** 数据，各参数以及值的拼接 */
    private String data;
    /** 是否被消耗数据，0未，1已 */
    private int consumeStatus = 0;

    public void setData(String data){
        this.data = data;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }

    public String getRoleId() {
        return roleId;
    }

    /**
     * This timestamp becomes the row key: DatastoreDao matches on it when marking rows consumed
     * and when deleting them.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public int getConsumeStatus() {
        return consumeStatus;
    }

    public String getData() {
        return data;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setConsumeStatus(int consumeStatus){
        this.consumeStatus = consumeStatus;
    }

    @Override
    public int compareTo(DataEntry o) {
        return 0;
    }

}
