package com.lanrato.riversdk.core.firebase.remoteconfig;

/**
 * 一元事件配置：{"isWork":"1","base":"1"}，支付金额每满 base 美元上报一次
 */
public class DollarEvent {

    /**
     * "1" turns the dollar event on.
     */
    private String isWork;
    /**
     * Whole US dollars per report, as text (a JSON number is read as its text too).
     */
    private String base;

    public String getIsWork() {
        return isWork;
    }

    /**
     * Kept as text. Whoever reads it has to parse it and handle a missing or non-numeric value.
     */
    public String getBase() {
        return base;
    }
}
