/*
 * Provides the shared base for actions. It stores the tag passed to the constructor as the action
 * name and bases equality and hashing on that name, so two actions with the same name count as the
 * same entry in sets and map keys. By default an action is repeatable, returns true from
 * runOnThread (a worker thread, per the interface), and supplies no request parameters. Subclasses
 * still provide the stage, tag, activation state, parameter parsing and processing.
 */
package com.lanrato.riversdk.action;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.Objects;

import org.json.JSONObject;

public abstract class BaseAction implements Action {

    protected static final String TRIGGER_MODE = "triggerMode";

    private String actionName;

    public BaseAction(String tag) {
        this.actionName = tag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof BaseAction) {
            BaseAction baseAction = (BaseAction) o;
            return Objects.equals(getActionName(), baseAction.getActionName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getActionName());
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean runOnThread() {
        return true;
    }

    @Override
    public Bundle getRequestParams(Object jobParameters) {
        return null;
    }

    public String getActionName() {
        return actionName;
    }

    /**
     * activity 是否有效
     */
    protected boolean isValidActivity(Context activity){
        return CommonUtils.isValidActivityContext(activity);
    }

    /**
     * 解析Json
     */
    protected JSONObject parseJSON(String paras, JSONObject jsonObject) {
        // A null object is returned as null, and an empty key returns the whole object unchanged,
        // not a sub-object.
        if (jsonObject == null || StringUtils.isEmpty(paras)) {
            return jsonObject;
        }
        JSONObject params = null;
        // A missing key or a non-object value ends in the catch below and returns null. For
        // example, with {"x":{"result":1}} and key "x" the inner object is returned, but a
        // "result" of 0 or no "result" at all gives null.
        JSONObject data = jsonObject.optJSONObject(paras);
        try {
            int result = data.optInt("result");

            if (result == 1) {
                params = data;
            }
        } catch (Exception e) {
            LogHelper.e(getTag(), "parseJSON e:" + e.getMessage());
        }
        return params;
    }

}
