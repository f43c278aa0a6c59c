// Stand-in for VK SDK's com.vk.api.sdk.VKApiResponseParser: reads the result out of an upload's answer text.
package com.vk.api.sdk;

public interface VKApiResponseParser<Result> {

    Result parse(String response) throws Exception;
}
