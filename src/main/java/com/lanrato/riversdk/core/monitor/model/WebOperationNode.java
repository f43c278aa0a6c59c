package com.lanrato.riversdk.core.monitor.model;

/**
 * One operation done on a web page: the page type, the operation, an extra parameter and when it
 * happened.
 */
public class WebOperationNode {

    /**
     * Never null, because the constructor turns null into "". Getters and toString need no null
     * checks.
     */
    private final String type;
    private final String operation;
    private final String extentParam;
    private final long time;

    /**
     * Null strings are kept as "".
     */
    public WebOperationNode(String type, String operation, String extentParam, long time) {
        this.type = type == null ? "" : type;
        this.operation = operation == null ? "" : operation;
        this.extentParam = extentParam == null ? "" : extentParam;
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public String getOperation() {
        return operation;
    }

    public String getExtentParam() {
        return extentParam;
    }

    public long getTime() {
        return time;
    }

    /**
     * A value given as null and one given as "" print the same here.
     */
    @Override
    public String toString() {
        return "WebOperationNode{type=" + type + ", operation=" + operation
                + ", extentParam=" + extentParam + ", time=" + time + "}";
    }
}
