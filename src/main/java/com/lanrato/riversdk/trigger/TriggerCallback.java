/*
 * Reports a trigger task's outcome: continuing with result data, or interrupted with a reason.
 */
package com.lanrato.riversdk.trigger;

import com.lanrato.riversdk.core.tca.model.Trigger;

import org.json.JSONObject;

public interface TriggerCallback {
    /**
     * 任务正常继续执行。
     */
    void onContinue(Trigger trigger, JSONObject data);

    /**
     * 任务被打断执行。
     */
    void onInterrupt(Trigger trigger, String reason);
}
