package com.lanrato.riversdk.core.firebase.remoteconfig;

import java.util.List;

/**
 * Firebase Remote Config 下发的条件事件配置（condition_event），由 Gson 按字段名解析：
 * {"isWork":"1","dollarEvent":{...},"singleConditions":[...],"multiConditions":[...]}
 */
public class ConditionEvent {

    /**
     * "1" turns condition events on; any other value or none turns them off.
     */
    private String isWork;
    /**
     * Any of these is null when its key is absent from the JSON.
     */
    private DollarEvent dollarEvent;
    private List<SingleCondition> singleConditions;
    private List<MultiCondition> multiConditions;

    public String getIsWork() {
        return isWork;
    }

    public DollarEvent getDollarEvent() {
        return dollarEvent;
    }

    public List<SingleCondition> getSingleConditions() {
        return singleConditions;
    }

    public List<MultiCondition> getMultiConditions() {
        return multiConditions;
    }
}
