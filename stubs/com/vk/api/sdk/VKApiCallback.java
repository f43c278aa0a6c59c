// Stand-in for VK SDK's com.vk.api.sdk.VKApiCallback: the outcome listener of VK.execute.
package com.vk.api.sdk;

public interface VKApiCallback<T> {

    void success(T result);

    void fail(Exception error);
}
