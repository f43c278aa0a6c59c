/*
 * Uploads an already encrypted offline data string for the current game and device. A signed form
 * is built from configuration values, the encrypted device id and a timestamp. It is then posted
 * to the offline/upload URL through NetRequestManager with a 3000 ms delay. The JSON reply is
 * mapped onto the caller's RequestCallback, so the method itself returns before any result is
 * known.
 */
package com.lanrato.riversdk.datastore;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.datastore.DataReportRequester;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.host2.DiagnosisConfig;

import org.json.JSONObject;

public class GlobalDatastoreReporter implements DataReportRequester {

    private final static String TAG = "GlobalDatastoreUtils";

    @Override
    public void sendOfflineReport(
            Context context, String encryptDatum, final RequestCallback<String> callback) {

        // Only the length is logged, not the content. A null encryptDatum fails here before any
        // request is built.
        LogHelper.w(TAG, "reportOfflineDatum encryptDatum:" + encryptDatum.length());
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String androidId = SDKInformation.getInstance().getEncryptedDeviceId();

        // The sign is the digest of productId, androidId, timeStamp and SECRETKEY concatenated in
        // that order. The receiver must rebuild the same string, so reordering the appends or
        // changing any value changes the sign. The secret key itself is not among the sent params.
        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append(productId)
                .append(androidId)
                .append(timeStamp)
                .append(SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY"));
        String sign = DigestUtils.digest(signBuilder.toString());

        Bundle params = new Bundle();
        // The gameId field carries PRODUCTID, not GAMECODE. The timeStamp sent here must be the
        // same value that went into the sign.
        params.putString("gameId", productId);
        params.putString("gameCode", gameCode);
        params.putString("data", encryptDatum);
        params.putString("androidid", androidId);
        params.putString("timeStamp", timeStamp);
        params.putString("sign", sign);

        String offlineDataUrl = DiagnosisConfig.getInstance()
                .buildUrl(11, "offline/upload");
        NetRequestMessage netRequest = NetRequestMessage.obtain();
        RequestEntity requestEntity = RequestEntity.obtain(params);
        netRequest.setContext(context);
        netRequest.setUrl(offlineDataUrl);
        netRequest.setRequestMethod(4);
        netRequest.setRequestEntity(requestEntity);
        // Both callback paths end in exactly one call on the caller's RequestCallback.
        netRequest.setCallback(new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "reportOfflineDatum error :" + errorMsg);
                // Transport or request failures are passed on with code 10001 and the error text.
                callback.onError(10001, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject jo) {
                LogHelper.w(TAG, "reportOfflineDatum callbackSuccess result:" + StringUtils.stringify(jo));
                // A null body is reported as an error so the caller always gets a completion signal.
                if (jo != null) {
                    // optInt yields 0 when "result" is absent. For example,
                    // {"result":1,"msg":"ok"} gives onSuccess(1, "ok"), while {"msg":"x"} gives
                    // onError(0, "x").
                    int result = jo.optInt("result");
                    String msg = jo.optString("msg");
                    if (result == 1) {
                        callback.onSuccess(1, msg);
                    } else {
                        callback.onError(0, msg);
                    }
                } else {
                    callback.onError(0, "empty response");
                }
            }
        });
        // The request is queued with a 3000 ms delay, so callbacks arrive later, on whatever
        // thread NetRequestManager uses.
        NetRequestManager.getInstance().submitDelayed(netRequest, 3000L);
    }
}
