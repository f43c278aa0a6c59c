// Stand-in for VK SDK's com.vk.api.sdk.internal.ApiCommand: one unit of VK API work that VK.execute runs.
package com.vk.api.sdk.internal;

import com.vk.api.sdk.VKApiManager;

public abstract class ApiCommand<Response> {

    public final Response execute(VKApiManager manager) throws Exception {
        return onExecute(manager);
    }

    protected abstract Response onExecute(VKApiManager manager) throws Exception;
}
