package com.lanrato.riversdk.core.firebase.model;

import java.util.List;

/**
 * 推送检测结果，作为 JS 回调的 data 交给网页：{"detectEntityList":[...]}
 */
public class DetectResultInfo {

    /**
     * One entry per check, in the order the checks ran.
     */
    private List<DetectEntity> detectEntityList;

    /**
     * Null until set.
     */
    public List<DetectEntity> getDetectEntityList() {
        return detectEntityList;
    }

    /**
     * The list is kept as given, not copied.
     */
    public void setDetectEntityList(List<DetectEntity> detectEntityList) {
        this.detectEntityList = detectEntityList;
    }

    @Override
    public String toString() {
        return "DetectResultInfo{detectEntityList=" + detectEntityList + "}";
    }
}
