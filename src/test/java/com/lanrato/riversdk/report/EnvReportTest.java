package com.lanrato.riversdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.standin.StandInServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Robolectric gives each test fresh preferences, so no report time is stored at the start of a
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvReportTest {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long DAY_MS = 86400000L;
    @ClassRule
    public static final StandInServerRule SERVER = new StandInServerRule();

    /**
     * Runs the main looper while waiting: the collector's worker waits for the Firebase id and
     * integrity token, and the server's answer comes back, on the main thread.
     */
    private static void idleUntil(BooleanSupplier done, int maxMs) throws InterruptedException {
        // maxMs / 50 passes of 50 ms; 30000 gives 600 passes.
        for (int i = 0; i < maxMs / 50 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * The SDK start's call: a first run is due, the device report is collected on a worker thread
     * (USB state from the sticky battery broadcast among its facts), posted to hardware/report, and
     * the server's answer marks it reported: the report time kept in prefs.
     */
    @Test
    public void dueReportReachesTheServerAndItsAnswerIsStored() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final GlobalEnvReportTask task = new GlobalEnvReportTask();
        // 0 means no report was ever stored, so the first run is due.
        assertEquals(0L, task.getLastReportTime(app));
        long before = System.currentTimeMillis();
        task.reportIfDue(app);
        idleUntil(() -> task.getLastReportTime(app) != 0L, 30000);
        long stored = task.getLastReportTime(app);
        // The stored time must fall between the clock read before the call and the clock now.
        assertTrue("report time not stored: " + stored, stored >= before && stored <= System.currentTimeMillis());
    }

    /** reportIfDue starts no report until a day has passed since the stored report time. */
    @Test
    public void notDueAgainUntilADayHasPassed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Map<String, Object>> built = new CopyOnWriteArrayList<>();
        // Records every report the task builds, including one started by a call that should not
        // have been due.
        GlobalEnvReportTask task = new GlobalEnvReportTask() {
            @Override
            public void onReportComplete(Context context, Map<String, Object> params) {
                built.add(params);
            }
        };
        // Reported a minute short of a day ago: not due.
        PreferenceUtils.putLong(app, "RIVERSDK_DEVICE_REPORT_SP_STORAGE", "LAST_TIME_REPORT_DEVICE_INFORMATION",
                System.currentTimeMillis() - DAY_MS + 60000L);
        task.reportIfDue(app);
        // Reported a day and a second ago: due.
        PreferenceUtils.putLong(app, "RIVERSDK_DEVICE_REPORT_SP_STORAGE", "LAST_TIME_REPORT_DEVICE_INFORMATION",
                System.currentTimeMillis() - DAY_MS - 1000L);
        task.reportIfDue(app);
        idleUntil(() -> !built.isEmpty(), 30000);
        // A report started by the first call would have come in with the second's.
        idleUntil(() -> built.size() > 1, 2000);
        // Exactly one: the call made a minute short of a day started nothing.
        assertEquals(1, built.size());
    }
}
