package com.lanrato.riversdk.upload;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.core.log.beans.InitRequestResult;

import org.json.JSONObject;

/**
 * Turns the JSON of a log upload (the server's SDK_LOG config, or a work order with uploadId and
 * token) into the InitRequestResult the DownloadManager takes, and builds the request parameters
 * that ask the server for it.
 */
public class UploadWorkOrderFactory {

    private static final String KEY_UPLOAD_ID = "uploadId";

    /**
     * Protected rather than private so Downloads.UploadWorkOrderFactory can extend it.
     */
    protected UploadWorkOrderFactory() {
    }

    /**
     * @param workOrder the upload config or work order; null gives a result without config
     */
    public static InitRequestResult handleCreateUploadWorkOrder(JSONObject workOrder) {
        // Every call makes a new result; nothing is kept between calls.
        return new InitRequestResult(workOrder);
    }

    /**
     * Same as {@link #handleCreateUploadWorkOrder}.
     */
    public static InitRequestResult createWorkOrder(JSONObject workOrder) {
        return handleCreateUploadWorkOrder(workOrder);
    }

    /**
     * Same as {@link #handleCreateUploadWorkOrder}.
     */
    public static InitRequestResult build(JSONObject workOrder) {
        // The two build overloads differ only in argument type, so a bare null argument does not
        // compile; cast it to JSONObject or String.
        return handleCreateUploadWorkOrder(workOrder);
    }

    /**
     * Request parameters for the log config: the upload id asked about, when there is one.
     * Empty otherwise.
     */
    public static Bundle buildWorkOrderBundle(String uploadId) {
        Bundle bundle = new Bundle();
        // Both null and "" leave the bundle empty, so the request goes without an upload id.
        if (!TextUtils.isEmpty(uploadId)) {
            bundle.putString(KEY_UPLOAD_ID, uploadId);
        }
        return bundle;
    }

    /**
     * Same as {@link #buildWorkOrderBundle}.
     */
    public static Bundle createRequestParams(String uploadId) {
        return buildWorkOrderBundle(uploadId);
    }

    /**
     * Same as {@link #buildWorkOrderBundle}.
     */
    public static Bundle build(String uploadId) {
        return buildWorkOrderBundle(uploadId);
    }
}
