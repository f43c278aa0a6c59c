package com.lanrato.riversdk.core.popup;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The web popup configuration the server sends as "sdkPopup": the page to show (popupLink), the
 * ads it may show (adList), how often it may appear (at most maxTimesInDay times a day, at least
 * showInterval hours apart), whether it is triggered by TCA action ids rather than event names
 * (triggerMode 1, the mode PopupAction adds: 0 for the plain config, 1 for the TCA block) and
 * after how many seconds it closes by itself (autoDismiss, 0 = never).
 */
public class PopupConfig {

    private String popupLink;

    @SerializedName("adList")
    private List<PopupAdInfo> adInfoList;

    private int maxTimesInDay;

    private int showInterval;

    private int triggerMode;

    private int autoDismiss;

    public String getPopupLink() {
        return popupLink;
    }

    public void setPopupLink(String popupLink) {
        this.popupLink = popupLink;
    }

    public List<PopupAdInfo> getAdInfoList() {
        return adInfoList;
    }

    public void setAdInfoList(List<PopupAdInfo> adInfoList) {
        this.adInfoList = adInfoList;
    }

    public int getMaxTimesInDay() {
        return maxTimesInDay;
    }

    public void setMaxTimesInDay(int maxTimesInDay) {
        this.maxTimesInDay = maxTimesInDay;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public void setShowInterval(int showInterval) {
        this.showInterval = showInterval;
    }

    public boolean isTcaMode() {
        return triggerMode == 1;
    }

    public int getTriggerMode() {
        return triggerMode;
    }

    public void setTriggerMode(int triggerMode) {
        this.triggerMode = triggerMode;
    }

    public int getAutoDismiss() {
        return autoDismiss;
    }

    public void setAutoDismiss(int autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    @Override
    public String toString() {
        return "PopupConfig{popupLink='" + popupLink + "', adInfoList=" + adInfoList + ", maxTimesInDay="
                + maxTimesInDay + ", showInterval=" + showInterval + ", triggerMode=" + triggerMode
                + ", autoDismiss=" + autoDismiss + "}";
    }
}
