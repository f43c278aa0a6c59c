/*
 * Reports the Firebase app instance ID through a helper that takes a timeout. The runnable handed
 * to the helper puts a new FirebaseIdInitTask on the shared task queue and starts the queue, so
 * each time the helper runs it, the report is attempted again through the scheduler.
 */
package com.lanrato.riversdk.init;

import android.content.Context;

import com.lanrato.riversdk.core.firebase.AppInstanceIdHelper;
import com.lanrato.riversdk.scheduler.TaskManager;
import com.lanrato.riversdk.task.BaseTask;
import com.lanrato.riversdk.task.TaskQueue;

public class FirebaseIdInitTask extends BaseTask {

    public static final String TASK_NAME = "FirebaseIdTask";

    private Context appContext;

    public FirebaseIdInitTask(Context appContext) {
        super(TASK_NAME);
        this.appContext = appContext;
    }

    @Override
    public void execute() {
        AppInstanceIdHelper.reportWithTimeout(appContext, new Runnable() {
            @Override
            public void run() {
                // The new instance carries the same app context, and start is called after add so
                // the queue runs it.
                TaskQueue taskQueue = TaskManager.getInstance().getQueue();
                taskQueue.add(new FirebaseIdInitTask(appContext));
                taskQueue.start();
            }
        });
    }
}
