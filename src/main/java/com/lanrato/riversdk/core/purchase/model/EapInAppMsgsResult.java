package com.lanrato.riversdk.core.purchase.model;

/**
 * Result of asking the store to show its in-app messages: the store's result code.
 */
public class EapInAppMsgsResult {

    private final int code;

    public EapInAppMsgsResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "EapInAppMsgsResult{code=" + code + '}';
    }
}
