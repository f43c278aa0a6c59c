package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.dialog.DialogManager;

import org.json.JSONObject;

/**
 * Asks the passport server (startup_login_cv) whether this app build must be updated. When the
 * server says so and gives a download URL, a confirm dialog is shown on the current activity, and
 * its button opens that URL. Failures are only logged; the game goes on either way.
 */
public class SDKUpdateChecker {

    private static final String TAG = "SDKUpdateChecker";

    /** Tries to find a valid activity for the dialog, and the wait between tries. */
    private static final int ACTIVITY_RETRIES = 3;
    /**
     * Three tries 500 ms apart mean the dialog waits about 1 s at most for an activity.
     */
    private static final long ACTIVITY_RETRY_DELAY_MS = 500;

    /**
     * Sends the update check to url. message, title and buttonText are the update dialog's body,
     * title and button text. Does nothing when url is empty.
     */
    public static void check(Context context, String url, final String message, final String title,
                             final String buttonText) {
        LogHelper.i(TAG, "check url=" + url);
        if (StringUtils.isEmpty(url)) {
            LogHelper.e(TAG, "check: update url is empty");
            return;
        }
        String packageName = context.getPackageName();
        // An unreadable version code gives "", which is still signed and sent.
        String packageVersion = getAppVersionCode(context);
        String timeStamp = CommonUtils.getCurrentTimestamp();
        // This is used only in the signature, so the server must use the same fixed value.
        String devicePlate = "android";
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        // The server checks this order; devicePlate and the key are signed but not sent.
        String sign = DigestUtils.digest(packageName + devicePlate + gameId + timeStamp + packageVersion + secretKey);

        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("gameId", gameId);
        params.putString("packageName", packageName);
        params.putString("packageVersion", packageVersion);
        params.putString("sign", sign);

        DoRequestUtil.getInstance().post(context, url, RequestEntity.obtain(params), new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "check callbackSuccess result=" + result);
                if (result == null) {
                    return;
                }
                // A missing "result" reads as 0 through optInt, so it also counts as a refusal.
                // The game is not blocked.
                if (result.optInt("result") != 1) {
                    LogHelper.w(TAG, "check failed msg=" + result.optString("msg"));
                    return;
                }
                // check takes message before title, but handleUpdateData takes title first; keep
                // this order when editing either one.
                handleUpdateData(result.optJSONObject("data"), title, message, buttonText);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "check callbackError: " + msg);
            }
        });
    }

    /**
     * data holds token_u ("1" = update needed), token_v (the new version) and token_d (the
     * download URL), each hex/Base64 encoded. The dialog needs both token_u "1" and a URL.
     */
    private static void handleUpdateData(JSONObject data, String title, String message, String buttonText) {
        if (data == null) {
            return;
        }
        try {
            String needUpdate = EncryptUtils.hexBase64ToString(data.optString("token_u"));
            // The decoded flag is trimmed, so surrounding whitespace is allowed. Only "1" means an
            // update is needed.
            if (!"1".equals(needUpdate.trim())) {
                LogHelper.i(TAG, "no update needed");
                return;
            }
            String serverVersion = EncryptUtils.hexBase64ToString(data.optString("token_v"));
            String downloadUrl = EncryptUtils.hexBase64ToString(data.optString("token_d"));
            LogHelper.i(TAG, "update needed, serverVersion=" + serverVersion + " url=" + downloadUrl);
            // An update with no URL would give the button nothing to open, so no dialog is shown.
            if (StringUtils.isNotEmpty(downloadUrl)) {
                // The first try runs at once; only the later tries wait ACTIVITY_RETRY_DELAY_MS.
                showUpdateDialog(title, message, buttonText, downloadUrl, ACTIVITY_RETRIES, 0);
            }
        } catch (Exception e) {
            // Decoding errors end here. They stop the dialog and never reach the caller.
            LogHelper.exception(TAG, e);
        }
    }

    /**
     * After delayMillis, shows the dialog on the main thread on the current activity; while there
     * is none, tries again after a short wait, up to retries tries in all.
     */
    private static void showUpdateDialog(final String title, final String message, final String buttonText,
                                         final String downloadUrl, final int retries, long delayMillis) {
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity is read inside the task, so each try sees the activity that is
                // current at that moment.
                final Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
                if (!CommonUtils.isValidActivity(activity)) {
                    // retries counts the tries left, this one included. With 3, tries run at 0,
                    // 500 and 1000 ms, then it gives up.
                    if (retries > 1) {
                        showUpdateDialog(title, message, buttonText, downloadUrl, retries - 1,
                                ACTIVITY_RETRY_DELAY_MS);
                    } else {
                        LogHelper.w(TAG, "no activity to show the update dialog");
                    }
                    return;
                }
                DialogManager.getInstance().showConfirm(activity, title, message, buttonText,
                        new DialogManager.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // This uses the activity the dialog was shown on, captured by the
                                // try that found it.
                                openDownloadUrl(activity, downloadUrl);
                            }
                        });
            }
        }, delayMillis);
    }

    private static void openDownloadUrl(Activity activity, String downloadUrl) {
        try {
            // If no app can handle the URL, the exception is only logged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }
    }

    /** The app's version code as text, "" if it cannot be read. */
    private static String getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Sent as decimal text, e.g. version code 42 becomes "42".
            return String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.exception(TAG, e);
            return "";
        }
    }
}
