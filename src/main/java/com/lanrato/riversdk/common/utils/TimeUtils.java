package com.lanrato.riversdk.common.utils;

import java.util.Calendar;

/**
 * Time helpers: the current time, and whether a saved time falls on today's date.
 */
public class TimeUtils {

    private static final String TAG = "TimeUtils";

    /** Now, in milliseconds since 1970. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * True when the time (ms) is on today's date in the device's time zone, so a count kept for
     * that time still belongs to today; false for an earlier or later day, or 0 (never saved).
     */
    public static boolean isValidTimestamp(long timeMillis) {
        // Negative times count as never saved too.
        if (timeMillis <= 0) {
            return false;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        // The year must match as well, or the same day of a former year would count as today. Both
        // Calendars use the device's zone at call time, so a zone change can move a saved time
        // onto another day.
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
