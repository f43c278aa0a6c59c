package com.lanrato.riversdk.core.log.beans;

import org.json.JSONObject;

/**
 * The answer to a log upload's init request: a work order that says how the log is to be
 * uploaded.
 */
public class InitRequestResult {

    private final JSONObject uploadConfig;

    /**
     * @param uploadConfig how the log is to be uploaded, null when the answer has none
     */
    public InitRequestResult(JSONObject uploadConfig) {
        this.uploadConfig = uploadConfig;
    }

    public boolean hasUploadConfig() {
        return uploadConfig != null && uploadConfig.length() > 0;
    }

    public JSONObject getUploadConfig() {
        return uploadConfig;
    }

    @Override
    public String toString() {
        return "InitRequestResult{uploadConfig=" + uploadConfig + "}";
    }
}
