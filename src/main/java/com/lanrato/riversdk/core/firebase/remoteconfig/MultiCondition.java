/*
 * Gson fills this holder by field name and it has getters only; an absent key leaves its field
 * null.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import java.util.List;

/**
 * 多条件事件：{"conditions":["eventA","eventB"],"reportName":"..."}，所列事件均已上报后上报 reportName
 */
public class MultiCondition {

    private List<String> conditions;
    private String reportName;

    public List<String> getConditions() {
        return conditions;
    }

    public String getReportName() {
        return reportName;
    }
}
