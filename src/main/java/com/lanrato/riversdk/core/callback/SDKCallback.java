package com.lanrato.riversdk.core.callback;

/**
 * The result callback the game passes to the SDK's API calls. It receives the status code (1 for
 * success) and a map of result values through {@link #onResult(int, java.util.Map)}, where a
 * failure carries its reason under "msg".
 */
public abstract class SDKCallback extends BaseSDKCallback {
}
