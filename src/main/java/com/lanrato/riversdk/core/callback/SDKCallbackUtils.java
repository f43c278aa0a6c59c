/*
 * Delivers a code and an optional message to an SDKCallback2 as a map, and skips null callbacks.
 */
package com.lanrato.riversdk.core.callback;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class SDKCallbackUtils {

    public static void invokeCallback(int code, String msg, SDKCallback2 callback) {
        if (callback != null) {
            Map<String, String> map = new HashMap<>();
            // An empty message leaves the map empty, so receivers must not expect a "msg" key.
            if (StringUtils.isNotEmpty(msg)) {
                map.put("msg", msg);
            }
            callback.onResult(code, map);
        }
    }
}
