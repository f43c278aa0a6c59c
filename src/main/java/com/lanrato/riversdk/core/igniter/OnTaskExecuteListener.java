package com.lanrato.riversdk.core.igniter;

public interface OnTaskExecuteListener {
    void onTaskFinished(Task task);
}
