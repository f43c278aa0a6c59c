package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Base of the callbacks that must deliver a result: unlike {@link SDKCallback2}, whose onResult
 * does nothing, every subclass has to handle the status code and the result map. The SDK's error
 * helpers take this type, so any {@link SDKCallback} can be passed to them.
 */
public abstract class BaseSDKCallback extends SDKCallback2 {

    /**
     * @param code   status code, 1 for success
     * @param params result values; on failure the reason is under "msg"
     */
    @Override
    public abstract void onResult(int code, Map<String, String> params);
}
