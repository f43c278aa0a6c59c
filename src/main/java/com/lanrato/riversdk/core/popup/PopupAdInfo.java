package com.lanrato.riversdk.core.popup;

/**
 * One ad of the web popup: its id, the event name or TCA action id that shows it, and the time
 * window (epoch milliseconds, both ends exclusive) in which it is live.
 */
public class PopupAdInfo {

    private String popupId;

    private String eventName;

    private String tcaActionId;

    private long adStartTime;

    private long adEndTime;

    public String getPopupId() {
        return popupId;
    }

    public void setPopupId(String popupId) {
        this.popupId = popupId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getTcaActionId() {
        return tcaActionId;
    }

    public void setTcaActionId(String tcaActionId) {
        this.tcaActionId = tcaActionId;
    }

    public long getAdStartTime() {
        return adStartTime;
    }

    public void setAdStartTime(long adStartTime) {
        this.adStartTime = adStartTime;
    }

    public long getAdEndTime() {
        return adEndTime;
    }

    public void setAdEndTime(long adEndTime) {
        this.adEndTime = adEndTime;
    }

    @Override
    public String toString() {
        return "PopupAdInfo{popupId='" + popupId + "', eventName='" + eventName + "', tcaActionId='"
                + tcaActionId + "', adStartTime=" + adStartTime + ", adEndTime=" + adEndTime + "}";
    }
}
