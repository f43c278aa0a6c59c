// Stand-in for VK SDK's com.vk.api.sdk.VKHttpPostCall: a file upload to a url VK gave out.
package com.vk.api.sdk;

import android.net.Uri;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class VKHttpPostCall {

    private final String url;
    private final Map<String, Uri> files;

    private VKHttpPostCall(Builder builder) {
        this.url = builder.url;
        this.files = Collections.unmodifiableMap(new LinkedHashMap<>(builder.files));
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Uri> getFiles() {
        return files;
    }

    public static class Builder {
        private String url;
        private final Map<String, Uri> files = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * The stub drops fileName and keeps only the key and uri, while the real builder sends it
         * as the uploaded file's name.
         */
        public Builder args(String key, Uri fileUri, String fileName) {
            files.put(key, fileUri);
            return this;
        }

        public VKHttpPostCall build() {
            return new VKHttpPostCall(this);
        }
    }
}
