/*
 * Action that submits a log upload work order built from parsed parameters. parseParams pulls the
 * "SDK_LOG" section out of the JSON data into logParams. That field decides isActivated and feeds
 * init. init therefore submits something only if parseParams has already run with non-null data
 * and the debug-mode flag is off.
 */
package com.lanrato.riversdk.core.tca.actions.impl;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.action.BaseAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.upload.DownloadManager;
import com.lanrato.riversdk.upload.UploadWorkOrderFactory;

import org.json.JSONObject;

public class LogUploadAction extends BaseAction {

    private static final String TAG = "LogUploadAction";

    private JSONObject logParams;

    public LogUploadAction(String actionName) {
        super(actionName);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public Bundle getRequestParams(Object extra) {
        // Ignores extra and always builds request params from an empty string.
        return UploadWorkOrderFactory.createRequestParams("");
    }

    @Override
    public void init(Context context) {
        // The flag defaults to false when the data bundle has no RiverSDK.DebugMode entry.
        boolean isDebugMode = SDKInformation.getInstance().getDataBundle().getBoolData("RiverSDK.DebugMode", false);
        // log upload is skipped in debug mode
        if (logParams != null && !isDebugMode) {
            DownloadManager.submit(context, UploadWorkOrderFactory.createWorkOrder(logParams));
        }
    }

    @Override
    public void process(Context context, Trigger trigger) {

    }

    @Override
    public void parseParams(int mode, JSONObject data, Object extra) {
        if (data == null) {
            return;
        }

        logParams = parseJSON("SDK_LOG", data);
        LogHelper.i(getTag(),"logResult :" + StringUtils.toJsonString(logParams));
    }

    @Override
    public boolean isActivated() {
        // True exactly when parseParams has stored a non-null result from parseJSON.
        return logParams != null;
    }

    @Override
    public int getStage() {
        return 1;
    }

}
