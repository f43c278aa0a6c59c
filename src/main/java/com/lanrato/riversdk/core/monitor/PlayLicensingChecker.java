/*
 * Runs a Google Play license check on the main thread and reports the outcome as a play_licensing
 * statistics event with isAllow "1" or "0". The singleton builds one LicenseVerifier from the
 * GOOGLE_API_KEY config value and the context passed to the first getInstance call; contexts
 * passed later are ignored. checkAccess() posts the check to the main looper. The callback then
 * tracks the result, schedules a retry for response 291, or only logs an application error.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.license.LicenseResultListener;
import com.lanrato.riversdk.license.LicenseVerifier;

import java.util.HashMap;
import java.util.Map;

/*

  google play license check tool

 */
public class PlayLicensingChecker {
    public static final String TAG = "PlayLicensingChecker";

    /**
     * Retries are counted in retryIndex, which is never reset here, so the singleton makes at most
     * three retries in its lifetime, each DELAY_TIME (500) ms after the denial.
     */
    public static final int RETRY_COUNT = 3;
    private static final byte[] SALT = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    public static final long DELAY_TIME = 500;

    private static volatile PlayLicensingChecker instance = null;
    private LicenseVerifier playLicensingApi;
    private LicenseResultListener resultCallback;
    private Handler handler;
    private int retryIndex;

    /**
     * Double-checked creation on the class lock; only the first caller's context reaches the
     * constructor.
     */
    public static PlayLicensingChecker getInstance(Context context) {
        if(instance == null) {
            synchronized (PlayLicensingChecker.class) {
                if(instance == null) {
                    instance = new PlayLicensingChecker(context);
                }
            }
        }
        return instance;
    }

    private PlayLicensingChecker(Context context) {
        String license= SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY");
        playLicensingApi = new LicenseVerifier(context, SALT, license);
        resultCallback = new LicenseCheckCallback();
        // Main-looper handler, so checks and delayed retries run on the UI thread whichever thread
        // calls checkAccess().
        handler = new Handler(Looper.getMainLooper());
    }

    public void checkAccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // pass the license result into the callback
                playLicensingApi.checkLicense(resultCallback);
            }
        });
    }

    private class LicenseCheckCallback implements LicenseResultListener {

        /**
         * If check licensing result is allow.
         *
         * @param response appAllow: allow play this app.
         */
        @Override
        public void allow(int response) {
            LogHelper.i(TAG, "the app has pass the google play licensing!");
            // 上报用户验证的状态结果, 进行通用统计使用
            Map<String,Object> eventInfo = new HashMap<>();
            eventInfo.put("isAllow","1");
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "play_licensing" ,eventInfo);
        }

        /**
         * If check licensing result is denied.
         *
         * @param response appNotAllow: the app is not allow play this app.
         */
        @Override
        public void dontAllow(int response) {
            // 291 is the only response that is retried; any other denial is reported as isAllow
            // "0" at once. Trace: retryIndex 0, 1 and 2 each schedule a retry, so the fourth 291
            // only logs the limit and reports nothing.
            if(response == 291) {
                // 可以重新验证
                if(retryIndex < RETRY_COUNT) {
                    retryIndex++;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogHelper.i(TAG, "retry count=" + retryIndex);
                            // Goes back through checkAccess(), which posts again, so the check
                            // itself runs on a later main-thread pass.
                            checkAccess();
                        }
                    }, DELAY_TIME);
                } else {
                    LogHelper.w(TAG, "play licensing retry count reach max limit! check access failed!");
                }
            } else {
                // 非法
                LogHelper.w(TAG, "the app don't pass the google play licensing!");

                // 上报用户验证的状态结果, 进行通用统计使用
                Map<String,Object> eventInfo = new HashMap<>();
                eventInfo.put("isAllow","0");
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "play_licensing" ,eventInfo);
            }
        }

        /**
         * Application errors are only logged: no event is tracked and no retry is made.
         */
        @Override
        public void applicationError(int errorCode) {
            // 发生了错误;有错误信息
            LogHelper.w(TAG, "play licensing occured error! errorCode=" + errorCode);
        }
    }
}
