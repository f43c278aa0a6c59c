/*
 * Reads the Firebase Analytics app instance id and sends it as a custom event to the AppsFlyer
 * provider of RiverDataMonitor, retrying on a timer until the send succeeds. reportInstanceId
 * starts the loop. reportWithTimeout asks Firebase for the id, hands a non-empty id to
 * trackInstanceId, and posts a timeout task on a private HandlerThread. If the event succeeds
 * first, the success listener marks the id reported, quits the thread and removes the pending
 * timeout. Otherwise the timeout bumps retryCount and calls reportInstanceId again. All state is
 * static and shared by every caller in the process.
 */
package com.lanrato.riversdk.core.firebase;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * 获取 Firebase App Instance ID 并通过 AppsFlyer 自定义事件上报，
 * 未上报成功时按超时重试，最多 MAX_RETRY 次
 */
public class AppInstanceIdHelper {
    public static final String TAG = "AppInstanceIdHelper";
    /**
     * Counts timeouts, not failures. With MAX_RETRY 3 the guard in reportWithTimeout lets attempts
     * run at counts 0, 1 and 2, so at most three fetches run, about 10 s apart, before the loop
     * stops.
     */
    public static volatile int retryCount = 0;
    public static final int MAX_RETRY = 3;

    //自定义事件，用于appsflyer 获取 AppInstanceId
    public static final String EVENT_CUSTOM_FIREBASE = "custom_firebase";
    public static final String KEY_INSTANCE_ID = "instance_id";


    /**
     * Set only through setReported from the success listener; once true, reportWithTimeout returns
     * at once and any later timeout retry ends there.
     */
    private static volatile boolean reported = false;

    public static boolean isReported() {
        return reported;
    }

    /**
     * Created lazily by reportWithTimeout and cleared by the success listener only when quit()
     * returns true; while non-null, later calls reuse it and its handler.
     */
    private static HandlerThread reportThread;
    private static Handler reportHandler;
    private static final int REPORT_TIMEOUT_MS = 10 * 1000;
    /**
     * Holds only the most recently posted timeout, which is the one the success listener removes.
     */
    private static Runnable timeoutTask;

    private static void trackInstanceId(Context context, String appInstanceId) {
        if (context == null) {
            return;
        }
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put(KEY_INSTANCE_ID, appInstanceId);
        RiverDataMonitor.getInstance()
                .trackEventInSingleAnalytics(AnalyticsProvider.APPSFLYER, EVENT_CUSTOM_FIREBASE, map, 1,
                        new AnalyticsListener() {
                            @Override
                            public void onEventTrackSuccess(Map<String, String> data) {
                                LogHelper.i("---onTrackingRequestSuccess:" + appInstanceId);
                                // Marking reported before the teardown means a timeout that still
                                // fires re-enters reportWithTimeout and stops at the isReported
                                // check.
                                setReported(true);
                                if (null != reportThread) {
                                    boolean quit = reportThread.quit();
                                    if (quit) {
                                        reportThread = null;
                                        if (null != timeoutTask && null != reportHandler) {
                                            reportHandler.removeCallbacks(timeoutTask);
                                        }
                                        timeoutTask = null;
                                        reportHandler = null;
                                    }
                                }

                            }

                            @Override
                            public void onEventTrackFailure(Map<String, String> data) {
                                LogHelper.i("---onTrackingRequestFailure reason:" + data.get("msg"));
                            }
                        });
    }

    public static void reportWithTimeout(final Context context, final Runnable callback) {
        if (context == null) {
            return;
        }
        if (isReported() || retryCount >= MAX_RETRY) {
            return;
        }

        if (null == reportThread) {
            reportThread = new HandlerThread("Report-AppInstanceId-Thread");
            reportThread.start();
            reportHandler = new Handler(reportThread.getLooper());
        }

        //fetch AppInstanceId
        LogHelper.i(TAG, "report instanceId try index:" + retryCount);
        // Runs asynchronously, and the timeout below is posted at once without waiting for it, so
        // a slow fetch, a failed fetch and a failed event all end in the same timed retry.
        getFirebaseInstanceId(context, new ResultCallback<String>() {
            @Override
            public void onSuccess(String appInstanceId) {
                LogHelper.i(TAG, "get firebase instance id[user_pseudo_id]:" + appInstanceId);
                if (StringUtils.isNotEmpty(appInstanceId)) {
                    //Report
                    trackInstanceId(context, appInstanceId);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                LogHelper.w(TAG, "get firebase instance failed msg:" + msg);
            }
        });

        if (null != reportHandler) {
            //wait result timeout, retry
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // Increments before re-entering so the guard in reportWithTimeout sees the new
                    // count; this runs on the report thread.
                    retryCount++;
                    callback.run();
                }
            };
            reportHandler.postDelayed(timeoutTask, REPORT_TIMEOUT_MS);
        }
    }

    /**
     * The callback re-enters this method, forming the retry loop that reportWithTimeout bounds by
     * reported and MAX_RETRY.
     */
    public static void reportInstanceId(final Context context) {
        reportWithTimeout(context, new Runnable() {
            @Override
            public void run() {
                reportInstanceId(context);
            }
        });
    }

    /**
     * Success passes the task result as is, and callers check it for emptiness as
     * reportWithTimeout does; failure reports code 0 with the exception message.
     */
    public static void getFirebaseInstanceId(Context context, final ResultCallback<String> callback) {
        FirebaseAnalytics
                .getInstance(context)
                .getAppInstanceId()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            callback.onSuccess(task.getResult());
                        } else {
                            callback.onFailed(0, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    public synchronized static void setReported(boolean status) {
        reported = status;
    }
}
