// Stand-in for VK SDK's com.vk.api.sdk.VKApiJSONResponseParser: reads the result out of a method's JSON answer ({"response": ...}).
package com.vk.api.sdk;

import org.json.JSONObject;

public interface VKApiJSONResponseParser<Result> {

    Result parse(JSONObject responseJson) throws Exception;
}
