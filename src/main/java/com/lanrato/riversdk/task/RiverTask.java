package com.lanrato.riversdk.task;

/**
 * A task created outside the init flows (for example by the application) that flows can still
 * find by name and depend on.
 */
public abstract class RiverTask extends BaseTask {

    /**
     * Same as the BaseTask constructor; priority takes a TaskPriority value.
     */
    public RiverTask(String taskName, int priority, boolean runOnUiThread) {
        super(taskName, priority, runOnUiThread);
    }
}
