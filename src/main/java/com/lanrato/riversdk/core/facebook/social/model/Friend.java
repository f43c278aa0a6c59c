package com.lanrato.riversdk.core.facebook.social.model;

/**
 * One Facebook friend; lists of these are sent to the game as JSON under "friendsInfo".
 */
public class Friend {

    /**
     * Invite token of an invitable friend; in-game friends carry fbId instead.
     */
    private String token;
    private String name;
    private String picture;
    /**
     * Left null for invitable friends, which carry token instead. Java's field default makes null
     * the unset state.
     */
    private String fbId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }
}
