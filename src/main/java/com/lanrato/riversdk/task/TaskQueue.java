package com.lanrato.riversdk.task;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.scheduler.TaskScheduler;

/**
 * A TaskFlow whose tasks run one after another, in the order they are added: each added task
 * depends on the one added before it, as long as that one has not finished. Tasks may be added
 * and started again after an earlier start.
 */
public class TaskQueue extends TaskFlow {
    private static final String TAG = "TaskQueue";

    private BaseTask lastTask;

    public TaskQueue(TaskScheduler scheduler) {
        super(scheduler);
    }

    public synchronized TaskQueue add(BaseTask task) {
        if (task == null) {
            LogHelper.e(TAG, "target task is null!!!");
            return this;
        }

        // Read before addTask. Adding the same task twice in a row links nothing, because the
        // previous task and the new one are the same.
        BaseTask previousTask = lastTask;
        addTask(task);
        if (previousTask != null && previousTask != task) {
            // Goes through link, so a previous task that has already finished adds no edge and the
            // new task may run at once.
            dependsOn(previousTask);
        }
        lastTask = task;
        return this;
    }

    @Override
    public synchronized void start() {
        super.start();
    }
}
