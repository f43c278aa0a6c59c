package com.lanrato.riversdk.global.model;

/**
 * One platform's entry in the bind list handed to the web pages: the platform's short code (see
 * the codes in BindInfo) with the account and name bound on it, both "" while it is not bound.
 */
public class PlatBindInfo {

    private String type;

    private String bindId;

    private String bindName;

    /**
     * An unbound platform must pass "" for the account and name, not null. No field can change
     * after construction.
     */
    public PlatBindInfo(String type, String bindId, String bindName) {
        this.type = type;
        this.bindId = bindId;
        this.bindName = bindName;
    }

    public String getType() {
        return type;
    }

    public String getBindId() {
        return bindId;
    }

    public String getBindName() {
        return bindName;
    }
}
