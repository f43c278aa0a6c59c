/*
 * Records the name of every tracked event through EventDao, the same store
 * FirebaseConditionEventListener queries when checking multi conditions.
 */
package com.lanrato.riversdk.core.monitor.listener;

import android.content.Context;

import com.lanrato.riversdk.analytics.AnalyticsEventLog;
import com.lanrato.riversdk.analytics.TrackListener;
import com.lanrato.riversdk.core.monitor.dao.EventDao;

public class RecordEventListener implements TrackListener {
    private Context context;

    public RecordEventListener(Context context) {
        // Keeps the application context so the listener does not hold on to a shorter-lived
        // context passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onTrack(AnalyticsEventLog eventLog) {
        EventDao.getInstance().recordEvent(context, eventLog.getEventName());
    }
}
