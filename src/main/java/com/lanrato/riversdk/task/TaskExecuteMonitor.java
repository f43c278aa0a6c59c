/*
 * Logs wall-clock time per task name: start records the current milliseconds under the name, and
 * end logs the gap. Both methods are synchronized.
 */
package com.lanrato.riversdk.task;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;

public class TaskExecuteMonitor {
    private static final String TAG = "TaskExecuteMonitor";
    private HashMap<String, Long> startedTime = new HashMap();

    public TaskExecuteMonitor() {

    }

    public synchronized void start(String taskName) {
        long timecostStart = System.currentTimeMillis();
        LogHelper.i(TAG, taskName + " start time:" + timecostStart);
        startedTime.put(taskName, timecostStart);
    }

    /**
     * Ignores names never started. The entry stays, so a repeated start overwrites it.
     */
    public synchronized void end(String taskName) {

        if (startedTime.containsKey(taskName)) {
            long start = startedTime.get(taskName);
            long end = System.currentTimeMillis();
            LogHelper.i(TAG, taskName + " end time: " + end);
            LogHelper.i(TAG, taskName + " cost time: " + (end - start) + " ms.");
        }
    }
}
