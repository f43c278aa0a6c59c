/*
 * Asks a game update server whether a newer build exists and, if one does, offers it in a dialog.
 * update posts a request signed with an MD5 of app and config values; a reply with result 1 hands
 * its data object to handleCallbackSuccess, which decodes the update flag and the download URL.
 * The dialog path waits on a background thread for a usable Activity, then builds the dialog on
 * the main thread, and its button opens the URL with a view intent. Failures along the way are
 * only logged and never reach the caller.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.encrypt.Base64DecoderException;
import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.view.MaterialDialog;

import org.json.JSONObject;

public class UpdatePlugin {

    public static final String TAG = "UpdatePlugin";

    /**
     * title, msg and confirmText are passed unchanged to the dialog. An empty server URL ends the
     * call after a log line.
     */
    public static void update(final Context applicationContext, String gameUpdateServerUrl, final String title, final String msg, final String confirmText) {
        LogHelper.i(TAG, "update url = " + gameUpdateServerUrl);
        if (StringVerifyUtil.isEmpty(gameUpdateServerUrl)) {
            LogHelper.e(TAG, "update url is empty!");
            return;
        }

        getGameVersionUpdateStatus(applicationContext, gameUpdateServerUrl, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject object) {
                handleCallbackSuccess(applicationContext, object, title, msg, confirmText);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "update onFailure statusCode = " + code + " errorMsg = " + msg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "update onError code=" + code + " error=" + msg);
            }
        });
    }

    /**
     * Posts the version check and maps the reply: result 1 goes to onSuccess with the data object,
     * which is null when absent; any other result goes to onFailure with code 0; transport errors
     * go to onError with code 10001.
     */
    private static void getGameVersionUpdateStatus(final Context context, String url, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "getGameVersionUpdateStatus");

        String packageName = context.getPackageName();
        String packageVersion = SDKInformation.getInstance().getPackageVersion();
        String timeStamp = CommonUtils.getSystemTimeMillis();

        String devicePlate = SDKInformation.getInstance().getDeviceType();
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // The server has to rebuild this string in exactly this order: packageName, devicePlate,
        // gameId, timeStamp, packageVersion, secretKey. devicePlate and the secret key appear only
        // inside the hash, while the other values are also sent as plain parameters.
        String sign = packageName + devicePlate + gameId + timeStamp + packageVersion + secretKey;
        String encryptionSign = MD5Util.getMd5(sign);

        Bundle requestParams = new Bundle();
        requestParams.putString("timeStamp", timeStamp);
        requestParams.putString("gameId", gameId);
        requestParams.putString("packageName", packageName);
        requestParams.putString("packageVersion", packageVersion);
        requestParams.putString("sign", encryptionSign);

        RequestEntity httpRequestEntity = new RequestEntity(requestParams);

        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "getGameVersionUpdateStatus callbackSuccess result:" + (result == null ? "null" : result.toString()));
                // A null result calls no callback at all, so update logs nothing further in that
                // case.
                if (result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    if (resultCode == 1) {
                        JSONObject object = result.optJSONObject("data");
                        callback.onSuccess(1, object);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "getGameVersionUpdateStatus callbackError:" + errorMsg);
                callback.onError(10001, errorMsg);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(context, url, httpRequestEntity, netCallback);
    }

    private static void handleCallbackSuccess(Context context, JSONObject object, String title, String msg, String confirmText) {
        if (object != null) {
            try {
                // Each token_ field is decoded with EncryptUtils.hexBase64ToString before use. A
                // decode failure or non-numeric text is caught below, and no dialog appears.
                String needUpdate = EncryptUtils.hexBase64ToString(object.optString("token_u"));
                int needUpdateInt = Integer.parseInt(needUpdate);

                // Only a flag of exactly 1 continues; 0 or any other number ends quietly.
                if (needUpdateInt == 1) {
                    String serverVersion = EncryptUtils.hexBase64ToString(object.optString("token_v"));
                    String url = EncryptUtils.hexBase64ToString(object.optString("token_d"));

                    // The current and server version codes are parsed only for the logs below.
                    // Whether the dialog appears depends on the flag and a non-empty URL, but a
                    // non-numeric version on either side throws NumberFormatException and skips
                    // the dialog.
                    int currVersionCode = Integer.parseInt(PackageUtil.getVersionCode(context));
                    int updateVersionCode = Integer.parseInt(serverVersion);

                    LogHelper.i(TAG, "getGameVersionUpdateStatus url=" + url);
                    LogHelper.i(TAG, "getGameVersionUpdateStatus currVersionCode=" + currVersionCode);
                    LogHelper.i(TAG, "getGameVersionUpdateStatus serverVersion=" + serverVersion);
                    LogHelper.i(TAG, "getGameVersionUpdateStatus updateVersionCode=" + updateVersionCode);
                    LogHelper.i(TAG, "getGameVersionUpdateStatus needUpdate=" + needUpdateInt);

                    if (StringVerifyUtil.isNotEmpty(url)) {
                        readyShowUpdateDialog(title, msg, confirmText, url);
                    }
                }
            } catch (Base64DecoderException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the SDK executor because it sleeps. It checks the current Activity up to three more
     * times, 500 ms apart, so the wait lasts at most about 1.5 s.
     */
    private static void readyShowUpdateDialog(final String title, final String msg, final String confirmText, final String url) {
        Runnable internalRunnable = new Runnable() {
            @Override
            public void run() {
                int time = 3;
                Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
                // 等待可用的Activity，最多重试3次
                while (!CommonUtils.isValidActivity(activity) && time > 0) {
                    // An interrupt is caught, still uses up a try through the finally block, and
                    // skips refreshing activity in that round.
                    try {
                        Thread.sleep(500);
                        activity = RiverSDKApplicationProxy.getCurrentActivity();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        time--;
                    }
                }

                // Called even when no valid Activity turned up; showUpdateDialog repeats the check
                // and then shows nothing.
                showUpdateDialog(activity, title, msg, confirmText, url);
            }
        };

        SDKExecutorService.getInstance().execute(internalRunnable);
    }

    private static void showUpdateDialog(final Activity activity, final String title, final String msg, final String confirmText, final String url) {
        Runnable showDialogRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, because the Activity may have finished between
                // the background wait and this run.
                if (CommonUtils.isValidActivity(activity)) {
                    MaterialDialog materialDialog = new MaterialDialog(activity)
                            .setTitle(title)
                            .setMessage(msg)
                            .setPositiveButton(confirmText, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    goUpdate(activity, url);
                                }
                            });
                    materialDialog.show();
                }
            }
        };

        // The dialog's views must be created on the main thread, so the work is handed off there.
        SDKExecutorService.getInstance().executeInMainThread(showDialogRunnable);
    }

    private static void goUpdate(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        // Uses the view action so that whichever app handles the URL's scheme opens it.
        // startActivity throws ActivityNotFoundException when no app can handle it, and nothing
        // here catches that.
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        activity.startActivity(intent);
    }
}
