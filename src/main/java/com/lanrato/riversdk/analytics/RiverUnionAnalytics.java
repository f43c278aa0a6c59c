package com.lanrato.riversdk.analytics;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends each event to its analytics targets. For every event:
 * 1. the data filters clean the data in place;
 * 2. the event is split into one log per target, each with its own copy of the data;
 * 3. the event log interceptor rewrites the logs, or drops the whole event;
 * 4. each target gets its own log;
 * 5. the track listeners are told about the event.
 */
public class RiverUnionAnalytics implements AnalyticsManager {

    public static final String TAG = "RiverUnionAnalytics";

    /**
     * Copy-on-write lists let init replace the contents while another thread iterates over them in
     * track.
     */
    private final List<TrackListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<AnalyticsTarget> mTargets = new CopyOnWriteArrayList<>();
    private final List<DataFilter> mFilters = new CopyOnWriteArrayList<>();
    /**
     * volatile so that tracking threads see a newly set interceptor.
     */
    private volatile EventLogInterceptor mInterceptor;

    public RiverUnionAnalytics() {
    }

    @Override
    public void init(Context context, List<TrackListener> listenerList, List<AnalyticsTarget> targetList) {
        init(context, listenerList, targetList, null);
    }

    /**
     * Replaces the listeners, targets and filters of an earlier init.
     */
    @Override
    public void init(Context context, List<TrackListener> listenerList, List<AnalyticsTarget> targetList, List<DataFilter> filterList) {
        // Everything is cleared before adding, so a null list leaves that kind empty.
        mListeners.clear();
        mTargets.clear();
        mFilters.clear();
        if (listenerList != null) {
            mListeners.addAll(listenerList);
        }
        if (targetList != null) {
            mTargets.addAll(targetList);
        }
        if (filterList != null) {
            mFilters.addAll(filterList);
        }
        LogHelper.i(TAG, "init targets=" + mTargets.size() + " listeners=" + mListeners.size() + " filters=" + mFilters.size());
    }

    @Override
    public void setEventLogInterceptor(EventLogInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        trackEvent(eventName, params, 0);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params, int type) {
        // Sends to every target from init with no listener, so no per-target result is reported.
        track(eventName, params, type, mTargets, null);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params, int type, AnalyticsTarget target, AnalyticsListener listener) {
        if (target == null) {
            LogHelper.w(TAG, "trackEvent " + eventName + " has no target, dropped");
            return;
        }
        // Only this target gets the event, even if it was never passed to init.
        track(eventName, params, type, Collections.singletonList(target), listener);
    }

    private void track(String eventName, Map<String, Object> params, int flag, List<AnalyticsTarget> targets, AnalyticsListener listener) {
        // With no targets the event is dropped before filters, interceptor or track listeners see
        // it.
        if (targets.isEmpty()) {
            LogHelper.w(TAG, "no analytics target for event " + eventName);
            return;
        }

        // A null map is sent as an empty one, so filters, interceptor and targets always get data.
        Map<String, Object> data = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
        // Filters work on this copy, so the caller's map is never changed.
        for (DataFilter filter : mFilters) {
            filter.filter(eventName, data);
        }

        AnalyticsEventLog eventLog = new AnalyticsEventLog(eventName, flag);
        for (AnalyticsTarget target : targets) {
            // Each target gets a shallow copy: the maps are separate, but their values are shared.
            eventLog.addLog(new SingleAnalyticsLog(target, eventName, new HashMap<>(data)));
        }

        // Read once, so a concurrent setEventLogInterceptor cannot swap it halfway through.
        EventLogInterceptor interceptor = mInterceptor;
        if (interceptor != null && interceptor.intercept(eventLog)) {
            LogHelper.i(TAG, "event " + eventName + " intercepted");
            return;
        }

        for (SingleAnalyticsLog log : eventLog.getLogs()) {
            AnalyticsTarget target = log.getAnalyticsTarget();
            // One target failing must not keep the event from the others.
            try {
                if (listener != null) {
                    // With a listener given, it may be called once per target log.
                    target.trackEvent(log.getEventName(), log.getData(), listener);
                } else {
                    target.trackEvent(log.getEventName(), log.getData());
                }
            } catch (Exception e) {
                LogHelper.e(TAG, target.getName() + " trackEvent " + eventName + " failed: " + e);
                if (listener != null) {
                    Map<String, String> error = new HashMap<>();
                    error.put("msg", String.valueOf(e.getMessage()));
                    // String.valueOf turns a null message into the text "null".
                    listener.onEventTrackFailure(error);
                }
            }
        }

        // Track listeners hear about the event even if every target threw.
        for (TrackListener trackListener : mListeners) {
            try {
                trackListener.onTrack(eventLog);
            } catch (Exception e) {
                LogHelper.e(TAG, "TrackListener failed on " + eventName + ": " + e);
            }
        }
    }
}
