/*
 * Holds one saved login: its user type, a unique id and the raw server result as JSON. The token
 * and timestamp are read from the result's "data" object. isExpired compares that timestamp, in
 * seconds, to the current clock. Instances come from the constructor or from LoginCacheBuilder,
 * and no setters exist on the class itself.
 */
package com.lanrato.riversdk.core.login.cache;

import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONObject;

public class LoginCache {

    //缓存过期时间，单位秒
    private static final long EXPIRE_SECONDS = 60*60*12;

    private UserType loginType;

    private String loginUniqueId;

    private JSONObject loginResult;

    private LoginCache(){

    }

    public LoginCache(UserType loginType, String loginUniqueId, JSONObject loginResult){
        this.loginType = loginType;
        this.loginUniqueId = loginUniqueId;
        this.loginResult = loginResult;
    }

    public UserType getLoginType() {
        return loginType;
    }

    public String getLoginUniqueId() {
        return loginUniqueId;
    }

    public JSONObject getLoginResult() {
        return loginResult;
    }

    /**
     * Returns an empty string when there is no result or no "data" object; optString also yields
     * an empty string when the key is missing.
     */
    public String getLoginToken(){
        if(loginResult == null) return "";
        JSONObject data = loginResult.optJSONObject("data");
        if(data != null)
            return data.optString("LOGIN_TOKEN");
        return "";
    }

    public String getTimestamp(){
        if(loginResult == null) return "";
        JSONObject data = loginResult.optJSONObject("data");
        if(data != null)
            return data.optString("TIMESTAMP");
        return "";

    }

    //缓存token是否过期
    public boolean isExpired(){
        // A missing result, a missing "data" object, or a TIMESTAMP that fails to parse all leave
        // timestamp at 0 and count as expired. Example: a TIMESTAMP of 1000 checked at second
        // 44200 gives a difference of 43200, which is expired; at second 44199 the cache is still
        // valid.
        if(loginResult == null) return true;
        long timestamp = 0;
        try{
            JSONObject data = loginResult.optJSONObject("data");
            if(data != null)
                timestamp = Long.parseLong(data.optString("TIMESTAMP"));
        }catch (Exception e){
            e.printStackTrace();;
        }
        if(timestamp == 0) return true;
        return (System.currentTimeMillis()/1000 - timestamp) >= EXPIRE_SECONDS;
    }

    @Override
    public String toString() {
        return "LoginCache{" +
                "loginType=" + loginType +
                "loginUniqueId=" + loginUniqueId +
                ", loginResult=" + loginResult +
                '}';
    }

    /**
     * Unset fields stay null, so a cache built without a result reports an empty token and is
     * always expired.
     */
    public static final class LoginCacheBuilder {
        private UserType loginType;
        private String loginUniqueId;
        private JSONObject loginResult;

        public LoginCacheBuilder() {

        }

        public LoginCacheBuilder setLoginType(UserType loginType) {
            this.loginType = loginType;
            return this;
        }

        public LoginCacheBuilder setLoginUniqueId(String loginUniqueId) {
            this.loginUniqueId = loginUniqueId;
            return this;
        }

        public LoginCacheBuilder setLoginResult(JSONObject loginResult) {
            this.loginResult = loginResult;
            return this;
        }

        public LoginCache build() {
            return new LoginCache(loginType, loginUniqueId, loginResult);
        }
    }
}
