/*
 * Callback that is handed a task once that task has finished.
 */
package com.lanrato.riversdk.task;

public interface OnTaskExecuteListener {
    void onTaskFinished(BaseTask task);
}
