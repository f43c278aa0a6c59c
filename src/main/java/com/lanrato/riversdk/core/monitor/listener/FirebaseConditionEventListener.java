/*
 * Watches tracked events and fires derived Firebase events once conditions from remote config are
 * met. onTrack hands the first Firebase-targeted log to handleConditions, which drops three
 * internal SDK event names, a missing config and a config whose isWork is not "1", then runs
 * single conditions before multi conditions. Single conditions compare a numeric event parameter
 * with a threshold or check that another event was reported; multi conditions require every listed
 * event to be recorded in EventDao. Each match goes through reportNewEvent, which tracks the
 * report name on Firebase alone.
 */
package com.lanrato.riversdk.core.monitor.listener;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.analytics.AnalyticsEventLog;
import com.lanrato.riversdk.analytics.SingleAnalyticsLog;
import com.lanrato.riversdk.analytics.TrackListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.MultiCondition;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.firebase.remoteconfig.SingleCondition;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.dao.EventDao;

import java.util.List;
import java.util.Map;

public class FirebaseConditionEventListener implements TrackListener {
    public static final String TAG = "FirebaseConditionEventListener";

    @Override
    public void onTrack(AnalyticsEventLog evengLog) {
        // Only the first log whose target name equals Firebase's is used; logs for other platforms
        // are skipped and any later Firebase log is ignored.
        for (SingleAnalyticsLog singleLog : evengLog.getLogs()) {
            if (!singleLog.getAnalyticsTarget().getName().equals(AnalyticsProvider.FIREBASE.getName())) {
                continue;
            }

            handleConditions(singleLog.getEventName(), singleLog.getData());
            break;
        }
    }

    private void handleConditions(String eventName, Map<String, Object> eventParams) {
        Context context = RiverSDKApplicationProxy.getContext();
        ConditionEvent conditionEvent = RemoteConfigManager.getInstance().getConditionEvent(context);

        if ("custom_sdk_ui".equals(eventName)
                        || "custom_sdk_failed".equals(eventName)
                        || "custom_sdk_statistics".equals(eventName)
                        || conditionEvent == null) {
            return;
        }

        if (!"1".equals(conditionEvent.getIsWork())) {
            LogHelper.i(TAG, "remoteconfig condition_event isWork=0");
            return;
        }

        List<SingleCondition> singleConditionList = conditionEvent.getSingleConditions();
        List<MultiCondition> multiConditionList = conditionEvent.getMultiConditions();
        // An exception inside either handler is printed and ends the remaining checks for this
        // event, including the multi conditions.
        try {
            if (singleConditionList != null && !singleConditionList.isEmpty()) {
                handleSingleConditions(context, eventName, singleConditionList, eventParams);
            }

            if (multiConditionList != null && !multiConditionList.isEmpty()) {
                handleMultiConditions(context, multiConditionList, eventParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleSingleConditions(Context context, String eventName, List<SingleCondition> singleConditionList, Map<String, Object> eventParams) {
        LogHelper.i(TAG, "handleSingleConditions eventName=" + eventName);
        for (SingleCondition singleCondition : singleConditionList) {
            // Conditions are keyed by event name, so only those naming the current event are
            // checked.
            if (!eventName.equals(singleCondition.getEventName())) {
                continue;
            }

            // Unless repeat is "1", a report name that was already reported is not sent again by
            // single conditions.
            boolean isRepeat = "1".equals(singleCondition.getRepeat());
            String condition = singleCondition.getCondition();
            String reportName = singleCondition.getReportName();
            boolean hasReportedEvent = RiverDataMonitor.getInstance().hasReportedEvent(reportName);

            try {
                //condition和eventName的值都为数字
                int conditionNum = Integer.parseInt(condition);
                // The parameter whose key equals the event name holds the value to compare, e.g.
                // condition "10" with {"level_up": "12"} reports since 12 >= 10, while "9" or a
                // missing value is skipped.
                String maxLevel = (String) eventParams.get(eventName);

                if (TextUtils.isEmpty(maxLevel)) {
                    continue;
                }

                try {
                    if ((Integer.parseInt(maxLevel) < conditionNum) || (!isRepeat && hasReportedEvent)) {
                        continue;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    continue;
                }

                reportNewEvent(context, reportName);
            } catch (NumberFormatException e) {
                //condition不是数字时，把condition当作事件名，判断该事件是否已上报

                LogHelper.w(TAG, "the condition is not number!");
                // Example: condition "tutorial_done" fires the report once tutorial_done has been
                // reported, and fires it on later matching events only if repeat is "1".
                if (RiverDataMonitor.getInstance().hasReportedEvent(condition) && (isRepeat || !hasReportedEvent)) {
                    reportNewEvent(context, reportName);
                }
            }
        }
    }

    private void handleMultiConditions(Context context, List<MultiCondition> multiConditionList, Map<String, Object> eventParams) {
        LogHelper.i(TAG, "handleMultiConditions");
        for (MultiCondition multiCondition : multiConditionList) {
            List<String> conditions = multiCondition.getConditions();

            if (conditions == null || conditions.isEmpty()) {
                continue;
            }

            boolean isReadyToReport = true;
            for (String condition : conditions) {
                // Every listed event must be recorded in EventDao; the first missing one stops the
                // check for this entry.
                if (!EventDao.getInstance().hasReportedEvent(context, condition)) {
                    isReadyToReport = false;
                    break;
                }
            }

            if (isReadyToReport) {
                String reportName = multiCondition.getReportName();
                // Multi conditions have no repeat setting, so a report name already reported is
                // never sent again here.
                if (!RiverDataMonitor.getInstance().hasReportedEvent(reportName)) {
                    reportNewEvent(context, reportName);
                }
            }
        }
    }

    private void reportNewEvent(Context context, String reportName) {
        // A missing report name in the remote config is logged and skipped instead of being
        // tracked.
        if (TextUtils.isEmpty(reportName)) {
            LogHelper.w(TAG, "reportName is null, please check remoteconfig json！！");
            return;
        }

        LogHelper.w(TAG, "report new event name=" + reportName);
        RiverDataMonitor.getInstance().trackEventInSingleAnalytics(AnalyticsProvider.FIREBASE, reportName, null, 0, null);
    }
}
