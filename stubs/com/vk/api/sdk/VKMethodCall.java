// Stand-in for VK SDK's com.vk.api.sdk.VKMethodCall: a VK API method name and its arguments.
package com.vk.api.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class VKMethodCall {

    private final String method;
    private final Map<String, String> args;

    private VKMethodCall(Builder builder) {
        this.method = builder.method;
        this.args = Collections.unmodifiableMap(new LinkedHashMap<>(builder.args));
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getArgs() {
        return args;
    }

    public static class Builder {
        private String method;
        private final Map<String, String> args = new LinkedHashMap<>();

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder args(String key, Object value) {
            if (value != null) {
                args.put(key, String.valueOf(value));
            }
            return this;
        }

        public VKMethodCall build() {
            return new VKMethodCall(this);
        }
    }
}
