package com.lanrato.riversdk.core.monitor.dao;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.PreferenceUtils;

/**
 * Stores which events have been reported on this device, and how far the current play-time period
 * had got when the app went to the background.
 */
public class EventDao {

    private static final String PREF_NAME = "RIVERSDK_EVENT_SP_STORAGE";
    private static final String KEY_REPORTED_PREFIX = "REPORTED_";
    private static final String KEY_THROUGH_TIME_IN_PERIOD = "THROUGH_TIME_IN_PERIOD";

    private static volatile EventDao instance;

    private EventDao() {
    }

    public static EventDao getInstance() {
        if (instance == null) {
            synchronized (EventDao.class) {
                if (instance == null) {
                    instance = new EventDao();
                }
            }
        }
        return instance;
    }

    /**
     * Records that an event with this name has been reported.
     */
    public void recordEvent(Context context, String eventName) {
        if (context == null || TextUtils.isEmpty(eventName)) {
            return;
        }
        String key = KEY_REPORTED_PREFIX + eventName;
        // Most events are reported many times; only the first report is written.
        if (!PreferenceUtils.getBoolean(context, PREF_NAME, key, false)) {
            PreferenceUtils.putBoolean(context, PREF_NAME, key, true);
        }
    }

    public boolean hasReportedEvent(Context context, String eventName) {
        if (context == null || TextUtils.isEmpty(eventName)) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, PREF_NAME, KEY_REPORTED_PREFIX + eventName, false);
    }

    /**
     * Milliseconds of the play-time period used before the app last went to the background, 0
     * when none is stored.
     */
    public long getThroughTimeInPeroid(Context context) {
        if (context == null) {
            return 0;
        }
        return PreferenceUtils.getLong(context, PREF_NAME, KEY_THROUGH_TIME_IN_PERIOD, 0);
    }

    public void saveThroughTimeInPeriod(Context context, long throughTime) {
        if (context == null) {
            return;
        }
        PreferenceUtils.putLong(context, PREF_NAME, KEY_THROUGH_TIME_IN_PERIOD, throughTime);
    }
}
