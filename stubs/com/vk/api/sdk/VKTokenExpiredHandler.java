// Stand-in for VK SDK's com.vk.api.sdk.VKTokenExpiredHandler: told when the stand-in finds the token expired.
package com.vk.api.sdk;

public interface VKTokenExpiredHandler {

    void onTokenExpired();
}
