/*
 * Builds signed requests for the SDK's web calls and asks a server for its time.
 * buildRequestEntity adds the timestamp, login account, game code and game id to the caller's
 * bundle, signs every entry with generateSign and then adds the sign. requestServerTime posts that
 * entity through DoRequestUtil, checks the reply with checkResponse and hands data.timestamp to
 * the callback. Transport errors reach onError with 10001, and replies whose result is not 1 reach
 * onFailure with 0. fetchServerTime and sendRequest simply forward to requestServerTime.
 */
package com.lanrato.riversdk.web;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

@SuppressWarnings({"rawtypes", "unchecked"})
public class BaseRequest {

    public static final String TAG = "WebRequestUtil";

    public BaseRequest() {

    }

    /**
     * 发起服务器时间戳请求【返回标准时间戳】
     *
     * @param context           上下文
     * @param url               接口请求地址
     * @param secretKey         签名密钥
     * @param paramsBundle      请求数据
     * @param m_ResultCallback  回调
     */
    public void requestServerTime(final Activity context, String url, final String secretKey,
                                       Bundle paramsBundle, final RequestCallback<Long> m_ResultCallback) {
        // paramsBundle must not be null, because buildRequestEntity reads its "difference" long
        // from it; a missing key counts as 0.
        RequestEntity requestEntity = buildRequestEntity(secretKey, paramsBundle);
        boolean isShowProgress = true;
        DoRequestUtil.getInstance().postWithProgress(context, url, requestEntity, isShowProgress,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG, "requestServerTimestamp callbackError msg=" + msg);
                        // 10001 marks a request that got no usable reply, which keeps it apart
                        // from a server refusal, reported as onFailure(0, msg) by checkResponse.
                        m_ResultCallback.onError(10001, msg);
                    }

                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG, "requestServerTimestamp callbackSuccess result=" + StringUtils.toSafeString(result));
                        boolean isSuccess = checkResponse(result, m_ResultCallback);
                        // A failed result was already reported through onFailure by checkResponse;
                        // only a success with a data object gets onSuccess.
                        JSONObject dataObject = result.optJSONObject("data");
                        if (isSuccess && dataObject != null) {
                            long timestamp = dataObject.optLong("timestamp");
                            // 本地时间戳
                            long timeMills = System.currentTimeMillis() / 1000;
                            // The first argument is always 1, and the value is the server's
                            // timestamp as sent; optLong gives 0 when data has no numeric
                            // timestamp.
                            m_ResultCallback.onSuccess(1, timestamp);
                        }
                    }
                });
    }

    /**
     * Same as {@link #requestServerTime(Activity, String, String, Bundle, RequestCallback)}.
     */
    public void fetchServerTime(Activity context, String url, String secretKey, Bundle paramsBundle,
                                RequestCallback<Long> callback) {
        requestServerTime(context, url, secretKey, paramsBundle, callback);
    }

    /**
     * Same as {@link #requestServerTime(Activity, String, String, Bundle, RequestCallback)}.
     */
    public void sendRequest(Activity context, String url, String secretKey, Bundle paramsBundle,
                            RequestCallback<Long> callback) {
        requestServerTime(context, url, secretKey, paramsBundle, callback);
    }

    /**
     * 生成签名
     *
     * @param signMap
     * @param key
     * @return
     * @Description 按照Key进行排序拼接
     */
    protected String generateSign(HashMap<String, String> signMap, String key) {
        // The TreeMap orders the keys in natural String order, so the sign is the same whatever
        // order the entries were put in. For example, {b=2, a=1} with key K is digested as
        // "a=1b=2K"; the pairs have no separator between them.
        TreeMap sortedMap = new TreeMap(signMap);
        Set entrySet = sortedMap.entrySet();
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry mapEntry : (Set<Map.Entry>) entrySet) {
            stringBuilder.append((String) mapEntry.getKey());
            stringBuilder.append("=");
            stringBuilder.append(((String) mapEntry.getValue()).toString());
        }
        // The secret key goes after all pairs, so the server must append the same key to rebuild
        // the sign.
        stringBuilder.append(key);
        return DigestUtils.encrypt(stringBuilder.toString());
    }

    /**
     * 解析返回内容
     *
     * @param result            JSON数据
     * @param m_ResultCallback  回调
     * @return
     */
    protected boolean checkResponse(final JSONObject result, final RequestCallback m_ResultCallback) {
        if (result == null) {
            return false;
        }

        // optInt gives 0 when "result" is missing or not a number, so such a reply counts as a
        // failure; only exactly 1 is success.
        int returnVal = result.optInt("result");
        if (1 == returnVal) {
            return true;
        }

        String message = result.optString("msg");
        LogHelper.w(TAG, "paraseJsonData message=" + message);
        // A null callback just means the failure is logged and the caller learns it only from the
        // false return.
        if (m_ResultCallback != null) {
            m_ResultCallback.onFailure(0, message);
        }
        return false;
    }

    /**
     * 构建请求实体
     *
     * @param customKey
     * @param paramsBundle
     * @return
     */
    protected RequestEntity buildRequestEntity(String customKey, Bundle paramsBundle) {
        // The timestamp put next is local seconds plus the bundle's "difference", so the caller
        // can shift it to server time; for example, local 1000 s with a difference of 30 gives
        // "1030".
        RequestEntity paramEntity = RequestEntity.obtain(paramsBundle);
        //时间戳【秒】
        paramEntity.put("timestamp", String.valueOf((System.currentTimeMillis() / 1000) + paramsBundle.getLong("difference")));
        paramEntity.put("loginAccount", UserInfoStore.getInstance().getLoginAccount());
        paramEntity.put("gameCode", SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE"));
        paramEntity.put("gameId", SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        // 获取签名
        String sign = generateSign(paramEntity, customKey);
        // sign is put only after generateSign has run, so it is not one of the signed entries,
        // while every entry put before it is.
        paramEntity.put("sign", sign);
        return paramEntity;
    }

    /**
     * The end of a share or request flow: the result code (1 success, 0 failure, -1 cancel) and a
     * message or data string.
     */
    public interface FinishCallback {
        void onFinished(int code, String msg);
    }
}
