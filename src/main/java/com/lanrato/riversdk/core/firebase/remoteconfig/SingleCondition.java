package com.lanrato.riversdk.core.firebase.remoteconfig;

/**
 * 单条件事件：{"eventName":"...","repeat":"0","condition":"...","reportName":"..."}。
 * condition 为数字时与事件参数中 eventName 的值比较，否则作为需已上报的事件名
 */
public class SingleCondition {

    /**
     * Also the parameter key whose value a numeric condition is compared with.
     */
    private String eventName;
    /**
     * "1" allows reporting reportName again each time the condition holds.
     */
    private String repeat;
    /**
     * A numeric value is a threshold. Anything else names an event that must already be reported.
     */
    private String condition;
    private String reportName;

    public String getEventName() {
        return eventName;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getCondition() {
        return condition;
    }

    public String getReportName() {
        return reportName;
    }
}
