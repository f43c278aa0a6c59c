/*
 * Base result callback kept per type by SDKCallbackInstance. onResult ignores results unless it is
 * overridden.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;

public abstract class SDKCallback2 {
    public void onResult(int code, Map<String, String> params) {
    }
}
