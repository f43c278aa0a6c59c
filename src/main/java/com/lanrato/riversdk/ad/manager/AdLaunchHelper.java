package com.lanrato.riversdk.ad.manager;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

/**
 * 启动统计：记录安装时间与首次启动标记，上报安装信息（install_info），并向 Firebase 上报安装后第 1~7 天的活跃事件
 */
public class AdLaunchHelper {

    public static final String TAG = "AdLaunchHelper";

    /**
     * Preference file holding the first-run flag and the install time.
     */
    public static final String SP_NAME = "ADPlugin";

    /**
     * 上报失败时最多尝试的次数
     */
    public static final int MAX_REPORT_TIMES = 3;

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms; the L makes the product a long.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private AdLaunchHelper() {
    }

    /**
     * Called on each launch with the request bundle built by BaseApiImpl.initAdSdk (gameId,
     * timeStamp, gameCode, sign and the install_info address under "url"). The first-run flag is
     * set only once the server has accepted a report, so until then every launch counts as the
     * first one and reports again.
     */
    public static void onLaunch(Context context, Bundle requestBundle) {
        if (context == null || requestBundle == null) {
            LogHelper.w(TAG, "onLaunch skipped, context=" + context + " requestBundle=" + requestBundle);
            return;
        }
        Context appContext = context.getApplicationContext();

        // reported turns true only after the server has accepted an install_info report.
        boolean reported = PreferenceUtils.getBoolean(appContext, SP_NAME, AdPluginManager.FIRST_RUN_FLAG, false);
        long installTime = PreferenceUtils.getLong(appContext, SP_NAME, AdPluginManager.INSTALL_TIME, 0L);
        if (!reported) {
            UserInfoStore.getInstance().setFirstRunFlag(1);
            // The install time is written only once; later launches before a successful report
            // keep the first value.
            if (installTime == 0L) {
                PreferenceUtils.putLong(appContext, SP_NAME, AdPluginManager.INSTALL_TIME, System.currentTimeMillis());
            }
        } else {
            UserInfoStore.getInstance().setFirstRunFlag(0);
            // Active days need a stored install time; without one nothing is logged.
            if (installTime > 0L) {
                // Whole days since install, rounded down: 2.5 days after install gives 2. A clock
                // set before the install time gives a negative count.
                int activeDays = (int) ((System.currentTimeMillis() - installTime) / ONE_DAY_MILLIS);
                LogHelper.i(TAG, "activeDays:" + activeDays);
                reportActiveDays(appContext, activeDays);
            }
        }

        // The address is read from a copy, so the caller's bundle keeps its "url" for later
        // launches and the address is not sent as a parameter.
        Bundle params = new Bundle(requestBundle);
        String installUrl = params.getString("url");
        params.remove("url");
        if (StringUtils.isEmpty(installUrl)) {
            LogHelper.w(TAG, "install_info url is empty, nothing reported");
            return;
        }
        // The report is sent on every launch, first run or not, as long as a url is present.
        report(appContext, installUrl, new RequestEntity(params), 1);
    }

    /**
     * Only days 1 to 7 are logged, for example "activeDays_3".
     */
    private static void reportActiveDays(Context context, int day) {
        // Day 0 (the first 24 hours), negative counts and day 8 or later are not logged.
        if (day > 0 && day < 8) {
            FirebaseAnalytics.getInstance(context).logEvent("activeDays_" + day, new Bundle());
        }
    }

    private static void report(final Context context, final String installUrl, final RequestEntity params, final int requestCount) {
        // requestCount starts at 1, so at most 3 requests go out per launch.
        if (requestCount > MAX_REPORT_TIMES) {
            return;
        }
        DoRequestUtil.getInstance().doPostRequest(context, installUrl, params, false, new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // A missing "result" reads as 0, which counts as a failure and is retried.
                if (result != null && result.optInt("result") == 1) {
                    // Only this marks the install as reported; from the next launch on it is no
                    // longer a first run.
                    PreferenceUtils.putBoolean(context, SP_NAME, AdPluginManager.FIRST_RUN_FLAG, true);
                } else {
                    // Retries right away with no delay, until MAX_REPORT_TIMES requests have been
                    // sent.
                    report(context, installUrl, params, requestCount + 1);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "install_info report failed(" + requestCount + "): " + msg);
                report(context, installUrl, params, requestCount + 1);
            }
        });
    }
}
