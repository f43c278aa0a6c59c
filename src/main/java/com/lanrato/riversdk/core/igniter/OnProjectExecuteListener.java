/*
 * Adds whole-project start and finish callbacks to the task execution callbacks.
 */
package com.lanrato.riversdk.core.igniter;

public interface OnProjectExecuteListener extends OnTaskExecuteListener {
    void onPorjectExecuteStart();

    void onPorjectExecuteFinished();
}
