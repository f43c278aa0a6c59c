/*
 * Mutable model of one rule that links a user event to a tcaAction, filled in through setters.
 * match decides whether an incoming event fires the rule, and isValid checks that the required
 * identifying fields are set. isGreenChannel reports the inverse of isAsk. equals and hashCode
 * identify a trigger by event name, event value, action name and action id only.
 */
package com.lanrato.riversdk.core.tca.model;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.Objects;

public class Trigger {
    private String eventName;       // EventName 功能用户行为 触发
    private String eventNameCN;
    private boolean isSetEventValue; // 是否设置了EventValue 没设置则全匹配 设置了则要校验EventValue
    private String eventValue;      // 额外字段 去触发
    private String tcaAction;
    private int tcaActionId;
    private String eventType;
    private boolean isAsk;          // false 绿色通道：出现就触发, true 询问通道
    private boolean isLock;
    private int stage;

    public String getEventName() {
        return eventName;
    }

    public String getEventNameCN() {
        return eventNameCN;
    }

    public boolean isSetEventValue() {
        return isSetEventValue;
    }

    public String getEventValue() {
        return eventValue;
    }

    public String getTcaAction() {
        return tcaAction;
    }

    public int getTcaActionId() {
        return tcaActionId;
    }

    public String getEventType() {
        return eventType;
    }

    public boolean isAsk() {
        return isAsk;
    }

    public boolean isLock() {
        return isLock;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventNameCN(String eventNameCN) {
        this.eventNameCN = eventNameCN;
    }

    public void setSetEventValue(boolean setEventValue) {
        isSetEventValue = setEventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public void setTcaAction(String tcaAction) {
        this.tcaAction = tcaAction;
    }

    public void setTcaActionId(int tcaActionId) {
        this.tcaActionId = tcaActionId;
    }

    public void setAsk(boolean ask) {
        isAsk = ask;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    /**
     * Valid needs a non-zero tcaActionId plus an event name and tcaAction that pass
     * StringUtils.isNotEmpty; event value, type and the flags are not checked.
     */
    public boolean isValid() {
        return tcaActionId != 0 && StringUtils.isNotEmpty(getEventName()) && StringUtils.isNotEmpty(getTcaAction());
    }

    public boolean isGreenChannel() {
        return !isAsk;
    }

    /**
     * The stored event name is dereferenced, so it must be set, as isValid requires; it must equal
     * the incoming name exactly. When isSetEventValue is true the stored value must be non-null
     * and equal the incoming one; otherwise any value matches. Example: a "login" trigger with
     * isSetEventValue false matches ("x", "login", "anything"). Set to true with eventValue "vip",
     * it matches only the value "vip".
     */
    public boolean match(String eventType, String eventName, String eventValue) {
        if (!getEventName().equals(eventName)) {
            // 如果eventName不匹配
            return false;
        }
        if (isSetEventValue) {
            // 设置了EventValue 需要精确匹配
            return getEventValue().equals(eventValue);
        }
        // 匹配eventName
        return true;
    }

    /**
     * Two triggers with the same id, action name, event name and event value are equal even if
     * eventType, eventNameCN, isSetEventValue, isAsk, isLock or stage differ. A HashSet of
     * triggers therefore keeps only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Trigger)) {
            return false;
        }

        Trigger other = (Trigger) o;

        // Compares fields through Objects.equals, so null event name, event value or action name
        // are tolerated, as in hashCode through Objects.hash.
        return getTcaActionId() == other.getTcaActionId() && Objects.equals(getEventName(), other.getEventName())
                && Objects.equals(getEventValue(), other.getEventValue()) && Objects.equals(getTcaAction(), other.getTcaAction());
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal triggers always produce equal
        // hash codes.
        return Objects.hash(getEventName(), getEventValue(), getTcaAction(), getTcaActionId());
    }

    @Override
    public String toString() {
        return "Trigger{" +
                "eventName='" + eventName + '\'' +
                ", eventNameCN='" + eventNameCN + '\'' +
                ", isSetEventValue=" + isSetEventValue +
                ", eventValue='" + eventValue + '\'' +
                ", tcaAction='" + tcaAction + '\'' +
                ", isAsk=" + isAsk +
                ", isLock=" + isLock +
                ", stage=" + stage +
                '}';
    }
}
