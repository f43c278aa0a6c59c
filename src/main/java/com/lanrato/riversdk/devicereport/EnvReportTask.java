/*
 * Schedules device-environment reports and logs integrity results. A report runs through
 * TaskExecutor: it builds an EnvironmentInfoCollector, whose constructor starts two asynchronous
 * fetches that share a latch of count 2. It waits up to 15 seconds for them, then gathers the full
 * map and passes it to onReportComplete. reportIfDue reports only when the time that markReported
 * stored in preferences is at least a day old; report and reportWithParams skip that check.
 */
package com.lanrato.riversdk.devicereport;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Task manager related to device information reporting
 *
 */
public class EnvReportTask {
    private static final String logTag = "EnvReportTask";
    //time: 24 * 60 * 60 * 1000 = 86400000(ms)
    private static final long reportIntervalMs = 86400000L;
    private static String storageName = "RIVERSDK_DEVICE_REPORT_SP_STORAGE";
    private static final String integrityTag = "integrity";


    private void reportDeviceInfo(final Context context, final Map<String, Object> appendParams) {
        LogHelper.d(logTag, "reportDeviceInfo context=" + context + " appendParams=" + appendParams);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Count 2 matches the two fetches the collector starts, each of which counts down
                // once when it answers.
                CountDownLatch countDownLatch = new CountDownLatch(2);
                EnvironmentInfoCollector collector = new EnvironmentInfoCollector(context, countDownLatch);
                if (appendParams != null) {
                    collector.setAppendParams(appendParams);
                }
                try {
                    // The wait result is ignored: after a timeout or an interruption the finally
                    // block still collects, so any unfinished fetch leaves its field at its
                    // default.
                    countDownLatch.await(15, TimeUnit.SECONDS);
                } catch (Exception e) {
                    LogHelper.e(logTag, "Exception-reportDeviceInfo-message:" + e.getMessage());
                } finally {
                    Map<String, Object> deviceInfoMap = collector.collectEnvironmentInfo(context);
                    onReportComplete(context, deviceInfoMap);
                }
            }
        };

        TaskExecutor.getInstance().runInBackground(task);
    }

    /**
     * Defaults to 0 when nothing is stored, so the first check on a device finds a report due.
     */
    public long getLastReportTime(Context context) {
        return PreferenceUtils.getLong(context, storageName, "LAST_TIME_REPORT_DEVICE_INFORMATION", 0L);
    }

    private boolean shouldReport(Context context) {
        long lastTime = getLastReportTime(context);
        long currentTime = System.currentTimeMillis();
        // Example: last report at 1,000,000 and now 50,000,000 gives 49,000,000 ms, which is below
        // 86,400,000, so no report; a clock set back gives a negative duration and also no report.
        long duration = currentTime - lastTime;
        return duration >= reportIntervalMs;
    }

    public void reportIfDue(Context context) {
        if (shouldReport(context)) {
            reportDeviceInfo(context, null);
        }
    }

    public void markReported(Context context) {
        long currentTime = System.currentTimeMillis();
        PreferenceUtils.putLong(context, storageName, "LAST_TIME_REPORT_DEVICE_INFORMATION", currentTime);
    }

    public void reportWithParams(Context context, Map<String, Object> appendParams) {
        reportDeviceInfo(context, appendParams);
    }

    /**
     * Reports now, whatever the last report time, with the given extra params (e.g. a new dmaType).
     */
    public void report(Context context, Map<String, Object> appendParams) {
        reportWithParams(context, appendParams);
    }

    /**
     * Empty hook that receives the collected map; a subclass can override it to send or store the
     * report.
     */
    public void onReportComplete(Context context, Map<String, Object> reportedParams) {
        // NOOP
    }

    public void reportFromJson(JSONObject param) {
        if (param == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>(8);
        // optString yields an empty string for a missing key, so all four entries are present even
        // when the JSON lacks them.
        params.put("logId", param.optString("logId"));
        params.put("deviceLegality", param.optString("deviceLegality"));
        params.put("packageIntegrity", param.optString("packageIntegrity"));
        params.put("appOwner", param.optString("appOwner"));
        trackIntegrityEvent(params);
    }

    /**
     * Integrity result log
     */
    public static void trackIntegrityEvent(Map<String, Object> params) {
        if (params != null) {
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", integrityTag, params);
        }
    }
}
