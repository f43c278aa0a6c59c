/*
 * Holds the result of a login check (user type, uid, game token, timestamp and expiry) and
 * converts it to and from a JSONObject. AuthInfoManager stores the toJson text and rebuilds the
 * object with fromJson. The deprecated expired flag is kept only in memory and is not written to
 * JSON.
 */
package com.lanrato.riversdk.auth;

import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 登录验证结果
 */
public class AuthInfo {

    public static final String KEY_USER_TYPE = "userType";
    public static final String KEY_UID = "uid";
    public static final String KEY_TIME_STAMP = "timeStamp";
    public static final String KEY_GAME_TOKEN = "gameToken";
    public static final String KEY_EXPIRE_TIME = "expireTime";

    private UserType loginType;
    private String uid;
    private String gameToken;
    private String timeStamp;
    /**
     * Stays 0 when fromJson reads JSON with no expireTime key, because optLong falls back to 0.
     */
    private long expireTime = 0;

    @Deprecated
    private boolean expired = false;

    public AuthInfo(UserType loginType, String userId, String gameToken, String time, long expireTime) {
        this.loginType = UserType.NULL_TYPE;
        this.expireTime = 0;
        // Every new instance starts with expired set to true, including one rebuilt by fromJson,
        // since the flag is not serialized. Only setExpired changes it.
        this.expired = true;
        this.loginType = loginType;
        this.uid = userId;
        this.gameToken = gameToken;
        this.timeStamp = time;
        this.expireTime = expireTime;
    }

    @Deprecated
    public long getExpireTime() {
        return expireTime;
    }

    public UserType getLoginType() {
        return loginType;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getGameToken() {
        return gameToken;
    }

    public String getUid() {
        return uid;
    }

    @Deprecated
    public boolean isExpired() {
        return expired;
    }

    /**
     * loginType must be non-null, because name() is called on it. With the platform JSONObject,
     * putting a null uid, timeStamp or gameToken drops that key, and fromJson then throws when it
     * reads the same JSON.
     */
    JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put(KEY_USER_TYPE, loginType.name());
        result.put(KEY_UID, uid);
        result.put(KEY_TIME_STAMP, timeStamp);
        result.put(KEY_GAME_TOKEN, gameToken);
        result.put(KEY_EXPIRE_TIME, expireTime);

        return result;
    }

    @Override
    public String toString() {
        return "AuthInfo{" +
                "originLoginType=" + loginType +
                ", uid='" + uid + '\'' +
                ", timeStamp=" + timeStamp +
                ", gameToken='" + gameToken + '\'' +
                ", expireTime=" + expireTime +
                ", isExpired=" + expired +
                '}';
    }

    @Deprecated
    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * userType, uid, gameToken and timeStamp are required: getString throws JSONException if any
     * of them is missing. expireTime is optional.
     */
    public static AuthInfo fromJson(JSONObject json) throws JSONException {
        UserType loginType = UserType.toUserType(json.getString(KEY_USER_TYPE));
        String userId = json.getString(KEY_UID);
        String token = json.getString(KEY_GAME_TOKEN);
        String timeStamp = json.getString(KEY_TIME_STAMP);
        long expireTime = json.optLong(KEY_EXPIRE_TIME);
        return new AuthInfo(loginType, userId, token, timeStamp, expireTime);
    }
}
