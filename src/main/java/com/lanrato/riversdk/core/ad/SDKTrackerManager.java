/*
 * Reports an install to a server until the server accepts it, and logs daily activity events.
 * onCreate either records the install time or reports active days to Firebase Analytics, then
 * starts the install report. A TackerTask on the SDK thread pool fills in the advertising id and
 * posts a message to TackerHandler on the main thread, which sends the POST to installUrl. A
 * response with result 1 sets FirstRunFlag in preferences and stops future reports; any other
 * outcome retries, up to three attempts per launch. State is kept in static fields shared by these
 * steps.
 */
package com.lanrato.riversdk.core.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: SDK 统计接口管理类<br>
 */
public class SDKTrackerManager {

    public static final String TAG = "SDKTrackerManager";
    private static Context mContext;

    /**
     * Message code used between TackerTask and TackerHandler.
     */
    public static final int REPORT_INSTALL_INFO = 10000;

    /**
     * Created once and reused for every attempt; only its request count changes.
     */
    private static TackerTask mTask;
    private static TackerHandler mHandler = new TackerHandler(Looper.getMainLooper());
    private static String installUrl;

    public static void onCreate(Context context,Bundle requestBundle) {
        // The url entry is taken out of the caller's Bundle, so the request built from that bundle
        // no longer carries it.
        mContext = context.getApplicationContext();
        installUrl = requestBundle.getString("url");
        requestBundle.remove("url");

        // FirstRunFlag stays false until a report succeeds, so until then every launch counts as a
        // first run and rewrites the install time.
        boolean isFirst = ApplicationPrefUtils.getBoolean(mContext,ADPlugin.FIRST_RUN_FLAG,false);
        if(!isFirst) {
            UserInformation.getInstance().setFirstRunFlag(1);

            Long installTime = System.currentTimeMillis();
            ApplicationPrefUtils.setLong(mContext,"ADPlugin",ADPlugin.INSTALL_TIME,installTime);
        }else {
            UserInformation.getInstance().setFirstRunFlag(0);

            int activeDays = 0;
            long installTime = ApplicationPrefUtils.getLong(mContext,"ADPlugin",ADPlugin.INSTALL_TIME,0);

            try {
                // If this returns 3, the event activeDays_3 is logged. Any exception is sent to
                // AppsFlyer as reportActiveError, with activeDays still 0 if the span calculation
                // itself threw.
                activeDays = CommonUtils.calculateSpanTimeNow(installTime);
                LogHelper.i(TAG, "activeDays:" + activeDays);

                reportActivityEventToFirebase(activeDays);
            } catch (Exception e) {
                e.printStackTrace();
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("install_time", installTime);
                eventValue.put("current_time", System.currentTimeMillis());
                eventValue.put("activeDays", activeDays);
                eventValue.put("errorMsg", e.toString());
                AppsFlyerLib.getInstance().trackEvent(mContext, "reportActiveError", eventValue);
            }
        }

        startGMTracker(mContext,requestBundle,1);
    }

    private static void reportActivityEventToFirebase(final int day){
        // Only days 1 to 7 are logged; 0, negative values and 8 or more send nothing.
        if(day>0 && day<8){
            String eventName = "activeDays_"+day;
            FirebaseAnalytics.getInstance(mContext).logEvent(eventName,new Bundle());
        }
    }

    /**
     * Counts above 3 stop retrying, so a failing report is tried with counts 1, 2 and 3 and ends
     * when the third failure calls with 4. The context and bundle are used only when the task is
     * first created.
     */
    private static void startGMTracker(Context context,Bundle requestBundle,int requestCount) {
        if (mTask == null) {
            mTask = new TackerTask(context,requestBundle);
        }

        if(requestCount > 3) {
            return;
        }

        mTask.setRequestCount(requestCount);
        SDKExecutorService.getInstance().submit(mTask);
    }


    /**
     * Runs on the main thread via TackerHandler. A response without result 1, or a network error,
     * schedules the next attempt with requestCount + 1.
     */
    private static void report(final Context context,final Bundle requestBundle,final int requestCount) {

        RequestEntity requestEntity = new RequestEntity(requestBundle);

        DoRequestUtil.getInstance().doPostRequest(
                context,
                installUrl,
                requestEntity,
                false,
                new NetCallback<JSONObject>() {

                    @Override
                    public void callbackSuccess(JSONObject paramObject) {
                        int retValue = paramObject.optInt("result");

                        if (retValue == 1) {
                            ApplicationPrefUtils.setBoolean(context,ADPlugin.FIRST_RUN_FLAG,true);
                        } else {
                            startGMTracker(context,requestBundle,requestCount+1);
                        }

                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        startGMTracker(context,requestBundle,requestCount+1);
                    }


                }
        );
    }

    private static class TackerHandler extends Handler {

        public TackerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the attempt count and obj the request bundle set by TackerTask; report
            // uses the static application context.
            switch (msg.what) {
                case REPORT_INSTALL_INFO:
                    int count = msg.arg1;
                    Bundle requestBundle = (Bundle) msg.obj;
                    report(mContext,requestBundle,count);
                    break;
                default:
                    break;
            }
        }
    }

    private static class TackerTask implements Runnable {
        private int requestCount;

        private Context context;
        private Bundle requestBundle;

        public TackerTask(Context context,Bundle requestBundle) {
            this.context = context;
            this.requestBundle = requestBundle;
        }

        public void setRequestCount(int requestCount) {
            this.requestCount = requestCount;
        }

        @Override
        public void run() {
            // Runs on a pool thread. The advertising id is fetched only when SDKInformation has
            // none cached, and the result is stored there for later attempts.
            String gpid = SDKInformation.getInstance().getGpid();
            if(StringVerifyUtil.isEmpty(gpid)) {
                gpid = CommonUtils.getGoogleAdvertisingId(context);
                SDKInformation.getInstance().setGpid(context,gpid);
            }

            // The report itself is handed to the main thread through mHandler rather than made
            // from this pool thread.
            Message message = Message.obtain();
            message.what = REPORT_INSTALL_INFO;
            message.arg1 = requestCount;
            message.obj = requestBundle;
            mHandler.sendMessage(message);
        }
    }



}
