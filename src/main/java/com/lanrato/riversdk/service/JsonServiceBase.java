/*
 * Base for services fed by the merged server JSON. Its defaults are rank zero, background
 * execution, and empty request and extra bundles.
 */
package com.lanrato.riversdk.service;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 基于JSONService基础类
 */
public abstract class JsonServiceBase<T> implements ServiceInterface<T> {

    /**
     * 解析合并接口数据，result为1时返回data，key不为空时返回data中key对应的数据
     */
    protected JSONObject parseData(String key, JSONObject data) {
        if (data == null) return null;

        JSONObject result = null;
        try {
            int resultFlag = data.optInt("result");
            String msg = data.optString("msg");
            int code = data.optInt("code");

            // Only result 1 yields data. For example, {"result":1,"data":{"pay":{...}}} with key
            // "pay" returns the pay object; any other result returns null.
            if (resultFlag == 1) {
                // 解析data数据
                result = data.optJSONObject("data");
                if (!TextUtils.isEmpty(key)) {
                    // If a key is set but there is no "data" object, result is null here and this
                    // call throws; the catch turns that into a null return.
                    result = result.optJSONObject(key);
                }
            }
        } catch (Exception e) {
            // ignore
        }

        return result;
    }

    @Override
    public int getPriority() {
        return ServiceRank.ZERO;
    }

    @Override
    public boolean runOnMainThread() {
        return false;
    }

    public Bundle getRequestParams() {
        return Bundle.EMPTY;
    }

    public Bundle getExtraParams() {
        return Bundle.EMPTY;
    }
}
